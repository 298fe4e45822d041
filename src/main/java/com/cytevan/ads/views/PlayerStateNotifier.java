/*
 * A runnable that holds one player state from construction and passes it to the view's
 * handlePlayerState when run.
 */
package com.cytevan.ads.views;

import com.cytavex.hss.PlayerState;

class PlayerStateNotifier implements Runnable {
	final AdsPlayerLegacyView view;
	final PlayerState state;
	
	PlayerStateNotifier(
			AdsPlayerLegacyView view,
			PlayerState state) {
		this.view = view;
		this.state = state;
	}

	@Override
	public void run() {
		view.handlePlayerState(state);
	}
}
