/*
 * Vast whose state cannot change: it always reads unfinished and drops pending-count and finished
 * updates.
 */
package com.cytevan.ads;

import com.cytevan.ads.vast.Vast;

final class EmptyVast extends Vast {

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
