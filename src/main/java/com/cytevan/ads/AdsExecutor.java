package com.cytevan.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's single background thread: listener notifications run on it in order. A new one is made
 * after a shutdown (AdsPlayer.release).
 */
public final class AdsExecutor {

    private static ExecutorService instance;

    private AdsExecutor() {
    }

    public static synchronized ExecutorService getInstance() {
        if (instance == null || instance.isShutdown()) {
            instance = Executors.newSingleThreadExecutor();
        }
        return instance;
    }
}
