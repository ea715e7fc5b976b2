/*
 * Checks that SoundManager plays each named raw sound through its own MediaPlayer. A second play
 * of the same name reuses and rewinds that player, while another name gets a player of its own.
 * Cancel releases only the named player, so the next play of that name builds a new one, and a
 * name that resolves to no resource builds nothing. Every MediaPlayer the code under test
 * constructs is counted through the shadow's create listener.
 */
package com.lorbeto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Plays the Unity host's part: the sounds are the game's own raw resources. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    /**
     * These ids only have to agree between getIdentifier below and the URIs registered with
     * ShadowMediaPlayer. A name missing here, such as "boom" at the end, resolves to 0.
     */
    private static final Map<String, Integer> RAW = Map.of("tap", 0x7f0c0001, "win", 0x7f0c0002);

    @Test
    public void onePlayerPerSoundRestartedOnReplayAndReleasedOnCancel() {
        final Context base = RuntimeEnvironment.getApplication();
        Resources own = base.getResources();
        // Shares the application's assets and configuration but answers getIdentifier from RAW,
        // and only for type "raw" in the application's own package; everything else gives 0.
        final Resources res = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return "raw".equals(type) && base.getPackageName().equals(pkg) ? RAW.getOrDefault(name, 0) : 0;
            }
        };
        // Differs from the application context only in getResources, so SoundManager sees the ids
        // of RAW.
        Context game = new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
        // Without MediaInfo registered for a data source, the shadow player cannot play it; here
        // each sound gets a 5000 ms duration and no preparation delay.
        for (int id : RAW.values()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + base.getPackageName() + "/" + id),
                    new MediaInfo(5000, 0));
        }
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundManager sounds = SoundManager.getInstance();

        sounds.play(game, "tap");
        assertEquals(1, players.size());
        MediaPlayer tap = players.get(0);
        assertEquals(State.STARTED, shadowOf(tap).getState());
        // Runs whatever the first play posted to the main looper before the replay is checked.
        ShadowLooper.idleMainLooper();
        sounds.play(game, "tap");
        assertEquals(1, players.size());
        // The same player seeks back to the start.
        assertEquals(0, shadowOf(tap).getPendingSeek());
        assertEquals(State.STARTED, shadowOf(tap).getState());

        sounds.play(game, "win");
        assertEquals(2, players.size());
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());

        // The cancelled player reaches END while the other sound keeps playing.
        sounds.cancel(game, "tap");
        assertEquals(State.END, shadowOf(tap).getState());
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
        sounds.play(game, "tap");
        assertEquals(3, players.size());
        assertEquals(State.STARTED, shadowOf(players.get(2)).getState());

        // "boom" resolves to 0, and no player is created for it.
        sounds.play(game, "boom");
        assertEquals(3, players.size());
    }
}
