package com.ixlerel.dev1001397.app1177653;

import android.os.AsyncTask;

/**
 * Base of the track-info tasks: reads the info of one source (a URL or an asset) in the background
 * and hands the result or the failure to its callback on the main thread. A cancelled task calls
 * nothing.
 *
 * @param <P> the type of the source
 */
public abstract class MetadataTask<P> extends AsyncTask<P, Void, Object> {

    public interface Callback<T> {
        void onInfoReady(String url, T info);

        void onError(String url, Throwable e);
    }

    private final Callback<Object> callback;
    /** The URL read; null for an asset. */
    String url;
    Throwable error;

    @SuppressWarnings("unchecked")
    MetadataTask(Callback<?> callback) {
        this.callback = (Callback<Object>) callback;
    }

    /** The owner-side form of a helper's tag callback: a failure hands it null. */
    static Callback<TrackInfo> of(final InfoCallback callback) {
        return new Callback<TrackInfo>() {
            @Override
            public void onInfoReady(String url, TrackInfo info) {
                callback.onTrackInfo(info);
            }

            @Override
            public void onError(String url, Throwable e) {
                callback.onTrackInfo(null);
            }
        };
    }

    /** Reads the info of source, in the background. */
    abstract Object read(P source) throws Exception;

    @Override
    protected final Object doInBackground(P... sources) {
        url = sources[0] instanceof String ? (String) sources[0] : null;
        try {
            return read(sources[0]);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object info) {
        if (error != null) {
            callback.onError(url, error);
        } else {
            callback.onInfoReady(url, info);
        }
    }
}
