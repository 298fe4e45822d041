/*
 * Collects text records in a pending list and sends each one through RequestManager as a GET of
 * the agent's checkin url with e=stats and the URL-encoded record. add only queues the record and
 * posts message 434 to the StatsHandler on the main looper. One pass of sendStats queues a request
 * for every pending record and then empties the list.
 */
package com.cytavex.hss;

import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.cytavex.tools.requests.RequestManager;

/**
 * Statistics records (add) sent as "e=stats" requests to the agent's checkin url: message 434 of
 * its StatsHandler sends them when connected, 432 at once.
 */
class HSSStatsManager {

	private static HSSStatsManager instance;

	static synchronized HSSStatsManager getInstance() {
		if (instance == null) {
			instance = new HSSStatsManager();
		}
		return instance;
	}

	final HSSConnectionManager connectionManager = HSSConnectionManager.getInstance();
	private final StatsHandler handler = new StatsHandler(this, Looper.getMainLooper());
	private final List<String> pending = new ArrayList<String>();

	synchronized void add(String record) {
		pending.add(record);
		handler.sendEmptyMessage(434);
	}

	synchronized void sendStats() {
		String url = HSSAgent.checkin_url();
		// Without a checkin url the records stay pending for a later attempt.
		if (url == null || url.isEmpty()) {
			return;
		}
		for (String record : pending) {
			try {
				RequestManager.m().d("stats", url + "?e=stats&record=" + URLEncoder.encode(record, "UTF-8"), 0, null);
			} catch (Exception e) {
				HSSLog.error("HSSStatsManager", e.toString());
			}
		}
		// A record whose request could not be queued is also dropped here, after its error was
		// logged.
		pending.clear();
	}

	synchronized void trySendStats() {
		if (!pending.isEmpty()) {
			sendStats();
		}
	}
}
