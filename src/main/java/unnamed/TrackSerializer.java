package unnamed;

import java.lang.reflect.Type;

public class TrackSerializer implements ael<Track> {
    @Override
    public aee a(Track src, Type typeOfSrc, aek context) {
        aeh jsonObject = new aeh();
        jsonObject.a("id", src.getId2());
        jsonObject.a("title", src.getTitle2());
        jsonObject.a("duration", src.getDuration2());
        jsonObject.a("stream_url", src.getStreamUrl());
        jsonObject.a("artwork_url", src.getArtworkUrl());
        jsonObject.a("permalink_url", src.getPermalinkUrl());
        jsonObject.a("favoritings_count", src.getFavoritingsCount());
        jsonObject.a("playback_count", src.getPlaybackCount2());
        jsonObject.a("download_count", src.getDownloadCount2());
        jsonObject.a("genre", src.getGenre2());
        jsonObject.a("user", context.a(src.getUser2()));

        return jsonObject;
    }
}
