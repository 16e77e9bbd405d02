/*
 * Drives the app's service from Home's switches in Robolectric and checks what the running
 * InstraExecutor does with clipboard text. switchOn turns a click into a created and started
 * service, because the test runner only records the start request. post, copy and the
 * InstagramServer post server supply the links. PostDatabase rows, notifications, saved files and
 * the media store are then read back to check the outcome. Fetches and downloads run off the main
 * thread, so the tests poll with waitUntil or sleep, then idle the main looper before reading
 * results; tearDown must run after each test to switch the flag off, destroy the service and stop
 * the server.
 */
package mobo.app.instrasave;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobo.app.instrasave.util.InstraExecutor;
import mobo.app.instrasave.util.PostDatabase;
import mobo.app.instrasave.util.PostInfo;
import stubs.InstagramServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the service switch, the auto switch, and the clipboard service storing and downloading posts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Set by switchOn, so it is non-null only once a service was started; tearDown uses that to
     * tell whether there is one to destroy.
     */
    private ServiceController<InstraExecutor> service;
    /**
     * Only the clipboard test starts this server; tearDown stops it when present.
     */
    private InstagramServer server;

    @After
    public void tearDown() {
        if (service != null) {
            // Clears the isEnabled flag the switch leaves true before the service is destroyed, so
            // state set by one test is undone before the next.
            PreferenceManager.getDefaultSharedPreferences(AppRun.app).edit().putBoolean("isEnabled", false).commit();
            service.destroy();
        }
        if (server != null) server.stop();
    }

    /** Clicks a switch on Home and opens the service it started, as the host would. */
    private InstraExecutor switchOn(Activity home) {
        home.findViewById(R.id.servicetoggal).performClick();
        // Robolectric records the start request without running the service, so the intent is
        // taken from the application's queue and checked to name InstraExecutor.
        Intent started = shadowOf(AppRun.app).getNextStartedService();
        assertEquals(InstraExecutor.class.getName(), started.getComponent().getClassName());
        // Builds the service from that same intent and runs onCreate and onStartCommand with flags
        // 0 and start id 1, as the system would after the click.
        service = Robolectric.buildService(InstraExecutor.class, started).create().startCommand(0, 1);
        return service.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void serviceSwitchRunsTheForegroundServiceAndAutoSwitchRelabelsIt() {
        Activity home = AppRun.startHome();
        assertEquals("Service Off", text(home, R.id.txtService));
        InstraExecutor running = switchOn(home);
        assertEquals("Service On", text(home, R.id.txtService));
        // Started in manual mode, the service posts its foreground notification with the manual
        // title under id 545.
        assertEquals("Instra Save (Manual Mode) Running", title(shadowOf(running).getLastForegroundNotification()));
        assertEquals(545, shadowOf(running).getLastForegroundNotificationId());
        // Opened again with the service left on, Home says so.
        assertEquals("Service On", text(AppRun.startHome(), R.id.txtService));

        // The auto switch both stores isAuto and reposts notification 545 with the auto title, and
        // a second click restores the manual title. The next lines read this through the
        // NotificationManager shadow rather than the foreground record.
        home.findViewById(R.id.switchAuto).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(AppRun.app).getBoolean("isAuto", false));
        assertEquals("Auto Download", text(home, R.id.txtAuto));
        NotificationManager nm = (NotificationManager) AppRun.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Instra Save (Auto Mode) Running", title(shadowOf(nm).getNotification(545)));
        home.findViewById(R.id.switchAuto).performClick();
        assertEquals("Manual Download", text(home, R.id.txtAuto));
        assertEquals("Instra Save (Manual Mode) Running", title(shadowOf(nm).getNotification(545)));

        home.findViewById(R.id.servicetoggal).performClick();
        // Stopping is not immediate, so the main looper runs for 100 ms before the label, the
        // foreground state and the isEnabled flag are read.
        AppRun.idle(100);
        assertEquals("Service Off", text(home, R.id.txtService));
        assertTrue(shadowOf(running).isForegroundStopped());
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppRun.app).getBoolean("isEnabled", true));
    }

    /**
     * Lays out one post as the post server reads it: a folder holding user.txt, caption.txt only
     * when a caption is given, and each media file. Media file i holds 3000 + i bytes with its
     * first byte set to i, so every file differs in length and content. For "two", p1.jpg is 3000
     * bytes starting with 0 and p2.png is 3001 bytes starting with 1, so a swapped or truncated
     * download fails the byte comparison.
     */
    public static File post(File dir, String name, String user, String caption, String... media) throws Exception {
        File folder = new File(dir, name);
        folder.mkdirs();
        Files.write(new File(folder, "user.txt").toPath(), user.getBytes(StandardCharsets.UTF_8));
        if (caption != null) Files.write(new File(folder, "caption.txt").toPath(), caption.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < media.length; i++) {
            byte[] bytes = new byte[3000 + i];
            bytes[0] = (byte) i;
            Files.write(new File(folder, media[i]).toPath(), bytes);
        }
        return folder;
    }

    private static void copy(String text) {
        // Setting the primary clip is how a copied link reaches the running service.
        ClipboardManager cm = (ClipboardManager) AppRun.app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("link", text));
    }

    /**
     * Keeps the database's row order, so assertions on the list also check the order rows are
     * returned in.
     */
    private static List<String> urls(List<PostInfo> rows) {
        List<String> list = new ArrayList<>();
        for (PostInfo p : rows) list.add(p.mediaUrl);
        return list;
    }

    @Test
    public void copiedLinksAreStoredAndDownloadedInAutoMode() throws Exception {
        // Three posts: an image with a caption, a video without one, and a two-item post. The
        // server gets port 0, so any free port is used and read back through port().
        File dir = Files.createTempDirectory("posts").toFile();
        post(dir, "img", "ann", "sunset", "a.jpg");
        post(dir, "vid", "bob", null, "clip.mp4");
        post(dir, "two", "cy", "pair", "p1.jpg", "p2.png");
        server = InstagramServer.start(0, dir);
        String media = "http://127.0.0.1:" + server.port() + "/instagram/media/";

        Activity home = AppRun.startHome();
        switchOn(home);
        PostDatabase db = new PostDatabase(AppRun.app);

        // A link that is not a post page must be ignored; with nothing to wait for, the test
        // sleeps and then checks that no row was stored.
        copy("https://example.com/not-a-post");
        Thread.sleep(1500);
        assertEquals(0, db.getUnsavedPosts().size());

        copy(server.postLink("img"));
        // The fetch runs in the background, so the test polls until the row appears.
        AppRun.waitUntil(() -> db.getUnsavedPosts().size() == 1);
        Thread.sleep(500);
        AppRun.idle(100); // the fetch task ends on the main thread, in manual mode without a download
        PostInfo img = db.getUnsavedPosts().get(0);
        assertEquals(server.postLink("img"), img.postUrl);
        assertEquals("ann", img.username);
        assertEquals(media + "img/a.jpg", img.mediaUrl);
        assertEquals("sunset", img.comment);
        // Stored in manual mode, the post keeps the post link, user, media URL and caption from
        // the server, with isImage "1" for a jpg.
        assertEquals("1", img.isImage);

        // From here auto mode is on, so each stored post is also downloaded.
        home.findViewById(R.id.switchAuto).performClick();
        // A post that can't be fetched (404) stores nothing and starts no download.
        copy(server.postLink("gone"));
        // A failed fetch gives nothing to wait for, so a fixed sleep and an idle come before
        // checking that both row counts are unchanged.
        Thread.sleep(1500);
        AppRun.idle(100);
        assertEquals(1, db.getUnsavedPosts().size());
        assertEquals(0, db.getSavedPosts().size());
        // Downloads land under external storage in a folder named by the app_name string, split
        // into Instra Image and Instra Video.
        String root = Environment.getExternalStorageDirectory() + "/" + AppRun.app.getString(R.string.app_name);
        copy(server.postLink("two"));
        // Waits for the first Download Complete notification of the two-item post before copying
        // the next link, so the video is copied while the second item is still downloading.
        AppRun.waitUntil(() -> completed() == 1);
        // Copied while the first post's second item is under way: both posts are saved whole.
        copy(server.postLink("vid"));
        Thread.sleep(1500);
        // Three completions are expected: two for the two-item post and one for the video.
        AppRun.waitUntil(() -> completed() == 3);

        // The expected order puts the latest download first: the video copied last leads, then p2
        // before p1. The video row has isImage "0" and an empty comment because its post has no
        // caption.txt.
        assertEquals(List.of(media + "vid/clip.mp4", media + "two/p2.png", media + "two/p1.jpg"), urls(db.getSavedPosts()));
        assertEquals("0", db.getSavedPosts().get(0).isImage);
        assertEquals("", db.getSavedPosts().get(0).comment);
        // The image copied in manual mode stays unsaved, and its file is never written.
        assertEquals(List.of(media + "img/a.jpg"), urls(db.getUnsavedPosts()));
        for (String f : new String[]{"two/p1.jpg", "two/p2.png", "vid/clip.mp4"}) {
            // substring(4) drops the four-character folder prefix ("two/" or "vid/"), because
            // saved files keep only the media name.
            File saved = new File(root + (f.endsWith("mp4") ? "/Instra Video/" : "/Instra Image/") + f.substring(4));
            assertArrayEquals(f, Files.readAllBytes(new File(dir, f).toPath()), Files.readAllBytes(saved.toPath()));
        }
        assertFalse(new File(root + "/Instra Image/a.jpg").exists());
        // Each saved file is also registered in the media store: two image rows and one video row.
        assertEquals(2, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void aMediaLinkOffInstagramIsToldInAutoMode() throws Exception {
        // A one-page local site on any free port serves a post page whose media URL points back at
        // this same site.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String media = "http://127.0.0.1:" + site.getAddress().getPort() + "/media/a.jpg";
        site.createContext("/", exchange -> {
            // The page carries the post data as window._sharedData JSON inside a script, with
            // display_url set to the local media URL and is_video false.
            byte[] page = ("<html><body><script type=\"text/javascript\">window._sharedData = {\"entry_data\":{\"PostPage\":"
                    + "[{\"graphql\":{\"shortcode_media\":{\"owner\":{\"username\":\"ann\",\"profile_pic_url\":\"\"},"
                    + "\"display_url\":\"" + media + "\",\"is_video\":false}}}]}};</script></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            Activity home = AppRun.startHome();
            switchOn(home);
            home.findViewById(R.id.switchAuto).performClick();
            // The copied link mentions instagram.com only in its query string.
            copy("http://127.0.0.1:" + site.getAddress().getPort() + "/p/x/?utm_source=https://www.instagram.com");
            // In auto mode the service reports the media link with an Invalid url toast; the row
            // is still stored as unsaved with that URL.
            AppRun.waitUntil(() -> "((Instra Save:Invalid url))".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(List.of(media), urls(new PostDatabase(AppRun.app).getUnsavedPosts()));
        } finally {
            site.stop(0);
        }
    }

    private static int count(android.net.Uri table) {
        // Returns the row count of a media-store table; try-with-resources closes the cursor.
        try (Cursor c = AppRun.app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Counts posted notifications titled Download Complete, one per finished media file in the
     * clipboard test, which polls this to know when downloads end.
     */
    private static int completed() {
        NotificationManager nm = (NotificationManager) AppRun.app.getSystemService(Context.NOTIFICATION_SERVICE);
        int done = 0;
        for (Notification n : shadowOf(nm).getAllNotifications()) if (title(n).equals("Download Complete")) done++;
        return done;
    }
}
