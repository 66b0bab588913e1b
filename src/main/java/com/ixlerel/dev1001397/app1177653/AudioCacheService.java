/*
 * Keeps an in-memory map of downloaded audio entries keyed by source URI and runs the work around
 * it by starting the downloader, saver, loader and updater services with intents, then reacting to
 * their local broadcasts. onCreate registers four receivers, and their handlers update the current
 * map, the set of pending downloads and a foreground counter before rebroadcasting results to the
 * rest of the app. The current map belongs to a named cache file and can be switched to another
 * one. A static registry keeps maps by file name so they can be found again after a switch. Saves
 * and loads are deduplicated by remembering the file name in flight, and two timestamps decide
 * whether a save is still needed.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every CacheSession method delegates to the current map and falls back to an empty result or a
 * no-op when the map is null, which is the state after onDestroy.
 */
public class AudioCacheService extends Service implements CacheSession {

    /**
     * Name of the cache file the current map belongs to; empty means no file has been chosen yet.
     * SAVE_CACHE and LOAD_CACHE fall back to it when no name is given, and startDownload stamps it
     * on downloader intents so replies can be matched to this map.
     */
    private String currentFileName = "";
    /**
     * A file to load once the save in flight ends; each saver outcome starts it and clears it, and
     * startLoad clears it when that file is loaded directly.
     */
    private String nextFileName = "";
    /**
     * File whose load is in flight, used to drop duplicate startLoad calls and to match loader
     * replies; onCreate sets it to empty, and replies reset it.
     */
    private String loadingFileName;

    /**
     * hasPendingChanges compares these two wall-clock stamps. For example, a change at 1000 ms and
     * a reported save that started at 1000 ms count as saved, while a change at 1001 ms stays pending.
     */
    private long lastChangeTime;    // time of last change in file statuses
    /**
     * Set from saveStartTime rather than from the time the reply arrives, so a change made while
     * the save ran stays pending. Example: a save starts at 5000 ms, a status changes at 5200 ms
     * and SAVED arrives at 6000 ms; lastSaveTime becomes 5000, which is below 5200, so another
     * save is still due.
     */
    private long lastSaveTime;      // start time of last save reported by the saver
    /**
     * Written by every startSave just before the saver is started, and copied to lastSaveTime when
     * the matching SAVED reply arrives.
     */
    private long saveStartTime;     // start time of the save in flight
    /**
     * Counts showForegroundNotification calls that are not yet matched by a finished, cancelled or
     * failed download. Each receiver that releases one decrements it. When it reaches zero or
     * less, the receiver clamps it to zero, saves pending changes and drops the foreground state
     * together with its notification.
     */
    private int foregroundCount;

    /**
     * The four receivers are null while unregistered; onCreate registers each only when its field
     * is null, and onDestroy unregisters it and nulls the field again.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * File whose save is in flight, or empty when none is running. startSave skips a second save
     * of the same name, and the saver receiver ignores replies for any other name.
     */
    private String savingFileName;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Handed to every map the service adopts, so deletions the map carries out itself show up as
     * DELETED broadcasts, or as ERROR broadcasts that carry a localized message with the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = (key, path, success) -> {
        if (success) {
            broadcastDeleted(key, path);
        } else {
            broadcastError(key, getString(R.string
                    .unable_to_delete_file, path));
        }
    };

    /**
     * The field initializer already creates a map, so onCreate replaces it only when it is null or
     * the EMPTY sentinel; onDestroy sets it to null.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteListener);

    /**
     * URIs whose downloads were started or reported as running and have not finished yet. The set
     * is created lazily and set back to null whenever it empties, which is why isPending checks
     * for null.
     */
    private Set<String> pendingDownloads;

    /**
     * Used to update the download notification in place while progress arrives.
     */
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Package-visible so the receivers can use it; LocalBroadcastManager keeps these broadcasts
     * inside the app process.
     */
    LocalBroadcastManager localBroadcaster;

    // In-memory cache maps by file name
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * When non-null, it is told about each status change after the STATUS_CHANGE broadcast has
     * been sent.
     */
    private StatusListener statusListener;
    /**
     * Attached as the status listener of every map the service adopts, so each state change both
     * marks the map as unsaved and reaches the rest of the app.
     */
    private StatusListener mapStatusListener = (final String fromUri, final CacheItem.CacheState state) -> {
        // Assume the map changed
        lastChangeTime = System.currentTimeMillis();

        // Broadcast status change
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state goes out as its enum constant name, which CacheState.valueOf turns back into
        // the constant.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.STATUS", state.name());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILE", fromUri);

        localBroadcaster.sendBroadcast(intent);

        // Notify status listener, if any
        if (statusListener != null) {
            statusListener.onStatusChanged(fromUri, state);
        }
    };

