package com.cytavex.hss;

/**
 * Told by a FileChangeObserver of every event in the folder it watches.
 */
interface FileChangeHandler {
	void onFileChanged(String path);
}
