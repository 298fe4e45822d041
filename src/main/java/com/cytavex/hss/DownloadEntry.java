package com.cytavex.hss;

/**
 * A download waiting in the download manager's queue, with its priority.
 */
class DownloadEntry {

	final HSSDownload download;
	final int priority;

	DownloadEntry(HSSDownload download, int priority) {
		this.download = download;
		this.priority = priority;
	}
}
