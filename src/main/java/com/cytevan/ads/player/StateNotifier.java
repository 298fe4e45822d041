/*
 * Runnable that sends one state change to each listener. State and fault are captured when it is
 * built, so later changes do not alter what it reports; the last argument is always null.
 */
package com.cytevan.ads.player;

import com.cytevan.ads.IAdsPlayerListener;
import com.cytavex.hss.PlayerState;

class StateNotifier implements Runnable {
	final ImageAdsPlayer player;
	final PlayerState state;
	final long fault;

	StateNotifier(ImageAdsPlayer player, PlayerState state, long fault) {
		this.player = player;
		this.state = state;
		this.fault = fault;
	}

	@Override
	public void run() {
		for (IAdsPlayerListener l : this.player.listeners) {
			l.onStateChanged(this.player, this.state, this.fault, null);
		}
	}
}
