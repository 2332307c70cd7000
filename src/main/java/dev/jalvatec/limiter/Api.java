/*
 * Sends asynchronous JSON GET requests, with a bearer token, to a base URL taken from the
 * environment, and hands each result to a callback on the server thread. sendAsync runs the
 * request off-thread, and whenComplete reposts the callback through server.execute so that callers
 * can touch game state directly. A transport failure or timeout arrives as status 0 with an empty
 * object, and parse turns an unparseable body into an empty object as well.
 */
package dev.jalvatec.limiter;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

/**
 * Async GETs to the site API. Callbacks run on the server thread.
 */
final class Api {

    /**
     * Trailing slashes are stripped because every path passed to get begins with "/", so a base
     * ending in "/api//" still joins as "/api/internal/...".
     */
    private static final String API = System.getenv().getOrDefault("VZ_API_URL", "http://backend.example:8000")
            .replaceAll("/+$", "");
    private static final String TOKEN = System.getenv().getOrDefault("GAME_SERVER_TOKEN", "");
    private static final Duration TIMEOUT = Duration.ofSeconds(5);
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    private Api() {
    }

    static void get(MinecraftServer server, String path, BiConsumer<Integer, JsonObject> then) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(API + path))
                .timeout(TIMEOUT)
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + TOKEN)
                .GET()
                .build();
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((response, error) -> server.execute(() -> then.accept(
                        error != null ? 0 : response.statusCode(),
                        error != null ? new JsonObject() : parse(response.body()))));
    }

    private static JsonObject parse(String body) {
        try {
            // Gson returns null for an empty body rather than throwing, hence the null check
            // below.
            JsonObject json = Rules.GSON.fromJson(body, JsonObject.class);
            return json == null ? new JsonObject() : json;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
