package com.cytavex.tools.requests.listeners;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.handlers.RequestErrors;

import org.apache.http.Header;

/**
 * Hears every request of the queue it is registered with (filter by requestId): a when it starts,
 * then exactly one of b (failed) or d (succeeded; response is never null).
 */
public interface IRequestStateChangeListener2 {

	void a(int requestId, String requestKey);

	void b(int requestId, RequestErrors errorCode, String message, byte[] responseData, Header[] responseHeaders,
			Request request);

	void d(int requestId, byte[] response, String responseMessage, Header[] responseHeaders, Request request);
}
