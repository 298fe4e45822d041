/*
 * One shared broadcast receiver, registered on the application context for the connectivity
 * action. On each broadcast it reads the active network again and passes one mode number to every
 * listener. The listeners sit in a copy-on-write set, so one added twice is held once, and
 * listeners may be added during a callback.
 */
package com.cytavex.hss.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the connectivity broadcasts (register(Context) once) and tells its listeners the
 * network mode: 0 without connectivity, else 1 + the active network's type.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public interface ConnectionChangeListener {
		void onConnectionChanged(int networkMode);
	}

	private static final ConnectionChangeReceiver instance = new ConnectionChangeReceiver();

	public static ConnectionChangeReceiver getInstance() {
		return instance;
	}

	private final CopyOnWriteArraySet<ConnectionChangeListener> listeners = new CopyOnWriteArraySet<ConnectionChangeListener>();

	public void addListener(ConnectionChangeListener l) {
		listeners.add(l);
	}

	public void register(Context context) {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 (TIRAMISU) a receiver registered at runtime must state whether it is
			// exported; a receiver that is not exported cannot be sent broadcasts by other apps.
			context.getApplicationContext().registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(this, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Example: a connected mobile network (type 0) gives 1 and Wi-Fi (type 1) gives 2; no
		// network, or one that is not connected, gives 0.
		int mode = info != null && info.isConnected() ? info.getType() + 1 : 0;
		for (ConnectionChangeListener l : listeners) {
			l.onConnectionChanged(mode);
		}
	}
}
