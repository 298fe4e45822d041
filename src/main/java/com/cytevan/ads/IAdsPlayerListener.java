package com.cytevan.ads;

import com.cytavex.hss.PlayerState;

import java.util.Map;

/**
 * AdsPlayerLegacy forwards each callback to its own listeners. For ERROR it parses extra as an
 * integer, so extra should be null or a decimal number.
 */
public interface IAdsPlayerListener {
	
	/**
	 * Triggers on player events.
	 * Data map can contain various entries depending on the event code.
	 * @param event
	 * @param data
	 */
	public void onPlayerEvent(IAdsPlayer player, int event, Map<String, Object> data);
	
	/**
	 * Triggers when the player time changes.
	 * @param position
	 * @param total
	 */
	public void onTimeUpdate(IAdsPlayer player, long position, long total);
	
	/**
	 * Triggers whenever the ad player state changes
	 * @param newState
	 * @param value When newState is ERROR this contains the error code
	 * @param extra When newState is ERROR this contains additional error information if any
	 */
	public void onStateChanged(IAdsPlayer player, PlayerState newState, long value, String extra);
	
	/**
	 * Triggers when the playback speed changes: 0 when paused, above 0 when playing.
	 * 
	 * @param newSpeed
	 */
	public void onSpeedChanged(IAdsPlayer player, double newSpeed);
}
