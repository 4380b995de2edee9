package unnamed;

/**
 * PlaylistManager.findPlaylistByName queries the field "name", so renaming this field breaks
 * lookup by name. Public accessors go through the interface methods below.
 */
public class Playlist extends akl implements MyPlaylistInterface {
    private String name;

    private aki<Track> tracks;

    public String getName() {
        return getPlaylistName();
    }

    public void setName(String name) {
        setPlaylistName(name);
    }

    public aki<Track> getTracks() {
        return getPlaylistTracks();
    }

    @Override
    public void setPlaylistTracks(aki tracks) {
        this.tracks = tracks;
    }

    @Override
    public void setPlaylistName(String name) {
        this.name = name;
    }

    @Override
    public String getPlaylistName() {
        return name;
    }

    @Override
    public aki getPlaylistTracks() {
        return tracks;
    }
}
