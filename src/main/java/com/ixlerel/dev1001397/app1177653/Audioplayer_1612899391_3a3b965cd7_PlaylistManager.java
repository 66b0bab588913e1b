/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: loading a saved
 * playlist file with an age check, expanding the current playlist with tracks from string-array
 * resources, and saving it. Each step records its progress with setStatus, which also writes the
 * status to shared preferences so the static getStatus helpers can read it from any context.
 * Results go out as local broadcasts carrying the status, file name or playlist id. A cancel
 * intent is caught in onStartCommand on the main thread, so it can flag the loader and expander
 * while onHandleIntent is still busy. The static currentPlaylist is shared by load, expand and
 * save.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists in the background and reports the
 * results through local broadcasts.
 */
public class Audioplayer_1612899391_3a3b965cd7_PlaylistManager extends IntentService {

    public static final String ACTION_LOAD_PLAYLIST = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_CANCEL_LOAD_OR_EXPAND_PLAYLIST = getActionPrefix() + "action.CANCEL";
    public static final String ACTION_SAVE_PLAYLIST = getActionPrefix() + "action.SAVE";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS";
    public static final String EXTRA_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Age limit used when a load intent has no EXTRA_MAX_AGE_MILLISECS; 86,400,000 ms is 24 hours.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * The single key under which setStatus stores the status enum's name; getStatus reads the same
     * key from the same preferences file.
     */
    private static final String STATUS_PREF_KEY = "STATUS";
    private static final String PREFS_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager";

