package com.cytevan.ads;

/**
 * Holds the url, codes, body and documents for one ad request. It starts active.
 */
final class AdsResponse {

	private String url;
	private int errorCode;
	private VastContainer container;
	private byte[] body;
	private AdsDocument document;
	private AdsDocument parsedDocument;
	private int responseCode;
	private boolean active = true;

	protected AdsResponse(String url) {
		this.url = url;
	}

	protected void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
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

	protected void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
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

	protected int getResponseCode() {
		return responseCode;
	}

	protected int getErrorCode() {
		return errorCode;
	}

	protected VastContainer getContainer() {
		return container;
	}

	protected String getUrl() {
		return url;
	}

}
