package com.cytavex.hss;

import android.content.Context;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.security.CryptoManager;

import java.util.List;

/**
 * The SDK's entry point. init() starts it once: storage, connectivity, device identity, clock,
 * downloads and the checkin. The checkin url is the app's setting (never left empty: an empty
 * one falls back to the url that CheckinManager names); frequency in seconds, 0 = weekly.
 */
public class HSSAgent {

	private static HSSAgent instance;
	private static String checkinUrl;
	private static int checkinFrequency;
	private static String client;

	private final HSSDownloadManager downloadManager;

	public static synchronized HSSAgent init(Context context, String checkinUrl, int checkinFrequency, String client) {
		if (instance == null) {
			HSSAgent.checkinUrl = checkinUrl;
			HSSAgent.checkinFrequency = checkinFrequency;
			HSSAgent.client = client;
			instance = new HSSAgent(context.getApplicationContext());
		}
		return instance;
	}

	private HSSAgent(Context context) {
		CryptoManager.init(context);
		HSSConnectionManager.init(context);
		ConnectionChangeReceiver.getInstance().register(context);
		HSSAuthentManager.instance = new HSSAuthentManager(context);
		new ClockInitializer(SharedInstance.getInstance(), null);
		downloadManager = new HSSDownloadManager(context);
		CheckinManager.init(context, this);
	}

	/** The started agent (null before init). */
	public static HSSAgent getInstance() {
		return instance;
	}

	/** All downloads, in any state. */
	public List<HSSDownload> getDownloads() {
		return downloadManager.getDownloads();
	}

	public HSSDownloadManager getDownloadManager() {
		return downloadManager;
	}

	static String checkin_url() {
		return checkinUrl;
	}

	static int checkin_frequency() {
		return checkinFrequency;
	}

	static String client() {
		return client;
	}
}
