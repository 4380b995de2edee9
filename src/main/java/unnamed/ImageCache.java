package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A memory cache of downloaded bitmaps by URL. Downloads run on one background thread and report
 * on the main thread.
 */
public class ImageCache {
    private static final int SMALL_SIZE = 128;
    private static ImageCache instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /** A copy of the kept bitmap, as a caller such as RemoteControlClient recycles what it is given. */
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = cache.get(url);
        return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
    }

    /**
     * Downloads and keeps the bitmap, then hands it and a copy at most SMALL_SIZE wide or high to
     * the listener on the main thread. A failed download is logged and not reported.
     */
    public void fetchBitmapAsync(final String url, final OnBitmapLoadedListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap original = BitmapFactory.decodeStream(in);
                    if (original == null) {
                        Logger.warn("fetchBitmapAsync: not an image: %s", url);
                        return;
                    }
                    float scale = Math.min(1f, (float) SMALL_SIZE / Math.max(original.getWidth(), original.getHeight()));
                    final Bitmap small = Bitmap.createScaledBitmap(original,
                            Math.max(1, Math.round(original.getWidth() * scale)),
                            Math.max(1, Math.round(original.getHeight() * scale)), true);
                    cache.put(url, original);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapLoaded(url, original, small);
                        }
                    });
                } catch (IOException e) {
                    Logger.error(e, "fetchBitmapAsync: %s", url);
                }
            }
        });
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(String url, Bitmap original, Bitmap processed);
    }
}
