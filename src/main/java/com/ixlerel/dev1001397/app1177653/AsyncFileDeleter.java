/*
 * Tries to delete every path given to execute and passes a single combined result to the callback.
 */
package com.ixlerel.dev1001397.app1177653;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and reports the result back on it. */
public class AsyncFileDeleter extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onDeleted(boolean success);
    }

    private final Callback callback;

    public AsyncFileDeleter(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            File file = new File(path);
            // A path with no file counts as success. One failed delete makes the whole result
            // false, but the loop still tries the remaining paths.
            success &= !file.exists() || file.delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (callback != null) {
            callback.onDeleted(success);
        }
    }
}
