/*
 * Runs HTTP GETs on a fixed pool of daemon threads, sized by the settings' task limit, and numbers
 * each request from an atomic counter. execute opens the connection, gathers the status, headers
 * and body, may save the body to a file, and maps any failure to a RequestErrors value. Every
 * listener then gets a() when the request starts and either d() on success or b() on error; all of
 * these calls are posted to the main looper, so listeners handle results on the main thread. m()
 * builds one shared instance on first use.
 */
package com.cytavex.tools.requests;

import android.os.Handler;
import android.os.Looper;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

/**
 * HTTP GET queue. Requests run on worker threads (as many as the settings allow); every listener
 * hears every request, on the main looper, so always after d() has returned its id.
 */
public class RequestManager {

	private static RequestManager instance;

	public static synchronized RequestManager m() {
		if (instance == null) {
			instance = new RequestManager(new DefaultRequestSettingsHandler(null, 4));
		}
		return instance;
	}

	private final DefaultRequestSettingsHandler settings;
	private final ExecutorService executor;
	private final CopyOnWriteArraySet<IRequestStateChangeListener2> listeners = new CopyOnWriteArraySet<IRequestStateChangeListener2>();
	/**
	 * Ids start at 1, so -1 is never a request id.
	 */
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RequestManager(DefaultRequestSettingsHandler settings) {
		this.settings = settings;
		executor = Executors.newFixedThreadPool(settings.getMaxSimultaneousTasks(), new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "hss-request");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/** Adds a listener of every request. */
	public void q(IRequestStateChangeListener2 l) {
		listeners.add(l);
	}

	/**
	 * Queues a GET of url; timeoutSeconds 0 takes the default (30 s); headers may be null.
	 * Returns the request id (from 1).
	 */
	public int d(String key, String url, int timeoutSeconds, HashMap<String, String> headers) {
		// getAndIncrement gives each call its own id, even when several threads call at once.
		final Request request = new Request(nextId.getAndIncrement(), key, url, timeoutSeconds, headers);
		executor.execute(new Runnable() {
			public void run() {
				execute(request);
			}
		});
		return request.id;
	}

	private void execute(final Request r) {
		// Posting through the same handler keeps the order: the start notice is queued before the
		// result notice, so a() reaches the listeners before d() or b().
		post(new Runnable() {
			public void run() {
				for (IRequestStateChangeListener2 l : listeners) {
					l.a(r.id, r.key);
				}
			}
		});
		RequestErrors error;
		String message;
		byte[] body = null;
		Header[] headers = null;
		try {
			// Example: 0 gives 30 s and 10 gives 10 s, converted to milliseconds; the same value
			// serves as both connect and read timeout.
			int timeout = (r.timeoutSeconds > 0 ? r.timeoutSeconds : 30) * 1000;
			// Building the URI first rejects a malformed url with URISyntaxException, which the
			// last catch turns into URI_SYNTAX_ERROR.
			HttpURLConnection c = (HttpURLConnection) new URI(r.url).toURL().openConnection();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setInstanceFollowRedirects(settings.followsRedirects());
			c.setUseCaches(settings.usesCaches());
			if (r.headers != null) {
				for (Map.Entry<String, String> h : r.headers.entrySet()) {
					c.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			r.status = c.getResponseCode();
			message = c.getResponseMessage();
			List<Header> list = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
				// The connection reports its status line under a null key; that entry is skipped,
				// so every collected header has a name.
				for (String v : h.getKey() == null ? new ArrayList<String>() : h.getValue()) {
					list.add(new BasicHeader(h.getKey(), v));
				}
			}
			headers = list.toArray(new Header[0]);
			// Only 2xx counts as success; any other status reads the error stream instead.
			boolean ok = r.status >= 200 && r.status < 300;
			body = read(ok ? c.getInputStream() : c.getErrorStream());
			c.disconnect();
			// A successful answer can still fail when its body is saved; a null error means
			// success.
			error = ok ? save(r.key, body) : RequestErrors.HTTP_ERROR_CODE;
		} catch (UnknownHostException e) {
			error = RequestErrors.UNKNOWN_HOST_ERROR;
			message = e.toString();
		} catch (SocketTimeoutException e) {
			error = RequestErrors.TIMEOUT_ERROR;
			message = e.toString();
		} catch (ConnectException e) {
			error = RequestErrors.CONNECTION_ERROR;
			message = e.toString();
		} catch (SSLException e) {
			error = RequestErrors.SSL_ERROR;
			message = e.toString();
		} catch (ProtocolException e) {
			error = RequestErrors.PROTOCOL_ERROR;
			message = e.toString();
		} catch (IOException e) {
			error = RequestErrors.IO_ERROR;
			message = e.toString();
		} catch (OutOfMemoryError e) {
			error = RequestErrors.OUT_OF_MEMORY_ERROR;
			message = e.toString();
		} catch (Exception e) {
			// URISyntaxException, or IllegalArgumentException for a URL that is not absolute
			error = RequestErrors.URI_SYNTAX_ERROR;
			message = e.toString();
		}
		// Copied into final locals so the posted runnable can capture them.
		final RequestErrors fError = error;
		final String fMessage = message;
		final byte[] fBody = body;
		final Header[] fHeaders = headers;
		post(new Runnable() {
			public void run() {
				for (IRequestStateChangeListener2 l : listeners) {
					// Each listener hears every request, including requests it did not send, so it
					// must compare the id itself.
					if (fError == null) {
						l.d(r.id, fBody, fMessage, fHeaders, r);
					} else {
						l.b(r.id, fError, fMessage, fBody, fHeaders, r);
					}
				}
			}
		});
	}

	/** Saves the body under the settings' folder, if any; null when all went well. */
	private RequestErrors save(String key, byte[] body) {
		// Without a response folder the body is not saved and the request counts as a success.
		if (settings.getResponseFolder() == null) {
			return null;
		}
		File file = new File(settings.getResponseFolder(), key);
		// Under the KEEP policy an existing file is left as it is and the request fails with
		// FILE_EXISTS_ERROR; under any other policy the file is overwritten.
		if (file.exists() && settings.getFilePolicy() == RequestFilePolicies.KEEP) {
			return RequestErrors.FILE_EXISTS_ERROR;
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body);
			} finally {
				// The stream is closed even when the write throws.
				out.close();
			}
			return null;
		} catch (IOException e) {
			return RequestErrors.FILE_ERROR;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			// Reads until the end of the stream; a null stream, which getErrorStream can return,
			// yields an empty array.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}

	private void post(Runnable r) {
		handler.post(r);
	}
}
