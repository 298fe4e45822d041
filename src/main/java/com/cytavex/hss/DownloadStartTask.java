/*
 * Runnable that passes a download, fixed at construction, to HSSDownloadManager.startDownload when
 * it runs.
 */
package com.cytavex.hss;

class DownloadStartTask implements Runnable {
	
	final HSSDownloadManager downloadManager;
	final HSSDownload download;

	DownloadStartTask(HSSDownloadManager downloadManager, HSSDownload download) {
		this.downloadManager = downloadManager;
		this.download = download;		
	}

	@Override
	public void run() {
		downloadManager.startDownload(download);
	}

}
