/*
 * Turns player commands into either a start of SongService or a local broadcast to it, depending
 * on whether the service is already running. Next and previous first move the shared
 * PlaybackQueue.currentIndex, wrapping at both ends, and the signal that follows carries no index,
 * so the new position is passed only through that shared field.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valvalin.ost2018.service.SongService;

public class PlaybackControls {
	static String TAG = "Controls";

	/**
	 * On a cold start only the service is started, so isNext is delivered only as the broadcast's
	 * extra when the service is already running.
	 */
	public static void playOrStart(Context context, boolean isNext) {
		boolean isServiceRunning = NetworkUtils.isServiceRunning(SongService.class.getName(), context);
		if (!isServiceRunning) {
			Intent i = new Intent(context, SongService.class);
			context.startService(i);
		} else {
			Intent intent = new Intent("com.valvalin.ost2018.play");
			intent.putExtra("com.valvalin.ost2018.play", isNext);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	/**
	 * Sent without a running check; with no registered receiver the local broadcast reaches no
	 * one.
	 */
	public static void pause(Context context) {
		Intent intent = new Intent("com.valvalin.ost2018.pause");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void skipToNext(Context context) {
		boolean isServiceRunning = NetworkUtils.isServiceRunning(SongService.class.getName(), context);
		// An empty queue makes this a no-op, with no index change, service start or broadcast.
		// With three tracks, index 2 wraps to 0.
		if (PlaybackQueue.playingTracks.size() > 0) {
			if (PlaybackQueue.currentIndex < PlaybackQueue.playingTracks.size() - 1) {
				PlaybackQueue.currentIndex++;
			} else {
				PlaybackQueue.currentIndex = 0;
			}

			if (!isServiceRunning) {
				Intent i = new Intent(context, SongService.class);
				context.startService(i);
			} else {
				Intent intent = new Intent("com.valvalin.ost2018.next");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}

	public static void skipToPrevious(Context context) {
		boolean isServiceRunning = NetworkUtils.isServiceRunning(SongService.class.getName(), context);
		if (PlaybackQueue.playingTracks.size() > 0) {
			if (PlaybackQueue.currentIndex > 0) {
				PlaybackQueue.currentIndex--;
			} else {
				// Wrap from the first track to the last: with three tracks, index 0 becomes 2.
				PlaybackQueue.currentIndex = PlaybackQueue.playingTracks.size() - 1;
			}
			if (!isServiceRunning) {
				Intent i = new Intent(context, SongService.class);
				context.startService(i);
			} else {
				Intent intent = new Intent("com.valvalin.ost2018.previous");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		}
	}

	public static void delete(Context context) {
		boolean isServiceRunning = NetworkUtils.isServiceRunning(SongService.class.getName(), context);
		if (isServiceRunning ) {
			Intent intent = new Intent("com.valvalin.ost2018.delete");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
