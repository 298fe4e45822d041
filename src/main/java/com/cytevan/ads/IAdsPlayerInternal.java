/*
 * Declares setup calls for looping, data source, muting and request headers, with the headers
 * given as a list of strings.
 */
package com.cytevan.ads;

import java.util.ArrayList;

public interface IAdsPlayerInternal {
	
	public abstract void setLooping(boolean looping);

	public abstract void setDataSource(String dataSource);
	
	public abstract void setMuted(boolean muted);
	
	// Set list of request headers
	public abstract void setRequestHeaders(ArrayList<String> headers);
}
