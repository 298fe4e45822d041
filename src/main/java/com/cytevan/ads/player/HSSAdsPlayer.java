package com.cytevan.ads.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.IPlayerEventListener;
import com.cytavex.hss.PlayerState;
import com.cytevan.ads.IAdsPlayer;
import com.cytevan.ads.IAdsPlayerInternal;
import com.cytevan.ads.IAdsPlayerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An IAdsPlayer over the HSS player (content and video ads). Its states reach the listeners as
 * they come from the HSSPlayer (main looper); while playing, the position is reported every 250 ms;
 * onSpeedChanged carries the playback speed (0 when paused). The video shows in a plain view.
 */
public class HSSAdsPlayer implements IAdsPlayer, IAdsPlayerInternal, IPlayerEventListener {

	private static final long TICK_MS = 250;

	private final HSSPlayer player;
	private final View surface;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArraySet<IAdsPlayerListener> listeners = new CopyOnWriteArraySet<IAdsPlayerListener>();
	private String url;
	private long startPosition;
	private boolean autoPlay = true;
	private boolean looping;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long position = player.getPosition();
			long duration = player.getDuration();
			for (IAdsPlayerListener l : listeners) {
				l.onTimeUpdate(HSSAdsPlayer.this, position, duration);
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	public HSSAdsPlayer(Context context) {
		player = new HSSPlayer(context);
		player.addPlayerEventListener(this);
		surface = new View(context);
		surface.setBackgroundColor(Color.BLACK);
	}

	/** The HSSPlayer underneath, for the legacy bridge. */
	public Object getPlayer() {
		return player;
	}

	@Override
	public void onPlayerEvent(HSSPlayer p, int what, Map<String, Object> data) {
		if (what != HSSPlayer.EVENT_STATE_CHANGED) {
			return;
		}
		PlayerState state = (PlayerState) data.get("state");
		Long value = (Long) data.get("value");
		handler.removeCallbacks(tick);
		if (state == PlayerState.PLAYING) {
			handler.post(tick);
			notifySpeed(player.getSpeed());
		} else if (state == PlayerState.OPEN && startPosition > 0) {
			// the seek's own SEEKING and OPEN reach the listeners
			long position = startPosition;
			startPosition = 0;
			player.seekTo(position);
			return;
		} else if (state == PlayerState.COMPLETED && looping && autoPlay) {
			player.play();
		}
		for (IAdsPlayerListener l : listeners) {
			l.onStateChanged(this, state, value == null ? 0 : value, (String) data.get("extra"));
		}
		if (state == PlayerState.OPEN && autoPlay) {
			player.play();
		}
	}

	private void notifySpeed(double speed) {
		for (IAdsPlayerListener l : listeners) {
			l.onSpeedChanged(this, speed);
		}
	}

	@Override
	public void setAutoPlayEnabled(boolean enabled) {
		autoPlay = enabled;
	}

	/** The User-Agent of the player's requests. */
	@Override
	public void setUserAgent(String userAgent) {
		player.setUserAgent(userAgent);
	}

	@Override
	public void load(String url) {
		this.url = url;
		startPosition = 0;
		player.open(url);
	}

	@Override
	public void play() {
		player.play();
	}

	/** Opens the loaded URL again, starting at the position. */
	@Override
	public void seekTo(long position) {
		startPosition = position;
		player.open(url);
	}

	@Override
	public void setPosition(long position) {
		player.seekTo(position);
	}

	@Override
	public void pause() {
		player.pause();
		handler.removeCallbacks(tick);
		notifySpeed(0);
	}

	@Override
	public void release() {
		close();
		player.removePlayerEventListener(this);
	}

	@Override
	public void close() {
		handler.removeCallbacks(tick);
		player.close();
	}

	@Override
	public PlayerState getState() {
		return player.getState();
	}

	@Override
	public void attachView(FrameLayout parentView, boolean adControlsEnabled, View.OnClickListener listener) {
		if (surface.getParent() != null) {
			((ViewGroup) surface.getParent()).removeView(surface);
		}
		surface.setOnClickListener(listener);
		surface.setClickable(listener != null);
		if (parentView != null) {
			parentView.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/** Options tune the real renderer's buffering; the stand-in has none to tune. */
	@Override
	public void setOption(String optName, String optValue) {
	}

	@Override
	public void addListener(IAdsPlayerListener l) {
		listeners.add(l);
	}

	/** The stand-in renderer draws nothing, so every mode looks the same. */
	@Override
	public void setVideoScalingMode(VideoScalingMode mode) {
	}

	@Override
	public long getPosition() {
		return player.getPosition();
	}

	@Override
	public long getDuration() {
		return player.getDuration();
	}

	@Override
	public double getSpeed() {
		return player.getSpeed();
	}

	@Override
	public boolean isPrepared() {
		return player.getState().ordinal() >= PlayerState.PLAYING.ordinal();
	}

	/** Stream-embedded ad tunnels come from the renderer, and the stand-in's streams carry none. */
	@Override
	public void setStreamAdsEnabled(boolean enabled) {
	}

	@Override
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** "pdl" (progressive download) for ads; the stand-in renderer fetches nothing either way. */
	@Override
	public void setDataSource(String dataSource) {
	}

	/** The stand-in renderer has no sound. */
	@Override
	public void setMuted(boolean muted) {
	}

	/** The player's request headers, each written "Name: value". */
	@Override
	public void setRequestHeaders(ArrayList<String> headerLines) {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (headerLines != null) {
			for (String h : headerLines) {
				int i = h.indexOf(':');
				if (i > 0) {
					headers.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
				}
			}
		}
		player.setRequestHeaders(headers);
	}
}
