package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a User as a flat JSON object with the same four keys that User's fields are read from, so
 * a serialized user reads back into the same fields. TrackSerializer reaches it through the
 * context for a track's nested user.
 */
public class UserSerializer implements JsonSerializer<User> {
    @Override
    public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        root.addProperty("id", src.getId());
        root.addProperty("username", src.getUsername());
        root.addProperty("permalink_url", src.getPermalinkUrl());
        root.addProperty("avatar_url", src.getAvatarUrl());

        return root;
    }
}
