/*
 * Keeps a list of downloads and fetches each URL over HTTP into a file named after its id, one at
 * a time on a single daemon worker thread. startDownload queues an entry, next() sorts the queue,
 * marks the head RUNNING and hands it to the worker; when the fetch ends, download() sets DONE or
 * ERROR and calls next() again. The running field links the locked methods to the worker: clearing
 * it ends the worker's copy loop and makes its result be dropped. The list and the id counter are
 * written to the store file after each change.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads stream URLs into <filesDir>/downloads, one at a time in priority order, and keeps the
 * list (saved to downloads.ser, so it outlives the process; unfinished ones restart).
 * Errors: type ERROR_NETWORK with the HTTP status as extra (0 without an answer), ERROR_STORAGE.
 */
public class HSSDownloadManager {

	/**
	 * Every queue entry gets this priority, and the comparator is built with it too.
	 */
	static final int DEFAULT_PRIORITY = 5;
	static final int ERROR_NETWORK = 1;
	static final int ERROR_STORAGE = 2;

	private final File dir;
	private final File store;
	private ArrayList<HSSDownload> downloads = new ArrayList<HSSDownload>();
	private final List<DownloadEntry> queue = new ArrayList<DownloadEntry>();
	private final PriorityComparator comparator = new PriorityComparator(this, DEFAULT_PRIORITY);
	/**
	 * Volatile because the worker thread reads it in its copy loop without holding the lock.
	 */
	private volatile HSSDownload running;
	/**
	 * Saved with the list, so ids, and with them file names, are not handed out twice after a
	 * restart.
	 */
	private long nextId = 1;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "hss-download");
			t.setDaemon(true);
			return t;
		}
	});

	@SuppressWarnings("unchecked")
	HSSDownloadManager(Context context) {
		dir = new File(context.getFilesDir(), "downloads");
		dir.mkdirs();
		store = new File(dir, "downloads.ser");
		// Any failure, such as no file or unreadable content, keeps the empty list and id 1.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
			downloads = (ArrayList<HSSDownload>) in.readObject();
			nextId = in.readLong();
		} catch (Exception e) {
			// no saved list yet
		}
		// Downloads that an earlier process left WAITING or RUNNING are queued again and restart
		// from byte zero.
		for (HSSDownload dl : downloads) {
			if (dl.state == HSSDownloadState.WAITING || dl.state == HSSDownloadState.RUNNING) {
				startDownload(dl);
			}
		}
	}

	/** Adds a download of url for user and asset and starts it (WAITING until its turn). */
	public synchronized HSSDownload addDownload(String url, String user, String assetId, Serializable extra) {
		// Example: with nextId 3 the new download gets id 3 and the file downloads/3, and nextId
		// becomes 4.
		long id = nextId++;
		HSSDownload dl = new HSSDownload(id, url, user, assetId, extra, new File(dir, String.valueOf(id)).getPath());
		downloads.add(dl);
		new DownloadStartTask(this, dl).run();
		return dl;
	}

	/** Stops the download if it runs, deletes its file and drops it. */
	public void removeDownload(long id) {
		new DownloadRemoveTask(this, id).run();
	}

	public synchronized List<HSSDownload> getDownloads() {
		return new ArrayList<HSSDownload>(downloads);
	}

	public synchronized List<HSSDownload> getDownloads(String user) {
		List<HSSDownload> list = new ArrayList<HSSDownload>();
		for (HSSDownload dl : downloads) {
			if (Objects.equals(dl.user, user)) {
				list.add(dl);
			}
		}
		return list;
	}

	/** The first download of the user's asset, or null. */
	public synchronized HSSDownload findDownload(String user, String assetId) {
		// The monitor is reentrant, so calling the synchronized getDownloads(user) while holding
		// it does not block.
		for (HSSDownload dl : getDownloads(user)) {
			if (Objects.equals(dl.assetId, assetId)) {
				return dl;
			}
		}
		return null;
	}

	public synchronized int getDownloadCount(String user, String assetId) {
		int n = 0;
		for (HSSDownload dl : getDownloads(user)) {
			if (Objects.equals(dl.assetId, assetId)) {
				n++;
			}
		}
		return n;
	}

	public synchronized HSSDownload getDownloadById(long id) {
		for (HSSDownload dl : downloads) {
			if (dl.id == id) {
				return dl;
			}
		}
		return null;
	}

	/** (Re)starts a download from its beginning: it waits in the queue until its turn. */
	synchronized void startDownload(HSSDownload dl) {
		// Removing any queued entry first keeps a restarted download in the queue only once.
		stop(dl);
		dl.state = HSSDownloadState.WAITING;
		dl.status = HSSDownloadStatus.STATUS_DOWNLOADING;
		dl.percent = 0;
		dl.error = null;
		queue.add(new DownloadEntry(dl, DEFAULT_PRIORITY));
		next();
	}

	/** WAITING or RUNNING restarts the download, PAUSED stops it, REMOVING deletes it. */
	public synchronized void setDownloadState(HSSDownload dl, HSSDownloadState state) {
		if (state == HSSDownloadState.WAITING || state == HSSDownloadState.RUNNING) {
			startDownload(dl);
			return;
		}
		stop(dl);
		dl.state = state;
		// Only REMOVING deletes the file and drops the download from the list; PAUSED and the
		// other states keep it listed with its partial file.
		if (state == HSSDownloadState.REMOVING) {
			new File(dl.file).delete();
			downloads.remove(dl);
		}
		save();
		next();
	}

	private void stop(HSSDownload dl) {
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked.
		for (int i = queue.size() - 1; i >= 0; i--) {
			if (queue.get(i).download == dl) {
				queue.remove(i);
			}
		}
		if (running == dl) {
			running = null;
		}
	}

	private void next() {
		// Saving here persists whatever change led to this call, even when nothing new starts.
		save();
		// Only one download runs at a time; the next one starts when the running one ends or is
		// stopped.
		if (running != null || queue.isEmpty()) {
			return;
		}
		Collections.sort(queue, comparator);
		final HSSDownload dl = queue.remove(0).download;
		running = dl;
		dl.state = HSSDownloadState.RUNNING;
		worker.execute(new Runnable() {
			public void run() {
				download(dl);
			}
		});
	}

	private void download(HSSDownload dl) {
		ErrorInfo error = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(dl.url).openConnection();
			int code = c.getResponseCode();
			// Any status outside 2xx records a network error carrying the status; for example 404
			// gives 404/100 = 4.
			if (code / 100 != 2) {
				error = new ErrorInfo(ERROR_NETWORK, code, c.getResponseMessage());
			} else {
				// This is -1 when the length is unknown, which keeps percent at 0 during the copy.
				long total = c.getContentLengthLong();
				long done = 0;
				byte[] buf = new byte[65536];
				OutputStream out;
				try {
					out = new FileOutputStream(dl.file);
				} catch (IOException e) {
					error = new ErrorInfo(ERROR_STORAGE, 0, e.toString());
					out = null;
				}
				if (out != null) {
					try (InputStream in = c.getInputStream(); OutputStream o = out) {
						for (int n; (n = in.read(buf)) > 0; ) {
							// running differs once the download was paused, removed or restarted;
							// the copy stops and the file keeps what was written so far.
							if (running != dl) {
								break;
							}
							o.write(buf, 0, n);
							done += n;
							// Capped at 99.9 so that 100 appears only with DONE; for example 500
							// of 2000 bytes gives 25.0.
							dl.percent = total > 0 ? Math.min(99.9f, done * 100f / total) : 0;
						}
					}
				}
			}
			c.disconnect();
		} catch (IOException e) {
			error = new ErrorInfo(ERROR_NETWORK, 0, e.toString());
		}
		synchronized (this) {
			// A stopped download keeps the state that whoever stopped it set, and this fetch's
			// result is dropped.
			if (running != dl) {
				// stopped meanwhile: a removed download's file may have been written again
				if (dl.state == HSSDownloadState.REMOVING) {
					new File(dl.file).delete();
				}
				return;
			}
			// Clearing running before next() lets the queue's head start.
			running = null;
			if (error == null) {
				dl.percent = 100;
				dl.state = HSSDownloadState.DONE;
				dl.status = HSSDownloadStatus.STATUS_FINISHED;
			} else {
				dl.state = HSSDownloadState.ERROR;
				dl.status = HSSDownloadStatus.STATUS_FAILED;
				dl.error = ErrorInfo.toError(error);
			}
			next();
		}
		HSSStatsManager.getInstance().add("download " + dl.id + " " + dl.state);
	}

	/**
	 * Called while the lock is held; a write failure is only logged, and the list in memory stays
	 * as it is.
	 */
	private void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
			out.writeObject(downloads);
			out.writeLong(nextId);
		} catch (IOException e) {
			HSSLog.error("HSSDownloadManager", "cannot save the downloads: " + e);
		}
	}
}
