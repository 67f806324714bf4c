/*
 * Stand-in for the ad server and its analytics endpoint, which can't be had here. It serves the
 * adverts of a data folder: <CREATIVE_TYPE>.json holds {"adverts":[...]} for that type's queue,
 * and images/ holds the advert images. The SDK reaches it through the JVM's http.proxyHost and
 * http.proxyPort settings, so the hosts in the SDK stay as they are.
 *
 * Run: java adserver.AdServer <port> <data folder>
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdServer {
    private final HttpServer server;
    private final File dataFolder;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public AdServer(int port, File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/launch", handler("launch"));
        server.createContext("/v2/ads", handler("ads"));
        server.createContext("/v2/images/", handler("images"));
        server.createContext("/v2/analytics/", handler("analytics"));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Ad server on 127.0.0.1:" + server.getPort() + " with " + args[1]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Each request received so far: method, host, path and query and, for a POST, its body.
     */
    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private HttpHandler handler(final String kind) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(kind, exchange);
                } finally {
                    exchange.close();
                }
            }
        };
    }

    private void serve(String kind, HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        // A request through the proxy settings names its host.
        String line = exchange.getRequestMethod() + " " + (uri.getHost() != null ? uri.getHost() : "") + path
                + (uri.getQuery() != null ? "?" + uri.getQuery() : "");
        if (exchange.getRequestMethod().equals("POST")) {
            line += " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        received.add(line);
        System.out.println("[ad server] " + line);

        String query = uri.getRawQuery();
        switch (kind) {
            case "launch":
                send(exchange, 200, "application/json", launch(param(query, "creativeTypesWithTags")));
                break;
            case "ads":
                File queue = new File(dataFolder, param(query, "queueId") + ".json");
                send(exchange, 200, "application/json", queue.isFile() ? Files.readAllBytes(queue.toPath()) : bytes("{\"adverts\":[]}"));
                break;
            case "images":
                File image = new File(new File(dataFolder, "images"), new File(path).getName());
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", bytes("no such image"));
                }
                break;
            default:
                send(exchange, 200, "application/json", bytes("{}"));
        }
    }

    /**
     * One queue for each requested type that the data folder has adverts for; the queue id is
     * the type's name. Entries are "<type>" or "<type>:<tag>;<tag>", joined by ",".
     */
    private byte[] launch(String creativeTypesWithTags) {
        StringBuilder list = new StringBuilder();
        if (creativeTypesWithTags != null) {
            for (String entry : creativeTypesWithTags.split(",")) {
                String type = entry.split(":")[0].trim();
                if (!type.isEmpty() && new File(dataFolder, type + ".json").isFile()) {
                    list.append(list.length() == 0 ? "" : ",")
                            .append("{\"creativeType\":\"").append(type).append("\",\"queueId\":\"").append(type).append("\"}");
                }
            }
        }
        return bytes("{\"queueIdList\":[" + list + "]}");
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], "UTF-8").equals(name)) {
                    return URLDecoder.decode(keyValue[1], "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
