package unnamed;

/**
 * PlaylistManager.findPlaylistByName queries the field "name", so renaming this field breaks
 * lookup by name. The accessors are MyPlaylistInterface's, which the store's proxy overrides.
 */
public class Playlist extends RealmObject implements MyPlaylistInterface {
    private String name;

    private RealmList<Track> tracks;

    @Override
    public void setTracks(RealmList<Track> tracks) {
        this.tracks = tracks;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RealmList<Track> getTracks() {
        return tracks;
    }
}
