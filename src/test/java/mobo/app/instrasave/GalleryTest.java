/*
 * These Robolectric tests drive the My Downloads screen through its user interface. Each test
 * saves files into external storage and the media store, opens the screen from Home's button, and
 * checks the grids, popups, toolbar menu, dialogs and started intents. The static helpers are
 * shared with the preview tests. They need freshStatics to have run first, because it clears the
 * app's static lists and selection flags and points `unfinished` at a new counter. settle uses
 * that counter, together with the main looper and the showing SweetAlert dialogs, to decide when
 * the app has finished its background work.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import cn.pedant.SweetAlert.SweetAlertDialog;
import mobo.app.instrasave.activity.ImagePreviewActivity;
import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.activity.VideoPreviewActivity;
import mobo.app.instrasave.adapter.GalleryAdapter;
import mobo.app.instrasave.adapter.VideoAdapter;
import mobo.app.instrasave.util.MediaUtils;
import stubs.HostWallpaper;
import stubs.InstagramApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My downloads: the two tabs over files saved in "Instra Image" and "Instra Video", from Home's button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Runs before every test. Without it, a list or selection flag left by an earlier test
        // would leak into this one, and `unfinished` would still count that test's tasks.
        freshStatics();
    }

    /** Background tasks of the app not yet done: the host runs them on its own threads and counts them. */
    static AtomicInteger unfinished;

    /**
     * A new process starts with the app's static lists and modes empty; the host's AsyncTask threads
     * count what they run.
     */
    static void freshStatics() throws ReflectiveOperationException {
        // A cached pool starts a new thread whenever none is idle, so one app task that blocks
        // never holds back the others.
        ExecutorService threads = Executors.newCachedThreadPool();
        // The lambda captures the local `count`, not the static field. A task still running from
        // an earlier test therefore changes only its own counter, even after a later test has
        // replaced `unfinished`.
        AtomicInteger count = unfinished = new AtomicInteger();
        // Every AsyncTask the app executes under the paused looper passes through this executor,
        // so each one is counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The counter is raised on the submitting thread, before the hand-off. This way settle
            // never sees zero in the gap between the submission and the start of the thread.
            count.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    // The decrement is in `finally` so that a task that throws still lowers the
                    // count. Otherwise settle's condition could never hold again.
                    count.decrementAndGet();
                }
            });
        });
        // The grids and the names()/videoNames() helpers read these static lists, so they must
        // start empty for each test.
        MediaUtils.savedFiles.clear();
        MediaUtils.albumList.clear();
        // A selection flag left true would open the next test with taps that toggle check marks
        // instead of starting previews.
        GalleryAdapter.selectionMode = false;
        VideoAdapter.selectionMode = false;
    }

    // ---- helpers, shared with the preview tests ----

    /** Starts the app, saves files as the downloader does, then clicks Home's "My Downloads". */
    static MyDownloadActivity openDownloads(int images, int videos) throws IOException {
        Activity home = AppRun.startHome();
        // Files are saved in index order, and each one is a second newer than the last.
        // openDownloads(2, 3) therefore lists img2, img1 and vid3, vid2, vid1.
        for (int i = 1; i <= images; i++) save("Instra Image", "img" + i + ".jpg");
        for (int i = 1; i <= videos; i++) save("Instra Video", "vid" + i + ".mp4");
        // The click comes after the saves so that the screen's first load sees every file.
        home.findViewById(R.id.lay_downloads).performClick();
        MyDownloadActivity downloads = AppRun.openNext();
        // Waits for the load task and its SweetAlert dialog to finish, so the grids are filled
        // when the activity is returned.
        settle();
        return downloads;
    }

    /**
     * Counts saves for the whole run; freshStatics never resets it, so every file saved later is
     * dated later than all earlier ones.
     */
    private static int saves;

    static File save(String folder, String name) throws IOException {
        // The folder is external storage, then the app_name string, then the given folder; mkdirs
        // is harmless when the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppRun.app.getString(R.string.app_name) + "/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".jpg")) {
                // A ".jpg" name gets a real 4×4 JPEG, so the file is a decodable image. Any other
                // name is treated as a video and gets only these eight fixed bytes.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
            }
        }
        // The suffix picks the MIME type here and the media table below. ".jpg" maps to images,
        // and anything else maps to videos.
        MediaUtils.scanMedia(AppRun.app, file, name.endsWith(".jpg") ? "image/*" : "video/*");
        // date_added (s) orders the grids, newest first: each file saved here is a second newer
        ContentValues newer = new ContentValues();
        // The increment comes before the add. With the clock at T seconds, the first save gets T+1
        // and the second T+2, so img2 sorts above img1.
        newer.put("date_added", System.currentTimeMillis() / 1000 + ++saves);
        // This update matches the row by its absolute path, so it relies on the scan above having
        // inserted that row. If the row is missing, nothing matches and the date is left
        // unchanged.
        AppRun.app.getContentResolver().update(name.endsWith(".jpg") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newer, "_data = ?", new String[]{file.getAbsolutePath()});
        return file;
    }

    /** Lets the app's background tasks and the looper run until all is done and no SweetAlert dialog shows. */
    static void settle() {
        // Each poll first idles for 100 ms. All three conditions must hold at once, because a
        // finished task posts its result to the looper, and that result may start another task or
        // dismiss a dialog.
        AppRun.waitUntil(() -> {
            AppRun.idle(100);
            return unfinished.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
                    && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SweetAlertDialog && d.isShowing());
        });
    }

    /** Clicks the tab strip's VIDEOS tab and gives its grid. */
    static RecyclerView videosTab(MyDownloadActivity downloads) {
        ((ViewGroup) ((ViewGroup) downloads.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The click went to child 1 of the tab layout's first child (the strip of tabs), which is
        // the VIDEOS tab. Idling lets the page switch and bind its grid before the grid is
        // returned.
        AppRun.idle(100);
        return downloads.findViewById(R.id.rc_video);
    }

    static View cell(RecyclerView grid, int position) {
        // Idles so that pending layout binds the cells. A position that is not laid out has no
        // view holder, so this call fails with a NullPointerException.
        AppRun.idle(50);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean checked(RecyclerView grid, int position) {
        // The check image is visible only on a selected cell, so its visibility reports the
        // selection.
        return cell(grid, position).findViewById(R.id.image_checked).getVisibility() == View.VISIBLE;
    }

    /** Long press on a cell, then the popup's item. */
    static void popup(RecyclerView grid, int position, int item) {
        // A long press shows the cell's PopupMenu. The item's listener is then called directly,
        // just as a tap on that item would call it.
        cell(grid, position).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    static Menu menu(Activity activity) {
        // Idles first so that a pending menu update from the last action is applied before any
        // item's visibility is read.
        AppRun.idle(50);
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Clicks a visible item of the toolbar menu. */
    static void menuClick(Activity activity, int item) {
        // Asserts that the item is visible before clicking it, so a test never uses an action the
        // user could not reach.
        assertTrue(menu(activity).findItem(item).isVisible());
        menu(activity).performIdentifierAction(item, 0);
        AppRun.idle(50);
    }

    /** Confirms the showing SweetAlert dialog and lets the work it starts finish. */
    static void confirm() {
        // The latest dialog must be the showing "Are you sure?" SweetAlert. Its confirm button
        // starts the work, and settle waits for that work and for its dialogs to close.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure?", dialog.getTitleText());
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
    }

    static View noData(RecyclerView grid) {
        // The "No data found" view sits in the same parent as the grid, so it is found through the
        // grid's parent.
        return ((View) grid.getParent()).findViewById(R.id.noDataFound);
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        // The file names have no extension (for example "img2") and keep the grid's order, newest
        // first.
        MediaUtils.savedFiles.forEach(item -> names.add(item.fileName));
        return names;
    }

    static List<String> videoNames() {
        List<String> names = new ArrayList<>();
        // Video titles come from MediaUtils.albumList in grid order, for example vid3, vid2, vid1.
        MediaUtils.albumList.forEach(item -> names.add(item.title));
        return names;
    }

    static int mediaRows(Uri table) {
        // Counts every row of the table. The tests use it to prove that a delete also removes the
        // media store entry.
        try (Cursor rows = AppRun.app.getContentResolver().query(table, null, null, null, null)) {
            return rows.getCount();
        }
    }

    static Intent nextStarted() {
        // Robolectric hands out each started intent only once and returns null when none is left.
        // assertNull(nextStarted()) therefore proves that nothing started since the last read.
        return shadowOf(AppRun.app).getNextStartedActivity();
    }

    /** The chooser's shared intent; checks its stream is the app's content URI for the file. */
    static Intent chosen(String fileName) {
        // The chooser wraps the actual share intent in EXTRA_INTENT. A null file name skips the
        // stream check, because multi-item shares put a list there.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        if (fileName != null) assertContentUri(shared.getParcelableExtra(Intent.EXTRA_STREAM), fileName);
        return shared;
    }

    static void assertContentUri(Uri uri, String fileName) {
        // A shared file must go out as a content URI of the app's own provider authority, with the
        // file name as its last segment.
        assertEquals("content", uri.getScheme());
        assertEquals("mobo.app.instrasave.provider", uri.getAuthority());
        assertEquals(fileName, uri.getLastPathSegment());
    }

    static Intent repostedTo(String fileName, String type) {
        // Takes the next intent the Instagram app received. It must be a SEND of the given type
        // whose stream is the app's content URI for the file.
        Intent sent = InstagramApp.nextReceived(AppRun.app);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(type, sent.getType());
        assertContentUri(InstagramApp.stream(sent), fileName);
        return sent;
    }

    /** Uninstalls the Instagram app stand-in: its activities, then its package. */
    static void uninstallInstagram() {
        // After this, repost shows the "install Instagram" toast, and nothing is started.
        ShadowPackageManager pm = shadowOf(AppRun.app.getPackageManager());
        pm.removeActivity(new ComponentName(InstagramApp.PACKAGE, InstagramApp.PACKAGE + ".MainActivity"));
        pm.removeActivity(new ComponentName(InstagramApp.PACKAGE, InstagramApp.PACKAGE + ".ShareActivity"));
        pm.removePackage(InstagramApp.PACKAGE);
    }

    static List<String> texts(View view) {
        // Collects text depth-first, in child order, so the tab strip yields ["IMAGES", "VIDEOS"].
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    // ---- the tabs list their files ----

    @Test
    public void tabsListSavedImagesAndVideosInGridsNewestFirst() throws IOException {
        // Two images and three videos. The images tab is shown first.
        MyDownloadActivity downloads = openDownloads(2, 3);
        assertEquals("My Downloads", downloads.getSupportActionBar().getTitle());
        assertTrue(menu(downloads).findItem(R.id.item_edit).isVisible());
        assertEquals(Arrays.asList("IMAGES", "VIDEOS"), texts(downloads.findViewById(R.id.tabs)));

        // The images tab opened on an empty list; the load found two images and shows them.
        RecyclerView images = downloads.findViewById(R.id.rc_image);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(View.GONE, noData(images).getVisibility());
        // Both images fit on screen, so the child count equals the item count.
        assertEquals(2, images.getChildCount());
        assertEquals(Arrays.asList("img2", "img1"), names());

        RecyclerView videos = videosTab(downloads);
        assertTrue(videos.isShown());
        assertEquals(View.GONE, noData(videos).getVisibility());
        assertEquals(3, videos.getChildCount());
        assertEquals(Arrays.asList("vid3", "vid2", "vid1"), videoNames());
        // Only video cells show the play icon over the thumbnail.
        assertEquals(View.VISIBLE, cell(videos, 0).findViewById(R.id.playicon).getVisibility());
    }

    @Test
    public void emptyBucketsShowNoDataAndOtherFoldersAreNotListed() throws IOException {
        Activity home = AppRun.startHome();
        // The image is saved in a folder outside both download folders. openDownloads is not used
        // because it only saves into those two folders. The screen must ignore the file, so both
        // grids are empty.
        save("9Grids", "grid.jpg");
        home.findViewById(R.id.lay_downloads).performClick();
        MyDownloadActivity downloads = AppRun.openNext();
        settle();
        for (RecyclerView grid : new RecyclerView[]{downloads.findViewById(R.id.rc_image), downloads.findViewById(R.id.rc_video)}) {
            assertEquals(View.GONE, grid.getVisibility());
            assertEquals(View.VISIBLE, noData(grid).getVisibility());
            assertEquals("No data found", texts(noData(grid)).get(0));
        }
        assertTrue(MediaUtils.savedFiles.isEmpty());
        // With nothing listed, the slideshow only says so.
        menuClick(downloads, R.id.item_slideshow);
        assertEquals("No Images Found!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // ---- tap opens the preview, long press the popup ----

    @Test
    public void tapOpensThePreviewOnTheItemAndLongPressItsPopup() throws IOException {
        MyDownloadActivity downloads = openDownloads(2, 2);
        RecyclerView images = downloads.findViewById(R.id.rc_image);
        // Position 1 is img1, because the newest file comes first.
        cell(images, 1).performClick();
        ImagePreviewActivity imagePreview = AppRun.openNext();
        assertEquals("img1", ((TextView) imagePreview.findViewById(R.id.txtImgName)).getText().toString());

        // A long press only shows the popup. It starts no activity.
        cell(images, 0).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        assertNotNull(popup.getMenu().findItem(R.id.msetwall));
        assertNull(nextStarted());

        RecyclerView videos = videosTab(downloads);
        cell(videos, 1).performClick();
        VideoPreviewActivity videoPreview = AppRun.openNext();
        assertEquals("vid1", ((TextView) videoPreview.findViewById(R.id.txtVideoName)).getText().toString());

        cell(videos, 0).performLongClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // The video popup offers play and no wallpaper item.
        assertNotNull(popup.getMenu().findItem(R.id.mPlay));
        assertNull(popup.getMenu().findItem(R.id.msetwall));
    }

    // ---- popup actions ----

    @Test
    public void imagePopupViewsSharesRepostsSetsWallpaperDeletesAndMultiSelects() throws IOException {
        // Positions 0 to 2 are img3, img2 and img1, so share at 1 is img2 and repost at 2 is img1.
        MyDownloadActivity downloads = openDownloads(3, 2);
        RecyclerView images = downloads.findViewById(R.id.rc_image);

        popup(images, 1, R.id.mshare);
        assertEquals("image/*", chosen("img2.jpg").getType());

        popup(images, 2, R.id.mrepost);
        repostedTo("img1.jpg", "image/jpeg");

        // Clearing the recorded wallpaper first means the not-null check below proves that this
        // click set it.
        HostWallpaper.wallpaper = null;
        popup(images, 0, R.id.msetwall);
        assertEquals("Wallpaper Applied Successfully!", ShadowToast.getTextOfLatestToast());
        assertNotNull(HostWallpaper.wallpaper);

        // Position 1 is img2. Deleting it leaves img3 and img1, removes the file, and brings the
        // media rows from three to two.
        String path = MediaUtils.savedFiles.get(1).path;
        popup(images, 1, R.id.mdelete);
        confirm();
        assertEquals(Arrays.asList("img3", "img1"), names());
        assertFalse(new File(path).exists());
        assertEquals(2, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // The long idle lets the grid finish applying the removal before its cells are counted.
        AppRun.idle(500);
        assertEquals(2, images.getChildCount());

        // Multi-select from the popup checks only that cell and swaps the toolbar's edit item for
        // the selection items.
        popup(images, 1, R.id.mmultiselect);
        assertTrue(checked(images, 1));
        assertFalse(checked(images, 0));
        assertTrue(menu(downloads).findItem(R.id.item_share).isVisible());
        assertFalse(menu(downloads).findItem(R.id.item_edit).isVisible());

        uninstallInstagram();
        // Repost checks that Instagram is installed before doing anything; with it removed, the
        // image repost only shows a toast.
        popup(images, 0, R.id.mrepost);
        assertEquals("You need to installed Instagram first!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // The popup still works in selection mode. Position 1 is now img1.
        popup(images, 1, R.id.mView);
        ImagePreviewActivity preview = AppRun.openNext();
        assertEquals("img1", ((TextView) preview.findViewById(R.id.txtImgName)).getText().toString());
    }

    @Test
    public void videoPopupPlaysSharesRepostsDeletesAndMultiSelects() throws IOException {
        // Videos are vid3, vid2, vid1, so share at 0 is vid3 and repost at 1 is vid2, sent as
        // video/mp4.
        MyDownloadActivity downloads = openDownloads(2, 3);
        RecyclerView videos = videosTab(downloads);

        popup(videos, 0, R.id.mshare);
        assertEquals("video/*", chosen("vid3.mp4").getType());

        popup(videos, 1, R.id.mrepost);
        repostedTo("vid2.mp4", "video/mp4");

        // Deleting position 0 (vid3) leaves vid2 and vid1 and two media rows.
        popup(videos, 0, R.id.mdelete);
        confirm();
        assertEquals(Arrays.asList("vid2", "vid1"), videoNames());
        assertEquals(2, mediaRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        AppRun.idle(500);
        assertEquals(2, videos.getChildCount());

        popup(videos, 1, R.id.mmultiselect);
        assertTrue(checked(videos, 1));
        assertTrue(menu(downloads).findItem(R.id.item_delete).isVisible());

        uninstallInstagram();
        popup(videos, 0, R.id.mrepost);
        // The video repost's toast text differs from the image one.
        assertEquals("You need to installed instagram first", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Position 1 is vid1 after the delete.
        popup(videos, 1, R.id.mPlay);
        VideoPreviewActivity preview = AppRun.openNext();
        assertEquals("vid1", ((TextView) preview.findViewById(R.id.txtVideoName)).getText().toString());
    }

    // ---- edit mode ----

    @Test
    public void editModeSelectsSharesAndDeletesTheSelectionAndBackLeavesIt() throws IOException {
        MyDownloadActivity downloads = openDownloads(3, 2);
        RecyclerView images = downloads.findViewById(R.id.rc_image);
        // Edit mode hides the edit item and shows the selection items.
        menuClick(downloads, R.id.item_edit);
        assertFalse(menu(downloads).findItem(R.id.item_edit).isVisible());

        // Share with nothing selected only says so.
        menuClick(downloads, R.id.item_share);
        assertEquals("Select at least one item to share!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // In edit mode a tap checks the cell and opens nothing.
        cell(images, 0).performClick();
        assertNull(nextStarted());
        assertTrue(checked(images, 0));
        // Select all checks every cell; a second use (below) unchecks them all.
        menuClick(downloads, R.id.item_selectallitem);
        assertTrue(checked(images, 1) && checked(images, 2));
        menuClick(downloads, R.id.item_share);
        // Three files go out in one SEND_MULTIPLE, in grid order, so index 2 is img1.
        Intent shared = chosen(null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.getAction());
        ArrayList<Uri> uris = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        assertContentUri(uris.get(2), "img1.jpg");

        menuClick(downloads, R.id.item_selectallitem);
        assertFalse(checked(images, 0));
        // Checks img3 and img1 in a fresh selection. Deleting them leaves only img2.
        cell(images, 0).performClick();
        cell(images, 2).performClick();
        menuClick(downloads, R.id.item_delete);
        confirm();
        assertEquals(Arrays.asList("img2"), names());
        assertEquals(1, mediaRows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, images.getChildCount());

        // Leaving edit mode restores the edit item and makes taps open the preview again.
        menuClick(downloads, R.id.item_hide);
        assertTrue(menu(downloads).findItem(R.id.item_edit).isVisible());
        cell(images, 0).performClick();
        assertEquals(ImagePreviewActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back leaves edit mode first, and the screen stays.
        menuClick(downloads, R.id.item_edit);
        cell(images, 0).performClick();
        // In edit mode, back leaves the mode and clears the checks instead of finishing the
        // screen.
        downloads.onBackPressed();
        assertFalse(downloads.isFinishing());
        assertTrue(menu(downloads).findItem(R.id.item_edit).isVisible());
        assertFalse(checked(images, 0));

        // The slideshow is the image preview with its player panel shown and the hide panel gone.
        menuClick(downloads, R.id.item_slideshow);
        ImagePreviewActivity slideshow = AppRun.openNext();
        assertEquals(View.VISIBLE, slideshow.findViewById(R.id.playerPanel).getVisibility());
        assertEquals(View.GONE, slideshow.findViewById(R.id.hidePanel).getVisibility());
        slideshow.findViewById(R.id.btnBack).performClick(); // stops the show and leaves
        assertTrue(slideshow.isFinishing());
    }

    @Test
    public void videoEditModeSharesAndDeletesAllThenShowsNoData() throws IOException {
        MyDownloadActivity downloads = openDownloads(2, 2);
        RecyclerView videos = videosTab(downloads);
        menuClick(downloads, R.id.item_edit);
        menuClick(downloads, R.id.item_share);
        assertEquals("Select at least one item to share!", ShadowToast.getTextOfLatestToast());
        menuClick(downloads, R.id.item_selectallitem);
        menuClick(downloads, R.id.item_share);
        Intent shared = chosen(null);
        assertEquals("video/*", shared.getType());
        assertEquals(2, shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        menuClick(downloads, R.id.item_delete);
        confirm();
        assertEquals(0, mediaRows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(View.GONE, videos.getVisibility());
        assertEquals(View.VISIBLE, noData(videos).getVisibility());

        // Back only leaves edit mode, even when the grid is empty.
        downloads.onBackPressed();
        assertFalse(downloads.isFinishing());
        assertTrue(menu(downloads).findItem(R.id.item_edit).isVisible());
    }
}
