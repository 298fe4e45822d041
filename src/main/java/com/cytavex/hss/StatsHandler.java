/*
 * Handler on the supplied looper that dispatches to HSSStatsManager. Message 432 calls sendStats,
 * 434 calls trySendStats only while the connection manager reports connected, and other codes are
 * ignored.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StatsHandler extends Handler {
	
	final HSSStatsManager statsManager;

	StatsHandler(HSSStatsManager statsManager, Looper looper) {
		super(looper);
		this.statsManager = statsManager;		
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 432 : {
				statsManager.sendStats();				
				break;
			}
			case 434 : {
				// only when connected
				if (statsManager.connectionManager.isConnected()) {
					statsManager.trySendStats();
				}
				break;
			}
		}			
	}
}
