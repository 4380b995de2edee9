package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface for two SoundCloud GET calls, URL resolution and track search, each taking
 * the client id as a query parameter. The search path fixes offset 0 and limit 40, so only the
 * first page is requested.
 */
public interface SoundCloudService {

    @GET("resolve.json?")
    Call<TracksResponse> resolveUrl(@Query("url") String url, @Query("client_id") String clientId);

    @GET("tracks.json?offset=0&limit=40&linked_partitioning=1")
    Call<CollectionResponse> searchTracks(@Query("q") String query, @Query("client_id") String clientId);
}
