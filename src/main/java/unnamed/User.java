package unnamed;

import com.google.gson.annotations.SerializedName;

public class User extends RealmObject implements UserRealmInterface {
    @SerializedName("id")
    private long userId;

    @SerializedName("username")
    private String username;

    @SerializedName("permalink_url")
    private String permalinkUrl;

    @SerializedName("avatar_url")
    private String avatarUrl;

    /**
     * Returns readId's value rather than userId directly, like the other get methods.
     */
    public long getId() {
        return readId();
    }

    public String getUsername() {
        return readUsername();
    }

    public String getPermalinkUrl() {
        return readPermalinkUrl();
    }

    public String getAvatarUrl() {
        return readAvatarUrl();
    }

    @Override
    public void setId(long id) {
        this.userId = id;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public long readId() {
        return userId;
    }

    @Override
    public String readUsername() {
        return username;
    }

    @Override
    public String readPermalinkUrl() {
        return permalinkUrl;
    }

    @Override
    public String readAvatarUrl() {
        return avatarUrl;
    }
}
