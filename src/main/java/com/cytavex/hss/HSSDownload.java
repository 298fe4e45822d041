package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.io.Serializable;

/**
 * One download of a stream URL into app storage, for a user and an asset, with the app's extra.
 * HSSDownloadManager sets its state, status, percent and error.
 */
public class HSSDownload implements Serializable {

	final long id;
	final String url;
	final String user;
	final String assetId;
	final Serializable extra;
	final String file;
	volatile HSSDownloadState state = HSSDownloadState.WAITING;
	volatile HSSDownloadStatus status = HSSDownloadStatus.STATUS_DOWNLOADING;
	volatile float percent;
	volatile HSSError error;

	HSSDownload(long id, String url, String user, String assetId, Serializable extra, String file) {
		this.id = id;
		this.url = url;
		this.user = user;
		this.assetId = assetId;
		this.extra = extra;
		this.file = file;
	}

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	/** The downloaded file (complete once the state is DONE). */
	public String getFile() {
		return file;
	}

	public Serializable getSerializableExtra() {
		return extra;
	}

	public HSSDownloadState getState() {
		return state;
	}

	public HSSDownloadStatus getStatus() {
		return status;
	}

	public float getPercentComplete() {
		return percent;
	}

	/** Null while there is no error. */
	public HSSError getError() {
		return error;
	}

	/** The DRM rights held for the download: this SDK holds none. */
	public Object getRights() {
		return null;
	}
}
