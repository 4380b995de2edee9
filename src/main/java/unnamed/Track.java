/*
 * A SoundCloud track as Gson reads it from the API's JSON and as it is kept in the store, with its
 * uploader nested as a User. Each @SerializedName key matches a key that TrackSerializer writes
 * back, so a serialized track reads back into the same fields. getArtworkUrl does not simply
 * return the stored address but rewrites its size marker.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The differently spelled public getters delegate to the interface accessors, so TrackSerializer
 * and callers read the same stored values.
 */
public class Track extends RealmObject implements TrackRealmInterface {

    /**
     * The JSON key "id" maps to trackId, which setId and getId use.
     */
    @SerializedName("id")
    private long trackId;

    @SerializedName("title")
    private String title;

    @SerializedName("user")
    private User user;

    @SerializedName("duration")
    private long duration;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("artwork_url")
    private String artworkUrl;

    @SerializedName("permalink_url")
    private String permalinkUrl;

    /**
     * Reached through setFavoritesCount and getFavoritesCount, as well as through
     * getFavoritingsCount.
     */
    @SerializedName("favoritings_count")
    private long favoritingsCount;

    @SerializedName("playback_count")
    private long playbackCount;

    @SerializedName("download_count")
    private long downloadCount;

    @SerializedName("genre")
    private String genre;

    public String getStreamUrl() {
        return getStreamURL();
    }

    public void setStreamUrl(String streamUrl) {
        setStreamURL(streamUrl);
    }

    public String getPermalinkUrl() {
        return getPermanlinkURL();
    }

    public long getFavoritingsCount() {
        return getFavoritesCount();
    }

    /**
     * String.replace changes every "large" in the address to "t500x500", for example a name ending
     * "-large.jpg" becomes "-t500x500.jpg", and a null address is returned as null.
     * TrackSerializer writes this result, so serialized JSON carries the rewritten address rather
     * than the stored one.
     */
    public String getArtworkUrl() {
        if (getArtworkURL() != null) {
            return getArtworkURL().replace("large", "t500x500");
        } else {
            return getArtworkURL();
        }
    }

    @Override
    public void setId(long id) {
        this.trackId = id;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setFavoritesCount(long favoritesCount) {
        this.favoritingsCount = favoritesCount;
    }

    @Override
    public void setStreamURL(String streamURL) {
        this.streamUrl = streamURL;
    }

    @Override
    public void setPlaybackCount(long playbackCount) {
        this.playbackCount = playbackCount;
    }

    @Override
    public void setArtworkURL(String artworkURL) {
        this.artworkUrl = artworkURL;
    }

    @Override
    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * These accessors keep the interface's "Permanlink" spelling but still read and write
     * permalinkUrl, the "permalink_url" field.
     */
    @Override
    public void setPermanlinkURL(String permanlinkURL) {
        this.permalinkUrl = permanlinkURL;
    }

    @Override
    public void setGenre(String genre) {
        this.genre = genre;
    }

    @Override
    public long getId() {
        return trackId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getStreamURL() {
        return streamUrl;
    }

    @Override
    public String getArtworkURL() {

        return artworkUrl;
    }

    @Override
    public String getPermanlinkURL() {
        return permalinkUrl;
    }

    @Override
    public long getFavoritesCount() {
        return favoritingsCount;
    }

    @Override
    public long getPlaybackCount() {
        return playbackCount;
    }

    @Override
    public long getDownloadCount() {
        return downloadCount;
    }

    @Override
    public String getGenre() {
        return genre;
    }
}
