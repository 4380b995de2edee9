/*
 * Maps notification button intents and media-button events onto the five PlaybackControls calls. A
 * media-button intent is first turned into one of the app's own action strings, so both sources
 * then pass through the same chain of comparisons. An unknown action or a key release does
 * nothing. The play/pause and headset keys read PlaybackQueue.isPlaying to choose between pause
 * and play.
 */
package com.valvalin.ost2018.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import unnamed.PlaybackControls;
import unnamed.PlaybackQueue;

/**
 * Turns the notification's buttons and the media keys into PlaybackControls calls, which reach
 * SongService.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the key press is acted on; the matching release gives a null action, so one tap of
        // a headset button toggles once, not twice.
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            action = keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                    ? actionOf(keyEvent.getKeyCode()) : null;
        }
        // Comparing from the literal side lets a null action, from an ignored key or an intent
        // without one, fall through every branch without an exception.
        if ("com.valvalin.ost2018.play".equals(action)) {
            PlaybackControls.playOrStart(context, true);
        } else if ("com.valvalin.ost2018.pause".equals(action)) {
            PlaybackControls.pause(context);
        } else if ("com.valvalin.ost2018.next".equals(action)) {
            PlaybackControls.skipToNext(context);
        } else if ("com.valvalin.ost2018.previous".equals(action)) {
            PlaybackControls.skipToPrevious(context);
        } else if ("com.valvalin.ost2018.delete".equals(action)) {
            PlaybackControls.delete(context);
        }
    }

    /**
     * The notification's action that a media key stands for, or null for other keys.
     */
    private String actionOf(int keyCode) {
        switch (keyCode) {
            // Both keys toggle: pause while playing, play otherwise.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return PlaybackQueue.isPlaying ? "com.valvalin.ost2018.pause" : "com.valvalin.ost2018.play";
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return "com.valvalin.ost2018.play";
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return "com.valvalin.ost2018.pause";
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return "com.valvalin.ost2018.next";
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return "com.valvalin.ost2018.previous";
            // Stop maps to the same action as the notification's delete button.
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return "com.valvalin.ost2018.delete";
            default:
                return null;
        }
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return NotificationBroadcast.class;
    }
}
