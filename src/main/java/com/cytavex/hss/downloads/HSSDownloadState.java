/*
 * Life states of a download, as HSSDownloadManager sets them.
 */
package com.cytavex.hss.downloads;

public enum HSSDownloadState {
	WAITING,
	RUNNING,
	PAUSED,
	DONE,
	ERROR,
	REMOVING
}
