/*
 * Checks ImageAdsPlayer loading an image ad from AdsTestServer. The player must reach OPEN with a
 * drawable shown in the attached frame, must not be complete on entering PLAYING, and must
 * complete after the set duration. An image whose reply arrives after close must not open the
 * player. The test is the player listener and records every state in order; await moves the shadow
 * clock forward on each check so that timed transitions can fire.
 */
package com.cytevan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytavex.hss.PlayerState;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytevan.ads.player.HSSRequestManager;
import com.cytevan.ads.player.ImageAdsPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageAdsPlayerTest implements IAdsPlayerListener {

    private final AdsTestServer server = new AdsTestServer();
    private final List<PlayerState> states = new CopyOnWriteArrayList<PlayerState>();

    public ImageAdsPlayerTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    public void onPlayerEvent(IAdsPlayer player, int event, Map<String, Object> data) {
    }

    public void onTimeUpdate(IAdsPlayer player, long position, long total) {
    }

    public void onStateChanged(IAdsPlayer player, PlayerState newState, long value, String extra) {
        states.add(newState);
    }

    public void onSpeedChanged(IAdsPlayer player, double newSpeed) {
    }

    /**
     * Each check advances the main looper by 100 ms, so the 2000 ms duration is covered after
     * about 20 checks.
     */
    private void await(final PlayerState state) throws Exception {
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return states.contains(state);
            }
        });
    }

    @Test
    public void showsTheImageAndEndsAfterItsDuration() throws Exception {
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        ImageAdsPlayer player = new ImageAdsPlayer(RuntimeEnvironment.getApplication(), new HSSRequestManager());
        player.addListener(this);
        player.attachView(frame, false, null);
        // With autoplay off, the player stops at OPEN until play is called.
        player.setAutoPlayEnabled(false);
        player.setDuration(2000);
        player.load(server.url("ad.png"));
        await(PlayerState.OPEN);
        shadowOf(Looper.getMainLooper()).idle();
        // The frame's first child must be an ImageView that already holds the decoded image.
        assertNotNull(((ImageView) frame.getChildAt(0)).getDrawable());

        player.play();
        await(PlayerState.PLAYING);
        // COMPLETED has not been recorded when PLAYING is seen, so completion comes only after the
        // duration runs out.
        assertEquals(-1, states.indexOf(PlayerState.COMPLETED));
        await(PlayerState.COMPLETED);
        player.release();
    }

    @Test
    public void anImageArrivingAfterCloseIsNotShown() throws Exception {
        HSSRequestManager requests = new HSSRequestManager();
        ImageAdsPlayer player = new ImageAdsPlayer(RuntimeEnvironment.getApplication(), requests);
        final List<Integer> answered = new CopyOnWriteArrayList<Integer>();
        // Records the id of any reply, whether success or error, so the test knows when the image
        // request has been answered.
        requests.addListener(new RequestListener() {
            public void onResponse(int requestId, byte[] response) {
                answered.add(requestId);
            }

            public void onRequestError(int requestId, RequestErrors error, String errorDescription) {
                answered.add(requestId);
            }
        });
        player.addListener(this);
        player.load(server.url("ad.png"));
        // close is called right after load, before the image can arrive.
        player.close();
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return !answered.isEmpty();
            }
        });
        // After the reply, the sleep and a no-op await give any late delivery time to run before
        // the checks.
        Thread.sleep(300);
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // The player must stay INITIALIZED and must never have reported OPEN.
        assertEquals(PlayerState.INITIALIZED, player.getState());
        assertFalse(states.contains(PlayerState.OPEN));
        player.release();
    }
}
