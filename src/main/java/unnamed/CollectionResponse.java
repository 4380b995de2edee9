package unnamed;

import java.util.List;

/**
 * Body of SoundCloudService.searchTracks; getCollection is passed straight to onTracksLoaded.
 */
public class CollectionResponse {
    @aet(a = "collection")
    private List<Track> collection;

    public List<Track> getCollection() {
        return collection;
    }
}
