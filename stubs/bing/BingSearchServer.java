// Stand-in for the Bing image search API, for the tests and the start: an HTTP server on loopback
// and a free port. GET /images/search?q=... answers {"value":[{"contentUrl": ...}]} with the images
// of a folder whose file names hold each word of the query, and refuses a request without the
// Ocp-Apim-Subscription-Key header with 401; GET /images/<name> serves the image itself.
package bing;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BingSearchServer {
    private final HttpServer server;
    private final File folder;

    public BingSearchServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/images/search", this::search);
        server.createContext("/images/", this::image);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
        if (key == null || key.isEmpty()) {
            send(exchange, 401, "{\"error\":\"no subscription key\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = "";
        for (String param : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            if (param.startsWith("q=")) {
                query = URLDecoder.decode(param.substring(2), "UTF-8").toLowerCase();
            }
        }
        List<String> words = new ArrayList<>(Arrays.asList(query.split("[^a-z0-9]+")));
        words.remove("");
        List<Map<String, String>> value = new ArrayList<>();
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            // An empty query matches no file; otherwise a file matches only if its lowercased name
            // holds every query word, where the real service searches the web.
            boolean match = !words.isEmpty();
            for (String word : words) {
                match &= name.toLowerCase().contains(word);
            }
            if (match) {
                // Each item carries only contentUrl; the real service also returns fields such as
                // name and thumbnailUrl.
                value.add(Collections.singletonMap("contentUrl", url("/images/" + name)));
            }
        }
        send(exchange, 200, new Gson().toJson(Collections.singletonMap("value", value)).getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/images/".length()));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
