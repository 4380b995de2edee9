/*
 * Base Glide DataFetcher that opens the data behind a content Uri through the app's
 * ContentResolver. loadData hands the Uri to the subclass's loadResource and keeps what it
 * returns, and cleanup later passes that same object to the subclass's close, so cleanup only
 * releases something after loadData has run. A failure to close is swallowed and logged only when
 * verbose logging is enabled for the "LocalUriFetcher" tag.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
  private final Context context;
  private final Uri uri;
  private T data;

  public LocalUriFetcher(Context context, Uri uri) {
    // The application context is kept instead of the given one, so the fetcher does not hold on to
    // a shorter-lived context such as an Activity.
    this.context = context.getApplicationContext();
    this.uri = uri;
  }

  @Override
  public final T loadData(Priority priority) throws Exception {
    ContentResolver contentResolver = context.getContentResolver();
    // Stored so that cleanup() can close it later.
    data = loadResource(uri, contentResolver);
    return data;
  }

  protected abstract T loadResource(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

  @Override
  public void cleanup() {
    // Nothing was loaded, or loadResource returned null, so there is nothing to close.
    if (data == null) {
      return;
    }

    try {
      close(data);
    } catch (IOException e) {
      if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) {
        Log.v("LocalUriFetcher", "failed to close data", e);
      }
    }
  }

  protected abstract void close(T data) throws IOException;

  @Override
  public void cancel() {
    // Do nothing.
  }

  @Override
  public String getId() {
    // The id is the Uri's string form, so two fetchers for the same Uri report the same id.
    return uri.toString();
  }
}
