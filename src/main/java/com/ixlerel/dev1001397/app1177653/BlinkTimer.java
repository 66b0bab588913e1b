/*
 * One self-reposting Runnable on a main-looper Handler keeps the task repeating; start cancels any
 * pending tick and restarts the half-second wait, and stop cancels the next tick.
 */
package com.ixlerel.dev1001397.app1177653;

import android.os.Handler;
import android.os.Looper;

/** Runs its task on the main thread every half second between start() and stop(). */
public class BlinkTimer {

    private static final long INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // Reposting after task.run() makes each interval count from the end of the previous
            // run.
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BlinkTimer(Runnable task) {
        this.task = task;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
