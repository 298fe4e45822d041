package com.cytavex.tools.requests.handlers;

import android.content.Context;

/**
 * Settings of a request queue. getResponseFolder() is the folder that response bodies are saved
 * to, one file per request key (null: bodies are only handed to the listeners); getFilePolicy()
 * what to do when that file exists. The constructor calls none of them, so subclasses may set
 * their own fields after super().
 */
public class DefaultRequestSettingsHandler {

	private final int maxSimultaneousTasks;

	public DefaultRequestSettingsHandler(Context context, int maxSimultaneousTasks) {
		this.maxSimultaneousTasks = Math.max(1, maxSimultaneousTasks);
	}

	public int getMaxSimultaneousTasks() {
		return maxSimultaneousTasks;
	}

	public String getResponseFolder() {
		return null;
	}

	public RequestFilePolicies getFilePolicy() {
		return RequestFilePolicies.OVERRIDE;
	}

	public boolean followsRedirects() {
		return true;
	}

	public boolean usesCaches() {
		return false;
	}
}
