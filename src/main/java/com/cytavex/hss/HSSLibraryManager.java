package com.cytavex.hss;

/**
 * Owner of the SDK's library; told by the checkin of every blocked answer.
 */
class HSSLibraryManager {

	private static final HSSLibraryManager instance = new HSSLibraryManager();

	static HSSLibraryManager getInstance() {
		return instance;
	}

	void onBlocked() {
		HSSLog.warn("HSSLibraryManager", "checkin answered: blocked");
	}
}
