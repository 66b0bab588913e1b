package com.ixlerel.dev1001397.app1177653;

/** Lets one thread ask a load or save running on another to stop. */
public interface CancelToken {

    void cancel();

    boolean isCancelled();
}
