/*
 * A stand-in for the ad network's web service, which can't be had here (see ../../README.md).
 * JDK only. Start it with `java stubs/ad-server/AdServer.java PORT DATA_DIR`, or in-process with
 * AdServer.start(port, dataDir). It answers list, offline, splash and visibility with list.xml,
 * offline.xml, splash.xml and visibility.txt of DATA_DIR and a path ending in ad.aspx with
 * banner.html ({base} in them becomes its own http://127.0.0.1:PORT, 404 when a file is missing),
 * serves DATA_DIR/files/NAME at /files/NAME, records every other request with its form body and
 * answers "1"; GET /requests lists what it recorded, one request a line.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServer start(int port, File dataDir) throws IOException {
        return new AdServer(port, dataDir);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What was recorded so far, "name body" a request. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            if (path.equals("/requests")) {
                reply(exchange, 200, String.join("\n", requests()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                serve(exchange, new File(new File(dataDir, "files"), new File(path).getName()), false);
            } else if (path.endsWith("ad.aspx")) {
                serve(exchange, new File(dataDir, "banner.html"), true);
            } else if (path.contains("ads.svc/")) {
                String name = path.substring(path.indexOf("ads.svc/") + 8).replaceAll("/+$", "");
                String file = name.equals("list") ? "list.xml" : name.equals("offline") ? "offline.xml"
                        : name.equals("splash") ? "splash.xml" : name.equals("visibility") ? "visibility.txt" : null;
                if (file != null) {
                    serve(exchange, new File(dataDir, file), true);
                } else {
                    requests.add(name + " " + body);
                    reply(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private void serve(HttpExchange exchange, File file, boolean withBase) throws IOException {
        if (!file.isFile()) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        if (withBase) {
            content = new String(content, StandardCharsets.UTF_8).replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
        }
        reply(exchange, 200, content);
    }

    private static void reply(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad service stand-in at " + server.base() + "/webservice.adnetwork.example/ads.svc/");
    }
}
