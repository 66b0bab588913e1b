/*
 * Loads, expands and saves playlists on an IntentService worker thread, one intent at a time, and
 * reports each outcome through local broadcasts. Callers send LOAD, EXPAND, SAVE or CANCEL actions
 * built from getActionPrefix, for example through createLoadIntent. CANCEL is acted on at once in
 * onStartCommand: it sets the cancelled flag and cancels the live loader or builder, and the
 * worker thread checks these after its own steps. A loaded or expanded playlist becomes the static
 * current playlist just before its broadcast, and EXPAND and SAVE read that playlist, so they need
 * an earlier successful LOAD or a setCurrentPlaylist call. Each status change is stored both in a
 * volatile field and in private SharedPreferences, which the static getStatus helpers read from
 * any ContextWrapper.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent for each queued intent on one background thread, while
 * onStartCommand and onDestroy run on the main thread, so the fields both sides touch are
 * volatile.
 */
public class Audioplayer_1612900140_1e6c96e15b_PlaylistManager extends IntentService {
    /**
     * Accepted actions are this prefix plus "action.LOAD" and so on, and sent broadcasts are this
     * prefix plus "broadcast.…". Extras use their own literal keys, which senders and receivers
     * must spell exactly as here.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612900140_1e6c96e15b.PlaylistManager.";
    }

    private LocalBroadcastManager broadcasts;
    /**
     * Static so it outlives the service instance. EXPAND and SAVE read it, and broadcastLoaded and
     * broadcastExpanded replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Hold the job in progress so the main thread can cancel it. Each is replaced by the next job
     * and not cleared afterwards.
     */
    private volatile Playlist.PlaylistBuilder builder;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Written by a CANCEL intent on the main thread and read by the worker thread in the LOAD and
     * EXPAND paths.
     */
    private volatile boolean cancelled;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * In-memory copy of the last status. setStatus also persists it, and the broadcast helpers put
     * its name into STATUS extras.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1612900140_1e6c96e15b_PlaylistManager() {
        super("Audioplayer_1612900140_1e6c96e15b_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper sends through this instance, so none of them may run before
        // onCreate.
        broadcasts = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader still working is marked cancelled when the service goes away, except while the
        // status is SAVING, so a save in progress is not flagged.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading()
                || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (builder != null && (builder.isPending()
                                || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent is queued for onHandleIntent, so a CANCEL takes effect even
        // while another intent is still being handled on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix()
                    + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        // A CANCEL intent is still passed on here, so it also reaches onHandleIntent, which does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix()
                    + "action.LOAD").equals(action)) {
                // LOADING is stored before the file is read, so isLoadingOrExpanding reports true
                // for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(
                                            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
                // Without this extra, a playlist older than one day counts as stale.
                // createLoadIntent sends 0, which loadPlaylist treats as no age limit.
                final long maxAge = intent.getLongExtra(
                                        "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                        DateUtils.DAY_IN_MILLIS);

                // A null or empty name fails at once with ERROR_LOADING. A null name is left out
                // of the error broadcast, while an empty one is included.
                if (filename == null || ""
                        .equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // A cancel can arrive while loadPlaylist runs, so all three cancel sources are
                    // checked after it returns. A cancelled load reports CANCELLED_LOADING even if
                    // a playlist was built.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (builder == null
                                                                          || !builder.isCancelled())
                    ) {
                        // Null here comes with STALE, NOT_FOUND or ERROR_LOADING set by
                        // loadPlaylist, and that status travels in the not-loaded broadcast.
                        if (playlist != null) {
                            // As in EXPAND, AudioService is told before broadcastLoaded makes this
                            // playlist current.
                            AudioService.onPlaylistLoaded(playlist);
                            broadcastLoaded(filename, playlist);
                        } else {
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ((Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix()
                       + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Without a current playlist, the request fails with ERROR_EXPANDING and a
                // broadcast that carries no filename or id.
                final Playlist playlistToExpand = getCurrentPlaylist();

                if (playlistToExpand != null) {
                    // Kept apart so the error broadcasts after the build still name the playlist
                    // that was asked for.
                    final String playlistToExpandId = playlistToExpand.id;
                    // All four ids go to getStringArray, so each must name a string-array
                    // resource. The default of 0 names none.
                    final int filesResId = intent.getIntExtra(
                                               "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(
                                                "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(
                                                      "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(
                                                    "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filenameToSave = intent.getStringExtra(
                                                      "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
                    // Saving needs both the flag and a filename. An empty name turns saving off
                    // here, while a missing name reaches savePlaylist and ends in ERROR_SAVING.
                    final boolean saveAfterExpanding = !""
                            .equals(filenameToSave) && intent.getBooleanExtra(
                                        "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false);

                    Playlist expanded = null;

                    // A CANCEL seen before this intent was handled stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                    } else if (playlistToExpand != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building, so a CANCEL on the main thread
                            // can reach it through builder.cancel().
                            builder = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);
                            if (builder != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistBuilder playlistBuilder = builder;
                                // The expanded playlist keeps the source, shuffle, repeat and
                                // activity settings of the playlist it replaces. Only the tracks
                                // come from the resource arrays.
                                playlistBuilder.source = playlistToExpand.source;
                                playlistBuilder.shuffleMode = playlistToExpand.shuffleMode;
                                playlistBuilder.repeatMode = playlistToExpand.repeatMode;
                                playlistBuilder.activityClassName = playlistToExpand.activityClassName;
                                expanded = playlistBuilder.addTracks(files, titles, descriptions, trackTypes)
                                           .build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel flag was seen above.
                    } else if (builder != null && builder.isCancelled()) {
                        // A cancel that reached the builder during the build is reported here,
                        // with the requested id.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpandId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before broadcastExpanded replaces
                        // the current playlist with it.
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastExpanded(expanded);
                        // The save runs after the expanded broadcast, so receivers get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filenameToSave);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistToExpandId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix()
                       + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at this moment. A null playlist or a missing
                // name ends in ERROR_SAVING.
                savePlaylist(
                    getCurrentPlaylist(),
                    intent.getStringExtra(
                        "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME"));
            } else if ((Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix()
                       + "action.CANCEL").equals(action)) {
                // It is already cancelled in onStartCommand()
            }
        }
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough. Every other outcome returns
     * null, with the status saying why. A cancelled load sets no status here and is caught by the
     * caller's cancel check.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load, so a slow read does not add to the measured age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // Example: with a maxAge of one day (86,400,000 ms), a timestamp 10 hours old
                    // gives an age of 36,000,000 ms and is FRESH, while one 25 hours old is STALE.
                    // A timestamp later than now gives a negative age, which is STALE unless
                    // maxAge is 0 or less; such a maxAge accepts any age.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        final Playlist playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        return playlist;
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING
     * and an error broadcast. Success returns early after SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !""
                .equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the loader field, where onDestroy checks it and leaves it alone while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Both copies are updated together, so the static queries agree with the status sent in
     * broadcasts.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
            "com.ixlerel.dev1001397.app1177653.Audioplayer_1612900140_1e6c96e15b.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() blocks until the write is done. Each setStatus call comes from the
                // worker-thread paths, so the main thread does not wait on it.
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status, so callers without the service instance can ask. It is UNKNOWN
     * until a status is stored, and saveStatus writes it with name(), which valueOf maps back.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
            "com.ixlerel.dev1001397.app1177653.Audioplayer_1612900140_1e6c96e15b.PlaylistManager",
            Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These helpers test the last stored status, so they reflect the latest setStatus call made by
     * any instance of this service.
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
     * Builds an explicit LOAD intent. Its max age of 0 makes loadPlaylist accept the file however
     * old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
            Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix() + "action.LOAD",
            null,
            context,
            Audioplayer_1612900140_1e6c96e15b_PlaylistManager.class);
        intent.putExtra(
            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
            filename);
        intent.putExtra(
            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS",
            0L);
        return intent;
    }

    private void broadcastLoaded(String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(
                Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Made current before the broadcast is sent, so receivers calling getCurrentPlaylist
            // get the playlist named in PLAYLIST_ID.
            setCurrentPlaylist(playlist);
            intent.putExtra(
                "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                filename);
            intent.putExtra(
                "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID",
                playlist.id);

            broadcasts.sendBroadcast(intent);
        }
    }

    /**
     * Carries the status name so receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart.
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(
            Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS",
            status.name());
        intent.putExtra(
            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
            filename);
        broadcasts.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(
            Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
            filename);
        broadcasts.sendBroadcast(intent);
    }

    /**
     * Unlike the loaded broadcast, this one carries only the playlist id and no filename.
     */
    private void broadcastExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(
                Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            setCurrentPlaylist(playlist);
            intent.putExtra(
                "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID",
                playlist.id);

            broadcasts.sendBroadcast(intent);
        }
    }

    /**
     * Used by every failure and cancel path. Filename and id are added only when non-null, so
     * receivers must allow for missing extras and take the cause from STATUS.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
            Audioplayer_1612900140_1e6c96e15b_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
            "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS",
            status.name());
        if (filename != null) {
            intent.putExtra(
                "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                filename);
        }
        if (playlistId != null) {
            intent.putExtra(
                "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID",
                playlistId);
        }
        broadcasts.sendBroadcast(intent);
    }
}
