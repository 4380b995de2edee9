package unnamed;

/**
 * Field accessors shared by User and its proxy. The copy helpers call them on both managed and
 * unmanaged User objects to move each field's value across.
 */
public interface UserRealmInterface {
    public void setId(long value);
    public void setUsername(String value);
    public void setPermalinkUrl(String value);
    public void setAvatarUrl(String value);
    public long readId();
    public String readUsername();
    public String readPermalinkUrl();
    public String readAvatarUrl();
}
