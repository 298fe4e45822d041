/*
 * Request settings for library downloads. Responses go to lib under the app's files directory,
 * existing files are overridden, redirects are followed and caches are not used.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;

class LibrarySettingsHandler extends DefaultRequestSettingsHandler {
	
	private Context context = null;
	
	public LibrarySettingsHandler(Context context, int maxSimultaneousTasks) {
		super(context, maxSimultaneousTasks);
		// Keeps the application context rather than the context that was passed in.
		this.context = context.getApplicationContext();
	}	
	
	@Override
	public String getResponseFolder() {
		return context.getFilesDir().getAbsolutePath() + "/lib";
	}

	@Override
	public RequestFilePolicies getFilePolicy() {
		return RequestFilePolicies.OVERRIDE;
	}

	@Override
	public boolean followsRedirects() {
		return true;
	}

	@Override
	public boolean usesCaches() {
		return false;
	}

}
