/*
 * Shows one image as a timed ad. load closes any earlier session, sends a request through the
 * RequestManager and keeps its id; the response bytes go to a worker HandlerThread, which decodes
 * them, posts the Bitmap to the ImageView on the main thread, moves to OPEN and, with auto play
 * on, to PLAYING. While playing, TICK messages every 250 ms add elapsed uptime to position until
 * it reaches duration, then the state becomes COMPLETED. Listeners are told of state, progress and
 * speed on the AdsExecutor. Worker messages and most public methods run under lock, so they do not
 * interleave on shared fields.
 */
package com.cytevan.ads.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytevan.ads.AdsExecutor;
import com.cytevan.ads.IAdsPlayer;
import com.cytevan.ads.IAdsPlayerInternal;
import com.cytevan.ads.IAdsPlayerListener;
import com.cytevan.ads.RequestListener;
import com.cytevan.ads.RequestManager;
import com.cytavex.hss.PlayerState;
import com.cytavex.tools.requests.handlers.RequestErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImageAdsPlayer implements IAdsPlayer, IAdsPlayerInternal, RequestListener {
	/**
	 * Parent the image view was last added to; the next attachView empties it.
	 */
	private FrameLayout container;

	// main thread fields
	private ImageView imageView;
	/**
	 * Bound to the main looper, because the bitmap must be set on the ImageView from the UI
	 * thread.
	 */
	private Handler mainHandler;
	// sync objects (to use in both threads for mutual exclusion)
	private final Object lock = new Object();
	/**
	 * A copy-on-write set lets the notifier runnables iterate while listeners are added; it is
	 * package-private so they can read it.
	 */
	Set<IAdsPlayerListener> listeners;
	private PlayerState state;
	// main and local thread (must be synchronized)
	long position;
	/**
	 * Display length in milliseconds. It must be set before play: with the default 0, the first
	 * tick finds 0 >= 0 and completes at once.
	 */
	long duration;
	private double speed;// 0 to 1
	/**
	 * Only User-Agent is put here; load passes the map with each request.
	 */
	private HashMap<String, String> headers;
	/**
	 * Stays null until setRequestHeaders; load passes it to sendRequest as is.
	 */
	private ArrayList<String> cookies;

	// local thread fields
	private enum CMD {
		/**
		 * Ordinals are used as Message.what codes for the worker handler.
		 */
		LOAD, TICK
	}

	private RequestManager requestManager;
	/**
	 * When true, onImageReady calls play right after the image is decoded.
	 */
	private boolean autoPlay = true;

	/**
	 * Created lazily by the first load, and again after release drops the thread.
	 */
	private Handler workerHandler;
	private HandlerThread workerThread;
	/**
	 * Id of the pending request; callbacks carrying any other id are dropped.
	 */
	private int requestId;
	/**
	 * Uptime at the last tick, the base for the next elapsed time.
	 */
	private long lastTickMillis;
	private Bitmap bitmap;

	public ImageAdsPlayer(Context context, RequestManager requestManager) {
		super();
		this.requestManager = requestManager;
		this.headers = new HashMap<String, String>();
		this.state = PlayerState.INITIALIZED;
		this.imageView = new ImageView(context);
		this.imageView.setBackgroundColor(Color.BLACK);
		mainHandler = new Handler(Looper.getMainLooper());
		this.listeners = new CopyOnWriteArraySet<IAdsPlayerListener>();
		// The manager reports every request it handles to this listener, which is why each
		// callback compares requestId.
		requestManager.addListener(this);
	}

	/**
	 * Leaves duration and state alone; callers set the state afterwards.
	 */
	void reset() {
		synchronized (lock) {
			this.bitmap = null;
			// Chained assignment that sets both speed and position to 0.
			this.position = (long) (this.speed = 0);
		}
	}

	public void setDuration(long millis) {
		synchronized (lock) {
			this.duration = millis;
		}
	}

	public void setSpeed(final double speed) {
		synchronized (lock) {
			this.speed = speed;
		}
		// Listeners receive the value passed in, on the executor thread, not the caller's.
		AdsExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				for (IAdsPlayerListener l : listeners) {
					l.onSpeedChanged(ImageAdsPlayer.this, speed);
				}
			}
		});
	}

	@Override
	public void setAutoPlayEnabled(boolean enabled) {
		this.autoPlay = enabled;
	}

	@Override
	public void seekTo(long millis) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setUserAgent(String userAgent) {
		this.headers.put("User-Agent", userAgent);
	}

	@Override
	public PlayerState getState() {
		return this.state;
	}

	@Override
	public long getPosition() {
		synchronized (lock) {
			return this.position;
		}
	}

	@Override
	public long getDuration() {
		synchronized (lock) {
			return this.duration;
		}
	}

	@Override
	public boolean isPrepared() {
		synchronized (lock) {
			return this.state.ordinal() >= PlayerState.PLAYING.ordinal();
		}
	}
	
	@Override
	public void close() {
		// Pending worker messages are dropped, but the worker thread is kept for the next load.
		synchronized (lock) {
			if (this.workerHandler != null) {
				this.workerHandler.removeCallbacksAndMessages(null);
			}
			// An answer to the closed load is ignored.
			this.requestId = -1;
			reset();
			setState(PlayerState.INITIALIZED);
		}
	}

	@Override
	public void setRequestHeaders(ArrayList<String> headers) {
		cookies = headers;
	}

	@Override
	public void release() {
		synchronized (lock) {
			mainHandler.removeCallbacksAndMessages(null);
			if (this.workerHandler != null) {
				this.workerHandler.removeCallbacksAndMessages(null);
			}
			if (this.workerThread != null) {
				// The thread is nulled so the next load starts a new one.
				this.workerThread.quit();
				this.workerThread = null;
			}
			reset();
			setState(PlayerState.UNINITIALIZED);
		}
	}

	@Override
	public void setPosition(long millis) {
		synchronized (lock) {
			this.position = millis;
		}
	}

	/* must be called from the worker thread */
	void onTick() {
		// Any state other than PLAYING ends the tick chain, because no further TICK is queued.
		if (this.state != PlayerState.PLAYING) {
			return;
		}

		long nowMillis = SystemClock.uptimeMillis();
		// Example: lastTickMillis 1000 and now 1250 add 250 ms; with duration 5000 ticks repeat
		// until position reaches 5000.
		this.position += nowMillis - this.lastTickMillis;

		// The final tick sends no progress update and schedules nothing further.
		if (this.position >= this.duration) {
			setState(PlayerState.COMPLETED);
			return;
		}

		this.lastTickMillis = nowMillis;

		// notify the listeners
		AdsExecutor.getInstance().execute(new ProgressNotifier(this));

		// schedule next tick
		if (this.workerHandler != null) {
			this.workerHandler.sendEmptyMessageDelayed(CMD.TICK.ordinal(), 250);
		}
	}

	void fail(long error) {
		// Also called from the request thread, so it takes the lock itself.
		synchronized (lock) {
			this.state = PlayerState.ERROR;
			AdsExecutor.getInstance().execute(new StateNotifier(this, this.state, error));
		}
	}

	/* must be called under lock from both threads */
	void setState(PlayerState state) {
		this.state = state;
		AdsExecutor.getInstance().execute(new StateNotifier(this, this.state, 0));
	}

	@Override
	public void onRequestError(int requestId, RequestErrors error,
			String errorDescription) {
		if (this.requestId != requestId) {
			return;
		}
		// map the request error to a player error code
		long fault = 0;
		if (error != null) {
			// NO_ERROR and CANCELLED give fault 0, TIMEOUT_ERROR gives 13, and any other gives 2.
			// A null error gives 0.
			switch (error) {
			case NO_ERROR:
			case CANCELLED:
				break;
			case TIMEOUT_ERROR:
				fault = 13;
				break;
			default:
				fault = 2;
				break;
			}
		}
		fail(fault);
	}

	@Override
	public void onResponse(int requestId, byte[] response) {
		// Decoding is moved to the worker thread; handleMessage then runs it under lock.
		if (this.requestId == requestId) {
			Message message = this.workerHandler.obtainMessage();
			message.what = CMD.LOAD.ordinal();
			message.obj = response;
			this.workerHandler.sendMessage(message);
		}
	}

	/* must be called from worker */
	void decodeImage(byte[] response) {
		// A null body gives fault 2 and bytes that do not decode give fault 3.
		if (response == null) {
			fail(2);
			return;
		}
		this.bitmap = BitmapFactory.decodeByteArray(response, 0,
				response.length);
		if (bitmap == null) {
			fail(3);
			return;
		}
		this.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
		// Runs on the worker while handleMessage holds lock; Java monitors are reentrant, so the
		// nested synchronized blocks in onImageReady and play do not block.
		onImageReady();
	}

	/* called when the image was loaded */
	void onImageReady() {
		synchronized (lock) {
			// notify the state change to the listeners
			setState(PlayerState.OPEN);
			// start it now if auto play is enabled
			if (this.autoPlay) {
				play();
			}
		}
	}

	@Override
	public void load(String uriString) {
		synchronized (lock) {
			// Closing first sets requestId to -1, so an answer to the previous load is ignored,
			// and clears position and speed.
			close();
			setState(PlayerState.OPENING);
			if (this.workerThread == null) {
				this.workerThread = new HandlerThread("ImageAdsPlayer");
				this.workerThread.start();
				this.workerHandler = new Handler(workerThread.getLooper()) {
					@Override
					public void handleMessage(Message msg) {
						// Holding lock keeps decoding and ticks from interleaving with the public
						// methods.
						synchronized (lock) {
							if (msg.what == CMD.LOAD.ordinal()) {
								decodeImage((byte[]) msg.obj);
							} else if (msg.what == CMD.TICK.ordinal()) {
								onTick();
							}
						}
					}
				};
			} else {
				this.workerHandler.removeCallbacksAndMessages(null);
			}
			// start request handling
			this.requestId = this.requestManager.sendRequest(
					"ImageAdsPlayerRequest", uriString, true, headers,
					cookies);
			// A negative id means the manager did not start the request; fault 1 is reported.
			if (this.requestId < 0) {
				fail(1);
			}
		}
	}

	@Override
	public synchronized void attachView(FrameLayout parentView, boolean adControlsEnabled,
			View.OnClickListener listener) {
		FrameLayout oldView = container;
		container = parentView;

		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalArgumentException(
					"This method (internal only to the SDK), should only be called on the main thread: check code logic and fix it");
		}

		if (oldView != null) {
			oldView.removeAllViews();
		}
		if (parentView != null) {
			container.addView(imageView);
		}
	}

	@Override
	public double getSpeed() {
		synchronized (lock) {
			return this.speed;
		}
	}

	@Override
	public void addListener(IAdsPlayerListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener cannot be null");
		}
		// A listener already in the set is not added twice.
		this.listeners.add(listener);
	}

	@Override
	public void pause() {
		synchronized (lock) {
			// State is left unchanged; only the tick chain stops and speed drops to 0.
			if (this.state.ordinal() < PlayerState.PLAYING.ordinal()) {
				return;
			}
			this.workerHandler.removeMessages(CMD.TICK.ordinal());
			setSpeed(0);
		}
	}

	@Override
	public void play() {
		synchronized (lock) {
			// Needs at least OPEN, so play before the image is decoded does nothing.
			if (this.state.ordinal() < PlayerState.OPEN.ordinal()) {
				return;
			}
			setState(PlayerState.PLAYING);
			setSpeed(1);
			// Resetting the base keeps paused time out of position; the TICK sent at once adds
			// almost nothing.
			this.lastTickMillis = SystemClock.uptimeMillis();
			AdsExecutor.getInstance().execute(new ProgressNotifier(this));
			this.workerHandler.sendEmptyMessage(CMD.TICK.ordinal());
		}
	}

	// unsupported methods
	@Override
	public void setOption(String optName, String optValue) {
	}

	@Override
	public void setVideoScalingMode(VideoScalingMode mode) {
	}

	@Override
	public void setMuted(boolean muted) {
	}

	@Override
	public void setDataSource(String dataSource) {
	}

	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public void setStreamAdsEnabled(boolean enabled) {
	}

}
