package com.android.volley;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * A server on this machine for the Volley tests: /status/N answers N, /slow answers after a
 * second, /etag answers 304 to If-None-Match "v1", and any other path answers 200 with 10000
 * bytes.
 */
final class LocalServer {
    final HttpServer server;

    LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // substring(8) drops the 8 characters of "/status/", so /status/404 gives 404. A
                // non-numeric rest throws NumberFormatException.
                int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
                if (path.equals("/slow")) {
                    sleep();
                } else if (path.equals("/etag")) {
                    exchange.getResponseHeaders().set("ETag", "v1");
                    status = "v1".equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
                }
                byte[] body = new byte[10000];
                Arrays.fill(body, (byte) 'a');
                // A length of -1 tells HttpExchange there is no body, which a 304 must not have.
                // Every other status sends exactly 10000 bytes.
                exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
                if (status != 304) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and then answers anyway, only sooner.
            Thread.currentThread().interrupt();
        }
    }
}
