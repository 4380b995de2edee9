package unnamed;

/**
 * Field accessors shared by Track and its proxy. The copy helpers call them on both managed and
 * unmanaged Track objects to move each field's value across.
 */
public interface TrackRealmInterface {
    public void setId(long value);
    public void setUser(User value);
    public void setTitle(String value);
    public void setDuration(long value);
    public void setStreamURL(String value);
    public void setFavoritesCount(long value);
    public void setArtworkURL(String value);
    public void setPlaybackCount(long value);
    public void setPermanlinkURL(String value);
    public void setDownloadCount(long value);
    public void setGenre(String value);
    public long getId();
    public String getTitle();
    public User getUser();
    public long getDuration();
    public String getStreamURL();
    public String getArtworkURL();
    public String getPermanlinkURL();
    public long getFavoritesCount();
    public long getPlaybackCount();
    public long getDownloadCount();
    public String getGenre();
}