    /**
     * localBroadcaster is set first because registering the receivers and any status broadcast
     * need it. The map's status listener is attached before any receiver can change a state.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcaster = LocalBroadcastManager.getInstance(this);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // For Android 8.0 or above devices (O = 26 API level)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "audio_cache" must match the id in getNotificationBuilder. It uses
            // low importance, has no lights, vibration or badge, and stays hidden on the lock
            // screen. Creating a channel that already exists is harmless on Android 8.0 and later.
            final NotificationChannel notificationChannel = new NotificationChannel("audio_cache",
                getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Construct a new audio cache if we don't have one already
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            // The listeners are attached after this line, so a replacement map gets them too.
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }

        // Listen for status change of cached files
        cache.statusListener = mapStatusListener;

        // Register receiver for file downloader broadcasts
        if (downloaderReceiver == null) {
            // One receiver takes all five downloader actions and dispatches on the action string.
            final IntentFilter filterFileDownloader = new IntentFilter(
                    "com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.DOWNLOADED");
            filterFileDownloader.addAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.DOWNLOADING");
            filterFileDownloader.addAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.PROGRESS");
            filterFileDownloader.addAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.CANCELLED");
            filterFileDownloader.addAction("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.ERROR");
            filterFileDownloader.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcaster.registerReceiver(downloaderReceiver, filterFileDownloader);
            }
        }

        // Register receiver for saver broadcasts
        if (saverReceiver == null) {
            final IntentFilter filterSaver = new IntentFilter("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast.SAVED");
            filterSaver.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast.CANCELLED");
            filterSaver.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast.ERROR");
            filterSaver.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcaster.registerReceiver(saverReceiver, filterSaver);
                // Starting with an empty name means no save counts as in flight, so the first
                // startSave is not skipped.
                savingFileName = "";
            }
        }

        // Register receiver for loader broadcasts
        if (loaderReceiver == null) {
            final IntentFilter filterLoader = new IntentFilter("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.LOADED");
            filterLoader.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filterLoader.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.CANCELLED");
            filterLoader.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.ERROR");
            filterLoader.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcaster.registerReceiver(loaderReceiver, filterLoader);
                // loadingFileName starts out null; setting it to empty makes "nothing loading"
                // look the same as after a reply has been handled.
                loadingFileName = "";
            }
        }

        // Register receiver for updater broadcasts
        if (updaterReceiver == null) {
            final IntentFilter filterUpdater = new IntentFilter("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.SAVED");
            filterUpdater.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.CANCELLED");
            filterUpdater.addAction("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.ERROR");
            filterUpdater.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcaster.registerReceiver(updaterReceiver, filterUpdater);
            }
        }
    }

    /**
     * Each bind returns a new ServiceBinder built around this service instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    /**
     * Returning true asks Android to call onRebind instead of onBind when clients bind again after
     * all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Dispatches on the intent's action. START and SET_ITEM only make sure the service is created
     * and running. START_NOT_STICKY tells Android not to restart the service by itself if it is
     * killed while idle.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals("com.ixlerel.dev1001397.app1177653.AudioCache.action.START")) {
            // Nothing to do for this action
        } else if (action.equals("com.ixlerel.dev1001397.app1177653.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
            // A missing or empty FILENAME falls back to the current file. Example: with current
            // file "a.cache" and no extra, "a.cache" is saved. If both are empty, startSave
            // returns without doing anything.
            if ((fileName == null || fileName.length() == 0)
                    && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            // With ONLY_IF_CHANGED set, the save runs only when a status changed after the start
            // of the last reported save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasPendingChanges()) {
                requestSave(fileName);
            }
        } else if (action.equals("com.ixlerel.dev1001397.app1177653.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
            if ((fileName == null || fileName.length() == 0)
                    && currentFileName != null && currentFileName.length() > 0) {
                fileName = currentFileName;
            }
            startLoad(fileName);
        } else if (action.equals("com.ixlerel.dev1001397.app1177653.AudioCache.action.SET_ITEM")) {
            // Nothing to do for this action
        } else if (action.equals("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD")) {
            // Missing boolean extras default to false and a missing autoplay intent to null. The
            // URI is checked inside startDownload.
            final String url = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
            final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.OVERWRITE", false);
            final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
            final PendingIntent pendingIntent = intent.getParcelableExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT");
            startDownload(url, overwrite, autoplay, pendingIntent);
        } else if (action.equals("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE")) {
            final String url = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
            // The result is not reported back to the sender; outcomes reach listeners only through
            // the DELETED and ERROR broadcasts.
            deleteCached(url);
        }

        return START_NOT_STICKY;
    }

    /**
     * Each call raises the counter and posts the foreground notification again under the same id,
     * so several downloads share one notification while each one must release the counter once.
     */
    private void showForegroundNotification(Notification notification) {
        foregroundCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves the current file only when changes are newer than the start of the last reported save.
     * It runs when the last foreground download ends and in onDestroy.
     */
    private void saveIfChanged() {
        if (hasPendingChanges()) {
            System.currentTimeMillis();
            startSave(currentFileName, cache);
        }
    }

    /**
     * Saves without checking for changes, using the current map under the given name.
     */
    private void requestSave(String fileName) {
        startSave(fileName, cache);
    }

    /**
     * The map is registered under the name right before the saver starts, and the saver receives
     * only the file name. ContextCompat.startForegroundService calls startForegroundService on
     * Android 8.0 and later and startService on older versions.
     */
    private void startSave(String fileName, AudioCacheMap cacheMap) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        if (cacheMap == null) {
            return;
        }

        // A second request for a file that is already being saved is dropped, not queued. Changes
        // made after the running save began stay pending because lastSaveTime takes the save's
        // start time.
        if (fileName.equals(savingFileName)) {
            return;
        }

        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerMap(fileName, cacheMap);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME", fileName);

        // Both values are set before the saver starts, so a change recorded after this moment is
        // newer than the stamp that the SAVED reply will store.
        savingFileName = fileName;
        saveStartTime = System.currentTimeMillis();

        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * The loader answers through AudioCacheLoaderReceiver, and only a LOADED reply for the current
     * file is adopted as the current map.
     */
    void startLoad(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        // Further loads of the same file are dropped until a reply resets loadingFileName.
        if (fileName.equals(loadingFileName)) {
            return;
        }

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME", fileName);

        loadingFileName = fileName;

        startService(intent);

        // The queued follow-up load is cleared because this file is now loading, so the saver
        // receiver will not start it a second time.
        if (fileName.equals(nextFileName)) {
            nextFileName = "";
        }
    }

    /**
     * The registry is static, so it is shared by every instance in the process and outlives a
     * destroyed service. Empty names are ignored, and a null map removes the entry. Example:
     * registerMap("a.cache", null) drops "a.cache".
     */
    public static void registerMap(String fileName, AudioCacheMap audioCache) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        if (cacheMaps == null) {
            cacheMaps = new ConcurrentHashMap<>();
        }

        if (cacheMaps == null) {
            return;
        }

        if (audioCache != null) {
            cacheMaps.put(fileName, audioCache);
        } else {
            cacheMaps.remove(fileName);
        }
    }

