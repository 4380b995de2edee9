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
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                onMediaKey(context, keyEvent.getKeyCode());
            }
        } else if ("com.valvalin.ost2018.play".equals(action)) {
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

    private void onMediaKey(Context context, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (PlaybackQueue.isPlaying) {
                    PlaybackControls.pause(context);
                } else {
                    PlaybackControls.playOrStart(context, true);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PlaybackControls.playOrStart(context, true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlaybackControls.pause(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlaybackControls.skipToNext(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlaybackControls.skipToPrevious(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                PlaybackControls.delete(context);
                break;
        }
    }

    public Class<? extends BroadcastReceiver> getReceiverClass() {
        return NotificationBroadcast.class;
    }
}
