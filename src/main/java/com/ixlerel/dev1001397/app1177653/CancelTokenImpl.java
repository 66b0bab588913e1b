/*
 * The flag is volatile, so a cancel on one thread is seen by isCancelled on another.
 */
package com.ixlerel.dev1001397.app1177653;

public class CancelTokenImpl implements CancelToken {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
