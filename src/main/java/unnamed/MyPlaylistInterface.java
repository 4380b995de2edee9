/*
 * Declares get and set access to a playlist's name and its list of tracks.
 */
package unnamed;

public interface MyPlaylistInterface {

    public void setName(String value);
    public String getName();

    public void setTracks(RealmList<Track> value);
    public RealmList<Track> getTracks();
}
