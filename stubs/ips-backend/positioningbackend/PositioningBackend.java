/*
 * Stand-in for the positioning backend (the real one cannot be had here): a small HTTP server on
 * 127.0.0.1 that serves what the SDK asks of it from the data folder beside it (data/).
 */
package positioningbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET /maps/{mapKey}/latest[?versionId=v] answers with the map file data/maps/{mapKey}.json and
 * its version id (header X-Map-Version-Id, the SHA-1 of the file), 304 when v is already that
 * version, 404 for a map key without a file.
 * <p>
 * POST /devicesessions opens a device session and answers its new id ({"deviceSessionId"});
 * POST /devicesessions/{id}/refresh answers whether to log locations and the upload interval in
 * seconds ({"logLocation", "locUpdateInterval"}, as set by {@link #answerRefreshes});
 * POST /devicesessions/{id}/stop closes the session (404 for a session not open);
 * POST /buildings/{buildingId}/locations takes a batch of logged locations;
 * POST /maps/{mapId}/beaconobservations takes a batch of beacon observations. Each of these POSTs is
 * recorded ({@link #requests}).
 */
public final class PositioningBackend {
    public static final Path DATA = Path.of("stubs/ips-backend/data");

    /** A POST that arrived: its path and JSON body. */
    public record Request(String path, String body) {
    }

    private final HttpServer server;
    private final Path data;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Set<String> openSessions = ConcurrentHashMap.newKeySet();
    private volatile boolean logLocation;
    private volatile long locUpdateInterval = 60;

    private PositioningBackend(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/", this::serveMap);
        server.createContext("/devicesessions", this::serveDeviceSession);
        server.createContext("/buildings/", this::serveLocations);
        server.start();
    }

    /** Serves the files of {@code data} on a free port of 127.0.0.1. */
    public static PositioningBackend start(Path data) throws IOException {
        return new PositioningBackend(data);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The POSTs that arrived, in order. */
    public List<Request> requests() {
        return List.copyOf(requests);
    }

    /** What refreshes answer from now on (interval in seconds). */
    public void answerRefreshes(boolean logLocation, long locUpdateInterval) {
        this.logLocation = logLocation;
        this.locUpdateInterval = locUpdateInterval;
    }

    private void serveDeviceSession(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        if (!record(exchange)) return;
        if (parts.length == 2) {
            String id = UUID.randomUUID().toString();
            openSessions.add(id);
            send(exchange, 201, ("{\"deviceSessionId\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 4 && openSessions.contains(parts[2]) && parts[3].equals("refresh")) {
            send(exchange, 200, ("{\"logLocation\":" + logLocation + ",\"locUpdateInterval\":" + locUpdateInterval + "}")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 4 && parts[3].equals("stop") && openSessions.remove(parts[2])) {
            send(exchange, 204, null);
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private void serveLocations(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        if (!record(exchange)) return;
        send(exchange, parts.length == 4 && parts[3].equals("locations") ? 204 : 404, null);
    }

    /** Records a POST with its body; anything else is answered 405. */
    private boolean record(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, null);
            return false;
        }
        try (InputStream in = exchange.getRequestBody()) {
            requests.add(new Request(exchange.getRequestURI().getRawPath(), new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        return true;
    }

    private void serveMap(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        if (path.length == 4 && path[3].equals("beaconobservations")) {
            if (record(exchange)) send(exchange, 204, null);
            return;
        }
        Path file = path.length == 4 && path[3].equals("latest")
                ? data.resolve("maps").resolve(URLDecoder.decode(path[2], StandardCharsets.UTF_8) + ".json") : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file);
        String version = versionOf(content);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null && query.equals("versionId=" + version)) {
            send(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().add("X-Map-Version-Id", version);
        send(exchange, 200, content);
    }

    private static String versionOf(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}
