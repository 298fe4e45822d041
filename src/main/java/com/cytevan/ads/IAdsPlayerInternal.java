package com.cytevan.ads;

import java.util.ArrayList;

/**
 * Player setup calls kept apart from the IAdsPlayer contract.
 */
public interface IAdsPlayerInternal {
	
	public abstract void setLooping(boolean b);

	public abstract void setDataSource(String url);
	
	public abstract void setMuted(boolean b);
	
	// Set list of subtitle languages
	public abstract void setSubtitleLanguages(ArrayList<String> l);
}
