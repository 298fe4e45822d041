package com.cytavex.tools.requests;

import java.util.HashMap;

/**
 * One request of the queue: its id, key, url and headers, and once answered its HTTP status.
 */
public class Request {

	final int id;
	final String key;
	final String url;
	final int timeoutSeconds;
	final HashMap<String, String> headers;
	int status;

	Request(int id, String key, String url, int timeoutSeconds, HashMap<String, String> headers) {
		this.id = id;
		this.key = key;
		this.url = url;
		this.timeoutSeconds = timeoutSeconds;
		this.headers = headers;
	}

	/** The HTTP status code of the answer (0 before one arrived). */
	public int x() {
		return status;
	}
}
