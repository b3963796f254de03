/*
 * Stand-in for the app's own web server, which is not part of the project: it serves the JSON
 * lists the app fetches under remote config's "server_ip" (default http://127.0.0.1:8089/admin/)
 * and the image files they point at, all from a local content folder with one subfolder per
 * category holding that category's .png/.jpg/.jpeg files.
 *
 *   GET /admin/Cat/Getcat/1         [{"id","name","path","count"}] categories, by folder name
 *   GET /admin/Cat/Getrecentimg/1   [{"id","name","path","desc"}] all images, newest first
 *   GET /admin/Cat/Getimg/{id}      the same for one category, by file name ([] if unknown)
 *   GET /admin/images/{cat}/{file}  the image itself
 *
 * Ids are stable for the same folder: categories are numbered 1.. in sorted folder-name order,
 * and an image's id is categoryId * 1000 + its index in the sorted file names + 1 (so at most
 * 999 images per category are served). Image URLs are built from the request's Host header.
 *
 * Usage: java server.WallpaperServer [port] [contentDir]   (defaults: 8089 stubs/sample)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WallpaperServer {

    private static final String BASE = "/admin/";
    private static final int MAX_IMAGES_PER_CATEGORY = 999;
    private static final Pattern GET_CAT = Pattern.compile("Cat/Getcat/\\d+");
    private static final Pattern GET_RECENT = Pattern.compile("Cat/Getrecentimg/\\d+");
    private static final Pattern GET_IMG = Pattern.compile("Cat/Getimg/(-?\\d+)");
    private static final Pattern IMAGE_FILE = Pattern.compile("images/([^/]+)/([^/]+)");

    private final int requestedPort;
    private final File contentDir;
    private HttpServer server;
    private ExecutorService executor;

    public WallpaperServer(int port, File contentDir) {
        this.requestedPort = port;
        this.contentDir = contentDir;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The bound port, which differs from the requested one when that was 0. */
    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/sample");
        WallpaperServer wallpaperServer = new WallpaperServer(port, dir);
        wallpaperServer.start();
        System.out.println("Serving " + dir.getAbsolutePath() + " at http://127.0.0.1:"
                + wallpaperServer.getPort() + BASE);
    }

    // ---- request handling ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                send(exchange, 405, "text/plain; charset=utf-8", bytes("Method not allowed"));
                return;
            }
            // getPath() is already percent-decoded, so an encoded ".." shows up here too.
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(BASE) || Arrays.asList(path.split("/")).contains("..")) {
                notFound(exchange);
                return;
            }
            String rest = path.substring(BASE.length());
            String urlBase = "http://" + host(exchange) + BASE;
            Matcher m;
            if (GET_CAT.matcher(rest).matches()) {
                sendJson(exchange, categoriesJson(urlBase));
            } else if (GET_RECENT.matcher(rest).matches()) {
                List<Image> all = new ArrayList<>();
                for (Category category : categories()) {
                    all.addAll(category.images);
                }
                all.sort((a, b) -> a.modified != b.modified
                        ? Long.compare(b.modified, a.modified) : Integer.compare(b.id, a.id));
                sendJson(exchange, imagesJson(all, urlBase));
            } else if ((m = GET_IMG.matcher(rest)).matches()) {
                Category category = findCategory(m.group(1));
                sendJson(exchange, imagesJson(
                        category != null ? category.images : Collections.<Image>emptyList(), urlBase));
            } else if ((m = IMAGE_FILE.matcher(rest)).matches()) {
                sendImage(exchange, m.group(1), m.group(2));
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", bytes("Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void sendImage(HttpExchange exchange, String folder, String fileName) throws IOException {
        // Only files that the listings would hand out are served: a visible category folder
        // directly under the content folder, and an image file directly in it.
        for (Category category : categories()) {
            if (!category.dir.getName().equals(folder)) {
                continue;
            }
            for (Image image : category.images) {
                if (image.file.getName().equals(fileName)) {
                    send(exchange, 200, contentType(fileName), Files.readAllBytes(image.file.toPath()));
                    return;
                }
            }
        }
        notFound(exchange);
    }

    private Category findCategory(String id) {
        try {
            int catId = Integer.parseInt(id);
            for (Category category : categories()) {
                if (category.id == catId) {
                    return category;
                }
            }
        } catch (NumberFormatException e) {
            // too large for an int: no such category
        }
        return null;
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return host;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", bytes(json));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", bytes("Not found"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- content folder ----

    private static class Category {
        int id;
        File dir;
        List<Image> images = new ArrayList<>();
    }

    private static class Image {
        int id;
        File file;
        long modified;
        Category category;
    }

    /** Scanned on every request, so changes to the folder show up without a restart. */
    private List<Category> categories() {
        List<Category> result = new ArrayList<>();
        File[] dirs = contentDir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs == null) {
            return result;
        }
        Arrays.sort(dirs, (a, b) -> a.getName().compareTo(b.getName()));
        for (int i = 0; i < dirs.length; i++) {
            Category category = new Category();
            category.id = i + 1;
            category.dir = dirs[i];
            File[] files = dirs[i].listFiles(f -> f.isFile() && !f.getName().startsWith(".")
                    && contentType(f.getName()) != null);
            if (files != null) {
                Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
                for (int j = 0; j < files.length && j < MAX_IMAGES_PER_CATEGORY; j++) {
                    Image image = new Image();
                    image.id = category.id * 1000 + j + 1;
                    image.file = files[j];
                    image.modified = files[j].lastModified();
                    image.category = category;
                    category.images.add(image);
                }
            }
            result.add(category);
        }
        return result;
    }

    private static String contentType(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return null;
    }

    private static String imageUrl(Image image, String urlBase) {
        return urlBase + "images/" + encode(image.category.dir.getName()) + "/" + encode(image.file.getName());
    }

    private static String encode(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file name without extension, reduced to characters that are safe in a file name. */
    private static String safeName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[^A-Za-z0-9_-]", "_");
        return name.isEmpty() ? "image" : name;
    }

    // ---- JSON ----

    private String categoriesJson(String urlBase) {
        StringBuilder json = new StringBuilder("[");
        for (Category category : categories()) {
            if (json.length() > 1) {
                json.append(',');
            }
            String path = category.images.isEmpty() ? "" : imageUrl(category.images.get(0), urlBase);
            json.append("{\"id\":").append(category.id)
                    .append(",\"name\":").append(quote(category.dir.getName()))
                    .append(",\"path\":").append(quote(path))
                    .append(",\"count\":").append(category.images.size())
                    .append('}');
        }
        return json.append(']').toString();
    }

    private static String imagesJson(List<Image> images, String urlBase) {
        StringBuilder json = new StringBuilder("[");
        for (Image image : images) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"id\":").append(image.id)
                    .append(",\"name\":").append(quote(safeName(image.file)))
                    .append(",\"path\":").append(quote(imageUrl(image, urlBase)))
                    .append(",\"desc\":").append(quote(image.category.dir.getName()))
                    .append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }
}
