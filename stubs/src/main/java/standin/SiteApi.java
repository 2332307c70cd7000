// Stand-in for the site's API: drop lifetimes from a JSON file, on loopback.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

public final class SiteApi {
    private SiteApi() {
    }

    // Arguments: port, JSON file of {"id": seconds}.
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static void start(int port, Path file) throws IOException {
        String token = "Bearer " + System.getenv().getOrDefault("GAME_SERVER_TOKEN", "");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            int code = 200;
            String body = "{}";
            if (!token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) code = 401;
            else if (!exchange.getRequestURI().getPath().equals("/internal/drop-lifetimes")) code = 404;
            else body = "{\"drop_lifetimes\": " + Files.readString(file) + "}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
