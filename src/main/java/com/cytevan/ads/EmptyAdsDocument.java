/*
 * AdsDocument that always reports unfinished and ignores changes to its pending count or finished
 * flag.
 */
package com.cytevan.ads;

final class EmptyAdsDocument extends AdsDocument {

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void setPendingCount(int pendingCount) {
		// Do nothing
	}

	@Override
	public void setFinished(boolean finished) {
		// Do nothing
	}

}
