/*
 * Extends MediaPlayer with a once-per-second position report and a duration formatter. The
 * constructor starts a Handler loop on the creating thread's Looper, so it must run on a thread
 * that has one. Each tick passes getCurrentPosition to an optional listener while playback runs.
 * The loop reposts itself whether or not anything plays and stops only when release removes it
 * before freeing the native player.
 */
package com.taltato.arabisch_2.classes;

import android.media.MediaPlayer;
import android.os.Handler;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Player extends MediaPlayer {
    private Handler currentPositionHandler;
    private Runnable currentPositionRunnable;
    private OnPositionChangeListener onPositionChangeListener;

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.onPositionChangeListener = onPositionChangeListener;
    }

    public Player() {
        currentPositionHandler = new Handler();
        currentPositionRunnable = new Runnable() {
            @Override
            public void run() {
                // The isPlaying check keeps paused or stopped players silent; the listener is read
                // on every tick, so it can be set or cleared at any time.
                if (onPositionChangeListener != null && isPlaying()) onPositionChangeListener.onPositionChange(getCurrentPosition());
                // Reposting from inside the runnable keeps the ticks going until release.
                currentPositionHandler.postDelayed(this, 1000);
            }
        };
        currentPositionHandler.post(currentPositionRunnable);
    }

    @Override
    public void release() {
        // Callbacks are removed before super.release so no later tick calls into a released
        // player; the null check makes a second release skip this step.
        if (currentPositionHandler != null) {
            currentPositionHandler.removeCallbacks(currentPositionRunnable);
            currentPositionHandler = null;
        }
        currentPositionRunnable = null;
        super.release();
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 3725000 gives 1 h,
     * 62 - 60 = 2 min and 3725 - 3720 = 5 s, so "01:02:05"; 65000 gives "01:05". Hours are not
     * wrapped, so 100 hours or more shows three digits.
     */
    public String getDurationText(int duration) {
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        String hoursStr = String.format(Locale.getDefault(), "%02d", hours);
        String minutesStr = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)));
        String secondsStr = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        if (hours == 0) return minutesStr + ':' + secondsStr;
        else return hoursStr + ':' + minutesStr + ':' + secondsStr;
    }

    public interface OnPositionChangeListener {
        void onPositionChange(int position);
    }
}
