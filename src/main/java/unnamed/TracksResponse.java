package unnamed;

import java.util.List;

/**
 * Body of SoundCloudService.resolveUrl; getTracks is passed straight to onTracksLoaded.
 */
public class TracksResponse {
    @aet(a = "tracks")
    List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
