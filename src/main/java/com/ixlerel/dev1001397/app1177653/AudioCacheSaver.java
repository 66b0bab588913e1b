/*
 * Saves one audio cache map per request on the IntentService worker thread. The map is found in
 * AudioCacheService's table by the FILENAME extra; the intent does not carry it. On Android O and
 * later, each start call counts a pending save and enters the foreground with a quiet notification
 * on its own low-importance channel. The worker counts each finished save down and leaves the
 * foreground when none remain. onDestroy cancels a save in progress through its CancelToken.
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

import java.io.IOException;

/**
 * Worker service that saves the audio cache map AudioCacheService registered under FILENAME to
 * that file. It is started as a foreground service and reports SAVED, CANCELLED or ERROR, each
 * with the request's extras.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * foregroundActive and pendingSaves are updated under the instance lock, both in
     * onStartCommand on the main thread and in onHandleIntent on the worker thread.
     */
    private boolean foregroundActive;
    private int pendingSaves;
    private LocalBroadcastManager localBroadcaster;
    /**
     * This is volatile because onDestroy reads it on the main thread while the worker thread sets
     * and clears it.
     */
    private volatile CancelToken cancelToken;

    private static int saveNotificationId = R.id.audio_cache_save_notification;
    private static String cacheChannelId = "audio_cache";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
        // Notification channels exist only from O on; creating the channel again on a later
        // onCreate is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel cacheCh = new NotificationChannel(cacheChannelId,
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            cacheCh.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            cacheCh.setShowBadge(false);
            cacheCh.enableLights(false);
            cacheCh.enableVibration(false);
            manager.createNotificationChannel(cacheCh);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a save that is still running on the worker thread.
        final CancelToken token = cancelToken;
        if (token != null) {
            token.cancel();
        }
        stopForegroundIfActive();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so on O and later it enters the foreground here,
        // on the main thread, before its job is queued.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), cacheChannelId)
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setContentText("")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            synchronized (this) {
                // Each queued intent is counted once. A null intent is neither counted nor
                // handled.
                pendingSaves++;
                foregroundActive = true;
                startForeground(saveNotificationId, notification);
            }
        }
        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
        // The intent carries only the name; the map itself sits in the service's table.
        final AudioCacheMap map = AudioCacheService.lookupMap(fileName);
        // When no map is registered under the name, ERROR is reported and nothing is written.
        if (map == null) {
            report("ERROR", intent);
        } else {
            cancelToken = new CancelTokenImpl();
            try {
                map.save(this, fileName, cancelToken);
                // A cancelled save leaves the old file untouched, because AudioCacheMap.save
                // returns before writing.
                report(cancelToken.isCancelled() ? "CANCELLED" : "SAVED", intent);
            } catch (IOException e) {
                e.printStackTrace();
                report("ERROR", intent);
            } finally {
                cancelToken = null;
            }
        }
        synchronized (this) {
            // The guard keeps the count from going below zero before O, where onStartCommand
            // counts nothing.
            if (pendingSaves > 0) {
                pendingSaves--;
            }
            // The foreground ends only after every counted request has finished, so a second
            // queued save keeps the notification up.
            if (pendingSaves == 0) {
                stopForegroundIfActive();
            }
        }
    }

    /**
     * onDestroy also calls this, so the foreground ends even while saves are still pending.
     */
    private void stopForegroundIfActive() {
        if (foregroundActive) {
            stopForeground(true);
            foregroundActive = false;
        }
    }

    private void report(String result, Intent intent) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The reply repeats every extra of the request, FILENAME included, so a listener can tell
        // which file it is about.
        broadcast.putExtras(intent.getExtras());
        localBroadcaster.sendBroadcast(broadcast);
    }
}
