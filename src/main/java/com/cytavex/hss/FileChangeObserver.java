/*
 * FileObserver that forwards every event to its owner's onFileChanged with null, dropping the
 * event and the path.
 */
package com.cytavex.hss;

import android.os.FileObserver;

class FileChangeObserver extends FileObserver {

	final FileChangeHandler owner;
	
	FileChangeObserver(FileChangeHandler owner, String watchedPath, int mask) {
		super(watchedPath, mask);
		this.owner = owner;
	}

	@Override
	public void onEvent(int event, String path) {
		owner.onFileChanged(null);
	}
}
