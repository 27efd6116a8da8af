// Stand-in for the Redraw store server, which is an outside service: a small local HTTP server
// (com.sun.net.httpserver) serving what the app asks of the store, from the files under
// stubs/store/. Start it with the README command (port argument, default 8765, which matches the
// store_server_url setting).
//
//   GET  /languages/languages.json        the keyboard languages list (LanguageManager)
//   POST /api/items/{id}/like?device=D    like an item; answers the new like count (FavoritesManager)
//   POST /api/items/{id}/unlike?device=D  unlike an item; answers the new like count
//   GET  /files/...                       a file under stubs/store/files/ (previews, wallpapers,
//                                         fonts, sounds); the query (e.g. ?size=512x512) is ignored
//   GET  /files/.../NAME.zip              when stubs/store/files/.../NAME/ is a directory, a zip of
//                                         its contents made on the fly
//   GET  /drive/v3/files?q=...            Google Drive's files list: the entries of drive/files.json
//                                         (one a line) holding every 'quoted' value of q (mime
//                                         type, owner); other query terms and fields are ignored
//   GET  /v1/gifs/search?q=QUERY          the GIF search (searchgiphy's GiphyService): the GIFs of
//                                         stubs/store/files/gifs/ whose names hold the query (its
//                                         spaces as dashes), as its JSON; each links to its file
//
// Pack layout (theme and sticker zips): the files of one theme or sticker folder sit at the root
// of the zip, with no folder above them. The app's DownloadFileAsyncThemes/Stickers unzip it into
// filesDir/themes/<item id>/ or filesDir/stickers/<item id>/, where RedrawThemeLoader and
// RedrawStickerLoader read them:
//   theme:   description.json {"name","id","preview"}, resources.json, xhdpi/<images>
//   sticker: description.json {"name","id"}, resources.json {"gif":[{"base","png","gif"}]},
//            xxxhdpi/preview.png and xxxhdpi/<base><png>
package com.dramerio.storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {

    public static final int DEFAULT_PORT = 8765;

    private static final Pattern LIKE = Pattern.compile("/api/items/(\\d+)/(like|unlike)");
    private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

    private final HttpServer mServer;
    private final File mRoot;
    /** Item id to the devices that like it. */
    private final Map<Integer, Set<String>> mLikes = new HashMap<>();

    public StoreServer(int port, File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public StoreServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The devices that like the item now. */
    public synchronized int getLikes(int itemId) {
        Set<String> devices = mLikes.get(itemId);
        return devices == null ? 0 : devices.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Matcher like = LIKE.matcher(path);
            if (like.matches() && "POST".equals(exchange.getRequestMethod())) {
                int count = like(Integer.parseInt(like.group(1)), like.group(2).equals("like"),
                        query(exchange, "device"));
                send(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/gifs/search")) {
                send(exchange, 200, "application/json", searchGifs(exchange).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/languages/languages.json")) {
                sendFile(exchange, new File(mRoot, "languages/languages.json"));
            } else if (path.equals("/drive/v3/files")) {
                sendDriveFiles(exchange);
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                sendFile(exchange, new File(mRoot, path.substring(1)));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** {"data":[{"id","title","images":{"original","fixed_height_small"}}]}, each image {"url","width","height"}. */
    private String searchGifs(HttpExchange exchange) throws IOException {
        // Unlike the GIPHY search API, which needs an api_key and pages results with limit and
        // offset, this stub checks no key, ignores paging and returns every matching file in name
        // order, with no pagination or meta object.
        String words = query(exchange, "q");
        words = words == null ? "" : words.toLowerCase().trim();
        StringBuilder json = new StringBuilder("{\"data\":[");
        File[] gifs = new File(mRoot, "files/gifs").listFiles();
        java.util.Arrays.sort(gifs);
        for (File gif : gifs) {
            String name = gif.getName().replaceFirst("\\.gif$", "");
            if (!name.contains(words.replace(' ', '-'))) {
                continue;
            }
            byte[] bytes = Files.readAllBytes(gif.toPath());
            // the logical screen size, little-endian, after "GIF89a"
            String image = "{\"url\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/files/gifs/" + gif.getName() + "\",\"width\":"
                    + ((bytes[6] & 0xff) | (bytes[7] & 0xff) << 8) + ",\"height\":"
                    + ((bytes[8] & 0xff) | (bytes[9] & 0xff) << 8) + "}";
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":\"")
                    .append(name).append("\",\"title\":\"").append(name.replace('-', ' '))
                    .append("\",\"images\":{\"original\":").append(image)
                    .append(",\"fixed_height_small\":").append(image).append("}}");
        }
        return json.append("]}").toString();
    }

    private synchronized int like(int itemId, boolean like, String device) {
        Set<String> devices = mLikes.computeIfAbsent(itemId, k -> new HashSet<>());
        String who = device == null ? "" : device;
        if (like) {
            devices.add(who);
        } else {
            devices.remove(who);
        }
        return devices.size();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    private void sendDriveFiles(HttpExchange exchange) throws IOException {
        // Unlike the Drive API, whose files list needs credentials and pages long results with
        // nextPageToken, this stub checks no credentials and returns all matching lines in one
        // answer.
        Matcher quoted = QUOTED.matcher(String.valueOf(query(exchange, "q")));
        StringJoiner files = new StringJoiner(",", "{\"files\":[", "]}");
        for (String line : Files.readAllLines(new File(mRoot, "drive/files.json").toPath())) {
            boolean match = line.trim().startsWith("{\"");
            while (match && quoted.find()) {
                match = line.contains('"' + quoted.group(1) + '"');
            }
            quoted.reset();
            if (match) {
                files.add(line.trim().replaceFirst(",$", ""));
            }
        }
        send(exchange, 200, "application/json", files.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        String name = file.getName();
        if (file.isFile()) {
            send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
            return;
        }
        File folder = new File(file.getParentFile(), name.replaceFirst("\\.zip$", ""));
        if (name.endsWith(".zip") && folder.isDirectory()) {
            send(exchange, 200, "application/zip", zip(folder));
            return;
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            addToZip(out, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".ttf")) return "font/ttf";
        if (name.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: [port] [store folder]; defaults 8765 and stubs/store. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : "stubs/store");
        new StoreServer(port, root).start();
        System.out.println("Store server on http://127.0.0.1:" + port + "/ serving " + root.getAbsolutePath());
    }
}
