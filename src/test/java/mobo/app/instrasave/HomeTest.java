/*
 * Robolectric tests of the Home screen: the first-run help and warning dialogs, the storage
 * permission flow through to the settings screen and folder creation, the recent-images strip fed
 * from the media store, the Instagram and store links, the double-back exit through the thank-you
 * screen, and the application's interstitial counter. Most tests reach Home the way a user does,
 * by launching the app and letting the splash delay pass. The home helper keeps the
 * ActivityController so that a test can pause and resume the same instance later. Dialogs are
 * checked through ShadowDialog's latest and shown lists, and started screens through the
 * application shadow's queue of started intents.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import mobo.app.instrasave.activity.HomeActivity;
import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.activity.ThankYouActivity;
import mobo.app.instrasave.util.MediaUtils;
import stubs.Host;
import stubs.InstagramApp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 6, 7 and 8 on the Home screen, and the ad counter. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The launcher's splash, its delay, then Home as the host opens it, with its controller for later resumes. */
    private static ActivityController<HomeActivity> home(boolean grantStorage) {
        // The flag decides whether storage permission is held from the start; the permission test
        // passes false so that the toggle has to ask for it.
        AppRun.launch(grantStorage);
        // 2500 ms is past the splash delay: LaunchTest finds nothing started at 1500 ms and Home
        // started by 2500 ms.
        AppRun.idle(2500);
        // Home is built from the very intent the splash queued, so it gets the same component and
        // extras as in the app; setup drives it through create, start and resume.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(AppRun.app).getNextStartedActivity()).setup();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A match returns
     * its isShown, which is false when it or any ancestor is hidden. A hidden match only ends its
     * own branch, so the loop goes on to later siblings that may show the same text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, for the dialog check
    public void firstRunShowsHelpAndWarningOnceHowToReopensHelpLaterLaunchesDont() {
        Activity home = AppRun.startHome();
        // The help dialog must already be up right after the first start, with no click needed.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        AppRun.assertShowsWhole(help);
        help.findViewById(R.id.done).performClick();
        // The idle lets the dismissal run and the warning that follows it appear; the warning is
        // only expected once help is closed.
        AppRun.idle(1000);
        assertFalse(help.isShowing());
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Image/Video Not Download?", warning.getTitleText());
        warning.findViewById(R.id.confirm_button).performClick();
        AppRun.idle(1000);
        assertFalse(warning.isShowing());

        home.findViewById(R.id.txtHowTo).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // How-to builds a new dialog instance instead of reshowing the first one.
        assertNotSame(help, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.done).performClick();
        AppRun.idle(1000);
        // No warning follows this time, since the latest dialog is still the reopened help; the
        // warning belongs to the first run only.
        assertSame(again, ShadowDialog.getLatestDialog());

        // Dialogs shown so far are counted so that only those from the second start are checked;
        // any of them with a done button would be the help appearing again.
        int shown = ShadowDialog.getShownDialogs().size();
        AppRun.startHome();
        List<Dialog> later = ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size());
        for (Dialog d : later) assertNull(d.findViewById(R.id.done));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, for the dialog check
    public void storagePermissionIsAskedDenialsLeadToSettingsAndWithItFoldersAreMade() {
        // Storage is not granted here, so tapping the toggle has to ask for it.
        ActivityController<HomeActivity> controller = home(false);
        HomeActivity home = controller.get();
        home.findViewById(R.id.servicetoggal).performClick();
        assertFalse(((CompoundButton) home.findViewById(R.id.servicetoggal)).isChecked());
        // The default true in getBoolean makes this fail if the key was never written, so the
        // click must store false while permission is missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("isEnabled", true));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Request code 1 for both read and write; every result below is fed back with that code.
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // With a rationale allowed for READ, a denial of both shows the denied message and an
        // AlertDialog whose positive button asks again, this time for READ alone.
        shadowOf(AppRun.app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{denied, denied});
        AppRun.idle(500);
        assertTrue(shows(home.getWindow().getDecorView(), "Permission Denied, You cannot Read External Storage"));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // Rationale off stands for a denial the system will not ask about again, so this denial
        // opens the custom go-to-settings dialog instead.
        shadowOf(AppRun.app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        home.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE}, new int[]{denied});
        Dialog toSettings = ShadowDialog.getLatestDialog();
        assertTrue(toSettings.isShowing());
        AppRun.assertShowsWhole(toSettings);
        toSettings.findViewById(R.id.btnOkClose).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        // Settings are opened for a result with request code 168, on the app's own package details
        // page.
        assertEquals(168, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + AppRun.app.getPackageName()), settings.intent.getData());

        String root = Environment.getExternalStorageDirectory() + "/" + AppRun.app.getString(R.string.app_name);
        // No folder exists before the grant, so the check below proves they are made on the way
        // back.
        assertFalse(new File(root).exists());
        // The screen is paused and stopped as it would be behind settings, the grant happens
        // there, then the result arrives and the screen restarts and resumes. Closing the settings
        // dialog and making the three folders must both happen on that return path.
        controller.pause().stop();
        Host.grantStorage(AppRun.app);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_OK, null);
        controller.restart().resume();
        assertFalse(toSettings.isShowing());
        for (String folder : new String[]{"9Grids", "Instra Image", "Instra Video"}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        // 0 is PERMISSION_GRANTED for both entries, which must give the granted message.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{0, 0});
        AppRun.idle(500);
        assertTrue(shows(home.getWindow().getDecorView(), "Permission Granted, Now you can Read External Storage."));
    }

    /**
     * Makes an empty file under the app's folder in external storage, creating its subfolder
     * first, and adds a MediaStore images row holding that path and the given date added.
     */
    private static void saveImage(String name, long dateAdded) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + AppRun.app.getString(R.string.app_name) + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        AppRun.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void recentStripListsSavedImagesNewestFirstAndShowsAgainAfterAnEmptyLoad() throws Exception {
        ActivityController<HomeActivity> controller = home(true);
        RecyclerView recent = controller.get().findViewById(R.id.rv_recent);
        // With no saved images the load leaves the strip hidden; waitUntil covers a load that
        // finishes after setup returns.
        AppRun.waitUntil(() -> recent.getVisibility() == View.GONE);

        // Two images in Instra Image and a newer one in 9Grids: the expected count of 2 shows that
        // the grid image is left out, and dates 100 and 200 set the order newer, then older.
        saveImage("Instra Image/older.jpg", 100);
        saveImage("Instra Image/newer.jpg", 200);
        saveImage("9Grids/grid.jpg", 300);
        // Pausing and resuming loads the list again, so after the earlier empty load the strip
        // must come back.
        controller.pause().resume();
        AppRun.waitUntil(() -> recent.getAdapter() != null);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(2, recent.getAdapter().getItemCount());

        // The idle lets the RecyclerView lay out its child cells before one is tapped.
        AppRun.idle(100);
        // Tapping the first cell opens the preview and sets MediaUtils.imagePosition as an index
        // into the shared savedFiles list, which the preview then reads.
        recent.getChildAt(0).findViewById(R.id.flGridRowCell).performClick();
        Intent preview = shadowOf(AppRun.app).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(MediaUtils.savedFiles.get(MediaUtils.imagePosition).path.endsWith("Instra Image/newer.jpg"));
        assertTrue(MediaUtils.savedFiles.get(1).path.endsWith("Instra Image/older.jpg"));
    }

    @Test
    public void openInstagramLaunchesTheAppOrItsStorePageRateAndMoreOpenTheStore() {
        Activity home = AppRun.startHome();
        home.findViewById(R.id.openInsta).performClick();
        Intent launched = InstagramApp.nextReceived(AppRun.app);
        assertEquals(Intent.ACTION_MAIN, launched.getAction());

        ShadowPackageManager pm = shadowOf(AppRun.app.getPackageManager());
        // Removing both activities and the package makes Instagram look uninstalled, so the same
        // button falls back to its store page.
        pm.removeActivity(new ComponentName(InstagramApp.PACKAGE, InstagramApp.PACKAGE + ".MainActivity"));
        pm.removeActivity(new ComponentName(InstagramApp.PACKAGE, InstagramApp.PACKAGE + ".ShareActivity"));
        pm.removePackage(InstagramApp.PACKAGE);
        home.findViewById(R.id.openInsta).performClick();
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(AppRun.app).getNextStartedActivity().getData());
        home.findViewById(R.id.lay_rate).performClick();
        assertEquals(Uri.parse("market://details?id=mobo.app.instrasave"), shadowOf(AppRun.app).getNextStartedActivity().getData());
        home.findViewById(R.id.lay_more).performClick();
        assertEquals("market://search?q=pub:Acme Studio", shadowOf(AppRun.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backTwiceWithinASecondOpensThankYouWhereNoReturnsHomeAndYesLeaves() {
        Activity home = AppRun.startHome();
        // The first back only shows the toast.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 1100 ms lets more than a second pass, so the next back counts as a first press again and
        // starts nothing.
        AppRun.idle(1100);
        home.onBackPressed();
        assertNull(shadowOf(AppRun.app).peekNextStartedActivity());
        AppRun.idle(500);
        // This press comes 500 ms after the last, within a second, so Home finishes and the
        // thank-you screen opens.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        ThankYouActivity thanks = AppRun.openNext();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank You!", ask.getTitleText());
        // Cancel, the answer no, finishes the thank-you screen and opens Home again.
        ask.findViewById(R.id.cancel_button).performClick();
        assertTrue(thanks.isFinishing());
        Activity back = AppRun.openNext();
        assertTrue(back instanceof HomeActivity);

        // Two presses in a row fall within the one-second window, so the exit flow starts again.
        back.onBackPressed();
        back.onBackPressed();
        ThankYouActivity again = AppRun.openNext();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_button).performClick();
        assertTrue(again.isFinishing());
        // Confirm, the answer yes, finishes the screen and starts nothing after it.
        assertNull(shadowOf(AppRun.app).getNextStartedActivity());
    }

    @Test
    public void adCounterShowsTheInterstitialOnEverySecondCallFromTheThird() {
        InstraApplication app = (InstraApplication) RuntimeEnvironment.getApplication();
        List<Integer> calls = new ArrayList<>();
        // The count lives in a one-element array so that the anonymous subclass can read the
        // loop's current value.
        int[] call = {0};
        // The subclass records which call reached show instead of showing a real ad.
        app.interstitialAd = new InterstitialAd(app) {
            @Override
            public void show() {
                calls.add(call[0]);
            }
        };
        for (call[0] = 1; call[0] <= 6; call[0]++) app.countAndShowAd();
        // Of calls 1 to 6, only 3 and 5 show: the first two never do, and after that every other
        // call does.
        assertEquals(List.of(3, 5), calls);
        // ctn1 goes up once per call, reaching 6 after six calls.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getInt("ctn1", 0));
    }
}
