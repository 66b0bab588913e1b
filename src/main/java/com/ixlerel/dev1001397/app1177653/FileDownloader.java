/*
 * Downloads a URI to a file path on the IntentService worker thread and reports each stage as a
 * local broadcast (downloading, progress, downloaded, error, cancelled), each carrying the request
 * intent's extras. onHandleIntent reads the request, keeps fromUri and timestamp in volatile
 * fields, and calls downloadFile, which holds a Wi-Fi lock while DownloadUtils.download streams
 * the data into a ProgressListener. Cancel requests arrive through onStartCommand on the main
 * thread and set the cancelled flags on the service and on the current listener; the listener
 * hands that flag back from onProgress. onDestroy sets the same flags.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread.
     */
    volatile ProgressListener progressListener;
    /**
     * Source and timestamp of the download being handled, which incoming CANCEL requests are
     * matched against.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        cancelled = true;

        if (progressListener != null) {
            progressListener.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (action != null) {
                if (action.equals("com.ixlerel.dev1001397.app1177653.FileDownloader.action.CANCEL")) {
                    String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
                    long timestamp = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.extra.TIMESTAMP", 0);
                    // True when either timestamp is 0 (unset) or the cancel is not older than the
                    // running request. For example, with a running timestamp of 1000, a cancel at
                    // 900 is false and a cancel at 1200 is true.
                    boolean sameTimestamp = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;

                    // A cancel is ignored only when it names a fromUri that is empty, differs from
                    // the running one, or is older. A CANCEL with no FROM_URI extra cancels
                    // whatever is running.
                    if (fromUri != null && (fromUri.length() <= 0 || !fromUri.equals(this.fromUri) || !sameTimestamp)) {
                        // fromUri is not the same as the passed in fromUri; ignore for now
                    } else {
                        cancelled = true;

                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }

                        // Reports the running download's URI, not the one in the cancel intent.
                        broadcastCancelled(this.fromUri, intent);
                        stopSelf();
                    }
                }
            }
        }

        // The super call queues every intent, CANCEL included, for onHandleIntent, which drops
        // CANCEL there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if ("com.ixlerel.dev1001397.app1177653.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }

        // These are stored in fields rather than locals so onStartCommand can compare cancel
        // requests against this download.
        fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.extra.TIMESTAMP", 0);
        final String toPath = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev1001397.app1177653.extra.UNACCEPTABLE_MIME_TYPES");
        // When OVERWRITE is absent, an existing file is replaced.
        final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.OVERWRITE", true);

        if (fromUri != null && toPath != null) {
            final File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

            // If the result is null and there was no cancel, downloadFile has already broadcast
            // the error. A cancel turns the result into a CANCELLED broadcast even if the file
            // finished.
            if (!cancelled) {
                if (downloadedFile != null) {
                    broadcastDownloaded(fromUri, downloadedFile.getAbsolutePath(), intent);
                }
            } else {
                broadcastCancelled(fromUri, intent);
            }
        } else {
            // fromUri may be null in this error broadcast.
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    private File downloadFile(final String fromUri, final String toPath, final String acceptHeader, final Collection<String> unacceptableMimeTypes, final boolean overwrite, final Intent originalIntent) {
        File file = null;

        if (fromUri != null && toPath != null) {
            File toFile = new File(toPath);

            if (toFile.isDirectory()) {
                final String filename = URLUtil.guessFileName(fromUri, null, null);

                if (filename != null) {
                    toFile = new File(toFile, filename);
                } else {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            // An existing file is returned without downloading and without a DOWNLOADING
            // broadcast, so the caller reports it as downloaded.
            if (!overwrite && toFile.exists()) {
                file = toFile;
            } else {
                IOException exception = null;
                WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL, "Example-FileDownloader");

                try {
                    if (wifiLock != null) {
                        // With reference counting off, one release frees the lock however many
                        // times it was acquired.
                        wifiLock.setReferenceCounted(false);

                        // If acquiring fails, the error is logged and the download goes ahead
                        // without the lock.
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }

                    String absolutePath = toFile.getAbsolutePath();
                    broadcastDownloading(fromUri, absolutePath, originalIntent);

                    // The listener is published before the download starts so a cancel on the main
                    // thread can reach it. It gets its own copy of the intent.
                    progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
                    DownloadUtils.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressListener);
                    // Reached only if download returns without an IOException.
                    file = toFile;

                } catch (IOException e) {
                    exception = e;
                } finally {
                    // The finally block releases the lock on success and on IOException alike.
                    // Other exceptions still pass through here and propagate to the caller.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }

                // The error is broadcast after the lock is released; file stays null.
                if (exception != null) {
                    exception.printStackTrace();
                    broadcastError(fromUri, exception.getMessage(), originalIntent);
                }
            }
        }

        return file;
    }

    /**
     * Each broadcast copies all request extras first and then overrides FROM_URI and the
     * stage-specific keys, so receivers can tie it to their request.
     */
    private void broadcastDownloading(final String fromUri, final String toPath, final Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloaded(final String fromUri, final String toPath, final Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends ERROR_MESSAGE instead of TO_PATH.
     */
    private void broadcastError(final String fromUri, final String errorMessage, final Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries only FROM_URI beyond the copied extras.
     */
    private void broadcastCancelled(final String fromUri, final Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }

        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Turns DownloadUtils callbacks into PROGRESS broadcasts and passes the cancel flag back to
     * the download loop.
     */
    final class ProgressListener implements DownloadUtils.DownloadListener {
        private String fromUri;
        private Intent originalIntent;

        /**
         * Stays 0 until setTotalBytes is called.
         */
        private long totalBytes;
        volatile boolean cancelled;

        ProgressListener(final String fromUri, final Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getChunkSize() {
            // 5% of the total size, but never less than 2 MiB
            final double size = (double) totalBytes * 0.05;
            // For example, a 100 MB total gives 5 MB, while 10 MB gives 0.5 MB, raised to 2 MiB,
            // as does a total of 0. Totals so large that 5% exceeds Integer.MAX_VALUE cap at that
            // value through the narrowing cast.
            return Math.max((int) size, 2097152);
        }

        @Override
        public final void setTotalBytes(final long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(final long progressBytes) {
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                if (originalIntent != null) {
                    intent.putExtras(originalIntent.getExtras());
                }

                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PROGRESS_BYTES", progressBytes);
                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TOTAL_BYTES", totalBytes);
                broadcastManager.sendBroadcast(intent);
            }

            // Once cancelled, no further PROGRESS broadcasts go out, and true is returned to
            // DownloadUtils.
            return cancelled;
        }
    }
}
