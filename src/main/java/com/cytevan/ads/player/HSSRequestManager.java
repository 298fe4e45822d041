package com.cytevan.ads.player;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytevan.ads.RequestListener;
import com.cytevan.ads.RequestManager;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The ads SDK's requests over the HSS request queue: a GET per request, its reply handed to every
 * listener of this manager under the id sendRequest returned (on the main looper, after the return).
 */
public class HSSRequestManager implements RequestManager, IRequestStateChangeListener2 {

	private final CopyOnWriteArraySet<RequestListener> listeners = new CopyOnWriteArraySet<RequestListener>();
	private final Set<Integer> pending = new HashSet<Integer>();

	public HSSRequestManager() {
		com.cytavex.tools.requests.RequestManager.m().q(this);
	}

	/**
	 * key names the request; the cookies, if any, go in one Cookie header. The cache flag is left
	 * to the queue's settings.
	 */
	@Override
	public int sendRequest(String key, String url, boolean cache, HashMap<String, String> headers, ArrayList<String> cookies) {
		HashMap<String, String> h = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
		if (cookies != null && !cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String c : cookies) {
				sb.append(sb.length() == 0 ? "" : "; ").append(c);
			}
			h.put("Cookie", sb.toString());
		}
		synchronized (pending) {
			int id = com.cytavex.tools.requests.RequestManager.m().d(key, url, 0, h);
			pending.add(id);
			return id;
		}
	}

	@Override
	public void addListener(RequestListener listener) {
		listeners.add(listener);
	}

	private boolean own(int requestId) {
		synchronized (pending) {
			return pending.remove(requestId);
		}
	}

	@Override
	public void a(int requestId, String requestKey) {
	}

	@Override
	public void b(int requestId, RequestErrors errorCode, String message, byte[] responseData, Header[] responseHeaders,
			Request request) {
		if (own(requestId)) {
			for (RequestListener l : listeners) {
				l.onRequestError(requestId, errorCode, message);
			}
		}
	}

	@Override
	public void d(int requestId, byte[] response, String responseMessage, Header[] responseHeaders, Request request) {
		if (own(requestId)) {
			for (RequestListener l : listeners) {
				l.onResponse(requestId, response);
			}
		}
	}
}
