/*
 * Stand-in for the maps content server (the baseUrl of PTRParams), which cannot be had here: an
 * HTTP server on 127.0.0.1 and a free port that answers GET <path> with the JSON file
 * <data folder>/<path>.json, and 404 when there is none. It checks no key.
 */
package mapsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class MapsContentServer implements AutoCloseable {

    /** The data beside this file, from the project folder. */
    public static final File DATA = new File("stubs/maps-server/data");

    private final HttpServer server;
    private final File data;

    private MapsContentServer(File data) throws IOException {
        this.data = data.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static MapsContentServer start() throws IOException {
        return new MapsContentServer(DATA);
    }

    /** The base URL to give the SDK. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        File file = new File(data, exchange.getRequestURI().getPath() + ".json").getCanonicalFile();
        boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.toPath().startsWith(data.toPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
