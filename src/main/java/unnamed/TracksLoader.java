/*
 * Runs the two SoundCloud requests, URL resolution and track search, and reports each outcome to
 * one TracksCallback. Each public method first checks the network and, when offline, reports a
 * message at once without sending a request. Otherwise it enqueues the call, and the response
 * handler passes on the tracks on success, a fixed unauthorized message on HTTP 401, and a
 * shortened error text for any other failure.
 */
package unnamed;

import android.content.Context;

import com.valvalin.ost2018.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class TracksLoader {
    private final TracksContract.TracksCallback callback;
    private final SoundCloudService service;
    private Context context;

    public TracksLoader(Context context, TracksContract.TracksCallback callback, SoundCloudService service) {
        this.callback = callback;
        this.service = service;
        this.context = context;
    }

    public void loadTrackFromUrl(String url, final String clientId) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(context.getString(R.string.error_internet_connection));
        } else {
            Call<TracksResponse> call = service.resolveUrl(url, clientId);
            call.enqueue(new Callback<TracksResponse>() {
                @Override
                public void onResponse(Call<TracksResponse> call, Response<TracksResponse> response) {
                    if (response.isSuccessful()) {
                        // The list is passed on as Gson built it, which is null if the JSON had no
                        // "tracks" key.
                        callback.onTracksLoaded(response.body().getTracks());
                        Logger.debug("Tracks data was loaded from API.");
                    } else if (response.code() == 401) {
                        // HTTP 401 is checked before the general branch, so a rejected client id
                        // gets the unauthorized message instead of the HTTP error text.
                        onUnauthorized(clientId);
                    } else {
                        // HttpException's message has the form "HTTP 404 Not Found", which
                        // toFriendlyMessage returns as "http 404 not found".
                        onError(new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<TracksResponse> call, Throwable t) {
                    // Failures where no HTTP response was available, such as an unreachable host
                    // or a timeout, arrive here.
                    onError(t);
                }
            });
        }
    }


    public void searchTracks(String query, final String clientId) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(context.getString(R.string.error_internet_connection));
        } else {
            Call<CollectionResponse> call = service.searchTracks(query, clientId);
            call.enqueue(new Callback<CollectionResponse>() {
                @Override
                public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
                    if (response.isSuccessful()) {
                        // Search results come from the "collection" key of the response, not from
                        // "tracks".
                        callback.onTracksLoaded(response.body().getCollection());
                        Logger.debug("tracks data was loaded from API.");
                    } else if (response.code() == 401) {
                        onUnauthorized(clientId);
                    } else {
                        onError(new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<CollectionResponse> call, Throwable t) {
                    onError(t);
                }
            });
        }
    }

    private void onUnauthorized(String clientId) {
        // The text comes from a string resource and does not depend on clientId.
        callback.onError(context.getString(R.string.msg_error_unauthorized));
    }


    /**
     * The friendly text goes to the callback, while the original Throwable goes to Logger.error. A
     * Throwable without a message is told by its name.
     */
    private void onError(Throwable t) {
        callback.onError(toFriendlyMessage(t.getMessage() != null ? t.getMessage() : t.toString()));
        Logger.error(t, "Unable to load the tracks data from API.");
    }

    /**
     * The substring checks run in order and the first match wins. For example, "Unable to resolve
     * host ..." contains neither "ssl" nor "after" and becomes "Cannot connect to server", while
     * an unmatched message is returned lowercased.
     */
    private String toFriendlyMessage(String message) {
        String simpleCaseMessage;
        simpleCaseMessage = message.toLowerCase();

        if (simpleCaseMessage.contains("ssl")) {
            return "Error connect to server";
        }

        if (simpleCaseMessage.contains("after")) {
            return "Internet slow";
        }

        if (simpleCaseMessage.contains("resolve host")) {
            return "Cannot connect to server";
        }

        return simpleCaseMessage;
    }


}
