/*
 * Receives the outcome of a request by its int id: either the response bytes, or an error kind
 * with a message.
 */
package com.cytevan.ads;

import com.cytavex.tools.requests.handlers.RequestErrors;

public interface RequestListener {

	void onResponse(int requestId, byte[] response);
	
	void onRequestError(int requestId, RequestErrors error, String msg);
	
}
