/*
 * Runnable that looks up a download by id when it runs and sets that download's state to REMOVING
 * through the manager; an unknown id only logs a warning.
 */
package com.cytavex.hss;

import com.cytavex.hss.downloads.HSSDownloadState;

class DownloadRemoveTask implements Runnable {

	final HSSDownloadManager downloadManager;
	final long downloadId;
	

	DownloadRemoveTask(HSSDownloadManager downloadManager, long downloadId) {
		this.downloadManager = downloadManager;
		this.downloadId = downloadId;		
	}

	@Override
	public void run() {
		// The lookup happens at run time, so a download that disappeared in the meantime is
		// reported as not found.
		HSSDownload download = downloadManager.getDownloadById(downloadId);
		if (null != download) {
			downloadManager.setDownloadState(download, HSSDownloadState.REMOVING);
		} else {
			HSSLog.warn("HSSDownloadManager", "could not delete download "+downloadId+", download not found");
		}
		
	}

}
