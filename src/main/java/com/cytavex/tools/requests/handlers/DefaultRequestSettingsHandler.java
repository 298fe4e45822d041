package com.cytavex.tools.requests.handlers;

import android.content.Context;

/**
 * Settings of a request queue. f() is the folder that response bodies are saved to, one file per
 * request key (null: bodies are only handed to the listeners); h() what to do when that file
 * exists; b() whether redirects are followed; n() whether HTTP caches may be used. The
 * constructor calls none of them, so subclasses may set their own fields after super().
 */
public class DefaultRequestSettingsHandler {

	private final int maxSimultaneousTasks;

	public DefaultRequestSettingsHandler(Context context, int maxSimultaneousTasks) {
		this.maxSimultaneousTasks = Math.max(1, maxSimultaneousTasks);
	}

	public int getMaxSimultaneousTasks() {
		return maxSimultaneousTasks;
	}

	public String f() {
		return null;
	}

	public RequestFilePolicies h() {
		return RequestFilePolicies.OVERRIDE;
	}

	public boolean b() {
		return true;
	}

	public boolean n() {
		return false;
	}
}
