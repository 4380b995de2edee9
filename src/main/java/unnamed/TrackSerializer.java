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
        jsonObject.addProperty("id", src.getId2());
        jsonObject.addProperty("title", src.getTitle2());
        jsonObject.addProperty("duration", src.getDuration2());
        jsonObject.addProperty("stream_url", src.getStreamUrl());
        jsonObject.addProperty("artwork_url", src.getArtworkUrl());
        jsonObject.addProperty("permalink_url", src.getPermalinkUrl());
        jsonObject.addProperty("favoritings_count", src.getFavoritingsCount());
        jsonObject.addProperty("playback_count", src.getPlaybackCount2());
        jsonObject.addProperty("download_count", src.getDownloadCount2());
        jsonObject.addProperty("genre", src.getGenre2());
        jsonObject.add("user", context.serialize(src.getUser2()));

        return jsonObject;
    }
}
