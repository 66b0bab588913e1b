/*
 * Loads, expands and saves a single playlist on the service's worker thread, reporting every
 * outcome as a local broadcast. onStartCommand runs on the main thread and handles CANCEL at once
 * by raising the cancelled flag and cancelling whichever loader or builder is current, while
 * onHandleIntent runs LOAD, EXPAND and SAVE one at a time. A successful load or expand is stored
 * in the static loadedPlaylist, which EXPAND and SAVE then act on, so one of those steps or
 * setCurrentPlaylist must come first. Each status change goes through setStatus, which also writes
 * it to SharedPreferences so the static getStatus helpers can read it without binding to the
 * service.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1612903912_690733c0fe_PlaylistManager extends IntentService {


    // The broadcast manager for this service
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    // The currently-loaded playlist for this app (a static object)
    private static Playlist loadedPlaylist;
    // Potentially volatile data: used by a user-started (main UI) thread
    // and the service (worker thread)
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Potentially volatile data: used by separate threads
    private volatile boolean cancelled;
    /**
     * The loader for the most recent load or save; each call replaces it, so a cancel reaches only
     * the latest one.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * The builder from the most recent EXPAND; it stays set afterwards, so later cancellation
     * checks in LOAD and EXPAND still consult its state.
     */
    private volatile Playlist.PlaylistBuilder expander;



    public Audioplayer_1612903912_690733c0fe_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1612903912_690733c0fe_PlaylistManager");
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE act on without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist pl)
    {
        loadedPlaylist = pl;
    }
    static Playlist getCurrentPlaylist() { return loadedPlaylist; }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside this app's process; every outcome in this class is sent through
        // this manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If the service is about to be destroyed before we finish our work,
        // cancel any work that's still in progress.
        if (status != PlaylistStatus.SAVING) {
            // While status is SAVING the loader is left alone, so a save in progress is not marked
            // cancelled here; otherwise a loader that is still loading or saving is.
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs before the intent is queued, so a CANCEL takes effect at once even while the worker
     * thread is busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This method runs on the app's main UI thread.
        if (intent != null) {
            String action = intent.getAction();
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                // Cancel any currently-running task
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stop the service
                this.stopSelf();
            }
        }

        // The superclass queues every intent, CANCEL included, for onHandleIntent, where CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This method runs on the worker thread
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the age limit is one day; createLoadIntent passes 0, which
                // turns the age check in loadPlaylist off.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename ends with ERROR_LOADING; for null the error broadcast
                // carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    // Error: No filename specified
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist has already set status (FRESH, STALE, NOT_FOUND or ERROR_LOADING);
                // it returns null for anything but FRESH.
                Playlist pl = loadPlaylist(filename, maxAgeMilliSecs);

                // We now have a loaded playlist (or not), so broadcast
                // the outcome of what we just did
                if (!cancelled &&
                        (playlistFile == null || !playlistFile.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    // Load didn't get cancelled, so broadcast success/failure
                    if (pl != null) {
                        // AudioService is told about the playlist before any receiver sees the
                        // broadcast.
                        AudioService.onPlaylistLoaded(pl);
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending, so a receiver that calls getCurrentPlaylist() gets
                        // this playlist.
                        loadedPlaylist = pl;  // Making pl available to clients
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist() left: STALE, NOT_FOUND or
                        // ERROR_LOADING, also if the file failed without throwing.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // Cancelled imports are basically an error (here)
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // The error broadcast carries CANCELLED_LOADING as its status, with the
                    // requested filename.
                    broadcastError(filename, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the playlist left by an earlier LOAD, EXPAND or setCurrentPlaylist.
                Playlist pl = loadedPlaylist;  // should not be null
                String id;
                if (pl == null) {
                    // Error: there must be a loaded playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    id = pl.id;
                }

                Playlist expandedPl = null;
                // A missing extra gives resource id 0, which getStringArray does not resolve.
                int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test; savePlaylist then rejects it and reports
                // ERROR_SAVING after the EXPANDED broadcast.
                boolean doSave = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before building starts stops here, and no builder is
                // created.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pl.id);
                    return;
                } else if (pl != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The builder starts from the loaded playlist's id and name, and the lines
                        // below copy its source, shuffle mode, repeat mode and activity class, so
                        // only the track list comes from the resource arrays.
                        expander = new Playlist.PlaylistBuilder(pl.id, pl.name);
                        if (expander != null) {
                            // Four string arrays read from resources are handed to addTracks
                            // together.
                            String[] arFiles = res.getStringArray(filesArrayResId);
                            String[] arTitles = res.getStringArray(titlesArrayResId);
                            String[] arDescr = res.getStringArray(descriptionsArrayResId);
                            String[] arTrackTypes = res.getStringArray(trackTypesArrayResId);
                            expander.source = pl.source;
                            expander.shuffleMode = pl.shuffleMode;
                            expander.repeatMode = pl.repeatMode;
                            expander.activityClassName = pl.activityClassName;
                            expandedPl = expander
                                    .addTracks(arFiles, arTitles, arDescr, arTrackTypes)
                                    .build();
                        }
                    }
                }

                // A cancel during building wins over any result, so a built playlist is dropped
                // and not stored.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expandedPl != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPl);
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast, so a receiver calling getCurrentPlaylist()
                    // gets the expanded playlist.
                    loadedPlaylist = expandedPl;  // Making expandedPl available to clients
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPl.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                    // The save runs after the EXPANDED broadcast, so clients hear about the
                    // expansion first and then get SAVED or an error; status ends as SAVED or
                    // ERROR_SAVING.
                    if (doSave) {
                        savePlaylist(expandedPl, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (SAVE_ACTION.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null loadedPlaylist or a missing filename leads to ERROR_SAVING and an error
                // broadcast.
                savePlaylist(loadedPlaylist, filename);
            } else if (CANCEL_ACTION.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }

    /**
     * Returns a playlist only if the load was neither cancelled nor failed and the file passes the
     * age check; when the loader reports cancelled, status is not changed here and stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist pl = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the age is measured against when the
                // request began rather than when reading ended.
                long beginTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // With a one-day limit of 86,400,000 ms, beginTime 100,000,000 and timestamp
                    // 10,000,000 give an age of 90,000,000, which is over the limit, so the
                    // playlist is STALE.
                    long playlistAge = beginTime - playlistFile.timestamp;
                    // A limit of 0 or less skips the check; a negative age, meaning a timestamp
                    // later than beginTime, also counts as stale.
                    if (maxAgeMilliSecs > 0 && (
                            playlistAge < 0 ||
                                    playlistAge > maxAgeMilliSecs)) {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    // A loader that fails without throwing still ends up as ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Saves through a new loader built from the playlist; success sets SAVED and sends the saved
     * broadcast, while every other path falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field so onStartCommand and onDestroy can reach the loader
            // while the save runs.
            playlistFile = new Playlist.PlaylistLoader(pl);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // else:
        // Error: no playlist
        // Error: no filename
        // IO error
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Filename is passed on even when null; broadcastError then omits it.
        broadcastError(filename, null);
    }

    /**
     * Every change is persisted, so other components can read the state with getStatus() without
     * binding to the service.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is set first because broadcastError reads it as the status extra.
        status = newStatus;
        persistStatus(STATUS_KEY, status);
    }
    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREFERENCES_CONTEXT, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor;
            editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN if no status was ever stored; a stored string that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        // Read the last persisted status of this service
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                cw.getSharedPreferences(PREFERENCES_CONTEXT, MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Reads the persisted value, so it reflects the last status written even when the service is
     * not running.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True for LOADING or EXPANDING only.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True for SAVING or EXPANDING only.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /**
     * Helper factory method to create an intent that starts this service to load the given file.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent;
        // Names this class as the component, so the intent starts this service directly.
        intent = new Intent(LOAD_ACTION, null, ctx, Audioplayer_1612903912_690733c0fe_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A limit of 0 turns off the age check, so any saved playlist that loads without error is
        // accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is always included; the filename and playlist id are added only when not
     * null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    // Possible actions for this service
    private static final String ACTION_PREFIX = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.";
    /**
     * Exposes the prefix shared by every action and broadcast name below.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
    /**
     * Request actions handled in onHandleIntent and onStartCommand.
     */
    private static final String LOAD_ACTION
            = ACTION_PREFIX + "action.LOAD";
    private static final String EXPAND_ACTION
            = ACTION_PREFIX + "action.EXPAND";
    private static final String SAVE_ACTION
            = ACTION_PREFIX + "action.SAVE";
    private static final String CANCEL_ACTION
            = ACTION_PREFIX + "action.CANCEL";
    /**
     * Broadcast actions that receivers in the package listen for; failures of every kind share
     * ERROR_ACTION and tell them apart by EXTRA_STATUS.
     */
    static final String PLAYLIST_LOADED_ACTION
            = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED_ACTION
            = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED_ACTION
            = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_SAVED_ACTION
            = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_ACTION
            = ACTION_PREFIX + "broadcast.ERROR";

    // Parameters we can pass to this service
    public static final String EXTRA_PREFIX = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.";

    public static final String EXTRA_STATUS
            = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILENAME
            = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID
            = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID
            = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID
            = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS
            = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Persisted preferences for this service
    private static final String PREFERENCES_CONTEXT =
            "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager";
    /**
     * Key under which setStatus stores the status name in the PREFERENCES_CONTEXT file.
     */
    private static final String STATUS_KEY = "STATUS";

}
