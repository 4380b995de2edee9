// Stands in for the SoundCloud API server (api.soundcloud.com): answers resolve.json and tracks.json
// from soundcloud-data.json and serves the artwork and stream URLs its tracks name.
package soundcloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SoundCloudApiServer {
    private static final Pattern STREAM = Pattern.compile("/tracks/(\\d{1,18})/stream");
    private static final Pattern ARTWORK = Pattern.compile("/artwork/[^/]+");
    private static final int SAMPLE_RATE = 8000;
    private static final long MAX_WAV_MILLIS = 3000;
    private static final String JSON = "application/json; charset=utf-8";

    private final String acceptedClientId;
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final byte[] png;
    private HttpServer server;

    public SoundCloudApiServer(String acceptedClientId) {
        this.acceptedClientId = acceptedClientId;
        this.data = gson.fromJson(new String(resource("soundcloud-data.json"), UTF_8), JsonObject.class);
        this.png = resource("artwork.png");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Base URL ending in "/", e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Matcher stream = STREAM.matcher(path);
        boolean api = path.equals("/resolve.json") || path.equals("/tracks.json") || stream.matches();
        if (!api && !ARTWORK.matcher(path).matches()) {
            error(ex, 404, "Not Found");
        } else if (!api) {
            send(ex, 200, "image/png", png);
        } else if (!acceptedClientId.equals(query.get("client_id"))) {
            error(ex, 401, "Unauthorized");
        } else if (stream.matches()) {
            JsonObject track = find("tracks", Long.parseLong(stream.group(1)));
            if (track != null) {
                // Unlike SoundCloud, whose stream URLs give MP3 audio, this answers with silent
                // WAV of at most three seconds: a 240000 ms track gives 3000 ms, so 24000 samples
                // and 48000 data bytes.
                send(ex, 200, "audio/wav", silentWav(track.get("duration").getAsLong()));
            } else {
                error(ex, 404, "Not Found");
            }
        } else if (path.equals("/resolve.json")) {
            resolve(ex, query);
        } else {
            search(ex, query);
        }
    }

    private void resolve(HttpExchange ex, Map<String, String> query) throws IOException {
        String url = query.get("url");
        if (url == null) {
            error(ex, 400, "Bad Request");
            return;
        }
        for (JsonElement e : data.getAsJsonArray("playlists")) {
            JsonObject playlist = e.getAsJsonObject();
            if (playlist.get("permalink_url").getAsString().equals(url)) {
                JsonObject answer = playlist.deepCopy();
                answer.addProperty("kind", "playlist");
                JsonArray tracks = new JsonArray();
                for (JsonElement id : playlist.getAsJsonArray("tracks")) {
                    tracks.add(trackJson(find("tracks", id.getAsLong())));
                }
                answer.add("tracks", tracks);
                // SoundCloud's resolve endpoint answers with a 302 redirect to the resource's API
                // URL, but this stub puts the playlist JSON in the response body at once.
                send(ex, 200, JSON, gson.toJson(answer).getBytes(UTF_8));
                return;
            }
        }
        error(ex, 404, "Not Found");
    }

    private void search(HttpExchange ex, Map<String, String> query) throws IOException {
        String q = query.get("q");
        int offset = number(query.getOrDefault("offset", "0"));
        int limit = Math.min(number(query.getOrDefault("limit", "50")), 200);
        if (q == null || offset < 0 || limit < 0) {
            error(ex, 400, "Bad Request");
            return;
        }
        JsonArray collection = new JsonArray();
        int matched = 0;
        for (JsonElement e : data.getAsJsonArray("tracks")) {
            JsonObject track = trackJson(e.getAsJsonObject());
            String text = track.get("title").getAsString() + "\n" + track.get("genre").getAsString() + "\n"
                    + track.getAsJsonObject("user").get("username").getAsString();
            if (text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                if (matched++ >= offset && collection.size() < limit) {
                    collection.add(track);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("collection", collection);
        send(ex, 200, JSON, gson.toJson(answer).getBytes(UTF_8));
    }

    private JsonObject find(String list, long id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stored track with its user id replaced by the user object and its URLs made absolute. */
    private JsonObject trackJson(JsonObject stored) {
        JsonObject track = stored.deepCopy();
        JsonObject user = find("users", stored.get("user").getAsLong()).deepCopy();
        absolute(user, "avatar_url");
        track.add("user", user);
        absolute(track, "stream_url");
        absolute(track, "artwork_url");
        return track;
    }

    private void absolute(JsonObject object, String key) {
        String value = object.get(key).getAsString();
        if (!value.contains("://")) {
            object.addProperty(key, url() + value);
        }
    }

    /** 16-bit mono PCM silence, as long as the track but at most MAX_WAV_MILLIS. */
    private static byte[] silentWav(long durationMillis) {
        int dataSize = (int) (Math.min(durationMillis, MAX_WAV_MILLIS) * SAMPLE_RATE / 1000) * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + dataSize);
        b.put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(UTF_8)).putInt(dataSize);
        return b.array();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8);
                query.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), value);
            }
        }
        return query;
    }

    private static int number(String s) {
        return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        String body = "{\"errors\":[{\"error_message\":\"" + code + " - " + message + "\"}]}";
        send(ex, code, JSON, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = SoundCloudApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Not on the class path: soundcloud/" + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        SoundCloudApiServer server = new SoundCloudApiServer(args[0]);
        server.start();
        System.out.println(server.url());
    }
}
