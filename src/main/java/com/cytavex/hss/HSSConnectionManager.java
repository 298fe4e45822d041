/*
 * Answers whether the device has a connected active network by asking the platform's
 * ConnectivityManager on each call. init keeps one instance holding the application context;
 * getInstance returns null until init has run.
 */
package com.cytavex.hss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has an active network; init(Context) once.
 */
public class HSSConnectionManager {

	private static HSSConnectionManager instance;

	static synchronized void init(Context context) {
		if (instance == null) {
			instance = new HSSConnectionManager(context.getApplicationContext());
		}
	}

	public static HSSConnectionManager getInstance() {
		return instance;
	}

	private final Context context;

	private HSSConnectionManager(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