    /**
     * Returns null for an empty name, before anything has been registered, or when no map is
     * stored under the name.
     */
    public static AudioCacheMap lookupMap(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }

        if (cacheMaps == null) {
            return null;
        }

        return cacheMaps.get(fileName);
    }

    /**
     * Asks the loader to load another cache file so it can be folded into the current map, then
     * deleted. fileName must be non-null because length() is called on it. The request is skipped
     * for files already marked not found and for the current file.
     */
    public void loadAndMerge(final String fileName) {
        if (fileName.length() > 0) {
            boolean notFound = false;
            SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (preferences != null) {
                // The key is "notfound_" followed by the file name, as written by markNotFound;
                // this class never removes it, so once a file is marked, later loadAndMerge calls
                // for it return early.
                notFound = preferences.getBoolean("notfound_" + fileName, false);
            }

            if (notFound) {
                return;
            }

            if (fileName.equals(currentFileName)) {
                return;
            }

            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME", fileName);
            // The loader receiver branches on this same extra when it handles the reply.
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.MERGE_AND_DELETE", true);

            startService(intent);
        }
    }

    /**
     * If the registry holds a map for the file, that map is adopted with this service's listeners,
     * and the old current map may be merged into it. Otherwise a fresh empty map is registered and
     * a load is started. In both cases currentFileName moves to the new file.
     */
    private void switchCurrent(String fileName, boolean merge) {
        AudioCacheMap loadedMap = lookupMap(fileName);
        if (loadedMap == null) {
            // Not able to find an existing map, create a new empty one...
            cache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            cache.statusListener = mapStatusListener;

            // The empty map is registered before loading starts. When LOADED arrives for this
            // file, switchCurrent runs again with merge set; if the registry still holds this same
            // map, the merge is skipped because both references are equal.
            registerMap(fileName, cache);
            // And start loading "fileName" (will notify "loaded" later)...
            startLoad(fileName);
        } else {
            // Loaded map, register the listeners
            loadedMap.deleteListener = deleteListener;
            loadedMap.statusListener = mapStatusListener;

            // Merge the current cache into the loaded map
            if (merge && cache != null && loadedMap != cache) {
                loadedMap.merge(cache);
            }
            cache = loadedMap;
        }
        currentFileName = fileName;
    }

    /**
     * fileName must be non-null. Switching to the current file does nothing. With no current file
     * yet, the new map absorbs the entries collected so far. Otherwise the outgoing map is
     * registered and saved under its old name before switching without a merge. Example: switching
     * from "a" to "b" stores "a" in the registry, requests a save of "a", then adopts or loads
     * "b".
     */
    public void switchFile(String fileName) {
        if (fileName.length() > 0) {
            if (cache != null) {
                if (fileName.equals(currentFileName)) {
                    // Nothing to switch to
                    return;
                }

                if (currentFileName == null || currentFileName.length() <= 0) {
                    // No current file, keep the current cache contents
                    switchCurrent(fileName, true);
                    return;
                }

                // Put the current cache back in memory for quick reloading later...
                registerMap(currentFileName, cache);
                // Registration comes first so the outgoing map stays reachable by name after the
                // cache field points to the map for the new file.
                requestSave(currentFileName);
            }
            switchCurrent(fileName, false);
        }
    }

    /**
     * The comparison is strict and both stamps start at zero, so nothing is pending until a status
     * change or a completed load bumps lastChangeTime.
     */
    private boolean hasPendingChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Adding a URI twice keeps a single entry because the collection is a set.
     */
    private void addPending(String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * Tolerates a null set and a null URI, returning false for both.
     */
    boolean isPending(String fromUri) {
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * The CacheSession form of a download: no overwrite, no autoplay and no autoplay intent.
     */
    @Override
    public boolean download(String fromUri) {
        return startDownload(fromUri, false, false, null);
    }

    /**
     * The builder is created once and reused, so later calls only change its text and progress. It
     * uses the "audio_cache" channel created in onCreate, and the ongoing flag keeps the
     * notification from being swiped away.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Returns true when the URI is already pending, when a cached file still exists, or after the
     * download has been started. It returns false when there is no map, no URI, or caching is
     * turned off. The check for an existing file comes before the cache-enabled check, so existing
     * files are still reported as ready when caching is off.
     */
    public boolean startDownload(final String fromUri, final boolean overwrite, final boolean autoplay, final PendingIntent pendingAutoplay) {
        if (isPending(fromUri)) {
            // Pending already...
            return true;
        }

        if (cache == null) {
            // Can't do anything without cache map...
            return false;
        }

        if (fromUri == null || fromUri.length() == 0) {
            // No url specified to download...
            return false;
        }

        // With overwrite set, this check is skipped. An entry whose file has disappeared falls
        // through and is downloaded again.
        if (!overwrite && cache.contains(fromUri)) {
            final String path = cache.getPath(fromUri);
            if (new File(path).exists()) {
                cache.setState(fromUri, CacheItem.CacheState.READY);
                // Already downloaded
                broadcastAlreadyInCache(fromUri, path);
                return true;
            }
        }

        if (!CachePrefs.isCacheEnabled()) {
            return false;
        }

        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();

        // The notification goes up before any state change, and every download started here must
        // later release the counter through one of the receivers.
        showForegroundNotification(notification);

        // Mark as queued
        cache.setState(fromUri, CacheItem.CacheState.QUEUED);

        // Ensure belonging directory exists.
        new File(cache.getCacheDirectory()).mkdirs();

        // Generate the target path
        final String toPath = cache.generateFileName(fromUri);

        // Remember the target path
        cache.setPath(fromUri, toPath);

        Intent downloaderService = new Intent(this, FileDownloader.class);
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", cache.getPath(fromUri));
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.ACCEPT_HEADER", "audio/*");
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", autoplay);
        // The downloader reports back with this name, which lets replies be matched to the map
        // that was current when the download began, even after a switch.
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUDIO_CACHE_FILENAME", currentFileName);
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.TIMESTAMP", System.currentTimeMillis());
        if (pendingAutoplay != null) {
            downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pendingAutoplay);
        }
        // The downloader is always told not to overwrite; the overwrite argument only decides
        // whether the cached-file check above is skipped.
        downloaderService.putExtra("com.ixlerel.dev1001397.app1177653.extra.OVERWRITE", false);

        final ArrayList<String> unacceptableContentTypes = new ArrayList<String>();
        unacceptableContentTypes.add("text/html");
        downloaderService.putStringArrayListExtra("com.ixlerel.dev1001397.app1177653.extra.UNACCEPTABLE_MIME_TYPES", unacceptableContentTypes);

        startService(downloaderService);

        // The URI is marked pending only after the downloader has been started; a DOWNLOADING
        // reply adds it again, and the set ignores the duplicate.
        addPending(fromUri);

        return true;
    }

    @Override
    public void cancelDownload(final String fromUri) {
        if (cache == null) {
            // Can't do anything without cache map...
            return;
        }

        if (fromUri == null || fromUri.length() == 0) {
            // No url specified to cancel download...
            return;
        }

        // Does nothing if the file is not queued or currently downloading
        CacheItem.CacheState state = cache.getState(fromUri);
        if (state != CacheItem.CacheState.QUEUED && state != CacheItem.CacheState.DOWNLOADING) {
            return;
        }

        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TIMESTAMP", System.currentTimeMillis());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUDIO_CACHE_FILENAME", currentFileName);

        startService(intent);
    }

    @Override
    public boolean deleteCached(final String fromUri) {
        if (cache == null) {
            // Can't do anything without cache...
            return false;
        }

        if (fromUri == null || fromUri.length() == 0) {
            // No url specified to delete...
            return false;
        }

        if (!CachePrefs.isCacheEnabled()) {
            return false;
        }

        if (!cache.contains(fromUri)) {
            return false;
        }

        final String path = cache.getPath(fromUri);
        if (path == null || path.length() == 0) {
            // No cached path to attempt to delete...
            return true;
        }

        // If the file is already gone, the entry is marked unavailable and READY without any
        // DELETED broadcast.
        if (!new File(path).exists()) {
            // No file to attempt to delete...
            cache.setAvailable(fromUri, false);
            cache.setState(fromUri, CacheItem.CacheState.READY);

            return true;
        }

        // The callback runs after the deletion and updates the map that held the entry when the
        // deletion started.
        final AudioCacheMap deletedFromMap = cache;
        // The callback receives whether the file was removed; on success the captured map is
        // updated and DELETED is broadcast, otherwise ERROR carries the path in its message.
        new AsyncFileDeleter((boolean success) -> {
            if (success) {
                deletedFromMap.setAvailable(fromUri, false);
                deletedFromMap.setState(fromUri, CacheItem.CacheState.READY);

                broadcastDeleted(fromUri, path);
            } else {
                broadcastError(fromUri, getString(R.string.unable_to_delete_file, path));
            }
        }).execute(path);

        return true;
    }

    /**
     * This getter and the ones below read from the current map and return an empty string,
     * CacheItem.empty() or false once the map has been dropped.
     */
    @Override
    public String getCacheDirectory() {
        if (cache != null) {
            return cache.getCacheDirectory();
        }

        return "";
    }

    @Override
    public CacheItem getItem(String fromUri) {
        if (cache != null) {
            return cache.getItem(fromUri);
        }

        return CacheItem.empty();
    }

    @Override
    public boolean isTracked(String fromUri) {
        if (cache != null) {
            return cache.isTracked(fromUri);
        }

        return false;
    }

    /**
     * Reports whether the map contains the URI, which is a different question from isTracked
     * above.
     */
    @Override
    public boolean isCached(String fromUri) {
        if (cache != null) {
            return cache.contains(fromUri);
        }

        return false;
    }

    /**
     * The setters below silently do nothing when there is no current map.
     */
    @Override
    public void setAvailable(String fromUri, boolean available) {
        if (cache != null) {
            cache.setAvailable(fromUri, available);
        }
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        if (cache != null) {
            cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public void setState(String fromUri, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setState(fromUri, state);
        }
    }

    @Override
    public void setProgress(String fromUri, int progress, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setProgress(fromUri, progress, state);
        }
    }

    @Override
    public String getPath(String fromUri) {
        if (cache != null) {
            return cache.getPath(fromUri);
        }

        return "";
    }

    @Override
    public String getFileName(String fromUri) {
        if (cache != null) {
            return cache.getFileName(fromUri);
        }

        return "";
    }

    /**
     * Receivers are unregistered before the final save, so this instance does not see that save's
     * reply. The save has to come before the map is nulled, because startSave returns on a null
     * map. The listeners are detached afterwards so a map kept in the static registry no longer
     * calls into this service.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            localBroadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            localBroadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            localBroadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }

        cache = null;

        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    /**
     * LocalBroadcastManager delivers to these receivers on the main thread, one broadcast at a
     * time. Loader replies are told apart by the MERGE_AND_DELETE extra: merge replies fold
     * another file into the current map, while plain replies finish a startLoad.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Example of a merge: the current file is "b" with map B, and loadAndMerge("a") finds
            // map A registered. A takes B's entries, becomes current and is registered as "b". The
            // file "a" is deleted, marked not found and removed from the registry.
            if ("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        boolean handled = false;

                        // Nothing happens unless the loaded file differs from the current one and
                        // its map can be found in the registry.
                        if (fileName.length() > 0 &&
                            !fileName.equals(currentFileName)) {
                            // Try to merge and delete...
                            final AudioCacheMap loadedMap = lookupMap(fileName);
                            if (loadedMap != null) {
                                handled = true;
                                if (loadedMap != null) {
                                    // Just in case listeners were not configured
                                    loadedMap.deleteListener = deleteListener;
                                    loadedMap.statusListener = mapStatusListener;

                                    // The old current map's entries are copied into the loaded map
                                    // before the loaded map replaces it.
                                    if (loadedMap != cache &&
                                        cache != null) {
                                        loadedMap.merge(cache);
                                    }
                                    cache = loadedMap;
                                }

                                // The merged map now stands for the current file, so it is stored
                                // under currentFileName, and the loaded file's own storage is
                                // deleted without checking the result.
                                registerMap(currentFileName, cache);
                                final File file = getFileStreamPath(fileName);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    new AsyncFileDeleter((boolean success) -> {
                                        // Ignore status.
                                    }).execute(path);
                                }

                                // Marking the file not found keeps loadAndMerge from loading it
                                // again, and removing it from the registry stops it from being
                                // adopted by a later switch.
                                markNotFound(AudioCacheService.this, fileName);
                                if (fileName.length() > 0 &&
                                    cacheMaps != null) {
                                    cacheMaps.remove(fileName);
                                }
                            }
                        }

                        // The change stamp is bumped so the merged content counts as unsaved and
                        // goes out with the next conditional save.
                        if (handled) {
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(fileName);
                        }
                    } else if (fileName.equals(currentFileName)) {
                        // Only a load of the current file is adopted; the current map is merged
                        // into whatever map is now registered for that file.
                        switchCurrent(fileName, true);

                        if (fileName.equals(nextFileName)) {
                            nextFileName = "";
                        }

                        // Loaded data combined with earlier entries counts as a change, so
                        // hasPendingChanges becomes true.
                        lastChangeTime = System.currentTimeMillis();

                        broadcastLoaded(fileName);

                        loadingFileName = "";
                    }
                }

                return;
            }

            // Only the cancel for the load in flight is reported, and it frees startLoad to try
            // that file again.
            if ("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // A missing file asked for by a merge is marked so it is not requested again;
                    // a missing file for an ordinary load produces a generic error instead.
                    markNotFound(AudioCacheService.this, fileName);

                    // Not notifying anyone that an audio cache file for another file was not found
                } else if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                final boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.MERGE_AND_DELETE", false);
                // Merge failures are dropped without marking the file not found, so loadAndMerge
                // may try that file again later.
                if (!mergeAndDelete &&
                    fileName != null && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }

                return;
            }
        }
    }

    /**
     * Replies count only when they name the file in savingFileName. Each outcome clears that name
     * and then starts any queued nextFileName load, so a waiting load begins only after the save
     * has ended.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // Stamping the save time clears hasPendingChanges for every change recorded
                    // before the save started.
                    lastSaveTime = saveStartTime;

                    // Broadcast changes
                    final Intent savedIntent = new Intent();
                    // Announces the completed save with its file name to the rest of the app.
                    savedIntent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME", fileName);
                    localBroadcaster.sendBroadcast(savedIntent);

                    savingFileName = "";

                    // The queued load starts only after savingFileName has been cleared, and the
                    // queue is emptied once it has been started.
                    if (nextFileName != null && nextFileName.length() > 0) {
                        startLoad(nextFileName);

                        nextFileName = "";
                    }
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // A cancelled save leaves lastSaveTime unchanged, so its changes stay pending.
                    broadcastCancelled(fileName);

                    savingFileName = "";

                    if (nextFileName != null && nextFileName.length() > 0) {
                        startLoad(nextFileName);

                        nextFileName = "";
                    }
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // A failed save also leaves lastSaveTime unchanged, so a later conditional
                    // save will try again.
                    broadcastError();

                    savingFileName = "";

                    if (nextFileName != null && nextFileName.length() > 0) {
                        startLoad(nextFileName);

                        nextFileName = "";
                    }
                }

                return;
            }
        }
    }

    /**
     * Handles replies from the updater, which was handed a finished download belonging to a cache
     * file other than the current one, with the URI in KEY and the file path in PATH. Only URIs
     * still pending release the foreground counter, so a download already released by the
     * downloader receiver is not counted twice.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    final String toPath = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.PATH");

                    final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                    // The autoplay intent is fired here as well; PendingIntent.send throws
                    // CanceledException when its creator has cancelled it, which is ignored.
                    if (autoplay) {
                        final PendingIntent pendingAutoplay = intent.getParcelableExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT");
                        if (pendingAutoplay != null) {
                            // We are ready to autoplay
                            try {
                                pendingAutoplay.send();
                            } catch (PendingIntent.CanceledException ignore) {
                                // Silently ignored
                            }
                        }
                    }

                    // Example: a download started under "a" finishes after a switch to "b" whose
                    // map does not track the URI, so it is still pending and is released here. If
                    // "b" tracks it, the downloader receiver has already released it, and only the
                    // broadcast goes out.
                    if (isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        broadcastDownloaded(fromUri, toPath);

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(fromUri, toPath);
                    }
                }

                return;
            }

            // A cancelled or failed update releases the pending URI without sending any broadcast
            // of its own.
            if ("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                return;
            }

        }
    }

    /**
     * matchesFileName is true when the reply carries the cache file name that is current now. A
     * reply is applied to the current map when it matches or when the map already tracks the URI;
     * otherwise the current map is left untouched.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            String intentFileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.AUDIO_CACHE_FILENAME");
            boolean matchesFileName = intentFileName != null && intentFileName.equals(currentFileName);

            // Marks the URI as pending here as well, since the DOWNLOADING reply confirms the
            // download is running. No return follows this block; the later checks compare other
            // actions and are skipped.
            if ("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (matchesFileName || cache.isTracked(fromUri)) {
                        final String toPath = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH");

                        cache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                        addPending(fromUri);

                        final Intent downloadingIntent = new Intent();
                        downloadingIntent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.DOWNLOADING");
                        downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
                        downloadingIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", toPath);
                        localBroadcaster.sendBroadcast(downloadingIntent);
                    }
                }
            }

            if ("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // Only handle downloads for the current file or for tracked items
                    if (matchesFileName || cache.isTracked(fromUri)) {
                        final String toPath = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH");

                        // The entry becomes available before its state changes, so a status
                        // listener reacting to DOWNLOADED sees the file marked as available.
                        cache.setAvailable(fromUri, true);
                        cache.setState(fromUri, CacheItem.CacheState.DOWNLOADED);

                        final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                        if (autoplay) {
                            final PendingIntent pendingAutoplay = intent.getParcelableExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT");
                            if (pendingAutoplay != null) {
                                // We are ready to autoplay
                                try {
                                    pendingAutoplay.send();
                                } catch (PendingIntent.CanceledException ignore) {
                                    // Silently ignored
                                }
                            }
                        }

                        // This is computed before the URI leaves the pending set, because removing
                        // it first would make isPending false and the counter would never be
                        // released.
                        boolean invokedForeground = matchesFileName || isPending(fromUri);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // DOWNLOADED is broadcast before the foreground counter is released, so
                        // listeners hear about the file before a possible save and the removal of
                        // the notification.
                        broadcastDownloaded(fromUri, toPath);

                        if (invokedForeground) {
                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }

                    // Downloads that belong to another cache file are
                    // written into that file by the updater service
                    if (!matchesFileName) {
                        // The name, URI and path must all be non-empty. The updater gets every
                        // extra from the downloader's reply, autoplay included, with the target
                        // file name, KEY and PATH set on top.
                        final String toPath = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH");
                        if (intentFileName != null && intentFileName.length() > 0 &&
                            fromUri != null && fromUri.length() > 0 &&
                            toPath != null && toPath.length() > 0) {
                            final Intent updaterService = new Intent("com.ixlerel.dev1001397.app1177653.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updaterService.putExtras(intent.getExtras());
                            }
                            updaterService.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUDIO_CACHE_FILENAME", intentFileName);
                            updaterService.putExtra("com.ixlerel.dev1001397.app1177653.extra.KEY", fromUri);
                            updaterService.putExtra("com.ixlerel.dev1001397.app1177653.extra.PATH", toPath);

                            ContextCompat.startForegroundService(AudioCacheService.this, updaterService);
                        }
                    }
                }

                return;
            }

            // Progress updates only the shared notification, not the map. Example: TO_PATH
            // "/x/cache/track12.mp3" shows "track12.mp3"; a backslash is searched only when no
            // slash is found.
            if ("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (matchesFileName || cache.isTracked(fromUri)) {
                        long progress = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.extra.TOTAL_BYTES", 0);

                        final String toPath = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH");
                        int slashIndex = -1;
                        String titleText = "";
                        if (toPath != null) {
                            titleText = toPath;
                            slashIndex = titleText.lastIndexOf('/');
                            slashIndex = slashIndex < 0 ? titleText.lastIndexOf('\\') : slashIndex;
                            if (slashIndex >= 0) {
                                titleText = titleText.substring(slashIndex + 1);
                            }
                        }

                        // Byte counts are cast to int for the progress bar, and a missing total
                        // arrives as 0.
                        Notification notification = getNotificationBuilder()
                                .setContentText(titleText)
                                .setProgress((int) total, (int) progress, false)
                                .build();

                        // Posting with the same id as startForeground updates the foreground
                        // notification in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (matchesFileName || cache.isTracked(fromUri)) {
                        cache.setState(fromUri, CacheItem.CacheState.CANCELLED);

                        // Only replies for the current file or for a pending URI release the
                        // foreground counter.
                        if (matchesFileName || isPending(fromUri)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(fromUri);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }

                            foregroundCount--;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }

                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (matchesFileName || cache.isTracked(fromUri)) {
                        cache.setState(fromUri, CacheItem.CacheState.ERROR);

                        final String errorMessage = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                        // Uses the downloader's message when there is one, and otherwise a generic
                        // error with an empty FILE extra.
                        if (errorMessage != null && errorMessage.length() > 0) {
                            broadcastError(fromUri, errorMessage);
                        } else {
                            broadcastError();
                        }
                    }

                    // This release is outside the tracked check, so a pending download still
                    // releases the counter when the current map does not track its URI.
                    if (matchesFileName || isPending(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        foregroundCount--;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }

                return;
            }
        }
    }

    /**
     * Sent for finished downloads from both the downloader and the updater receivers.
     */
    void broadcastDownloaded(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", toPath);

        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Sent by startDownload when the target file already exists, instead of starting a download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", toPath);

        localBroadcaster.sendBroadcast(intent);
    }

    void broadcastLoaded(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME", fileName);
        localBroadcaster.sendBroadcast(intent);
    }

    void broadcastCancelled(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILENAME", fileName);
        localBroadcaster.sendBroadcast(intent);
    }

    void broadcastDeleted(String fromUri, String toPath) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TO_PATH", toPath);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Used when no URI or message is known; FILE is set to an empty string.
     */
    void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILE", "");

        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * FILE carries the URI and ERROR_MESSAGE carries the text to show.
     */
    void broadcastError(String fromUri, String errorMessage) {

        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1001397.app1177653.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FILE", fromUri);

        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * Writes the "notfound_" key that loadAndMerge checks. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private static void markNotFound(Context context, String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("notfound_" + fileName, true);

                editor.apply();
            }
        }
    }

    /**
     * Every map this service creates gets this value as its first constructor argument.
     */
    static int defaultCacheSize() {
        return 1024;
    }
}
