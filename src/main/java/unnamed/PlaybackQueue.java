package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The one play queue shared by the screens, the service and the controls: the tracks, the index
 * of the current one, and the player's state flags.
 */
public class PlaybackQueue {
    public static List<Track> playingTracks = new ArrayList<>();
    public static int currentIndex = 0;
    public static boolean isPlaying = false;
    public static boolean isReady = false;
    public static boolean shuffleEnabled = false;
    public static boolean repeatEnabled = false;
    public static boolean fromPlaylist = false;

    public static String getClientId() {
        return "YOUR_SOUNDCLOUD_CLIENT_ID";
    }
}
