/*
 * Each test creates its own server, which starts in the constructor, so the test must call stop in
 * @After to free the port. handle records each request before looking it up, so the path is
 * recorded even when the reply fails. await pumps the main looper and waits for a no-op task on
 * AdsExecutor, so each check follows work done on both.
 */
package com.cytevan.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: serves src/test/resources/ads/* on 127.0.0.1 (ephemeral port) under /ads/, answers
 * any other path with an empty 200 (tracking pings) and records every request's path and query.
 */
class AdsTestServer implements HttpHandler {

    /**
     * Holds paths with their query and the leading "/ads/" removed; for example, "/ads/noad?c=303"
     * is stored as "noad?c=303". It is copy-on-write because the server thread writes to it while
     * tests read it.
     */
    final List<String> requests = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    AdsTestServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ads/" + name;
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            // The URI string is used rather than the path, so the query stays in the recorded
            // entry.
            requests.add(ex.getRequestURI().toString().replaceFirst("^/ads/", ""));
            // The path starts with "/", so it resolves from the classpath root; an unknown path
            // gives null and an empty body.
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    body.write(b, 0, n);
                }
                in.close();
            }
            // A length of -1 tells HttpServer there is no body; otherwise the exact byte count is
            // sent.
            ex.sendResponseHeaders(200, body.size() == 0 ? -1 : body.size());
            OutputStream out = ex.getResponseBody();
            out.write(body.toByteArray());
            out.close();
        } catch (Exception e) {
            // On any failure the exchange is closed without a response.
            ex.close();
        }
    }

    /** Runs the main looper (where replies arrive) until the condition holds, for 10 s at most. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Runs at most 1000 rounds with a 10 ms sleep each, about 10 s, plus the time the work
        // itself takes.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // get() blocks until the empty task has run on AdsExecutor before the condition is
            // checked.
            AdsExecutor.getInstance().submit(new Runnable() {
                public void run() {
                }
            }).get();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reaching this point fails the calling test with an AssertionError.
        throw new AssertionError("timed out");
    }
}
