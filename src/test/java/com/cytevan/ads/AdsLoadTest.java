/*
 * Loads ad documents from AdsTestServer through AdsManager and checks the tunnel schedules
 * reported to onAdsLoaded, along with the error events and tracking pings sent by AdsController.
 * The test class itself serves as the manager listener and the controller event listener:
 * onAdsLoaded stores each result under its request index, and onAdsEvent appends events in arrival
 * order. A subclassed request manager returns -1 for one chosen URL, so a test can make a single
 * fetch fail. load opens a request and pumps the loopers until that index has been reported.
 */
package com.cytevan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cytevan.ads.event.AdsEvent;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.model.IAdTunnel.TunnelType;
import com.cytevan.ads.player.HSSRequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdsLoadTest implements AdsManagerListener, AdsEventListener {

    private final AdsTestServer server = new AdsTestServer();
    /**
     * The URL that sendRequest refuses with -1 without sending anything; while it is null nothing
     * is refused, since url.equals(null) is false.
     */
    private String refused;
    private final RequestManager requests = new HSSRequestManager() {
        @Override
        public int sendRequest(String key, String url, boolean cache, HashMap<String, String> headers,
                ArrayList<String> cookies) {
            return url.equals(refused) ? -1 : super.sendRequest(key, url, cache, headers, cookies);
        }
    };
    private final AdsController controller = new AdsController(requests);
    /**
     * The manager and the controller share one request manager, so the refusal applies to every
     * request that either of them makes.
     */
    private final AdsManager manager = new AdsManager(RuntimeEnvironment.getApplication(), requests, controller);
    private final Map<Integer, Map<Long, AdTunnel>> loaded = new HashMap<Integer, Map<Long, AdTunnel>>();
    private final List<AdsEvent> events = new ArrayList<AdsEvent>();

    public AdsLoadTest() throws Exception {
        // Sets a 60000 ms duration, which is the offset the VMAP expectation gives the endroll.
        manager.setDuration(60000);
        manager.addListener(this);
        controller.setEventListener(this);
    }

    @After
    public void stop() {
        server.stop();
    }

    public void onAdsLoaded(int index, Map<Long, AdTunnel> adTunnels) {
        loaded.put(index, adTunnels);
    }

    public void onAdsError(int index) {
    }

    public void onAdsEvent(AdsEvent event) {
        events.add(event);
    }

    private Map<Long, AdTunnel> load(String name) throws Exception {
        // The id returned by openRequest is the index that onAdsLoaded reports, and load waits on
        // that index.
        final int id = manager.openRequest(server.url(name));
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.containsKey(id);
            }
        });
        return loaded.get(id);
    }

    /**
     * Flattens the map into pairs of offset and type; the expected lists assume the map iterates
     * in ascending offset order.
     */
    private static List<Object> types(Map<Long, AdTunnel> tunnels) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<Long, AdTunnel> e : tunnels.entrySet()) {
            list.add(e.getKey());
            list.add(e.getValue().getType());
        }
        return list;
    }

    @Test
    public void vastWrapperVmapAndMastLoadIntoTunnelSchedules() throws Exception {
        Map<Long, AdTunnel> vast = load("wrapper.xml");
        // The wrapper and its inline ad give one preroll at 0, whose media URL resolves against
        // the test server.
        assertEquals(Arrays.<Object>asList(0L, TunnelType.PREROLL), types(vast));
        assertEquals(server.url("ad.mp4"), vast.get(0L).currentAd().getMediaUrl());
        assertEquals(Arrays.<Object>asList(0L, TunnelType.PREROLL, 30000L, TunnelType.MIDROLL, 60000L, TunnelType.ENDROLL),
                types(load("vmap.xml")));
        // MAST gives a preroll at 0 and a midroll at 20000.
        assertEquals(Arrays.<Object>asList(0L, TunnelType.PREROLL, 20000L, TunnelType.MIDROLL), types(load("mast.xml")));
    }

    @Test
    public void aRefusedWrapperRequestStillEndsTheLoad() throws Exception {
        // With the inline fetch refused, the load must still report, here as an empty map, rather
        // than leave load waiting until the await times out.
        refused = server.url("inline.xml");
        assertTrue(load("wrapper.xml").isEmpty());
    }

    @Test
    public void emptyVastEndsInTheNoAdErrorAndItsPing() throws Exception {
        assertTrue(load("empty.xml").isEmpty());
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                // The empty document must ping the noad URL with 303 substituted into its query.
                return server.requests.contains("noad?c=303");
            }
        });
        // The first event recorded must be the VAST error with code 303.
        assertEquals(EventType.VAST_ERROR, events.get(0).getType());
        assertEquals(EventCode.VAST_ERROR_303, events.get(0).getCode());
    }

    @Test
    public void trackingPingsReachTheServer() throws Exception {
        Ad ad = load("inline.xml").get(0L).currentAd();
        // Each track call pings one URL; containsAll checks the pings without depending on the
        // order in which they arrive.
        controller.trackImpression(ad);
        controller.trackStart(ad);
        controller.trackFirstQuartile(ad);
        controller.trackMidpoint(ad);
        controller.trackThirdQuartile(ad);
        controller.trackComplete(ad);
        final List<String> pings = Arrays.asList("t/impression", "t/start", "t/firstQuartile", "t/midpoint",
                "t/thirdQuartile", "t/complete");
        AdsTestServer.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.requests.containsAll(pings);
            }
        });
        // The first event is the impression, carrying its URL resolved against the server.
        assertEquals(EventType.TRACKING_IMPRESSION, events.get(0).getType());
        assertEquals(server.url("t/impression"), events.get(0).getUrl());
    }
}
