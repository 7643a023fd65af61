package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * REPLACEMENT for the app's servers, JDK only, on this machine: it answers the URLs that the
 * settings document names from the data files under stubs/data.
 * <ul>
 * <li>/rss/NAME.xml: the RSS or MRSS feed in data/rss/NAME.xml</li>
 * <li>/locations/search?zip=Z, ?city=C&amp;state=S (state name or abbreviation, any case), or
 * ?lat=A&amp;lon=B (the one nearest location): the matching rows of data/locations.csv as
 * {@code <Locations><Location id=".." city=".." .. lat=".." lon=".."/></Locations>}, one attribute
 * per column</li>
 * <li>/weather/ID: the weather data of the location with that id, data/weather/ID.xml</li>
 * <li>/surveys/KEY: the active surveys for that auth key, data/surveys/KEY.xml, as
 * {@code <Surveys><Survey id=".." question=".."/></Surveys>}</li>
 * <li>/pages/NAME: the page or image data/pages/NAME that a feed item links to</li>
 * </ul>
 * The links in the text files name localhost:8089; each is sent with the host and port that the
 * request came to instead, so that a feed served on another port links back to this server.
 * Start: java stubs/server/stubserver/StubServer.java [port [data folder]] (8089, stubs/data).
 */
public final class StubServer {

    private static final String XML = "text/xml; charset=utf-8";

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
            sendFile(exchange, mDataDir.resolve("rss").resolve(Paths.get(path).getFileName().toString()), XML);
        } else if (path.startsWith("/weather/") || path.startsWith("/surveys/")) {
            final Path page = Paths.get(path);
            sendFile(exchange, mDataDir.resolve(page.getName(0).toString()).resolve(page.getFileName() + ".xml"), XML);
        } else if (path.startsWith("/pages/")) {
            final String name = Paths.get(path).getFileName().toString();
            sendFile(exchange, mDataDir.resolve("pages").resolve(name), URLConnection.guessContentTypeFromName(name));
        } else if (path.equals("/locations/search")) {
            searchLocations(exchange, query(exchange.getRequestURI().getRawQuery()));
        } else {
            send(exchange, 404, "text/plain", "No such page: " + path);
        }
    }

    private void searchLocations(HttpExchange exchange, Map<String, String> query) throws IOException {
        final List<Map<String, String>> rows = readLocations();
        final List<Map<String, String>> found = new ArrayList<>();
        if (query.containsKey("zip")) {
            rows.stream().filter(row -> row.get("zip").equals(query.get("zip"))).forEach(found::add);
        } else if (query.containsKey("city") && query.containsKey("state")) {
            final String state = query.get("state");
            rows.stream().filter(row -> row.get("city").equalsIgnoreCase(query.get("city"))
                    && (row.get("state").equalsIgnoreCase(state) || row.get("stateAbbr").equalsIgnoreCase(state)))
                    .forEach(found::add);
        } else if (query.containsKey("lat") && query.containsKey("lon")) {
            final double lat = Double.parseDouble(query.get("lat"));
            final double lon = Double.parseDouble(query.get("lon"));
            rows.stream().min(Comparator.comparingDouble(row -> distance(row, lat, lon))).ifPresent(found::add);
        } else {
            send(exchange, 400, "text/plain", "Search by zip, by city and state, or by lat and lon");
            return;
        }
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Locations>\n");
        for (Map<String, String> row : found) {
            xml.append("  <Location");
            row.forEach((name, value) -> xml.append(' ').append(name).append("=\"")
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"'));
            xml.append("/>\n");
        }
        send(exchange, 200, "text/xml; charset=utf-8", xml.append("</Locations>\n").toString());
    }

    /**
     * The rows of data/locations.csv, each a map from the header's column names to the values.
     */
    private List<Map<String, String>> readLocations() throws IOException {
        final List<String> lines = Files.readAllLines(mDataDir.resolve("locations.csv"), StandardCharsets.UTF_8);
        final String[] columns = lines.get(0).split(",");
        final List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            final String[] values = line.split(",");
            final Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * A measure of the distance from the row's location to the point, good for finding the nearest.
     */
    private static double distance(Map<String, String> row, double lat, double lon) {
        final double dLat = Double.parseDouble(row.get("lat")) - lat;
        final double dLon = (Double.parseDouble(row.get("lon")) - lon) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    private static Map<String, String> query(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendFile(HttpExchange exchange, Path file, String contentType) throws IOException {
        if (Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            if (contentType.startsWith("text/")) {
                body = new String(body, StandardCharsets.UTF_8)
                        .replace("localhost:8089", exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, contentType, body);
        } else {
            send(exchange, 404, "text/plain", "No such file: " + file.getFileName());
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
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
