package com.ixlerel.dev1001397.app1177653;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** Binder handed to the screens by a bound service; it holds the service weakly. */
public class ServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        this.serviceRef = new WeakReference<T>(service);
    }
}
