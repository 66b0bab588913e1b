package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Worker service that loads one audio cache map from its file and hands it to AudioCacheService
 * through the service's table of maps. It reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR,
 * each with the request's extras.
 */
public class AudioCacheLoader extends IntentService {

    private LocalBroadcastManager localBroadcaster;
    private volatile CancelToken cancelToken;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stops a load that is still running on the worker thread.
        final CancelToken token = cancelToken;
        if (token != null) {
            token.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
        if (fileName == null || fileName.length() == 0) {
            report("ERROR", intent);
            return;
        }
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        cancelToken = new CancelTokenImpl();
        try {
            map.load(this, fileName, cancelToken);
            if (cancelToken.isCancelled()) {
                report("CANCELLED", intent);
                return;
            }
            // The service looks the map up by name when LOADED arrives.
            AudioCacheService.registerMap(fileName, map);
            report("LOADED", intent);
        } catch (FileNotFoundException e) {
            report("FILE_NOT_FOUND", intent);
        } catch (IOException e) {
            e.printStackTrace();
            report("ERROR", intent);
        } finally {
            cancelToken = null;
        }
    }

    private void report(String result, Intent intent) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtras(intent.getExtras());
        localBroadcaster.sendBroadcast(broadcast);
    }
}
