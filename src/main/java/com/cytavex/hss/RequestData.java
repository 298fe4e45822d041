/*
 * Bundles a request's type, path, URL, body, parameters, headers, content type and flags. These
 * are set once in the constructor and read through getters.
 */
package com.cytavex.hss;

import java.util.HashMap;

class RequestData {
	
	private String path = null;

	private int requestType = 0;

	private String url = null;
	private byte[] body = null;

	private java.util.HashMap<String, String> params = null;
	private java.util.HashMap<String, String> headers = null;
	private String contentType = null;
	
	private int flags = 0;

	/**
	 * Arguments are stored as passed, with no null checks or copies. The parameter order puts
	 * contentType before headers.
	 */
	RequestData(int requestType, String path, String url, byte[] body,
			java.util.HashMap<String, String> params, String contentType,
			java.util.HashMap<String, String> headers, int flags) {
		super();
		this.requestType = requestType;
		this.path = path;
		this.url = url;
		this.body = body;
		this.params = params;
		this.contentType = contentType;
		this.headers = headers;
		this.flags = flags;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getBody() {
		return body;
	}
		
	/**
	 * Returns the stored map itself, so changes made by a caller show up here.
	 */
	public HashMap<String, String> getHeaders() {
		return headers;
	}
	
	public int getRequestType() {
		return requestType;
	}
	
	public HashMap<String, String> getParams() {
		return params;
	}
	
	public int getFlags() {
		return flags;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public String getContentType() {
		return contentType;
	}
}
