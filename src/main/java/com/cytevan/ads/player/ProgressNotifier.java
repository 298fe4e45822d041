/*
 * Runnable that reports the player's position and duration to each listener. The values are read
 * when it runs, not when it is created.
 */
package com.cytevan.ads.player;

import com.cytevan.ads.IAdsPlayerListener;

class ProgressNotifier implements Runnable {
	final ImageAdsPlayer player;

	ProgressNotifier(ImageAdsPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		for (IAdsPlayerListener l : this.player.listeners) {
			l.onTimeUpdate(this.player, this.player.position, this.player.duration);
		}
	}
}
