/*
 * Stand-in for the app's content hosts (the master configuration host, the Medley, Methode and
 * WorldNow feed servers, Brightcove and the video API), which can't be had here. It serves the files
 * of a data folder on a loopback address: GET /a/b?x=1 answers with DATA/a/b@x=1 when that file
 * exists (query parameters sorted), else with DATA/a/b (DATA/a/b/index.json for a folder), else 404.
 * "{{base}}" in a served text file becomes this server's own base URL (http://host:port), so that the
 * served configuration points the app back here. Every request path is kept in an access log.
 *
 * Start: java stubs/contentserver/ContentServer.java [port] [data folder]   (default 8089, stubs/contentserver/data)
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentServer {
    public static final String HOST = "127.0.0.1";

    private final HttpServer server;
    private final File data;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private ContentServer(HttpServer server, File data) {
        this.server = server;
        this.data = data;
    }

    public static ContentServer start(int port, File data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        ContentServer content = new ContentServer(http, data);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            content.log.add(query == null ? path : path + "?" + query);
            File file = content.find(path, query);
            byte[] body = file == null ? "not found".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
            if (file != null && isText(file.getName())) {
                body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", content.baseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", file == null ? "text/plain" : contentType(file.getName()));
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return content;
    }

    File find(String path, String query) {
        File file = new File(data, path);
        if (query != null && !query.isEmpty()) {
            String[] params = query.split("&");
            Arrays.sort(params);
            File withQuery = new File(file.getPath() + "@" + String.join("&", params));
            if (withQuery.isFile()) return withQuery;
        }
        if (file.isDirectory()) file = new File(file, "index.json");
        return file.isFile() ? file : null;
    }

    static boolean isText(String name) {
        return name.endsWith(".json") || name.endsWith(".xml") || name.endsWith(".m3u8") || !name.contains(".");
    }

    static String contentType(String name) {
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".png")) return "image/png";
        return name.endsWith(".json") || !name.contains(".") ? "application/json" : "application/octet-stream";
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    /** The paths (with their queries) requested so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(log);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/contentserver/data");
        ContentServer server = start(port, data);
        System.out.println("Content server on " + server.baseUrl() + " serving " + data.getAbsolutePath());
    }
}
