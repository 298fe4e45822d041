/*
 * Mutable per-request record made only of setters and getters with no checks, so callers decide
 * when each field is filled and what it means.
 */
package com.cytevan.ads;

/**
 * Holds the url, request id, depth, body and documents for one ad request. It starts active.
 */
final class AdsResponse {

	private String url;
	private int depth;
	private VastContainer container;
	private byte[] body;
	private AdsDocument document;
	private AdsDocument parsedDocument;
	private int requestId;
	/**
	 * This flag is only changed through setActive, and nothing in this class resets it to true.
	 */
	private boolean active = true;

	/**
	 * Only the url is fixed at construction. Every other field keeps its default (null, zero)
	 * until its setter runs.
	 */
	protected AdsResponse(String url) {
		this.url = url;
	}

	protected void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	protected void setDocument(AdsDocument document) {
		this.document = document;
	}

	protected void setContainer(VastContainer container) {
		this.container = container;
	}

	protected void setActive(boolean active) {
		this.active = active;
	}

	protected void setBody(byte[] body) {
		this.body = body;
	}

	protected boolean isActive() {
		return active;
	}

	protected AdsDocument getDocument() {
		return document;
	}

	protected void setDepth(int depth) {
		this.depth = depth;
	}

	protected void setParsedDocument(AdsDocument parsedDocument) {
		this.parsedDocument = parsedDocument;
	}

	protected AdsDocument getParsedDocument() {
		return parsedDocument;
	}

	protected byte[] getBody() {
		return body;
	}

	protected int getRequestId() {
		return requestId;
	}

	protected int getDepth() {
		return depth;
	}

	protected VastContainer getContainer() {
		return container;
	}

	protected String getUrl() {
		return url;
	}

}
