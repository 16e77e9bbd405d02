/*
 * These tests drive the download history screen against a local InstagramServer that serves a
 * temporary folder of two posts. Each test stores PostInfo rows through PostDatabase, opens the
 * screen from Home, and checks the NEW list of unsaved posts and the SAVED list of downloaded
 * ones. They also cover the download dialog, repost, deleting and clearing, and leaving the
 * screen. The screen is kept in an ActivityController so that returnTo can stop and resume it,
 * then wait until both lists have been given new adapters. click steps the main looper one task at
 * a time, so a download's dialog can be checked before the download's queued messages run.
 */
package mobo.app.instrasave;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import mobo.app.instrasave.activity.DownloadHistory;
import mobo.app.instrasave.activity.MyDownloadActivity;
import mobo.app.instrasave.util.PostDatabase;
import mobo.app.instrasave.util.PostInfo;
import stubs.InstagramApp;
import stubs.InstagramServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download history: posts stored with media the Instagram server replacement serves, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * NEW holds the posts not yet downloaded (getUnsavedPosts), and SAVED holds the downloaded
     * ones (getSavedPosts).
     */
    static final int NEW = R.id.recycle_new_history, SAVED = R.id.recycle_history;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    InstagramServer server;
    ActivityController<DownloadHistory> screen;
    /**
     * `picture` is set in serve. `video` is 300000 bytes, all set to 7, and the download test
     * compares the saved file with it byte for byte.
     */
    byte[] picture, video = new byte[300000];

    @Before
    public void serve() throws Exception {
        // The folder is deleted after each test by the TemporaryFolder rule.
        File dir = tmp.newFolder("posts");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        picture = png.toByteArray();
        Arrays.fill(video, (byte) 7);
        // `picture` must be set before these calls, because folder() also writes it as each post's
        // profile.png.
        folder(dir, "a1", "pic.png", picture);
        folder(dir, "b2", "clip.mp4", video);
        // media() asks the server for its port afterwards instead of assuming one.
        server = InstagramServer.start(0, dir);
    }

    @After
    public void stop() {
        // Runs even after a failed test, so no server is left running into the next test.
        server.stop();
    }

    void folder(File dir, String name, String file, byte[] bytes) throws Exception {
        File f = new File(dir, name);
        f.mkdirs();
        // Every post folder gets the same bytes as its profile.png, next to the post's own media
        // file.
        Files.write(new File(f, "profile.png").toPath(), picture);
        Files.write(new File(f, file).toPath(), bytes);
    }

    String media(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** As the clipboard service stores them: alice's picture, then bob's video (newest), then a post whose media URL has no "instagram". */
    PostDatabase storePosts() {
        // cara's post shares alice's post link but has a media URL without "/instagram". The
        // download test relies on that for the invalid-URL toast.
        PostDatabase db = new PostDatabase(RuntimeEnvironment.getApplication());
        db.insertPost(new PostInfo(server.postLink("a1"), "alice", media("/instagram/media/a1/profile.png"), media("/instagram/media/a1/pic.png"), "Sunset #sea", "1"));
        db.insertPost(new PostInfo(server.postLink("b2"), "bob", media("/instagram/media/b2/profile.png"), media("/instagram/media/b2/clip.mp4"), "Waves", "0"));
        db.insertPost(new PostInfo(server.postLink("a1"), "cara", media("/instagram/media/a1/profile.png"), media("/media/a1/pic.png"), "Moved", "1"));
        return db;
    }

    /** Home's history button, then the screen it starts, kept in a controller so that it can be left and returned to. */
    DownloadHistory openFromHome() {
        // Reading the started intent also removes it from Robolectric's list. The activity is then
        // built from that same intent, so the test holds a controller for it.
        AppRun.startHome().findViewById(R.id.lay_recent).performClick();
        Intent next = shadowOf(AppRun.app).getNextStartedActivity();
        assertEquals(DownloadHistory.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(DownloadHistory.class, next).setup();
        // Null previous adapters mean this waits only until both lists have an adapter at all.
        return loaded(screen.get(), null, null);
    }

    DownloadHistory loaded(DownloadHistory h, Object oldNew, Object oldSaved) {
        // Both lists must get adapter objects different from the earlier ones. A replaced adapter
        // is how the test knows a reload has finished.
        AppRun.waitUntil(() -> list(h, NEW).getAdapter() != oldNew && list(h, NEW).getAdapter() != null
                && list(h, SAVED).getAdapter() != oldSaved && list(h, SAVED).getAdapter() != null);
        AppRun.idle(50);
        return h;
    }

    /** Leaves the screen for the one it started and comes back, as the host does. */
    DownloadHistory returnTo(DownloadHistory h) {
        // The current adapters are remembered before the screen is stopped and restarted. If the
        // resume did not replace both adapters, loaded would keep waiting.
        Object oldNew = list(h, NEW).getAdapter(), oldSaved = list(h, SAVED).getAdapter();
        screen.pause().stop().restart().resume();
        return loaded(h, oldNew, oldSaved);
    }

    static RecyclerView list(DownloadHistory h, int id) {
        return h.findViewById(id);
    }

    static List<String> users(DownloadHistory h, int id) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list(h, id);
        // Reads only the rows that are laid out, in the order they are shown.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(text(rv.getChildAt(i), R.id.instaUsername));
        }
        return names;
    }

    static View row(DownloadHistory h, int id, String user) {
        RecyclerView rv = list(h, id);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.instaUsername).equals(user)) return rv.getChildAt(i);
        }
        // The message includes the adapter's item count, so a row that exists but is not laid out
        // can be told apart from a missing one.
        throw new AssertionError(user + " not in the list " + users(h, id) + " " + rv.getAdapter().getItemCount());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static File saved(String folder, String name) {
        // Names the folder "InstraSave" directly, under external storage.
        return new File(Environment.getExternalStorageDirectory(), "InstraSave/" + folder + "/" + name);
    }

    /**
     * Clicks and runs the main looper one message at a time until a new dialog shows, so the messages of a download
     * that has just started still wait.
     */
    static Dialog click(View row, int button) throws InterruptedException {
        // A dialog is new when it differs from the latest one before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        row.findViewById(button).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog() == before) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no dialog");
            // When the looper is idle, the loop sleeps to let background threads post their work.
            // Otherwise it runs one task, so the download's progress and done messages are still
            // waiting when the dialog first appears. After 15 seconds without a new dialog the
            // loop fails.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return ShadowDialog.getLatestDialog();
    }

    static Dialog doneDialogWhenDone() {
        // The null check comes first because the latest dialog may have no done panel. The wait
        // ends once that panel is visible.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lay_done) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lay_done).getVisibility() == View.VISIBLE);
        return ShadowDialog.getLatestDialog();
    }

    static void confirm(String title) {
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The title is checked first so that the confirm button pressed belongs to the expected
        // question. The button's id comes from SweetAlert's own resources.
        assertEquals(title, alert.getTitleText());
        assertTrue(alert.isShowing());
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static String clipboard() {
        // Reads the first item of the primary clip as text. This fails if nothing has been copied.
        return ((ClipboardManager) AppRun.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The name and size of the file a content URI of the app's file provider stands for. */
    static String file(Uri uri) {
        try (Cursor c = AppRun.app.getContentResolver().query(uri, null, null, null, null)) {
            // The provider answers with OpenableColumns, so a saved repost reads as "pic.png "
            // followed by picture.length.
            c.moveToFirst();
            return c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    @Test
    public void listsShowStoredPostsNewestFirstAndNoPostWithNone() {
        // With an empty database, only the "no post" text shows, and both section headers are
        // hidden.
        DownloadHistory h = openFromHome();
        assertEquals(View.VISIBLE, h.findViewById(R.id.txtNoPost).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.lay_clearnew).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.lay_history).getVisibility());
        h.findViewById(R.id.lay_back).performClick();
        assertTrue(h.isFinishing());

        PostDatabase db = storePosts();
        // dora's post has the same media URL as alice's. Marking that URL downloaded moves both of
        // them to SAVED and leaves cara and bob in NEW.
        db.insertPost(new PostInfo(server.postLink("a1"), "dora", media("/instagram/media/a1/profile.png"), media("/instagram/media/a1/pic.png"), "Kept", "1"));
        db.markDownloaded(media("/instagram/media/a1/pic.png"));
        h = openFromHome();
        assertEquals(View.GONE, h.findViewById(R.id.txtNoPost).getVisibility());
        assertEquals(Arrays.asList("cara", "bob"), users(h, NEW));
        assertEquals(Arrays.asList("dora", "alice"), users(h, SAVED));
        View bob = row(h, NEW, "bob"), alice = row(h, SAVED, "alice");
        assertEquals("Waves", text(bob, R.id.txtHasTags));
        assertEquals("Sunset #sea", text(alice, R.id.txtHasTags));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.isImg).getVisibility());
        assertEquals(View.GONE, alice.findViewById(R.id.isImg).getVisibility());
        // Only unsaved rows offer the download button.
        assertEquals(View.VISIBLE, bob.findViewById(R.id.insta_download).getVisibility());
        assertEquals(View.GONE, alice.findViewById(R.id.insta_download).getVisibility());
        // Waits until alice's row shows both images fetched from the server.
        AppRun.waitUntil(() -> loaded(alice, R.id.imgMain) && loaded(alice, R.id.imgProfPic));
    }

    /** The picture the server sent, not the placeholder (a shape). */
    static boolean loaded(View row, int id) {
        // Only a BitmapDrawable counts as loaded. The placeholder shape does not.
        return ((ImageView) row.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, for the dialog check
    public void downloadShowsProgressSavesMovesToHistoryAndViewOpensMyDownloads() throws Exception {
        storePosts();
        DownloadHistory h = openFromHome();
        // bob's post is the video. The dialog is caught at its start, with the progress panel
        // showing.
        Dialog dialog = click(row(h, NEW, "bob"), R.id.insta_download);
        assertTrue(dialog.isShowing());
        assertEquals("Your video file is downloading...", text(dialog.getWindow().getDecorView(), R.id.dialog_msg));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_process).getVisibility());
        // The same dialog switches to its done panel at 100% progress, with the saved message.
        assertEquals(dialog, doneDialogWhenDone());
        assertEquals(100, ((NumberProgressBar) dialog.findViewById(R.id.dialog_probar)).getProgress());
        assertEquals("Video have been saved to InstraSave folder in Gallery.!", text(dialog.getWindow().getDecorView(), R.id.dialog_msg));
        AppRun.assertShowsWhole(dialog);
        assertArrayEquals(video, Files.readAllBytes(saved("Instra Video", "clip.mp4").toPath()));
        // The list is not updated while the dialog shows, so bob stays in NEW until the screen
        // reloads.
        assertEquals(Arrays.asList("cara", "bob", "alice"), users(h, NEW));

        // "View" closes the dialog and opens My Downloads. Coming back reloads the lists, and bob
        // moves to SAVED.
        dialog.findViewById(R.id.dialog_view).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppRun.openNext() instanceof MyDownloadActivity);
        h = returnTo(h);
        assertEquals(Arrays.asList("cara", "alice"), users(h, NEW));
        assertEquals(Arrays.asList("bob"), users(h, SAVED));
        assertEquals(View.VISIBLE, h.findViewById(R.id.lay_history).getVisibility());

        // Cancel as soon as the download starts; given time to end, its end never reaches the screen.
        Dialog progress = click(row(h, NEW, "alice"), R.id.insta_download);
        assertEquals("Your Image file is downloading...", text(progress.getWindow().getDecorView(), R.id.dialog_msg));
        // Cancelling before any progress message has run closes the dialog. Half a second later
        // its done panel is still hidden, and alice is still unsaved after a reload.
        progress.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(progress.isShowing());
        Thread.sleep(500);
        AppRun.idle(100);
        assertEquals(View.GONE, progress.findViewById(R.id.lay_done).getVisibility());
        h = returnTo(h);
        assertEquals(Arrays.asList("cara", "alice"), users(h, NEW));
    }

    @Test
    public void repostCopiesCaptionAndHandsTheFileToInstagramOrSaysItIsMissing() throws Exception {
        // The media URL carries a query, as Instagram's do; the file is saved under the path's name.
        storePosts().insertPost(new PostInfo(server.postLink("a1"), "eve", media("/instagram/media/a1/profile.png"), media("/instagram/media/a1/pic.png?size=l"), "Sunset #sea", "1"));
        DownloadHistory h = openFromHome();
        // Repost copies the caption and shows a toast before the download dialog appears.
        Dialog dialog = click(row(h, NEW, "eve"), R.id.insta_repost);
        assertEquals("Sunset #sea", clipboard());
        assertEquals("Caption Copied To Clip Board!", ShadowToast.getTextOfLatestToast());
        assertEquals("Your Image file is downloading...", text(dialog.getWindow().getDecorView(), R.id.dialog_msg));
        doneDialogWhenDone();
        // The query is dropped from the saved file name, so the file is pic.png with the served
        // bytes.
        assertArrayEquals(picture, Files.readAllBytes(saved("Instra Image", "pic.png").toPath()));
        Intent sent = InstagramApp.nextReceived(AppRun.app);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        Uri uri = InstagramApp.stream(sent);
        assertEquals("content", uri.getScheme());
        assertEquals("pic.png " + picture.length, file(uri));
        // The intent carries a read grant, so the Instagram app may open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // After "Done" and a reload, eve alone is saved. alice's URL has no query, so it was not
        // marked.
        dialog.findViewById(R.id.dialog_done).performClick();
        h = returnTo(h);
        assertEquals(Arrays.asList("eve"), users(h, SAVED));
        ((ClipboardManager) AppRun.app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // Reposting a saved post copies the caption again and resends the same content URI, with
        // no new download.
        row(h, SAVED, "eve").findViewById(R.id.insta_repost).performClick();
        assertEquals("Sunset #sea", clipboard());
        sent = InstagramApp.nextReceived(AppRun.app);
        assertEquals("image/*", sent.getType());
        assertEquals(uri, InstagramApp.stream(sent));

        // Removing the package alone is enough for repost to report Instagram missing and send
        // nothing.
        shadowOf(AppRun.app.getPackageManager()).removePackage(InstagramApp.PACKAGE);
        row(h, SAVED, "eve").findViewById(R.id.insta_repost).performClick();
        assertEquals("You need to installed Instagram first!", ShadowToast.getTextOfLatestToast());
        assertNull(InstagramApp.nextReceived(AppRun.app));
    }

    @Test
    public void deleteOneAfterConfirmAndClearEitherList() {
        PostDatabase db = storePosts();
        // dora's media URL is the profile picture. Marking both URLs moves alice and dora to
        // SAVED.
        db.insertPost(new PostInfo(server.postLink("a1"), "dora", media("/instagram/media/a1/profile.png"), media("/instagram/media/a1/profile.png"), "Me", "1"));
        db.markDownloaded(media("/instagram/media/a1/pic.png"));
        db.markDownloaded(media("/instagram/media/a1/profile.png"));
        DownloadHistory h = openFromHome();
        assertEquals(Arrays.asList("cara", "bob"), users(h, NEW));
        assertEquals(Arrays.asList("dora", "alice"), users(h, SAVED));

        row(h, NEW, "bob").findViewById(R.id.delete_post).performClick();
        // The delete button only asks for confirmation; the database still holds bob until the
        // confirm.
        assertEquals(Arrays.asList("cara", "bob"), names(db.getUnsavedPosts()));
        confirm("Delete This Post?");
        AppRun.idle(1000);
        assertEquals(Arrays.asList("cara"), users(h, NEW));
        assertEquals(Arrays.asList("cara"), names(db.getUnsavedPosts()));
        row(h, SAVED, "alice").findViewById(R.id.delete_post).performClick();
        // Deleting alice from SAVED leaves only dora there and in getSavedPosts.
        confirm("Delete This Post?");
        AppRun.idle(1000);
        assertEquals(Arrays.asList("dora"), users(h, SAVED));
        assertEquals(Arrays.asList("dora"), names(db.getSavedPosts()));

        h.findViewById(R.id.clearNew).performClick();
        // Clear also asks first, and the database keeps cara until the confirm.
        assertEquals(1, db.getUnsavedPosts().size());
        confirm("Are you sure?");
        // Clearing NEW hides its section and leaves SAVED untouched.
        AppRun.waitUntil(() -> h.findViewById(R.id.lay_clearnew).getVisibility() == View.GONE);
        assertEquals(0, db.getUnsavedPosts().size());
        assertEquals(Arrays.asList("dora"), users(h, SAVED));
        h.findViewById(R.id.clearHistory).performClick();
        confirm("Are you sure?");
        // Clearing the history hides its section and empties getSavedPosts.
        AppRun.waitUntil(() -> h.findViewById(R.id.lay_history).getVisibility() == View.GONE);
        assertEquals(0, db.getSavedPosts().size());
    }

    static List<String> names(List<PostInfo> posts) {
        List<String> names = new ArrayList<>();
        for (PostInfo p : posts) names.add(p.username);
        return names;
    }

    @Test
    public void backLeavesTheScreenAndInstagramOpensTheApp() {
        storePosts();
        DownloadHistory h = openFromHome();
        h.findViewById(R.id.lay_instagram).performClick();
        // The Instagram button sends ACTION_MAIN to the Instagram app, and the screen stays open.
        Intent opened = InstagramApp.nextReceived(AppRun.app);
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertFalse(h.isFinishing());
        h.findViewById(R.id.lay_back).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void downloadRefusesAUrlWithoutInstagramAndReportsOneThatFails() throws Exception {
        // The a1 folder has no gone.jpg, so the server cannot supply gus's media and the download
        // fails.
        storePosts().insertPost(new PostInfo(server.postLink("a1"), "gus", media("/instagram/media/a1/profile.png"), media("/instagram/media/a1/gone.jpg"), "Gone", "1"));
        DownloadHistory h = openFromHome();
        Dialog before = ShadowDialog.getLatestDialog();
        // cara's URL lacks "instagram". The download is refused with a toast, and no dialog opens
        // because the latest dialog is unchanged.
        row(h, NEW, "cara").findViewById(R.id.insta_download).performClick();
        AppRun.waitUntil(() -> "((Instra Save:Invalid url))".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, ShadowDialog.getLatestDialog());

        Dialog dialog = click(row(h, NEW, "gus"), R.id.insta_download);
        // The dialog closes with a failure toast, and no file is saved.
        AppRun.waitUntil(() -> !dialog.isShowing());
        assertEquals("Invalid Url Or Internet Not Working", ShadowToast.getTextOfLatestToast());
        assertFalse(saved("Instra Image", "gone.jpg").exists());
        h = returnTo(h);
        // After a reload, gus is still unsaved and the history section stays hidden.
        assertEquals(Arrays.asList("gus", "cara", "bob", "alice"), users(h, NEW));
        assertEquals(View.GONE, h.findViewById(R.id.lay_history).getVisibility());
    }
}
