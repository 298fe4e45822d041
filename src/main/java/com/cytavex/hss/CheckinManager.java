/*
 * Runs a periodic check-in against a server and keeps a blocked flag, the intervals, the check-in
 * URL and server-sent settings in a PrefFile. The constructor starts a daemon thread that reads
 * those values and then calls checkSchedule. checkSchedule either posts CheckinTask or arms a
 * delayed CMD_CHECKIN_NOW message on a main-looper Handler. CheckinTask calls sendCheckin, which
 * builds a query URL and hands it to RequestManager. Callbacks b and d, matched by
 * pendingRequestId, record the attempt time, save state and call scheduleNextCheckin, which closes
 * the loop. Connectivity changes re-enter checkSchedule or cancel pending work, and
 * BlockStateListener instances hear about blocked changes.
 */
package com.cytavex.hss;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.CryptoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CheckinManager implements IRequestStateChangeListener2, ConnectionChangeReceiver.ConnectionChangeListener {

	private static CheckinManager instance = null;
	
	private Context context = null;
	private PrefFile prefs = null;

	/**
	 * Last settings and player_settings objects received; each is replaced whole when a response
	 * carries it and is kept otherwise.
	 */
	private JSONObject checkinSettings = null;
	private JSONObject playerSettings = null;
	
    /**
     * Copy-on-write, so the listener loops in d and checkSchedule iterate a snapshot even if
     * addListener runs at the same time.
     */
    private  CopyOnWriteArraySet<BlockStateListener> listeners;
	
    /**
     * Clock time of the last attempt, successful or not, taken from HSSClockManager.getTime;
     * elapsed time is measured from it.
     */
    private long lastCheckinTime;

    private boolean blocked;
    
    /**
     * Intervals are milliseconds: 604800000 is 7 x 24 x 3600 x 1000, and the blocked default of
     * 86,400,000 is one day. Values from the agent or server are seconds and are multiplied by
     * 1000.
     */
    private long checkinInterval = 604800000l; // default checkin frequency: once a week 
    private long blockedInterval = 1000l * 60 * 60 * 24; // when blocked, check-out every day (default)

    /**
     * Id returned by RequestManager.m().d for the outstanding check-in, or -1 when there is none;
     * callbacks carrying any other id are ignored.
     */
    private int pendingRequestId = -1;
    
    private String checkinUrl; // current checkin url

    /**
     * checkinInProgress makes sendCheckin and checkSchedule return early while a request is
     * outstanding; firstRun makes checkSchedule report the loaded blocked state to listeners once.
     */
    private boolean checkinInProgress = false;
    private boolean firstRun = true;
    
	private CheckinManager(Context c, HSSAgent agent) {
		context = c.getApplicationContext();
		listeners = new CopyOnWriteArraySet<BlockStateListener>();
		
		// Loading runs on this thread. It takes lock before it wakes the constructor, so any
		// checkSchedule call waits on lock until loading has finished.
		Thread init_thread = new Thread() {

			public void run() {
				
				lock.lock();

				// The constructor holds this monitor until its wait() releases it, so this
				// notifyAll cannot run before the wait and cannot be missed.
				synchronized (CheckinManager.this) {
					CheckinManager.this.notifyAll();
				}
				
				// load persisted preferences
				try {
					// If CryptoManager.j().k rejects PREFS_NAME, an empty PrefFile is used.
					// Otherwise m is tried with false, then with true, and an empty PrefFile is
					// the last fallback.
					if (!CryptoManager.j().k(PREFS_NAME)) {
						prefs = new PrefFile();
					} else {
						try {
							prefs = new PrefFile(CryptoManager.j().m(PREFS_NAME, false));
						} catch (Exception e) {
							try {
								prefs = new PrefFile(CryptoManager.j().m(PREFS_NAME, true));
							} catch(Exception ex) {
								prefs = new PrefFile();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					prefs = new PrefFile();
				}
				
				// URL precedence is the saved url, then HSSAgent.checkin_url(), then
				// DEFAULT_CHECKIN_URL; an empty string counts as missing.
				String checkin_url = prefs.getValueString("url");
				
				// fall back to the agent's checkin url, if available
				if ((null == checkin_url) || checkin_url.isEmpty()) {
					checkin_url = HSSAgent.checkin_url();
				}
					
				if ((null == checkin_url) || checkin_url.isEmpty()) {
					checkin_url = DEFAULT_CHECKIN_URL;
				}
				
				checkinUrl = checkin_url;
				
				HSSLog.info(TAG, "checkin server url: " + checkinUrl);
				
				// A saved frequency of 0 or less defers to the agent, and if that is also 0 or
				// less the weekly default stays. The long literal avoids int overflow: 3600 s
				// gives 3,600,000 ms.
				int c_frequency = prefs.c("frequency",0);
				if (c_frequency <= 0) {
					c_frequency = HSSAgent.checkin_frequency();
				}
				if (c_frequency > 0) {
					checkinInterval = c_frequency * 1000l;
				}
					
				// blocked_frequency has no agent fallback; a value of 0 or less keeps the one-day
				// default.
				c_frequency = prefs.c("blocked_frequency", 0);
				if (c_frequency > 0) {
					blockedInterval = c_frequency * 1000l;
				}

				// Only a saved status equal to blocked, ignoring case, restores the blocked state.
				String blockedStatus = prefs.getValueString("last_checkin_status");
				if (null != blockedStatus && blockedStatus.equalsIgnoreCase("blocked")) {
					blocked = true;
				} else {
					blocked = false;
				}
				lastCheckinTime = prefs.d("last_checkin",0l);
				
				// Unparsable saved JSON is ignored, and the field stays null.
				try {
					String strSettings = prefs.getValueString("checkin_settings");
					if (null != strSettings) {
						checkinSettings = new JSONObject(strSettings);
					}
				} catch (Exception e) { }

				try {
					String strSettings = prefs.getValueString("player_settings");
					if (null != strSettings) {
						playerSettings = new JSONObject(strSettings);
					}
				} catch (Exception e) { }

				// Releasing lock lets waiting checkSchedule calls proceed; this thread then makes
				// the first scheduling decision itself.
				lock.unlock();
				checkSchedule();
			}	    	
	    };
		
		RequestManager.m().q(this);
		
		ConnectionChangeReceiver.getInstance().addListener(this);
		
		init_thread.setDaemon(true);
		// start() and wait() share one synchronized block. The constructor therefore returns once
		// the thread holds lock, not when loading ends.
		synchronized (this) {
			init_thread.start();
			try {
				wait();
			} catch (Exception e) { }
		}
	}

	/**
	 * Only the first call builds the manager; later calls ignore their arguments.
	 */
	static void init(Context c, HSSAgent agent) {
		if (null == instance) {
			instance = new CheckinManager(c, agent);
		}
	}
	
	/**
	 * Returns null until init has run.
	 */
	static CheckinManager getInstance() {
		return instance;
	}
	
    public boolean isBlocked() {
    	return blocked;
    }
	
	/*
	 * process a checkin response
	 */
	private boolean parseCheckinResponse(String response, Header[] h) throws JSONException {

		// Returns the blocked state taken from status. Along the way it applies any checkin, time,
		// settings and player_settings sections and passes their values to prefs. A null response
		// reads as not blocked, and malformed JSON throws to the caller.
		if (null == response)
			return false;
		
		// This local shadows the field; d compares the two to detect a change.
		boolean blocked = false;

		JSONObject responseObject = new JSONObject(response);

		// A missing status gives null, which counts as not blocked.
		String status = responseObject.optString("status", null);
		if (null != status && status.equalsIgnoreCase("blocked")) {
			blocked = true;
		}

		// Uses the same key that the initializer reads to restore blocked.
		prefs.i("last_checkin_status", status);

		// further settings are persisted at this time
		
		// checkin param
		JSONObject checkin_param = responseObject.optJSONObject("checkin");
		if (null != checkin_param) {
			// checkin url
			String checkin = checkin_param.optString("url");
			// optString returns an empty string when url is missing, so the current URL is kept.
			if (null != checkin && !checkin.isEmpty()) {
				checkinUrl = checkin;
				prefs.i("url", checkin);
			}
			
			// next checkin date
			int frequency = checkin_param.optInt("frequency", 0);
			// Frequencies are seconds, so 86400 becomes 86,400,000 ms; a value of 0 or less leaves
			// the interval alone.
			if (frequency > 0) {
				checkinInterval = (1000l * frequency);
				prefs.g("frequency", frequency);
			}
			
			// next checkin date if blocked
			int blocked_frequency = checkin_param.optInt("blocked-frequency", 0);
			if (blocked_frequency > 0) {
				blockedInterval = (1000l * blocked_frequency);
				prefs.g("blocked_frequency", blocked_frequency);
			}
		}
		
		// time param
		JSONObject time_param = responseObject.optJSONObject("time");
		if (null != time_param) {
			// time url
			String time_url = time_param.optString("url", null);
			// Missing periods reach setResyncSettings as 0, and a missing url as null.
			int resync_period = time_param.optInt("resync-period", 0);
			int failed_resync_period = time_param.optInt("failed-resync-period", 0);
			
			HSSClockManager cm = HSSClockManager.getInstance();
			cm.setResyncSettings(time_url, resync_period, failed_resync_period);
			
			// resync clock
			boolean resync_after_checkin = time_param.optBoolean("resync", false);
			
			if (resync_after_checkin) {
				String server_date = null;
				
				if (null != h) {
					// Only the first header named exactly Date is used; the name match is
					// case-sensitive.
					for (Header e : h) {
						if ((null != e) && "Date".equals(e.getName())) {
							server_date = e.getValue();
							break;
						}
					}
				}
				
				if (null != server_date) {
					HSSLog.info(TAG, "checkin: resync clock");
					cm.resync(server_date);
				} else {
					HSSLog.warn(TAG, "checkin: resync clock failed, no Date header");
				}
			}				
		}
		
		// settings param
		JSONObject settings = responseObject.optJSONObject("settings");
		if (null != settings) {
			try {
				checkinSettings = settings;
				prefs.i("checkin_settings", settings.toString());
				HSSLog.info(TAG, "received custom settings:" + settings.toString());
			} catch (Exception e) {
				
			}
		} // no settings

		// player settings param
		JSONObject playerSettings = responseObject.optJSONObject("player_settings");
		if (null != playerSettings) {
			try {
				this.playerSettings = playerSettings;
				prefs.i("player_settings", playerSettings.toString());
				HSSLog.info(TAG, "received player settings:" + playerSettings.toString());
			} catch (Exception e) {
				
			}
		} // no settings param
		
		return blocked;
	}
	/**
	 * Encodes with US-ASCII, turning a space into +. If the charset is unsupported, the value
	 * becomes an empty string and the parameter is still appended.
	 */
	private String urlEncode(String text) {
		String encoded_value = "";
		try {
			encoded_value = URLEncoder.encode(text, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			HSSLog.warn(TAG, "unsupported encoding US-ASCII");
		}
		return encoded_value;
	}
	
	/**
	 * Uses the startup fallback order without the saved URL: the agent URL first, then the
	 * default.
	 */
	private void resetToDefaultUrl() {
		String url = HSSAgent.checkin_url();
		
		if ((null == url) || url.isEmpty()) {
			url = DEFAULT_CHECKIN_URL;
		}
		
		checkinUrl = url;
		prefs.j("url");
	}
	
	/**
	 * Synchronized so that saves run one at a time; failures are only printed.
	 */
	private synchronized void saveState() {
		try {
			CryptoManager.j().n(prefs.a(),PREFS_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Bound to the main looper, so the delayed message and checkinTask both run on the main
	 * thread. CMD_CHECKIN_NOW removes any queued checkinTask before posting a new one 500 ms
	 * later, which keeps at most one pending.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CMD_CHECKIN_NOW: { 					
					handler.removeCallbacks(checkinTask);
					handler.postDelayed(checkinTask, 500);					
					break;
				}
			}			
		}
		
	};
	
	
	/*
	 * calculates next checkin date and(re)schedules
	 */
	private synchronized void scheduleNextCheckin() {
		
		long delta; // delay until next checkin
		// Cancels first, so only one timer is armed.
		cancelPendingCheckin();
		
		// Example: with the weekly interval and one day elapsed, 604,800,000 - 86,400,000 =
		// 518,400,000 ms, logged as 6.000 days. A clock behind lastCheckinTime, or an overdue
		// check-in, gives 100 ms.
		long lastCheckin = HSSClockManager.getInstance().getTime() - lastCheckinTime;
		
		if (lastCheckin < 0) {
			delta = 100;
		} else if (blocked) {			
			// when blocked, use the blocked interval
			delta = Math.max(100l, blockedInterval - lastCheckin);
		} else {
			// next checkin: total checkin interval minus the elapsed time
			delta = Math.max(100l, checkinInterval - lastCheckin);
		}		

		Message checkinMsg = handler.obtainMessage(CMD_CHECKIN_NOW);		
		handler.sendMessageDelayed(checkinMsg, delta);		
		
		HSSLog.info(TAG, "next checkin will be sent in " + String.format("%.3f", delta / (1000d * 60 * 60 * 24)) + " days");
	}
	
	

	final synchronized void sendCheckin() {
		
		// Cleared by the b and d callbacks for the pending request, or when no request is sent.
		if (checkinInProgress) {
			return;
		}
		checkinInProgress = true;
		
		HSSLog.info(TAG, "sending checkin");
		
		// Stays unknown only if getDeviceId throws; a null return leaves device-id out of the URL.
		String deviceId = "unknown";
		try {
			deviceId = HSSAuthentManager.instance.getDeviceId();
		} catch (Exception e1) {
		}
		
		String romId = HSSAuthentManager.instance.getRomId();
		String serviceId = HSSAgent.client();
		
		StringBuilder builder = new StringBuilder();
		
		// The result looks like url?e=checkin&device-id=...&product=hss&...&stamp=seconds.
		// Optional ids are appended only when they are non-null.
		builder.append(checkinUrl);
		
		builder.append("?e=checkin");
		
		if (null != deviceId) {
			// deviceId
			builder.append(String.format("&device-id=%s", urlEncode(deviceId)));
		}
		if (null != romId) {
			// romId 
			builder.append(String.format("&rom-id=%s", urlEncode(romId)));
		}

		if (null != serviceId) {

			// service-id
			builder.append(String.format("&service-id=%s", urlEncode(serviceId)));
		}
		// product
		builder.append(String.format("&product=%s", urlEncode("hss")));
    	// version
		builder.append(String.format("&version=%s",urlEncode("5.2.6")));
    	// build
		builder.append(String.format("&build=%s",urlEncode("0064978")));
		
		// app-id
		builder.append(String.format("&app-id=%s",urlEncode(context.getPackageName())));
		// app version
		try {
			// If package info fails, app-version and app-build are left out and the request still
			// proceeds. app-build is a plain integer and is not encoded.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			builder.append(String.format("&app-version=%s",urlEncode(pi.versionName)));
			builder.append(String.format("&app-build=%s",String.valueOf(pi.versionCode)));
		} catch(Exception e) {
			HSSLog.error(TAG, "exception when retrieving package info: " + e.getMessage());
		}

		// stamp
		builder.append(String.format("&stamp=%d",HSSClockManager.getInstance().getTime()/1000l));
		
		// When offline, no request is made and the flag is cleared. No timer is armed here, so the
		// next attempt comes from onConnectionChanged calling checkSchedule.
		if (HSSConnectionManager.getInstance().isConnected()) {
			pendingRequestId  = RequestManager.m().d("checkin", builder.toString(), 0, null);
		} else {
			checkinInProgress = false;
		}
	}	

	@Override
	public void a(int requestId, String requestKey) {
		// nothing to do
	}

	@Override
	public void b(int requestId, RequestErrors errorCode, String message,
			byte[] responseData, Header[] responseHeaders, Request request) {
		
		// Ignores callbacks whose id is not pendingRequestId.
		if  (pendingRequestId != requestId) {
			return;
		}

		// An unknown host, a 404 reported through request.x(), or a bad URI reverts to the agent
		// or default URL; other errors keep the current URL.
		if (errorCode == RequestErrors.UNKNOWN_HOST_ERROR ||
			(errorCode == RequestErrors.HTTP_ERROR_CODE && request != null && request.x() == 404) ||
			errorCode == RequestErrors.URI_SYNTAX_ERROR) {
			
			resetToDefaultUrl();
			
			HSSLog.info(TAG, "checkin: request failed, go back to default url: " + checkinUrl);				
			
 		} else {
			HSSLog.info(TAG, "checkin: request failed, will reschedule");
		}
		
		// A failure counts as an attempt: lastCheckinTime moves to now, so the next try waits a
		// full interval. By default that is seven days, or one day when blocked.
		lastCheckinTime = HSSClockManager.getInstance().getTime();
		prefs.h("last_checkin", lastCheckinTime);
		saveState();
		
		scheduleNextCheckin();
		
		pendingRequestId = -1;
		// Cleared after rescheduling, so a checkSchedule call made during this callback returns
		// early.
		checkinInProgress = false;
	}

	/**
	 * Returns the raw JSON value for key, of any type. It returns null when there are no settings,
	 * when the key is absent, or on error.
	 */
	Object getCheckinSetting(String key) {
		try {
			if (null != checkinSettings) {
				if (checkinSettings.has(key)) {
					return checkinSettings.get(key);
				} else {
					HSSLog.info(TAG, "getCheckinSetting: no key " + key);
				}
			} else {
				HSSLog.info(TAG, "getCheckinSetting: no settings");
			}
		} catch (Exception e) {
			HSSLog.error(TAG, "getCheckinSetting, exception: " + e.getMessage());
		} 

		return null;
	}
	
	@Override
	public void d(int requestId, byte[] response, String responseMessage, Header[] responseHeaders,
			Request request) {
		
		if  (pendingRequestId != requestId) {
			return;
		}
		
		// Decoded with the platform default charset.
		String strResponse = new String(response);
		HSSLog.info(TAG, "checkin successful: " + strResponse);
		
		try {
			boolean blocked = parseCheckinResponse(strResponse, responseHeaders);
			boolean statusChanged = this.blocked != blocked;
			this.blocked = blocked;
			HSSLog.info(TAG, "checkin, blocked= " + (blocked ? "YES" : "NO"));
			
			// HSSLibraryManager is told on every blocked response, while listeners hear only about
			// changes.
			if (blocked) {
				HSSLibraryManager.getInstance().onBlocked();
			}
			
			if (statusChanged) {
				for (BlockStateListener l : listeners) {
					l.onBlockedChanged(blocked);
				}
			}
		} catch (JSONException e) {
 			// An unparsable response reverts to the agent or default URL and leaves blocked
 			// unchanged; the attempt is still recorded below.
 			resetToDefaultUrl();			
			HSSLog.info(TAG, "checkin: response invalid, go back to default url: " + checkinUrl);			
		}
		
		lastCheckinTime = HSSClockManager.getInstance().getTime();
		prefs.h("last_checkin", lastCheckinTime);
		saveState();
		
		scheduleNextCheckin();
		
		pendingRequestId = -1;
		checkinInProgress = false;
	}

	@Override
	public void onConnectionChanged(int networkMode) {
		// Any non-zero mode re-checks the schedule; mode 0 cancels both the timer message and a
		// queued checkinTask.
		if (networkMode != 0) {
			// connectivity : check if we need to run a checkin
			checkSchedule();
		} else {
			cancelPendingCheckin();			
		}
	}
	/**
	 * Covers both scheduling paths: the delayed CMD_CHECKIN_NOW message and a directly posted
	 * checkinTask.
	 */
	synchronized void cancelPendingCheckin() {
		handler.removeMessages(CMD_CHECKIN_NOW);		
		handler.removeCallbacks(checkinTask);
	}

	void addListener(BlockStateListener l) {
		listeners.add(l);
	}
	/**
	 * Builds a new map on each call, and a key whose getString fails is logged and skipped. With
	 * no player settings it returns an empty map, never null.
	 */
	Map<String, String> getPlayerSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		try {
			if ( null != playerSettings) { 
				Iterator<String> keys = playerSettings.keys();
		        while (keys.hasNext()) {
		        	try {
			            String key = keys.next();    
			            settings.put(key, playerSettings.getString(key));
		        	} catch (Exception e) {
						HSSLog.info(TAG, "getPlayerSettings, exception with key mapping: " + e.getMessage());
					} 
		          
		        }				
			} else {
				HSSLog.info(TAG, "getPlayerSettings: no settings");
			}
		} catch (Exception e) {
			HSSLog.error(TAG, "getPlayerSettings, exception: " + e.getMessage());
		}
		return settings;
	}
	
  	private final static String DEFAULT_CHECKIN_URL = "https://checkin.service.example/checkin";
	private static final String PREFS_NAME = "HSSCheckinManagerPrefs";

	private final static int CMD_CHECKIN_NOW = 1;

  	private final static String TAG = "HSSCheckinManager";
    
    /**
     * Held by the init thread while it loads; the lock-then-unlock in checkSchedule only waits for
     * loading to end.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * A single shared Runnable, so removeCallbacks can find and cancel it.
     */
    private final CheckinTask checkinTask = new CheckinTask(this);

	synchronized void checkSchedule() {
		
		if (checkinInProgress) {
			return;
		}
		
		// wait until initialization is done
		lock.lock();
		lock.unlock();
		
		cancelPendingCheckin();
		
		// The first call after start reports the loaded blocked state to listeners, even though it
		// has not changed.
		if (firstRun ) {
			firstRun = false;
			
			final boolean localBlocked = blocked;
			for (BlockStateListener l : listeners) {
				l.onBlockedChanged(localBlocked);
			}
		}

		boolean checkinNow = false;
		
		// A check-in is due only when elapsed time strictly exceeds the interval. With the weekly
		// interval, 8 days elapsed posts checkinTask 5 s later, while 6 days arms a timer for
		// about 1 day.
		long lastCheckin = HSSClockManager.getInstance().getTime() - lastCheckinTime;

		if (lastCheckin < 0) {
			// invalid schedule, force a checkin
			HSSLog.warn(TAG, "invalid checkin schedule, will force check");
			checkinNow = true;
		} else if (blocked) {
			checkinNow = lastCheckin > blockedInterval;
		} else {			
			checkinNow = lastCheckin > checkinInterval; 
		}		
		
		if (checkinNow) {
			HSSLog.warn(TAG, "we are " + (blocked ? "blocked" : "not blocked") + ", time to checkin again, last time was "+lastCheckinTime+(", it's now " + HSSClockManager.getInstance().getTime()));
			handler.removeCallbacks(checkinTask);
			handler.postDelayed(checkinTask, 5000);
		} else {
			scheduleNextCheckin();
		}
	}
}
