/*
 * Gson fills this list from the "collection" array of a track search response; getCollection
 * returns null when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionResponse {
    @SerializedName("collection")
    private List<Track> collection;

    public List<Track> getCollection() {
        return collection;
    }
}
