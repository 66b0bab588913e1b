/*
 * Runs queued requests on a background worker thread to mark one entry of a saved audio cache map
 * as downloaded. It loads the map from the named file, sets the entry's path, availability and
 * state, and saves the map back. It reports the outcome through local broadcasts (SAVED, CANCELLED
 * or ERROR) that carry the request's extras. onStartCommand runs on the main thread before each
 * intent is queued; it puts the service in the foreground and handles CANCEL at once by cancelling
 * the token held in cancelToken. That shared field lets a CANCEL request or onDestroy interrupt
 * the load or save in progress, and foregroundActive lets every exit path of onHandleIntent remove
 * the notification only when it is shown.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    /**
     * Set when startForeground is called and cleared by each stopForeground call, so the
     * notification is removed only while it is actually shown.
     */
    private boolean foregroundActive;
    private LocalBroadcastManager localBroadcaster;
    /**
     * Token of the load or save now running on the worker thread, or null between phases;
     * onStartCommand and onDestroy read it from the main thread to cancel that phase.
     */
    private CancelToken cancelToken;

    /**
     * One fixed id, so each startForeground call replaces the same notification instead of
     * stacking new ones.
     */
    private static int saveNotificationId = R.id.audio_cache_save_notification;
    private static String cacheChannelId = "audio_cache";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate ()
    {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; this one is low importance, hidden on
        // the lock screen, with no badge, lights or vibration, so the saving notice stays quiet.
        // Creating it again in a later onCreate reuses the existing channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel cacheCh = new NotificationChannel(cacheChannelId, chName, NotificationManager.IMPORTANCE_LOW);
            cacheCh.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            cacheCh.setShowBadge(false);
            cacheCh.enableLights(false);
            cacheCh.enableVibration(false);
            manager.createNotificationChannel(cacheCh);
        }
    }

    @Override
    public void onDestroy()
    {
        // Copied to a local first so the worker thread clearing the field between the null check
        // and cancel() cannot cause a NullPointerException.
        final CancelToken token = cancelToken;
        if (token != null) {
            token.cancel();
            cancelToken = null;
        }

        if (foregroundActive) {
            stopForeground(true);
            foregroundActive = false;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Every non-null intent, including CANCEL, promotes the service to the foreground on
            // Android O and later before it is queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), cacheChannelId)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false);
                Notification notification = builder.build();
                foregroundActive = true;
                startForeground(saveNotificationId, notification);
            }

            final String action = intent.getAction();
            // CANCEL is acted on here on the main thread because onHandleIntent handles intents
            // one at a time and would see it only after the running request had finished.
            if (action != null && action.equals("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.action.CANCEL")) {
                final CancelToken token = cancelToken;
                if (token != null) {
                    token.cancel();
                }
                stopForeground(true);
                foregroundActive = false;
                stopSelf();
            }
        }
        // The super call queues the intent, CANCEL included, for onHandleIntent on the worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // The filename, key and path extras must each be non-null and non-empty; if any is
            // missing, ERROR is sent and the map is never loaded.
            if ("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.AUDIO_CACHE_FILENAME");
                if (filename == null || filename.length() == 0) {
                    sendErrorBroadcast(intent);
                    if (foregroundActive) {
                        stopForeground(true);
                        foregroundActive = false;
                    }
                    return;
                }
                final String key = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.KEY");
                if (key == null || key.length() == 0) {
                    sendErrorBroadcast(intent);
                    if (foregroundActive) {
                        stopForeground(true);
                        foregroundActive = false;
                    }
                    return;
                }
                final String path = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.PATH");
                if (path == null || path.length() == 0) {
                    sendErrorBroadcast(intent);
                    if (foregroundActive) {
                        stopForeground(true);
                        foregroundActive = false;
                    }
                    return;
                }
                AudioCacheMap map = new AudioCacheMap();
                // Each phase gets a fresh token, stored in cancelToken so that a CANCEL arriving
                // during the load reaches it.
                final CancelToken loadToken = new CancelTokenImpl();
                cancelToken = loadToken;
                try {
                    map.load(this, filename, loadToken);
                    // Cancellation is detected by checking the token after load returns, not
                    // through an exception; a cancelled load ends the request before anything is
                    // changed or saved.
                    if (loadToken.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        cancelToken = null;
                        if (foregroundActive) {
                            stopForeground(true);
                            foregroundActive = false;
                        }
                        return;
                    }
                    cancelToken = null;
                } catch (FileNotFoundException fnfEx) {
                    // A missing cache file is not an error
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    sendErrorBroadcast(intent);
                    cancelToken = null;
                    if (foregroundActive) {
                        stopForeground(true);
                        foregroundActive = false;
                    }
                    return;
                }
                // Reached after a successful load, or after a missing file, in which case this
                // entry goes into an empty map that is then saved.
                map.setPath(key, path);
                map.setAvailable(key, true);
                map.setState(key, CacheItem.CacheState.DOWNLOADED);
                if (filename != null && filename.length() > 0) {
                    final CancelToken saveToken = new CancelTokenImpl();
                    cancelToken = saveToken;
                    try {
                        // Saved under the same filename it was loaded from, so the update replaces
                        // the stored map.
                        map.save(this, filename, saveToken);
                        if (saveToken.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            if (foregroundActive) {
                                stopForeground(true);
                                foregroundActive = false;
                            }
                            return;
                        }
                        cancelToken = null;
                        // The SAVED broadcast copies all of the request's extras, so a receiver
                        // can match it to its request by key or path.
                        final Intent broadcast = new Intent();
                        broadcast.setAction("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.SAVED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        if (intent != null) {
                            broadcast.putExtras(intent.getExtras());
                        }
                        localBroadcaster.sendBroadcast(broadcast);
                        if (foregroundActive) {
                            stopForeground(true);
                            foregroundActive = false;
                        }
                        return;
                    } catch (IOException ioEx) {
                        ioEx.printStackTrace();
                    }
                }
                // Reached when the save threw an IOException.
                sendErrorBroadcast(intent);
            } else if ("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
        // Final cleanup for CANCEL, unknown actions and the failed-save path, which do not return
        // earlier.
        if (foregroundActive) {
            stopForeground(true);
            foregroundActive = false;
        }
    }

    /**
     * Reports a cancelled load or save, copying the request's extras so receivers can tell which
     * request it was.
     */
    private void sendCancelledBroadcast(Intent intent) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        localBroadcaster.sendBroadcast(broadcast);
    }

    /**
     * Reports a missing extra or a failed load or save, with the request's extras copied as in the
     * other broadcasts.
     */
    private void sendErrorBroadcast(Intent intent) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            broadcast.putExtras(intent.getExtras());
        }
        localBroadcaster.sendBroadcast(broadcast);
    }

}// class
