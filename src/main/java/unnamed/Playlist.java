package unnamed;

/**
 * PlaylistManager.findPlaylistByName queries the field "name", so renaming this field breaks
 * lookup by name. Public accessors go through the interface methods below.
 */
public class Playlist extends RealmObject implements MyPlaylistInterface {
    private String name;

    private RealmList<Track> tracks;

    public String getName() {
        return getName2();
    }

    public void setName(String name) {
        setName2(name);
    }

    public RealmList<Track> getTracks() {
        return getTracks2();
    }

    @Override
    public void setTracks(RealmList<Track> tracks) {
        this.tracks = tracks;
    }

    @Override
    public void setName2(String name) {
        this.name = name;
    }

    @Override
    public String getName2() {
        return name;
    }

    @Override
    public RealmList<Track> getTracks2() {
        return tracks;
    }
}
