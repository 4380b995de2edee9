/*
 * Writes a Track as a JSON object under the same keys that Track's fields are read from, taking
 * each value from a public getter; for example, artwork_url is the rewritten address that
 * getArtworkUrl returns.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TrackSerializer implements JsonSerializer<Track> {
    @Override
    public JsonElement serialize(Track src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", src.getId());
        jsonObject.addProperty("title", src.getTitle());
        jsonObject.addProperty("duration", src.getDuration());
        jsonObject.addProperty("stream_url", src.getStreamUrl());
        jsonObject.addProperty("artwork_url", src.getArtworkUrl());
        jsonObject.addProperty("permalink_url", src.getPermalinkUrl());
        jsonObject.addProperty("favoritings_count", src.getFavoritingsCount());
        jsonObject.addProperty("playback_count", src.getPlaybackCount());
        jsonObject.addProperty("download_count", src.getDownloadCount());
        jsonObject.addProperty("genre", src.getGenre());
        // The user goes through the serialization context, so under ApiClientFactory's Gson it is
        // written by the registered UserSerializer and nested as an object.
        jsonObject.add("user", context.serialize(src.getUser()));

        return jsonObject;
    }
}
