package com.cytavex.hss;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's identity as the checkin sends it. The agent sets instance.
 */
class HSSAuthentManager {

	static HSSAuthentManager instance;

	private final Context context;

	HSSAuthentManager(Context context) {
		this.context = context.getApplicationContext();
	}

	String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	String getRomId() {
		return Build.FINGERPRINT;
	}
}
