// A small working replacement for Instagram's post pages and media server, which can't be had here,
// serving post folders from a directory. In a folder, user.txt holds the owner's name, caption.txt the
// caption, profile.* the owner's picture, and every other file (sorted by name) is a media item.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstagramServer {
    /**
     * Pages and media are served over plain HTTP on this loopback address, unlike instagram.com,
     * which serves them over HTTPS.
     */
    static final String HOST = "127.0.0.1";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dir;

    private InstagramServer(HttpServer server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    public static InstagramServer start(int port, File dir) throws IOException {
        InstagramServer s = new InstagramServer(HttpServer.create(new InetSocketAddress(HOST, port), 0), dir);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        InstagramServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        File[] folders = s.dir.listFiles(File::isDirectory);
        Arrays.sort(folders);
        for (File folder : folders) {
            System.out.println(s.postLink(folder.getName()));
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String postLink(String folder) {
        return url("/p/" + folder + "/") + "?utm_source=https://www.instagram.com";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            boolean page = path.matches("/p/[^/]+/?");
            boolean media = path.matches("/instagram/media/[^/]+/[^/]+");
            File folder = page || media ? new File(dir, parts[page ? 2 : 3]) : null;
            if (folder == null || !folder.isDirectory()) {
                exchange.sendResponseHeaders(404, -1);
            } else if (page) {
                String html = "<!DOCTYPE html><html><head><title>Instagram</title></head><body>"
                        + "<script type=\"text/javascript\">window._sharedData = " + sharedData(folder)
                        + ";</script></body></html>";
                send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (new File(folder, parts[4]).isFile()) {
                send(exchange, contentType(parts[4]), Files.readAllBytes(new File(folder, parts[4]).toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private String sharedData(File folder) throws IOException {
        String name = folder.getName();
        List<File> media = new ArrayList<>();
        File profile = null;
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().startsWith("profile.")) {
                profile = f;
            } else if (!f.getName().equals("user.txt") && !f.getName().equals("caption.txt")
                    && !f.getName().startsWith(".")) {
                media.add(f);
            }
        }
        String caption = text(new File(folder, "caption.txt"));
        String post = "\"owner\":{\"username\":" + quote(text(new File(folder, "user.txt")))
                + ",\"profile_pic_url\":" + quote(profile == null ? "" : fileUrl(name, profile)) + "}"
                + ",\"edge_media_to_caption\":{\"edges\":["
                + (caption == null ? "" : "{\"node\":{\"text\":" + quote(caption) + "}}") + "]}";
        if (!media.isEmpty()) {
            post += "," + mediaItem(name, media.get(0));
        }
        if (media.size() > 1) {
            List<String> nodes = new ArrayList<>();
            for (File f : media) {
                nodes.add("{\"node\":{" + mediaItem(name, f) + "}}");
            }
            post += ",\"edge_sidecar_to_children\":{\"edges\":[" + String.join(",", nodes) + "]}";
        }
        return "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{" + post + "}}}]}}";
    }

    private String mediaItem(String folder, File file) {
        String url = quote(fileUrl(folder, file));
        boolean video = file.getName().matches("(?i).*\\.(mp4|3gp|webm|mov)");
        return "\"display_url\":" + url + ",\"is_video\":" + video + (video ? ",\"video_url\":" + url : "");
    }

    private String fileUrl(String folder, File file) {
        return url("/instagram/media/" + folder + "/" + file.getName());
    }

    private String url(String path) {
        try {
            return new URI("http", null, HOST, port(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String text(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    private static String contentType(String fileName) {
        String lower = fileName.toLowerCase();
        return lower.matches(".*\\.jpe?g") ? "image/jpeg" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    // A JSON string; '<' is escaped too, so no text can end the page's script tag.
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