    /**
     * Replaced by each load and each save; volatile because onStartCommand and onDestroy read and
     * cancel it on the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * In-memory copy of the last status set; broadcasts report this field, while other components
     * read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives this service instance: load and expand set it while building their
     * success intents, and save and expand read it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Assigned only in onStartCommand and not cleared in this class, so once a cancel arrives
     * every later load or expand handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    
    public Audioplayer_1612899391_3a3b965cd7_PlaylistManager() {
        super("Audioplayer_1612899391_3a3b965cd7_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist incomingPlaylist) {
        currentPlaylist = incomingPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onHandleIntent runs, since every branch there may send a broadcast.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // only interrupt I/O for the file if it is being loaded,
        // not saved
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        // A queued or running expansion is cancelled whatever the status, unlike the loader above.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so this reaches
            // a load or expand already running in onHandleIntent; the cancel intent is still
            // passed to super and later ignored there.
            if (ACTION_CANCEL_LOAD_OR_EXPAND_PLAYLIST.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which repeats the loader and expander
                // cancellation checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty name fails at once with ERROR_LOADING; the error broadcast
                // then carries no file name if it was null.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist pl = loadPlaylist(fileName, maxAgeMillisecs);
                    // Any of the three flags counts, so a cancel that arrived during the read
                    // turns the result into CANCELLED_LOADING even when pl was read.
                    final boolean taskWasInterrupted = cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled());

                    if (taskWasInterrupted) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (pl != null) {
                            // The audio service gets the playlist before the broadcast;
                            // broadcastPlaylistLoaded also makes it the current playlist.
                            AudioService.onPlaylistLoaded(pl);
                            broadcastPlaylistLoaded(fileName, pl);
                        } else {
                            // Here pl is null and the status is STALE, NOT_FOUND or ERROR_LOADING.
                            // A read that failed without being cancelled sets the status to
                            // ERROR_LOADING.
                            Intent msgIntent = new Intent();
                            msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            msgIntent.putExtra(EXTRA_STATUS, status.name());
                            msgIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcaster.sendBroadcast(msgIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the playlist made current by an earlier load or expand; with
                // none, it ends in ERROR_EXPANDING with a null id.
                final Playlist pl = currentPlaylist;
                String extPlaylistId = null;
                Playlist expandedPlaylist = null;
                if (pl != null) {
                    extPlaylistId = pl.id;
                    // Each id defaults to 0 when absent; getStringArray throws
                    // Resources.NotFoundException for an id with no string-array, so callers pass
                    // all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a name that is not empty; a null name
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean shouldSave = !"".equals(fileName) && intent.getBooleanExtra(Audioplayer_1612899391_3a3b965cd7_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);


                    // A cancel seen before the build stops here without creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.id);
                        return;
                    } else if (pl != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistBuilder(pl.id, pl.name);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descs = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The new playlist keeps the source, shuffle and repeat modes and
                                // activity class of the current one; only its tracks come from the
                                // resources.
                                expander.source = pl.source;
                                expander.shuffleMode = pl.shuffleMode;
                                expander.repeatMode = pl.repeatMode;
                                expander.activityClassName = pl.activityClassName;

                                expandedPlaylist = expander.addTracks(files, titles, descs, trackTypes).build();
                            }
                        }
                    }

                    // Checked after the build, so a cancel raised during addTracks or build gives
                    // CANCELLED_EXPANDING rather than EXPANDED.
                    final boolean taskWasInterrupted = expander != null && expander.isCancelled();
                    if (taskWasInterrupted) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, extPlaylistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // This receives the expanded playlist.
                            // expandedPlaylist becomes current only when the broadcast intent
                            // below is built.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                broadcaster.sendBroadcast(createSuccessfullyExpandedIntent(expandedPlaylist));
                            }

                            // Runs after the expanded broadcast, moving the status from EXPANDED
                            // to SAVING and then SAVED or ERROR_SAVING.
                            if (shouldSave) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, extPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, extPlaylistId);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current when this intent is handled; a null playlist
                // gives ERROR_SAVING.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL_LOAD_OR_EXPAND_PLAYLIST.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the read succeeded and the file is young enough; it leaves the
     * status FRESH, STALE, NOT_FOUND or ERROR_LOADING, or unchanged when the loader was cancelled
     * without failing.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the file's age is measured from the start of the load.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                boolean taskWasInterrupted = loader.isCancelled() || loader.hasFailed();
                if (!taskWasInterrupted) {
                    final long diff = now - loader.timestamp;
                    // A limit of 0 or less accepts any age. With the default limit, a file written
                    // 3 hours ago gives diff 10,800,000 and is FRESH; one written 25 hours ago
                    // gives 90,000,000 and is STALE. A timestamp later than now gives a negative
                    // diff and also STALE.
                    if (maxAgeMillisecs <= 0 || (diff >= 0 && diff <= maxAgeMillisecs)) {
                        pl = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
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
     * errorSaving starts true so every early exit, from a null playlist, a null or empty name or
     * an IOException, ends in ERROR_SAVING and an error broadcast carrying the file name.
     */
    private void savePlaylist(Playlist pl, String fileName) {
        boolean errorSaving = true;
        if (pl != null && fileName != null && !"".equals(fileName)) {
            // SAVING is set before the loader is replaced, so onDestroy sees it and leaves the
            // write running.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(pl);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    errorSaving = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Every status change is written through to preferences, keeping getStatus in step with the
     * in-memory field.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(STATUS_PREF_KEY, status);
    }

    private void persistStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences settings =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                // commit writes synchronously, so the new status is stored before the caller sends
                // its broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Lets callers query the status without a reference to the service; UNKNOWN is returned when
     * nothing is stored, and valueOf throws IllegalArgumentException if the stored name matches no
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null
                && settings.contains(STATUS_PREF_KEY)) {
            playlistStatus = PlaylistStatus.valueOf(
                    settings.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus playlistStatus = getStatus(context);
        return playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Explicit intent naming this class, so starting it delivers the load request here with the
     * given file name.
     */
    static Intent createLoadIntent(Context context, String patternPlaylistFileName) {
        Intent loadIntent = new Intent(Audioplayer_1612899391_3a3b965cd7_PlaylistManager.ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1612899391_3a3b965cd7_PlaylistManager.class);
        loadIntent.putExtra(Audioplayer_1612899391_3a3b965cd7_PlaylistManager.EXTRA_FILENAME, patternPlaylistFileName);
        loadIntent.putExtra(Audioplayer_1612899391_3a3b965cd7_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // reload regardless of age
        return loadIntent;
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(msgIntent);
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist pl) {
        if (pl != null) {
            final Intent msgIntent = createSuccessfullyLoadedIntent(fileName, pl);
            broadcaster.sendBroadcast(msgIntent);
        }
    }

    private Intent createSuccessfullyLoadedIntent(String fileName, Playlist pl) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Building the intent also makes pl the shared current playlist, so receivers of the
        // broadcast can fetch it with getCurrentPlaylist.
        setCurrentPlaylist(pl);
        msgIntent.putExtra(EXTRA_FILENAME, fileName);
        msgIntent.putExtra(EXTRA_ID, pl.id);
        return msgIntent;
    }

    private Intent createSuccessfullyExpandedIntent(Playlist pl) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Same side effect as for loading: the expanded playlist replaces the current one here.
        setCurrentPlaylist(pl);
        msgIntent.putExtra(EXTRA_ID, pl.id);
        return msgIntent;
    }

    /**
     * The status name tells receivers which step failed or was cancelled; file name and id are
     * added only when known.
     */
    private void broadcastError(String fileName, String id) {
        Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            msgIntent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (id != null) {
            msgIntent.putExtra(EXTRA_ID, id);
        }

        broadcaster.sendBroadcast(msgIntent);
    }

    /**
     * Static so the static action and broadcast constants above can be built from it during class
     * initialisation.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.";
    }
}
