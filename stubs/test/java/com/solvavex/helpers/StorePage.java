/*
 * Stand-in for the app store's details page (not reachable here): an HTTP server on 127.0.0.1 that
 * serves, for ?id=<package>, a page showing the version it was given for that package (none when
 * given an empty one), and 404 for any other id.
 */
package com.solvavex.helpers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorePage {
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StorePage() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers on every path, not only /store/apps/details.
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Reads id only as the first query parameter; the real store also finds it after other
            // parameters.
            String id = query == null || !query.startsWith("id=") ? "" : query.substring(3).split("&")[0];
            if (!versions.containsKey(id)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String version = versions.get(id);
                byte[] page = ("<html><body>"
                        + (version.isEmpty() ? "" : "<div itemprop=\"softwareVersion\">" + version + "</div>")
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream body = exchange.getResponseBody()) {
                    body.write(page);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves the page of packageName showing version, or no version when it is empty. */
    public void put(String packageName, String version) {
        versions.put(packageName, version);
    }

    /** The URL up to the package name. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public void stop() {
        server.stop(0);
    }
}
