package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * REPLACEMENT for the app's servers, JDK only, on this machine: it answers the URLs that the
 * settings document names from the data files under stubs/data.
 * <ul>
 * <li>/rss/NAME.xml: the RSS or MRSS feed in data/rss/NAME.xml</li>
 * </ul>
 * Start: java stubs/server/stubserver/StubServer.java [port [data folder]] (8089, stubs/data).
 */
public final class StubServer {

    private final Path mDataDir;

    private StubServer(Path dataDir) {
        mDataDir = dataDir;
    }

    /**
     * Serves on 127.0.0.1 at the port (0 for a free one) until the server is stopped.
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        final StubServer stub = new StubServer(dataDir);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/rss/")) {
            sendFile(exchange, mDataDir.resolve("rss").resolve(Paths.get(path).getFileName().toString()));
        } else {
            send(exchange, 404, "text/plain", "No such page: " + path);
        }
    }

    private static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "text/xml; charset=utf-8", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "No such file: " + file.getFileName());
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        start(port, dataDir);
        System.out.println("Stub server on http://localhost:" + port + "/ serving " + dataDir.toAbsolutePath());
    }
}
