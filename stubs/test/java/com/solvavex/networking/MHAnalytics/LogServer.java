/*
 * Stand-in for MH analytics' log server (not reachable here): an HTTP server on 127.0.0.1 that
 * answers GET <path>?data=<url-encoded base64> with the status it is set to, after the delay it is
 * set to, and keeps every batch it received.
 */
package com.solvavex.networking.MHAnalytics;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
    public final List<JSONObject> batches = new CopyOnWriteArrayList<>();
    public volatile int status = 200;
    public volatile long delay = 0;
    private final HttpServer server;

    public LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            int code = status;
            try {
                String data = URLDecoder.decode(query.substring(query.indexOf("data=") + 5), StandardCharsets.UTF_8);
                batches.add(new JSONObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)));
                Thread.sleep(delay);
            } catch (Exception e) {
                code = 400;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
