/*
 * Each test starts an InstagramServer on a free port that serves a temporary post folder, runs
 * MediaDownloader against it with id 7 and waits until the Report sees completion or failure.
 * Results are checked against the app's image folder on external storage and against rows in the
 * media store. The cancel test uses its own server so it can hold back part of a response.
 */
package mobo.app.instrasave;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobo.app.instrasave.util.MediaDownloader;
import mobo.app.instrasave.util.MediaInfo;
import stubs.Host;
import stubs.InstagramServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** MediaDownloader: progress, the saved and registered file, a file already on disk, a failed connection, a cancel. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private InstagramServer server;
    private File posts;
    private File images;

    /** What the downloader reported to its listener. */
    static class Report implements MediaDownloader.DownloadListener {
        /**
         * Values in the order they were reported.
         */
        final List<Integer> progress = new ArrayList<>();
        String completed;
        boolean failed;

        @Override
        public void updateProgress(int id, int value) {
            // The id given to the downloader must come back unchanged in every callback.
            assertEquals(7, id);
            progress.add(value);
        }

        @Override
        public void notifyComplete(int id, String outputFile) {
            assertEquals(7, id);
            completed = outputFile;
        }

        @Override
        public void notifyFailed(int id) {
            assertEquals(7, id);
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppRun.app = Host.install();
        posts = Files.createTempDirectory("posts").toFile();
        ServiceTest.post(posts, "big", "ann", null, "photo.jpg", "other.jpg");
        // 50000 zero bytes replace the served photo, so the download takes several reads and
        // reports several steps.
        Files.write(new File(posts, "big/photo.jpg").toPath(), new byte[50000]);
        // Port 0 asks for any free port; download reads the one chosen through server.port().
        server = InstagramServer.start(0, posts);
        // The folder the downloader saves images in; the test creates it so a file can be put
        // there beforehand.
        images = new File(Environment.getExternalStorageDirectory() + "/" + AppRun.app.getString(R.string.app_name) + "/Instra Image");
        images.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Report download(String file) {
        Report report = new Report();
        String url = "http://127.0.0.1:" + server.port() + "/instagram/media/big/" + file;
        ArrayList<MediaInfo> items = new ArrayList<>();
        items.add(new MediaInfo("ann", "", "", url, "image", "", url));
        new MediaDownloader(AppRun.app, file, "jpg", report, 7).startDownload(items);
        // Blocks until either end callback has run, or fails after 15 s.
        AppRun.waitUntil(() -> report.completed != null || report.failed);
        return report;
    }

    /** Rows of the image folder, added (in seconds, as the media store keeps it) by now. */
    private static int registered() {
        // The media store keeps date_added in seconds, so milliseconds are divided by 1000.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        try (Cursor c = AppRun.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ? AND mime_type = ? AND date_added <= ?", new String[]{"Instra Image", "image/*", now}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void downloadReportsRisingProgressSavesAndRegistersTheFile() throws Exception {
        Report report = download("photo.jpg");
        assertFalse(report.failed);
        assertEquals(new File(images, "photo.jpg").getAbsolutePath(), report.completed);
        assertArrayEquals(new byte[50000], Files.readAllBytes(new File(images, "photo.jpg").toPath()));
        // Progress must start at 0, end at 100, have a step between and rise strictly each time.
        assertEquals(0, (int) report.progress.get(0));
        assertEquals(100, (int) report.progress.get(report.progress.size() - 1));
        assertTrue(report.progress.size() > 2);
        for (int i = 1; i < report.progress.size(); i++) {
            assertTrue(report.progress.toString(), report.progress.get(i) > report.progress.get(i - 1));
        }
        assertEquals(1, registered());
    }

    @Test
    public void aFileOnDiskIsKeptAndAFailedConnectionIsReported() throws Exception {
        // Two bytes that differ from what the server would send, so the test can tell whether the
        // file was overwritten.
        Files.write(new File(images, "other.jpg").toPath(), new byte[]{9, 9});
        Report kept = download("other.jpg");
        assertEquals(new File(images, "other.jpg").getAbsolutePath(), kept.completed);
        // A file already present reports 100 at once and nothing before it.
        assertEquals(List.of(100), kept.progress);
        assertArrayEquals(new byte[]{9, 9}, Files.readAllBytes(new File(images, "other.jpg").toPath()));
        // A kept file adds no row to the media store.
        assertEquals(0, registered());

        // The server does not have this file, and that must end in notifyFailed.
        Report missing = download("gone.jpg");
        assertTrue(missing.failed);
        // With the server stopped the connection is refused, and no partial file may stay behind.
        server.stop();
        Report refused = download("photo.jpg");
        assertTrue(refused.failed);
        assertNull(refused.completed);
        assertFalse(new File(images, "photo.jpg").exists());
    }

    @Test
    public void aCancelledDownloadStopsRemovesItsPartAndRegistersNothing() throws Exception {
        // Sends the first part of the file, then the rest once the test has cancelled.
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool keeps this handler, blocked on the latch, from stopping the server from
        // taking other requests.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            // Declares 200000 bytes, so the first 20000 put progress at 10 percent.
            exchange.sendResponseHeaders(200, 200000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[20000]);
                out.flush();
                // The timeout keeps the handler from waiting forever if the test fails before it
                // counts down.
                cancelled.await(15, TimeUnit.SECONDS);
                out.write(new byte[180000]);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        slow.start();
        String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/big.jpg";
        ArrayList<MediaInfo> items = new ArrayList<>();
        items.add(new MediaInfo("ann", "", "", url, "image", "", url));
        Report report = new Report();
        MediaDownloader downloader = new MediaDownloader(AppRun.app, "big.jpg", "jpg", report, 7);
        downloader.startDownload(items);
        // Waits until some bytes have arrived and been reported, so the cancel falls mid-download.
        AppRun.waitUntil(() -> !report.progress.isEmpty() && report.progress.get(report.progress.size() - 1) > 0);

        downloader.cancel();
        // Released only after cancel, so the rest of the body arrives at a downloader that has
        // already been cancelled.
        cancelled.countDown();
        AppRun.waitUntil(() -> !new File(images, "big.jpg").exists());
        // Lets any late callbacks posted to the main thread run before the checks.
        AppRun.idle(100);
        slow.stop(0);
        assertNull(report.completed);
        assertEquals(0, registered());
    }
}
