package unnamed;

import java.util.List;

/**
 * Callback through which TracksLoader delivers either a track list or an error message.
 */
public interface TracksContract {

    interface TracksCallback {

        void onTracksLoaded(List<Track> tracks);

        void onError(String error);
    }

}
