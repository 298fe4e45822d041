/*
 * sendRequest takes a key, url, cache flag, headers and cookies and returns an int; listeners are
 * registered through addListener.
 */
package com.cytevan.ads;

import java.util.ArrayList;
import java.util.HashMap;

public interface RequestManager {

	int sendRequest(String key, String url, boolean cache, HashMap<String, String> headers, ArrayList<String> cookies);

	void addListener(RequestListener listener);
	
}
