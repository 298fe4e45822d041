/*
 * Exercises the SDK end to end under Robolectric, against a local HTTP server and a CheckinServer.
 * setUp resets five SDK singletons and starts a server whose /video handler holds each request on
 * the release latch before sending VIDEO. It then initialises HSSAgent against the checkin server,
 * so every test gets a fresh agent. The tests cover downloads, checkin blocking, the request queue
 * and the player, and use await to pump the main looper while background work completes. Counting
 * down the latch lets a test choose when the response arrives, so it can first observe a download
 * that is still running.
 */
package com.cytavex.hss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.player.LgyPlayer;
import com.sun.net.httpserver.HttpServer;

import checkinserver.CheckinServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HSSSdkTest {

	/**
	 * Holds 200000 zero bytes; the download and request tests compare the received bodies with it
	 * byte for byte.
	 */
	private static final byte[] VIDEO = new byte[200000];

	private HttpServer server;
	private CheckinServer checkin;
	/**
	 * This is a one-shot latch: until countDown, each /video request waits in the handler for up
	 * to 5 s, and after it every request is answered at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private Application app;

	@Before
	public void setUp() throws Exception {
		// the SDK's singletons outlive a test in Robolectric's sandbox: start each test afresh
		for (Class<?> c : new Class<?>[] { HSSAgent.class, CryptoManager.class, HSSConnectionManager.class,
				CheckinManager.class, HSSStatsManager.class }) {
			// getDeclaredField throws NoSuchFieldException if a class has no field named instance,
			// which fails setUp before any test runs.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Port 0 lets the OS choose a free port, which url() reads back; a backlog of 0 means the
		// system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/video", exchange -> {
			try {
				// The result of await is ignored, so after the 5 s timeout the handler answers
				// anyway; an interrupt is swallowed the same way.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Sends a fixed length of 200000, so the client receives a body of known size.
			exchange.sendResponseHeaders(200, VIDEO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(VIDEO);
			}
		});
		server.start();
		checkin = new CheckinServer(0);
		app = RuntimeEnvironment.getApplication();
		// Runs after the reset loop, so HSSAgent.getInstance() in each test returns an agent bound
		// to this test's checkin URL.
		HSSAgent.init(app, checkin.url(), 0, "client");
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for exchanges that are still in progress.
		server.stop(0);
		checkin.stop();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	private static void await(Callable<Boolean> done) throws Exception {
		// Allows at most 500 rounds of a 10 ms sleep followed by a looper idle, about 5 s; the
		// assertTrue after the loop fails if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void downloadOfUrlEndsDoneInAppStorageAndIsFoundThenRemoved() throws Exception {
		HSSDownloadManager dm = HSSAgent.getInstance().getDownloadManager();
		final HSSDownload dl = dm.addDownload(url("/video"), "user1", "42", "extra");
		// The state is still RUNNING here because the server holds the response until release is
		// counted down.
		assertEquals(HSSDownloadState.RUNNING, dl.getState());
		assertEquals(HSSDownloadStatus.STATUS_DOWNLOADING, dl.getStatus());
		// Releases the /video handler, which then sends the 200000 bytes that the download should
		// store.
		release.countDown();
		await(() -> dl.getState() == HSSDownloadState.DONE);

		assertEquals(HSSDownloadStatus.STATUS_FINISHED, dl.getStatus());
		assertEquals(100, (int) dl.getPercentComplete());
		assertNull(dl.getError());
		File file = new File(dl.getFile());
		// The downloaded file must lie under the app's files directory.
		assertTrue(file.getPath().startsWith(app.getFilesDir().getPath()));
		assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
		assertSame(dl, dm.findDownload("user1", "42"));
		assertEquals(1, dm.getDownloadCount("user1", "42"));
		assertNull(dm.findDownload("user2", "42"));
		assertTrue(HSSAgent.getInstance().getDownloads().contains(dl));
		assertEquals("extra", dl.getSerializableExtra());

		// Removing by id must delete the file and drop the download from both findDownload and the
		// agent's list.
		dm.removeDownload(dl.getId());
		assertFalse(file.exists());
		assertNull(dm.findDownload("user1", "42"));
		assertFalse(HSSAgent.getInstance().getDownloads().contains(dl));
	}

	@Test
	public void downloadAnswered404EndsInErrorState() throws Exception {
		// The server only has a /video context, so HttpServer answers /missing with 404.
		final HSSDownload dl = HSSAgent.getInstance().getDownloadManager().addDownload(url("/missing"), "user1", "7", null);
		await(() -> dl.getState() == HSSDownloadState.ERROR);
		assertEquals(HSSDownloadStatus.STATUS_FAILED, dl.getStatus());
		// The 404 is reported as ERROR_NETWORK, with the HTTP code carried in extra.
		assertEquals(HSSDownloadManager.ERROR_NETWORK, dl.getError().type);
		assertEquals(404, dl.getError().extra);
	}

	@Test
	public void checkinAnsweredBlockedIsReportedPersistedAndRestored() throws Exception {
		final CheckinManager cm = CheckinManager.getInstance();
		final List<Boolean> heard = new ArrayList<Boolean>();
		cm.addListener(new BlockStateListener() {
			public void onBlockedChanged(boolean isBlocked) {
				heard.add(isBlocked);
			}

			public void onSettingsChanged(boolean isCustom) {
			}
		});
		cm.checkSchedule(); // waits for the loader; a fresh install is due at once
		// Advancing the shadow clock by 5 s lets delayed tasks posted by the schedule run on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		await(() -> cm.isBlocked());
		assertTrue(heard.contains(true));
		// Reads the checkin preference file directly to prove that the blocked status was
		// persisted, not only held in memory.
		PrefFile stored = new PrefFile(CryptoManager.j().m("HSSCheckinManagerPrefs", false));
		assertEquals("blocked", stored.getValueString("last_checkin_status"));

		// a new instance starts blocked, before any checkin
		Field f = CheckinManager.class.getDeclaredField("instance");
		// Clears the singleton again so that init builds a new CheckinManager, which must read its
		// state back from the stored preferences.
		f.setAccessible(true);
		f.set(null, null);
		CheckinManager.init(app, HSSAgent.getInstance());
		final CheckinManager again = CheckinManager.getInstance();
		again.checkSchedule();
		assertTrue(again.isBlocked());

		// an unreachable server: the request fails and the block stays
		checkin.stop();
		final List<RequestErrors> failed = new ArrayList<RequestErrors>();
		final List<Integer> ids = new ArrayList<Integer>();
		// This listener's a callback records the ids of requests keyed "checkin", and its b
		// callback collects error codes only for those ids, so failures of other requests are not
		// counted.
		RequestManager.m().q(new IRequestStateChangeListener2() {
			public void a(int requestId, String requestKey) {
				if ("checkin".equals(requestKey)) {
					ids.add(requestId);
				}
			}

			public void b(int requestId, RequestErrors errorCode, String message, byte[] responseData,
					Header[] responseHeaders, Request request) {
				if (ids.contains(requestId)) {
					failed.add(errorCode);
				}
			}

			public void d(int requestId, byte[] response, String responseMessage, Header[] responseHeaders,
					Request request) {
			}
		});
		// The checkin server was stopped just above, so the connection fails and is reported as
		// CONNECTION_ERROR.
		again.sendCheckin();
		await(() -> failed.size() == 1);
		assertEquals(RequestErrors.CONNECTION_ERROR, failed.get(0));
		assertTrue(again.isBlocked());

		// a checkin while offline sends nothing, and the next one, online, is sent
		ConnectivityManager conn = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = conn.getActiveNetworkInfo();
		// A null active network makes the device look offline to the SDK; the saved value is
		// restored before the second call.
		shadowOf(conn).setActiveNetworkInfo(null);
		again.sendCheckin();
		shadowOf(conn).setActiveNetworkInfo(online);
		again.sendCheckin();
		// The count rises from 1 to 2 on the online call, which is how the test tells that the
		// offline call reported nothing.
		await(() -> failed.size() == 2);
	}

	@Test
	public void requestQueueCallsListenersBackWithBodyOrError() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		final List<Integer> ids = new ArrayList<Integer>();
		// Here b records the error code followed by request.x(), and d records the body; both keep
		// only the ids this test issued.
		RequestManager.m().q(new IRequestStateChangeListener2() {
			public void a(int requestId, String requestKey) {
			}

			public void b(int requestId, RequestErrors errorCode, String message, byte[] responseData,
					Header[] responseHeaders, Request request) {
				if (ids.contains(requestId)) {
					got.add(errorCode);
					got.add(request.x());
				}
			}

			public void d(int requestId, byte[] response, String responseMessage, Header[] responseHeaders,
					Request request) {
				if (ids.contains(requestId)) {
					got.add(response);
				}
			}
		});
		// The latch is released first, so /video answers without the 5 s hold.
		release.countDown();
		// The id is stored before await pumps the looper, so the callbacks find it in ids.
		ids.add(RequestManager.m().d("ok", url("/video"), 0, null));
		await(() -> got.size() == 1);
		assertArrayEquals(VIDEO, (byte[]) got.get(0));
		// A failed request adds two entries, so after the body at index 0 the 404 gives
		// HTTP_ERROR_CODE at index 1 and 404 from request.x() at index 2.
		ids.add(RequestManager.m().d("missing", url("/missing"), 0, null));
		await(() -> got.size() == 3);
		assertEquals(RequestErrors.HTTP_ERROR_CODE, got.get(1));
		assertEquals(404, got.get(2));
	}

	@Test
	public void playerOpenedOnUrlGoesThroughItsStatesAndTellsListeners() throws Exception {
		HSSPlayer player = new HSSPlayer(app);
		final List<Object> states = new ArrayList<Object>();
		player.addPlayerEventListener(new IPlayerEventListener() {
			public void onPlayerEvent(HSSPlayer p, int what, Map<String, Object> data) {
				states.add(data.get("state"));
			}
		});
		player.open(url("/video"));
		// One idle runs the posted open work, which is enough to reach OPEN.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlayerState.OPEN, player.getState());
		player.play();
		// Advances the shadow clock to a second past LgyPlayer.NOMINAL_DURATION, so playback runs
		// through to COMPLETED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LgyPlayer.NOMINAL_DURATION + 1000));
		// "::" cannot be opened, so after INITIALIZED and OPENING the player must report ERROR.
		player.open("::");
		shadowOf(Looper.getMainLooper()).idle();
		// The whole sequence is checked in order, so an extra or missing state event fails the
		// test.
		assertEquals(java.util.Arrays.asList(PlayerState.OPENING, PlayerState.OPEN, PlayerState.BUFFERING,
				PlayerState.PLAYING, PlayerState.COMPLETED, PlayerState.INITIALIZED, PlayerState.OPENING,
				PlayerState.ERROR), states);
	}
}
