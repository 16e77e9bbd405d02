/*
 * Calls the service's post fetch directly on the test thread, without the clipboard, to check how
 * a post page becomes database rows and a download queue. The service is only created, never
 * started. Each fetch uses a fresh PostFetchTask over the InstagramServer posts or a one-page
 * local server.
 */
package mobo.app.instrasave.util;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobo.app.instrasave.ServiceTest;
import stubs.InstagramServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The service's post page parser beyond the image, video and two-image posts of ServiceTest. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {

    /**
     * Created in setUp and destroyed in tearDown for each test.
     */
    private ServiceController<InstraExecutor> controller;
    private InstraExecutor service;
    private InstagramServer server;
    private String media;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("posts").toFile();
        // An album of an image and a video whose caption holds double quotes, plus profile.jpg for
        // the owner picture; "empty" has a user and a caption but no media.
        ServiceTest.post(dir, "album", "cy", "both \"quoted\"", "1.jpg", "2.mp4");
        Files.write(new File(dir, "album/profile.jpg").toPath(), new byte[1]);
        ServiceTest.post(dir, "empty", "dee", "no media");
        server = InstagramServer.start(0, dir);
        media = "http://127.0.0.1:" + server.port() + "/instagram/media/";
        controller = Robolectric.buildService(InstraExecutor.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    /** Fetches and parses the page as the service does, returning what it queued for download. */
    private List<String> fetch(String url) {
        // PostFetchTask is an inner class, so it is built on this service instance; fetchPosts
        // runs in the calling thread and fills pendingUrls.
        InstraExecutor.PostFetchTask task = service.new PostFetchTask(url);
        task.fetchPosts();
        return task.pendingUrls;
    }

    @Test
    public void aSidecarGivesOneRowPerChildEachWithItsOwnType() {
        String album = server.postLink("album");
        // The queue keeps page order, 1.jpg then 2.mp4.
        assertEquals(List.of(media + "album/1.jpg", media + "album/2.mp4"), fetch(album));
        List<List<String>> rows = new ArrayList<>();
        for (PostInfo p : service.database.getUnsavedPosts()) {
            rows.add(List.of(p.postUrl, p.username, p.profilePicUrl, p.mediaUrl, p.comment, p.isImage));
        }
        // The rows come back in reverse of the queue. Each carries the shared post link, user,
        // profile picture and caption, with its own isImage: "0" for 2.mp4 and "1" for 1.jpg.
        assertEquals(List.of(
                List.of(album, "cy", media + "album/profile.jpg", media + "album/2.mp4", "both \"quoted\"", "0"),
                List.of(album, "cy", media + "album/profile.jpg", media + "album/1.jpg", "both \"quoted\"", "1")), rows);
    }

    @Test
    public void pagesWithoutMediaOrPostDataOrThatFailStoreNothing() throws Exception {
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // A page with a script but no post data in it.
            byte[] page = "<html><body><script type=\"text/javascript\">var x = 1;</script></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        plain.start();
        try {
            assertTrue(fetch("http://127.0.0.1:" + plain.getAddress().getPort() + "/p/x/").isEmpty());
        } finally {
            plain.stop(0);
        }
        assertTrue(fetch(server.postLink("empty")).isEmpty());
        // "missing" has no folder on the server, so the fetch fails; none of the three pages
        // queues anything or stores a row.
        assertTrue(fetch(server.postLink("missing")).isEmpty());
        assertEquals(0, service.database.getUnsavedPosts().size());
    }
}
