// Stand-in for the video renderer core behind the HSS player: states, positions and tracks, no decoding.
package com.cytavex.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cytavex.hss.PlayerState;

import java.net.URI;

/**
 * STAND-IN for the video renderer core behind HSSPlayer: no media is fetched or decoded. It keeps
 * the states, position, duration, rate and tracks that the SDK's callers read. open() of a URL that
 * parses goes OPENING, then OPEN on the main looper with one video and one audio track and a
 * nominal duration; play() goes BUFFERING, then PLAYING, and the position follows the clock
 * (SystemClock.uptimeMillis, so Robolectric's clock drives it) until COMPLETED at the duration.
 */
public class LgyPlayer {

	public interface ExtraInfoListener {
		void onExtraInfo(int what, int code, Object obj);
	}

	public interface AdaptiveStreamingListener {
		void onNewAudioLevelSelected(int index, int level);

		void onNewVideoLevelSelected(int index, int level);
	}

	public interface OnSubtitleEventListener {
	}

	/** The core's one listener: its owner (HSSPlayer). */
	public interface StateListener {
		void onStateChanged(PlayerState state, long value, String extra);
	}

	/** No media is read, so every stream lasts this long. */
	public static final long NOMINAL_DURATION = 60000;
	/** Error value for a URL the core cannot open (the ads SDK reads 2 as "file not found"). */
	public static final int ERROR_OPEN = 2;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final StateListener listener;
	private PlayerState state = PlayerState.INITIALIZED;
	private LgyTrack[] tracks = new LgyTrack[0];
	private long duration;
	private long basePosition;
	private long startedAt = -1;
	private float rate = 1f;

	private final Runnable completion = new Runnable() {
		public void run() {
			basePosition = duration;
			startedAt = -1;
			setState(PlayerState.COMPLETED, 0);
		}
	};

	public LgyPlayer(StateListener listener) {
		this.listener = listener;
	}

	public synchronized PlayerState getState() {
		return state;
	}

	public void open(final String url) {
		close();
		setState(PlayerState.OPENING, 0);
		handler.post(new Runnable() {
			public void run() {
				boolean ok;
				try {
					ok = url != null && new URI(url).getScheme() != null;
				} catch (Exception e) {
					ok = false;
				}
				if (!ok) {
					setState(PlayerState.ERROR, ERROR_OPEN);
					return;
				}
				synchronized (LgyPlayer.this) {
					tracks = new LgyTrack[] { new LgyTrack(LgyTrack.TrackType.TYPE_VIDEO, 0, null),
							new LgyTrack(LgyTrack.TrackType.TYPE_AUDIO, 0, "und") };
					duration = NOMINAL_DURATION;
				}
				setState(PlayerState.OPEN, 0);
			}
		});
	}

	public void play() {
		synchronized (this) {
			if (state.ordinal() < PlayerState.OPEN.ordinal() || startedAt >= 0) {
				return;
			}
			if (state == PlayerState.COMPLETED) {
				basePosition = 0;
			}
		}
		setState(PlayerState.BUFFERING, 0);
		handler.post(new Runnable() {
			public void run() {
				synchronized (LgyPlayer.this) {
					if (state != PlayerState.BUFFERING) {
						return;
					}
					clock(true);
				}
				setState(PlayerState.PLAYING, 0);
			}
		});
	}

	public synchronized void pause() {
		clock(false);
	}

	public synchronized boolean isRunning() {
		return startedAt >= 0;
	}

	public void seekTo(long ms) {
		PlayerState back;
		synchronized (this) {
			if (state.ordinal() < PlayerState.OPEN.ordinal()) {
				return;
			}
			back = state == PlayerState.COMPLETED ? PlayerState.OPEN : state;
			boolean running = startedAt >= 0;
			clock(false);
			basePosition = Math.max(0, Math.min(ms, duration));
			clock(running);
		}
		setState(PlayerState.SEEKING, ms);
		setState(back, 0);
	}

	public synchronized long getPosition() {
		if (startedAt < 0) {
			return basePosition;
		}
		return Math.min(duration, basePosition + (long) ((SystemClock.uptimeMillis() - startedAt) * rate));
	}

	public synchronized long getDuration() {
		return duration;
	}

	public synchronized void setRate(float rate) {
		boolean running = startedAt >= 0;
		clock(false);
		this.rate = rate;
		clock(running);
	}

	public synchronized float getRate() {
		return rate;
	}

	public synchronized LgyTrack[] getTracks() {
		return tracks.clone();
	}

	public void close() {
		synchronized (this) {
			clock(false);
			handler.removeCallbacksAndMessages(null);
			tracks = new LgyTrack[0];
			duration = 0;
			basePosition = 0;
			if (state == PlayerState.INITIALIZED) {
				return;
			}
		}
		setState(PlayerState.INITIALIZED, 0);
	}

	/** Starts or stops the position clock and the completion at the duration. */
	private void clock(boolean on) {
		if (startedAt >= 0) {
			basePosition = getPosition();
			startedAt = -1;
			handler.removeCallbacks(completion);
		}
		if (on) {
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(completion, (long) ((duration - basePosition) / rate));
		}
	}

	private void setState(PlayerState s, long value) {
		synchronized (this) {
			state = s;
		}
		listener.onStateChanged(s, value, null);
	}
}
