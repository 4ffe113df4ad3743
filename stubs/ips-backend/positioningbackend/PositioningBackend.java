/*
 * Stand-in for the positioning backend (the real one cannot be had here): a small HTTP server on
 * 127.0.0.1 that serves what the SDK asks of it from the data folder beside it (data/).
 */
package positioningbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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

/**
 * GET /maps/{mapKey}/latest[?versionId=v] answers with the map file data/maps/{mapKey}.json and
 * its version id (header X-Map-Version-Id, the SHA-1 of the file), 304 when v is already that
 * version, 404 for a map key without a file.
 */
public final class PositioningBackend {
    public static final Path DATA = Path.of("stubs/ips-backend/data");

    private final HttpServer server;
    private final Path data;

    private PositioningBackend(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/", this::serveMap);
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

    private void serveMap(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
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
