/*
 * Offers a stop command for the static ExoPlayer held in exoPlayer. On ACTION_STOP it stops and
 * releases the player, clears the field so a released player is never reused, and stops the
 * service. Other actions do nothing.
 */
package com.phatgiao.kinhdiamaukhuyenngtuniem;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;

public class PlayerService extends Service {

    public static final String ACTION_STOP = "action.ACTION_STOP";
    public static ExoPlayer exoPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_STOP.equals(intent.getAction())) {
            if (exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
            }
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
