/*
 * Runs AdsPlayerLegacy under Robolectric with an inline VAST ad tag from AdsTestServer and
 * autoplay on. It waits until the MediaPlayer prepared callback, a START_AD legacy event and
 * isPlaying all hold, then checks that pause takes effect. Callbacks can arrive from other
 * threads, so the event list is copy-on-write and the prepared flag is volatile.
 */
package com.cytevan.ads;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.cytevan.ads.event.EventType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdsPlayerLegacyTest implements AdsPlayerLegacy.AdsPlayerLegacyListener, MediaPlayer.OnPreparedListener {

    private final AdsTestServer server = new AdsTestServer();
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    private volatile boolean prepared;

    public AdsPlayerLegacyTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    public void onLegacyEvent(AdsPlayerLegacy p, int what, Map<String, Object> additionalData) {
        events.add(what);
    }

    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    @Test
    public void legacyApiLoadsTheContentAndPlaysItsPreroll() throws Exception {
        final AdsPlayerLegacy player = new AdsPlayerLegacy(RuntimeEnvironment.getApplication());
        player.addLegacyListener(this);
        player.addPreparedListener(this);
        player.setAdTagUrl(server.url("inline.xml"));
        // Autoplay is on, so the preroll starts without a play call and isPlaying can become true
        // inside await.
        player.setAutoPlay(true);
        player.load("http://127.0.0.1/content.m3u8");
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return prepared && events.contains(EventType.START_AD.getValue()) && player.isPlaying();
            }
        });
        player.pause();
        // isPaused is checked straight after pause, with no looper pumping in between, so pause
        // must take effect before it returns.
        assertTrue(player.isPaused());
        player.release();
    }
}
