/*
 * Gson fills tracks from the "tracks" array of a resolve response; getTracks returns null when
 * that key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TracksResponse {
    @SerializedName("tracks")
    List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
