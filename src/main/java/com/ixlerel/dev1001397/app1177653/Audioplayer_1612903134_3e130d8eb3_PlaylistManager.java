/*
 * Runs playlist jobs on an IntentService worker thread: LOAD reads a stored playlist and checks
 * its age, EXPAND rebuilds the current playlist with tracks from string-array resources, and SAVE
 * writes the current playlist to a file. CANCEL is handled in onStartCommand on the main thread,
 * so it can flag a job the worker is already running. The static currentPlaylist links the steps:
 * successful loads and expands set it, and EXPAND and SAVE read it. Each step stores its
 * PlaylistStatus in SharedPreferences for the static query helpers and reports results through
 * local broadcasts.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1612903134_3e130d8eb3_PlaylistManager extends IntentService {
    static final String ACTION_LOAD = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.CANCEL";

    static final String EXTRA_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Set only by CANCEL and never cleared in the shown code, so once set, every later LOAD or
     * EXPAND handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * These fields are volatile because the main thread (onStartCommand, onDestroy) and the worker
     * thread (onHandleIntent) both read and write them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistExpander;

    /**
     * Lets other components supply the playlist that EXPAND and SAVE act on; a successful LOAD or
     * EXPAND overwrites it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;


    public Audioplayer_1612903134_3e130d8eb3_PlaylistManager() {
        super("Audioplayer_1612903134_3e130d8eb3_PlaylistManager");
    }


    /**
     * Broadcast actions are this prefix plus "broadcast.PLAYLIST_LOADED",
     * "broadcast.PLAYLIST_NOT_LOADED", "broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"
     * or "broadcast.ERROR"; receivers must register the full names.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast helper uses it, and onHandleIntent runs only after
        // onCreate.
        broadcastManager = LocalBroadcastManager
                .getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is not marked cancelled, so an ongoing save runs
        // on; otherwise an active load or save is marked CANCELLED, and a running or pending
        // expansion is stopped.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so it can flag the loader
            // and expander while the worker is still busy; the CANCEL intent still goes to super
            // and later reaches onHandleIntent, which ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms when the extra is missing;
                // createLoadIntent passes 0, which loadPlaylist treats as no age limit.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A null or empty name fails at once with ERROR_LOADING; the ERROR broadcast
                // carries an empty name but omits a null one.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                // Load the playlist
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after loading, so a CANCEL that arrived mid-load overrides any
                    // result; an expander cancelled during an earlier EXPAND in this instance also
                    // counts.
                    if (cancelled || playlistLoader != null && playlistLoader.isCancelled()
                            || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Update service
                            AudioService.onPlaylistLoaded(playlist);
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getActionPrefix()
                                    + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers calling
                            // getCurrentPlaylist see the new playlist; the status stays FRESH as
                            // set by loadPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix()
                                + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist, so receivers can tell STALE,
                        // NOT_FOUND and ERROR_LOADING apart. A failed load without an exception
                        // reports ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so a setCurrentPlaylist call during the build cannot
                // change which playlist is expanded or whose id is reported.
                final Playlist playlistToExpand = currentPlaylist;

                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.id;
                    Playlist playlist = null;
                    // Callers must pass all four ids, each naming a string-array resource; the
                    // default 0 names none.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name turns off the save but a null one does not: with the extra
                    // true and no filename, savePlaylist runs and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This checks only a CANCEL seen before building; a later CANCEL reaches the
                    // expander through onStartCommand and is checked after the build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        // Expand the playlist
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before the build so onStartCommand and onDestroy
                            // can cancel it while addTracks and build run.
                            playlistExpander = new Playlist.PlaylistBuilder(playlistToExpand.id,
                                    playlistToExpand.name);

                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copy the settings of the playlist being expanded
                                playlistExpander.shuffleMode = playlistToExpand.shuffleMode;
                                playlistExpander.repeatMode = playlistToExpand.repeatMode;
                                playlistExpander.source = playlistToExpand.source;
                                playlistExpander.activityClassName = playlistToExpand.activityClassName;

                                // Add the tracks and build the expanded playlist
                                playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander overrides a built playlist, so a cancel during the
                    // build reports CANCELLED_EXPANDING and leaves currentPlaylist unchanged.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is set before the optional save, which then moves the status to
                        // SAVING and on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            // Notify local listeners of the expanded playlist
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getActionPrefix()
                                    + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist to expand, the ERROR broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // SAVE writes whatever currentPlaylist holds; if nothing was loaded or set,
                // savePlaylist reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or raises an
     * IOException. Cancel leaves status at LOADING; failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
                    playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
                        // Taken before load so the time spent reading the file does not count
                        // toward the playlist's age.
                        final long nowMillis = System.currentTimeMillis();
                        try {
                            // Load the playlist
                            playlistLoader.load(this, filename);

                            if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                                if (playlistLoader.hasFailed()) {
                                    setStatus(PlaylistStatus.ERROR_LOADING);
                                }
                                return playlist;
                            }

                            // Check the age of the playlist
                            long ageMillis = nowMillis
                                    - playlistLoader.timestamp;
                            // Age is now minus the stored timestamp: with the default 86,400,000
                            // ms, a playlist saved 3,600,000 ms ago is FRESH and one saved
                            // 90,000,000 ms ago is STALE. A future timestamp gives a negative age,
                            // which is STALE unless maxAgeMillis is 0 or less.
                            if (maxAgeMillis <= 0
                                    || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                                // The Playlist object is built only when the file is fresh enough;
                                // a stale one returns null.
                                playlist = playlistLoader.createPlaylist(this);

                                setStatus(PlaylistStatus.FRESH);

                            // The playlist is too old
                            } else {
                                setStatus(PlaylistStatus.STALE);
                            }
                        } catch (FileNotFoundException e) {
                            // FileNotFoundException is a subclass of IOException, so its catch
                            // must come first to report NOT_FOUND rather than ERROR_LOADING.
                            setStatus(PlaylistStatus.NOT_FOUND);
                        } catch (IOException e) {
                            e.printStackTrace();
                            setStatus(PlaylistStatus.ERROR_LOADING);
                        }
        }
                return playlist;
            }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier loader so CANCEL and onDestroy act on this save; onDestroy
            // skips it while the status is SAVING, but CANCEL does not.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached for a null playlist, a null or empty filename, or an IOException from save; the
        // ERROR broadcast includes the filename only when it is non-null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first because the broadcast helpers read status right after; commit writes
     * synchronously, so a later getStatus from another component sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(PREFS_KEY_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status any instance stored, or UNKNOWN if none was ever stored; values are
     * written only as enum names, so valueOf maps them back.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * These helpers read only the stored status, so they work without a bound or running service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the age check, so any readable stored playlist loads as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1612903134_3e130d8eb3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        String action = getActionPrefix()
                + "broadcast.PLAYLIST_SAVED";
        broadcastIntent.setAction(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * EXTRA_STATUS carries the status at the time of the call, so callers set it first; the
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        String action = getActionPrefix() + "broadcast.ERROR";
        broadcastIntent.setAction(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
