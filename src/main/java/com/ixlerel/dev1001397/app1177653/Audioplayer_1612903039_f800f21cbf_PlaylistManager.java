/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager broadcasts. onHandleIntent dispatches on
 * the intent action: load reads a stored playlist through a PlaylistLoader and checks its age,
 * expand rebuilds the shared current playlist from four string-array resources with a
 * PlaylistBuilder, and save writes the current playlist to a file. Loaded or expanded playlists go
 * into the static currentPlaylist slot and are handed to AudioService. Each action records a
 * PlaylistStatus in a volatile field and in private shared preferences, which the static getStatus
 * helpers read. A cancel intent is handled on the main thread in onStartCommand, setting volatile
 * flags that the worker checks between steps.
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

/*
    Helper class for loading & creating playlists. Uses a background thread to do the loading
    and creating by extending IntentService and broadcasts the results with a local broadcast
    manager.
*/

public class Audioplayer_1612903039_f800f21cbf_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with this prefix, and getActionPrefix exposes it to
     * callers outside the class.
     */
    protected static final String ACTION_PREFIX = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.";

    protected final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    protected final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    protected final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    protected final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    protected final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    protected final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    protected final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    protected final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    protected final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    protected static final String EXTRA_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME";
    /**
     * A long in milliseconds; when absent, load uses one day, and zero or less turns the age check
     * off.
     */
    protected static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Ignored when the filename extra is an empty string.
     */
    protected static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    protected static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries the PlaylistStatus constant name as a string, so receivers can turn it back with
     * PlaylistStatus.valueOf.
     */
    protected static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS";

    /**
     * These four extras are string-array resource ids read only by the expand action; each
     * defaults to 0 when absent.
     */
    protected static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID";
    protected static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    protected static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    protected static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Holds the loader of the latest load or save so that onStartCommand and onDestroy, running on
     * the main thread, can mark it cancelled; volatile because the worker thread writes it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a cancel intent and checked by load and expand on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * This mirrors the value stored in shared preferences by setStatus; other components read it
     * through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String STATUS_NAME = "STATUS";
    private static final String STATE_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager";

    private LocalBroadcastManager broadcastManager;

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Static so the playlist outlives a single service instance; load and expand write it, while
     * expand and save read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    public Audioplayer_1612903039_f800f21cbf_PlaylistManager() {
        super("Audioplayer_1612903039_f800f21cbf_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress the loader is left alone so the write can finish; otherwise
        // a loading or saving loader is marked cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here rather than in onHandleIntent because queued intents run one
            // after another, so a cancel queued behind a running load or expand would only run
            // once that work had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (expander != null) expander.cancel();

                stopSelf();
            }
        }

        // The cancel intent is still queued by the superclass, but onHandleIntent does nothing for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding reports true for the whole time
                // the worker spends on this request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename fails at once with ERROR_LOADING; a null filename
                // leaves the filename extra out of the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the result, so a playlist that finished
                    // loading after a cancel is discarded; the expander is checked too because a
                    // cancel intent cancels both.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // AudioService receives the playlist before the shared slot is
                            // replaced and listeners are told.
                            AudioService.onPlaylistLoaded(playlist);
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // or ERROR_LOADING, including when the loader reported failure.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The expansion works on a snapshot of the shared slot, so the source playlist
                // stays the same even if another component replaces the slot during the build.
                final Playlist expanding = currentPlaylist;
                Playlist expanded = null;
                final String playlistId;
                final int filesId;
                final int titlesId;
                final int descriptionsId;
                final int typesId;
                final boolean doSave;

                if (expanding != null) {
                    playlistId = expanding.id;
                    filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so with the flag set savePlaylist later
                    // rejects it and reports ERROR_SAVING; an empty filename turns saving off.
                    doSave = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // A cancel that arrived before the build starts skips it completely and reports
                // CANCELLED_EXPANDING with the playlist id.
                if (!cancelled)
                {
                    if (expanding != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The builder keeps the source playlist's id and name, and the lines
                            // below copy its source, shuffle mode, repeat mode and activity class
                            // name, so only the tracks change.
                            expander = new Playlist.PlaylistBuilder(expanding.id, expanding.name);
                            if (expander != null) {
                                String[] rawFiles = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] types = res.getStringArray(typesId);

                                expander.source = expanding.source;
                                expander.shuffleMode = expanding.shuffleMode;
                                expander.repeatMode = expanding.repeatMode;
                                expander.activityClassName = expanding.activityClassName;

                                expanded = expander.addTracks(rawFiles, titles, descriptions, types).build();
                            }
                        }
                    }    
                }
                else
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expanding.id);
                    return;
                }

                // A cancel that reaches the builder during the build is reported as
                // CANCELLED_EXPANDING, whether or not build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist, before the shared slot
                    // switches to it.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        currentPlaylist = expanded;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // Saving runs after the expanded broadcast, so listeners see EXPANDED before
                    // the status moves on to SAVING and then SAVED or ERROR_SAVING.
                    if (doSave) savePlaylist(expanded, intent.getStringExtra(EXTRA_FILENAME));
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the shared slot holds; an empty slot or a missing filename ends
                // in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * This returns null on cancel, failure, staleness, a missing file or an I/O error, and records
     * a status for each case except cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist;

        // Each load makes a new loader and stores it in the field, so a cancel from the main
        // thread reaches the loader that is currently working.
        Playlist.PlaylistLoader loader = this.loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so the time the load itself takes does not add
                // to the playlist's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    // a max age of 0 or less disables the staleness check
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else
                {
                    playlist = null;
                    // A cancelled loader leaves the status at LOADING here; onHandleIntent then
                    // records CANCELLED_LOADING.
                    if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                playlist = null;
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        else
        {
            playlist = null;
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean error = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The saving loader replaces any loading loader in the field, so a later cancel or
            // onDestroy targets the save.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {

                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ioe) {
                    error = true;
                    ioe.printStackTrace();
                }
            }
            else
            {
                return;
            }
        }
        else
        {
            error = true;
        }

        // Both a rejected input and a failed write end here with ERROR_SAVING and an error
        // broadcast carrying the filename.
        if (error)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status)
    {
        // The field is set before the preferences are written; broadcastError and the not-loaded
        // broadcast read this field, so setStatus must run before them.
        this.status = status;
        storeStatus(STATUS_NAME, status);
    }

    private void storeStatus(String key, PlaylistStatus status)
    {
        final SharedPreferences state = getSharedPreferences(STATE_NAME, MODE_PRIVATE);
        if (state != null)
        {
            final SharedPreferences.Editor editor = state.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored name rather than the service field, so callers do not need a running
     * service; it returns UNKNOWN when nothing has been stored, and valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences state = context.getSharedPreferences(STATE_NAME, MODE_PRIVATE);
        if (state != null && state.contains(STATUS_NAME))
        {
            status = PlaylistStatus.valueOf(state.getString(STATUS_NAME, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit intent that starts this service with ACTION_LOAD; a max age of 0 accepts
     * the stored playlist however old it is.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612903039_f800f21cbf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 always accepts the stored playlist
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    private void broadcastSaved(String filename)
    {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The broadcast always carries the current status, and adds the filename or playlist id only
     * when they are not null.
     */
    private void broadcastError(String filename, String id)
    {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (id != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(broadcast);
    }
}
