package com.cytevan.ads;

import com.cytevan.ads.event.AdsError;

/**
 * Base class of loaded ads documents. A document notifies its parent once all
 * of its pending children have been loaded.
 */

public abstract class AdsDocument implements DocumentCallback {

	/**
	 * Load or parsing error.
	 */
	private AdsError error;

	/**
	 * Whether the document as finished loading its children
	 */
	private boolean finished;

	/**
	 * Id of the request that loaded the document.
	 */
	private int requestId;

	/**
	 * The last URL used to load/parse the document.
	 */
	private String url;

	/**
	 * Callback notified when this document is loaded
	 */
	private DocumentCallback parent;

	/**
	 * Number of children still loading.
	 */
	private int pendingCount;

	/**
	 * Lock used when decrementing.
	 */
	private final Object lock = new Object();

	/**
	 * Decrement the value and return whether the count is =< 0.
	 * 
	 * @return
	 */
	private boolean decrementPending() {
		synchronized (lock) {
			// Clamped at 0, so every call after the count reaches 0 also returns true.
			if (pendingCount > 0) {
				--pendingCount;
			}
			return pendingCount <= 0;
		}
	}

	/**
	 * Called when a child is loaded; notifies the parent after the last one.
	 */
	@Override
	public void onDocumentLoaded(AdsDocument doc) {
		// The argument is not used. With a count of 3 the parent is notified on the third call,
		// and again on any later call.
		if (this.decrementPending()) {
			notifyParent();
		}
	}

	/**
	 * Get the error for this document
	 * 
	 * @return
	 */
	public AdsError getError() {
		return error;
	}

	/**
	 * Get the id of the request that loaded this document.
	 * 
	 * @return
	 */
	protected int getRequestId() {
		return requestId;
	}

	/**
	 * Return the URL last used to set this document
	 * 
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return whether the document has finished loading
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Notify the parent, if any, that this document is loaded
	 */
	protected void notifyParent() {
		// Called outside the lock, so the parent runs without holding this document's lock.
		if (parent != null) {
			parent.onDocumentLoaded(this);
		}
	}

	/**
	 * Set the error object
	 * 
	 * @param error
	 */
	public void setError(AdsError error) {
		this.error = error;
	}

	/**
	 * Set the reference to the parent
	 * 
	 * @param parent
	 *            Callback notified when this document is loaded
	 */
	protected void setParent(DocumentCallback parent) {
		this.parent = parent;
	}

	/**
	 * Set the number of children still loading
	 * 
	 * @param count
	 */
	protected void setPendingCount(int count) {
		// Uses the same lock as decrementPending, so setting the count and decrementing it never
		// interleave.
		synchronized (lock) {
			this.pendingCount = count;
		}
	}

	/**
	 * Set the id of the request that loaded this document.
	 * 
	 * @param requestId
	 *            The request id
	 */
	protected void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	/**
	 * Set the url for the document.
	 * 
	 * @param url
	 */
	protected void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Set whether the document has finished loading
	 * 
	 * @param finished
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
