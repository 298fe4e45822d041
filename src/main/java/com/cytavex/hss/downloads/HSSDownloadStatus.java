/*
 * Coarser outcome of a download: in progress, finished or failed.
 */
package com.cytavex.hss.downloads;

public enum HSSDownloadStatus {
	STATUS_DOWNLOADING,
	STATUS_FINISHED,
	STATUS_FAILED
}
