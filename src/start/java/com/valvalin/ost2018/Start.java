/*
 * Starts a local SoundCloudApiServer that accepts the queue's client id and points the app at it
 * through the soundcloud.api.url system property. It then builds MainActivity under Robolectric
 * and pumps the main looper until the home list has rows or the error layout shows. It prints the
 * error text and each laid-out row, draws the whole window into a PNG, and stops the server in a
 * finally block.
 */
package com.valvalin.ost2018;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvalin.ost2018.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import soundcloud.SoundCloudApiServer;
import unnamed.PlaybackQueue;

/**
 * Starts the app the way its host would: the SoundCloud API stand-in on this machine, then
 * MainActivity under Robolectric. Prints what the home screen shows and writes target/home.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server is built with the app's own client id; HomeListTest shows that a server built
        // with any other id answers with the unauthorized error.
        SoundCloudApiServer server = new SoundCloudApiServer(PlaybackQueue.getClientId());
        server.start();
        // This must be set before the activity is built so that its first load goes to this
        // server.
        System.setProperty("soundcloud.api.url", server.url());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.lvPosts);
            View error = activity.findViewById(R.id.layout_error);
            // The host's main thread: run what the network threads hand to it until the list or
            // its error shows.
            for (int i = 0; i < 500 && list.getChildCount() == 0 && error.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("OST 2018, home list from the SoundCloud API stand-in at " + server.url());
            if (error.getVisibility() == View.VISIBLE) {
                System.out.println("Error: " + ((TextView) activity.findViewById(R.id.txt_error)).getText());
            }
            // getChildCount counts only the rows laid out on screen, so this can print fewer rows
            // than the adapter's item count printed below.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(String.format("%2d. %s | %s | %s | plays %s | likes %s", i + 1,
                        text(row, R.id.tv_track_name), text(row, R.id.tv_username), text(row, R.id.tv_duration),
                        text(row, R.id.tv_play_count), text(row, R.id.tv_likes_count)));
            }
            System.out.println(list.getAdapter().getItemCount() + " tracks in the list, the rest load as it scrolls.");

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
            // put real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, which is the project root
            // under Maven.
            File png = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            // Stopping in finally releases the server's port even when a lookup or the file write
            // throws.
            server.stop();
        }
    }

    /**
     * The id must name a TextView inside the row, or the cast throws.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
