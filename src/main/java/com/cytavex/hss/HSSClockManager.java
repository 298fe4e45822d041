package com.cytavex.hss;

import android.os.Handler;
import android.os.Looper;

import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;

import org.apache.http.Header;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server-synced clock: local time plus the offset of the last resync (0 before one). A resync
 * reads an HTTP Date value, from the checkin answer or, once init() ran and a time url is set,
 * from a GET of that url every resync period (the failed period after a failure).
 */
class HSSClockManager implements IRequestStateChangeListener2 {

	private static final HSSClockManager instance = new HSSClockManager();

	static HSSClockManager getInstance() {
		return instance;
	}

	private volatile long offset;
	private String timeUrl;
	private int resyncPeriod;
	private int failedResyncPeriod;
	private boolean started;
	private int pendingRequestId = -1;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable resyncTask = new Runnable() {
		public void run() {
			sendResync();
		}
	};

	/** Epoch milliseconds. */
	long getTime() {
		return System.currentTimeMillis() + offset;
	}

	synchronized void init() {
		if (!started) {
			started = true;
			RequestManager.m().q(this);
			sendResync();
		}
	}

	/** url may be null; a period of 0 (seconds) keeps the former one. */
	synchronized void setResyncSettings(String url, int resyncPeriod, int failedResyncPeriod) {
		timeUrl = url;
		if (resyncPeriod > 0) {
			this.resyncPeriod = resyncPeriod;
		}
		if (failedResyncPeriod > 0) {
			this.failedResyncPeriod = failedResyncPeriod;
		}
		if (started && pendingRequestId == -1) {
			sendResync();
		}
	}

	/** Sets the offset from an HTTP Date value (RFC 1123); an unreadable value is only logged. */
	void resync(String httpDate) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			offset = f.parse(httpDate).getTime() - System.currentTimeMillis();
		} catch (Exception e) {
			HSSLog.warn("HSSClockManager", "cannot read date " + httpDate);
		}
	}

	private synchronized void sendResync() {
		handler.removeCallbacks(resyncTask);
		if (timeUrl != null && !timeUrl.isEmpty()) {
			pendingRequestId = RequestManager.m().d("time", timeUrl, 0, null);
		}
	}

	private synchronized void scheduleResync(int seconds) {
		pendingRequestId = -1;
		if (seconds > 0) {
			handler.postDelayed(resyncTask, seconds * 1000L);
		}
	}

	@Override
	public void a(int requestId, String requestKey) {
	}

	@Override
	public void b(int requestId, RequestErrors errorCode, String message, byte[] responseData, Header[] responseHeaders,
			Request request) {
		if (requestId == pendingRequestId) {
			scheduleResync(failedResyncPeriod);
		}
	}

	@Override
	public void d(int requestId, byte[] response, String responseMessage, Header[] responseHeaders, Request request) {
		if (requestId != pendingRequestId) {
			return;
		}
		for (Header h : responseHeaders) {
			if ("Date".equalsIgnoreCase(h.getName())) {
				resync(h.getValue());
				break;
			}
		}
		scheduleResync(resyncPeriod);
	}
}
