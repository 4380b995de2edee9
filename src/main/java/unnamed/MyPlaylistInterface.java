package unnamed;

public interface MyPlaylistInterface {

    /**
     * Accessors for the name and tracks fields of a playlist.
     */
    public void setName2(String value);
    public String getName2();

    public void setTracks(RealmList<Track> value);
    public RealmList<Track> getTracks2();
}
