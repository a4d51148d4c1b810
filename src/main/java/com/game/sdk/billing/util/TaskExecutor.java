package com.game.sdk.billing.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the billing SDK's delayed tasks on the main thread.
 */
public class TaskExecutor {

    private static TaskExecutor instance;
    /**
     * Bound to the main looper, so tasks run on the main thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * False when the task could not be queued.
     */
    public boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }
}
