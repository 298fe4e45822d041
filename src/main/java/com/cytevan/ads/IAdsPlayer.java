/*
 * Declares the control and query calls of an ad-capable player; IAdsPlayerListener callbacks
 * receive this type as the event source.
 */
package com.cytevan.ads;

import android.view.View;
import android.widget.FrameLayout;

import com.cytavex.hss.PlayerState;

public interface IAdsPlayer {

	void setAutoPlayEnabled(boolean enabled);

	void setUserAgent(String userAgent);

	void load(String url);

	void play();

	void seekTo(long position);
	
	void pause();

	void release();

	/**
	 * Closes the player.
	 */
	void close();

	PlayerState getState();

	/**
	 * The FrameLayout is the parent that the player attaches to; AdsPlayerLegacy passes false and
	 * null for the controls flag and click listener.
	 */
	void attachView(FrameLayout parentView, boolean adControlsEnabled, View.OnClickListener listener);

	void setOption(String optName, String optValue);

	void addListener(IAdsPlayerListener listener);

    void setVideoScalingMode(VideoScalingMode mode);
    
    public enum VideoScalingMode {
        FIT,
        FIT_WITH_CROPPING,
        FILL
    }

	long getPosition();

	long getDuration();

	/**
	 * AdsPlayerLegacy combines this with isPrepared, treating 0 as paused and any value above 0 as
	 * playing.
	 */
	double getSpeed();

	boolean isPrepared();

	void setPosition(long position);

	void setStreamAdsEnabled(boolean enabled);
}
