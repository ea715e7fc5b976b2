/*
 * Plays sounds from the app's res/raw folder through MediaPlayer. Players are kept in a static map
 * keyed by resource id, so that a second play of the same sound reuses and rewinds the existing
 * player. A player is released and removed from the map when it finishes or when cancel is called.
 */
package com.lorbeto;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private static volatile SoundManager _instance;
    private static final String TAG = SoundManager.class.getName();
    private static volatile Map<Integer, MediaPlayer> _soundMap = new HashMap<Integer, MediaPlayer>();

    /**
     * The double-checked lock on a volatile field creates at most one instance, even when several
     * threads call this at the same time.
     */
    static SoundManager getInstance() {
        if (_instance == null) {
            synchronized (SoundManager.class) {
                if (_instance == null) {
                    _instance = new SoundManager();
                }
            }
        }
        return _instance;
    }

    void play(Context context, String resName) {
        if (context == null || resName == null || resName.length() <= 0)
            return;
        Resources res = context.getResources();
        // getIdentifier returns 0 for a missing name, so an unknown sound plays nothing.
        final int resId = res.getIdentifier(resName, "raw", context.getPackageName());
        if (resId > 0) {
            Lorbeto.LOGI(TAG, "loading sound resName=" + resName + " resId=" + resId);
            // Check if sound is already playing. Ensures that only one plays at a time
            MediaPlayer player;
            if (_soundMap.containsKey(resId)) {
                player = _soundMap.get(resId);
            } else {
                player = MediaPlayer.create(context, resId);
                _soundMap.put(resId, player);
            }
            // Rewinding lets a replay of a sound that is still playing restart from the beginning
            // instead of overlapping with itself.
            player.seekTo(0);
            // Releasing the player and removing it from the map on completion means the next play
            // of that sound creates a fresh player.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    _soundMap.remove(resId);
                }

            });
            player.start(); // no need to call prepare(); create() does that for you
        }
    }

    void cancel(Context context, String resName) {
        Resources res = context.getResources();
        final int resId = res.getIdentifier(resName, "raw", context.getPackageName());
        // Only a sound that is still in the map, meaning not yet finished or cancelled, is stopped
        // and released.
        if (_soundMap.containsKey(resId)) {
            MediaPlayer mp = _soundMap.get(resId);
            mp.stop();
            mp.release();
            _soundMap.remove(resId);
        }
    }
}
