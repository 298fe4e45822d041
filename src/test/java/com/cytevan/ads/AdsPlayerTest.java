/*
 * Drives AdsPlayer with the HSS player type, using ad documents served by AdsTestServer. The test
 * class is the player listener: it records every event code, the tunnel_type of each
 * START_AD_TUNNEL, the data of the latest START_AD, the latest PlayerState and a count of time
 * updates. The tests cover a VMAP schedule played to completion, an unsupported media file
 * reported with error 403, a click followed by a skip, repositioning across a source change, and a
 * pause made from one thread while another switches players.
 */
package com.cytevan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cytavex.hss.PlayerState;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.player.AdsPlayerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdsPlayerTest implements IAdsPlayerListener {

    private final AdsTestServer server = new AdsTestServer();
    /**
     * A set-up Activity gives the player a context whose started activities Robolectric records,
     * which the click test reads.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    private final List<Object> tunnels = new CopyOnWriteArrayList<Object>();
    /**
     * These fields are written from player callbacks and read by the test thread, hence volatile.
     */
    private volatile PlayerState state;
    private volatile Map<String, Object> started;
    private volatile int timeUpdates;

    public AdsPlayerTest() throws Exception {
    }

    @After
    public void stop() {
        server.stop();
    }

    public void onPlayerEvent(IAdsPlayer player, int event, Map<String, Object> data) {
        events.add(event);
        if (event == EventType.START_AD.getValue()) {
            started = data;
        }
        if (event == EventType.START_AD_TUNNEL.getValue()) {
            tunnels.add(data.get("tunnel_type"));
        }
    }

    public void onTimeUpdate(IAdsPlayer player, long position, long total) {
        timeUpdates++;
    }

    public void onStateChanged(IAdsPlayer player, PlayerState newState, long value, String extra) {
        state = newState;
    }

    public void onSpeedChanged(IAdsPlayer player, double newSpeed) {
    }

    private AdsPlayer start(String adTag) throws Exception {
        // The factory setting is global, so it is set before each player is constructed.
        AdsPlayerFactory.setPlayerType(AdsPlayerFactory.PlayerType.HSS);
        AdsPlayer player = new AdsPlayer(activity);
        player.setAdTagUrl(server.url(adTag));
        player.addListener(this);
        return player;
    }

    private void awaitEvent(final EventType type) throws Exception {
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(type.getValue());
            }
        });
    }

    @Test
    public void prerollMidrollAndEndrollPlayAroundTheContent() throws Exception {
        AdsPlayer player = start("vmap.xml");
        player.load("http://127.0.0.1/content.m3u8");
        awaitEvent(EventType.START_AD);
        // The loop runs at most 60 rounds of 5 s of shadow time (300 s) until COMPLETED; the
        // always-true await idles the looper and waits on AdsExecutor between steps.
        for (int i = 0; i < 60 && state != PlayerState.COMPLETED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AdsTestServer.await(new Callable<Boolean>() {
                public Boolean call() {
                    return true;
                }
            });
        }
        assertEquals(PlayerState.COMPLETED, state);
        // The tunnels must start in exactly this order: preroll, then midroll, then endroll.
        assertEquals(Arrays.<Object>asList("preroll", "midroll", "endroll"), tunnels);
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.containsAll(Arrays.asList("t/impression", "t/wrapper-impression",
                        "t/firstQuartile", "t/midpoint", "t/thirdQuartile", "t/complete"));
            }
        });
        player.release();
    }

    @Test
    public void unsupportedMediaReportsError403ToTheAdAndPlaysTheContent() throws Exception {
        AdsPlayer player = start("webm.xml");
        player.load("http://127.0.0.1/content.m3u8");
        // The webm ad is rejected: the server must see the error ping with 403, the content must
        // play (speed above 0), and no START_AD may be reported.
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.contains("err?c=403");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.getContentPlayer().getSpeed() > 0);
        assertFalse(events.contains(EventType.START_AD.getValue()));
        player.release();
    }

    @Test
    public void clickOpensTheClickThroughAndSkipReturnsToTheContent() throws Exception {
        AdsPlayer player = start("inline.xml");
        FrameLayout frame = new FrameLayout(activity);
        player.attachView(frame, false, null);
        player.load("http://127.0.0.1/content.m3u8");
        awaitEvent(EventType.CLICKTHROUGH_AVAILABLE);

        // The adTitle of the started ad equals its VAST URL and must not be null.
        assertEquals(((Ad) started.get("ad")).getVastUrl(), started.get("adTitle"));
        assertNotNull(started.get("adTitle"));
        // Measuring and laying out the frame at 100x100 puts the touch at (5,5) inside it; DOWN
        // followed by UP 50 ms later forms the click.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The click must open ACTION_VIEW on the landing URL, pause the player (speed 0) and send
        // the click ping.
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals(server.url("landing"), click.getDataString());
        assertEquals(0d, player.getSpeed(), 0);
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.contains("t/click");
            }
        });

        // resumeAfterAd followed by play must end the ad and its tunnel and resume the stream;
        // since the ad was skipped, no complete ping is sent.
        player.resumeAfterAd();
        player.play();
        awaitEvent(EventType.RESUME_STREAM);
        assertTrue(events.contains(EventType.END_AD.getValue()));
        assertTrue(events.contains(EventType.END_AD_TUNNEL.getValue()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.getContentPlayer().getSpeed() > 0);
        assertFalse(server.requests.contains("t/complete"));
        player.release();
    }

    @Test
    public void contentWithoutAdsReportsItsTimeAndANewSourceStartsAtItsStart() throws Exception {
        AdsPlayerFactory.setPlayerType(AdsPlayerFactory.PlayerType.HSS);
        AdsPlayer player = new AdsPlayer(activity);
        player.addListener(this);
        player.load("http://127.0.0.1/content.m3u8");
        // The seek to 30000 is checked after one looper idle; loading another source must then
        // bring the position back below 30000.
        player.setPosition(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPosition() >= 30000);
        player.load("http://127.0.0.1/other.m3u8");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return timeUpdates > 0;
            }
        });
        assertTrue(player.getPosition() < 30000);
        player.release();
    }

    @Test
    public void aPlayerSwitchOffTheMainThreadLetsTheOtherThreadsPause() throws Exception {
        AdsPlayerFactory.setPlayerType(AdsPlayerFactory.PlayerType.HSS);
        final AdsPlayer player = new AdsPlayer(activity);
        // setActivePlayer runs off the main thread; the loop waits until that thread is WAITING or
        // has ended.
        Thread swap = new Thread(new Runnable() {
            public void run() {
                player.setActivePlayer(player.getContentPlayer());
            }
        });
        swap.start();
        while (swap.getState() != Thread.State.WAITING && swap.isAlive()) {
            Thread.sleep(10);
        }
        Thread pause = new Thread(new Runnable() {
            public void run() {
                player.pause();
            }
        });
        // pause runs on a third thread and must finish within 2 s, while the swap is still waiting
        // and before the main looper is idled.
        pause.start();
        pause.join(2000);
        // paused is captured before the idle, so it shows whether pause finished without help from
        // the main looper.
        boolean paused = !pause.isAlive();
        // The idle lets the swap thread go on, after which both threads are joined.
        shadowOf(Looper.getMainLooper()).idle();
        swap.join();
        pause.join();
        assertTrue(paused);
        player.release();
    }
}
