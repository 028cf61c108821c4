package com.belveza.yeeplane.activity.fpv.gosky.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared background thread for work that must stay off the main thread.
 */
public final class BackgroundThread {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private BackgroundThread() {
    }

    public static void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
