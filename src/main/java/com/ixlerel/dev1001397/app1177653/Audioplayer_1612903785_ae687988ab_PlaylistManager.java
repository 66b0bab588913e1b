/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the latest loaded or expanded playlist in a static field shared across service
 * instances. onHandleIntent dispatches on the intent action to loadPlaylist, savePlaylist or a
 * Playlist.PlaylistBuilder expansion, hands each successful result to AudioService, and reports
 * each outcome as a local broadcast. Every state change goes through setStatus, which also writes
 * the status name to shared preferences so getStatus and the is* helpers can read it from any
 * context. A CANCEL intent is acted on in onStartCommand on the main thread, so it can reach work
 * already running on the worker thread. Expanding needs a current playlist, set by an earlier load
 * or by setCurrentPlaylist.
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

public class Audioplayer_1612903785_ae687988ab_PlaylistManager extends IntentService
{
    // Static variables.
    private static Playlist currentPlaylist = null;

    /**
     * Supplies the playlist that the next EXPAND or SAVE request works on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    // Action to be performed.
    private static final String ACTION_LOAD = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.SAVE";
    /**
     * Unlike the other actions, CANCEL takes effect in onStartCommand before the intent is queued;
     * when onHandleIntent later reaches it, nothing is done.
     */
    private static final String ACTION_CANCEL = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.CANCEL";

    // Extra parameters.
    private static final String EXTRA_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME"; 
    /**
     * Read only by EXPAND and ignored when the filename extra is the empty string; if it is true
     * and no filename extra is given, the save step ends in ERROR_SAVING.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING"; 
    /**
     * Zero or negative turns off the age check in loadPlaylist; createLoadIntent always sends 0.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS"; 
    private static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS"; 
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID"; 
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";

    // Broadcast actions.
    private static final String BROADCAST_ACTION_PREFIX = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.";

    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers in this process
     * registered for these actions get them.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    /**
     * Sent for every failure and cancellation, with the status name in EXTRA_STATUS so receivers
     * can tell them apart.
     */
    private static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

    // Preferences.
    private static final String PREF_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager";
    /**
     * The single preference key; it holds the name of the last status set, which getStatus turns
     * back into the enum with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";

    // Class variables.
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread; broadcasts report this in-memory copy, while other components
     * read the persisted one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
     * reading the arrays.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the current load or save so the main thread can set its state to
     * CANCELLED; savePlaylist replaces it with a loader built from the playlist being written.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Builder of the latest expansion, kept so a CANCEL or onDestroy can call cancel() on it while
     * the worker thread is still building.
     */
    private volatile Playlist.PlaylistBuilder playlistExpander;

    public Audioplayer_1612903785_ae687988ab_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1612903785_ae687988ab_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        // The broadcast manager must exist before any broadcast is sent; the framework runs
        // onCreate before it delivers the first intent.
        super.onCreate();

        // Create broadcast manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() // Destructor analog
    {
        // While the status is SAVING the loader is left running, so a save in progress is not
        // cancelled at destroy; otherwise a loader that is still loading or saving is marked
        // CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isLoading() || playlistFile.isSaving()))
        {
            playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        // Only an expander that is still pending or running is cancelled.
        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread for every start request before the intent is
            // queued, which is how CANCEL reaches a load or expansion already running on the
            // worker thread.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (playlistFile != null)
                {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;	
                }

                if (playlistExpander != null)
                {
                    playlistExpander.cancel();
                }

                // stopSelf() without a start id stops the service regardless of queued intents, so
                // pending requests are dropped once the current onHandleIntent returns, and
                // onDestroy cancels what is left.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here, so onHandleIntent receives it later and skips
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is persisted before any file work, so isLoadingOrExpanding returns true
                // for the whole load.
                setStatus(PlaylistStatus.LOADING);

                // The maximum age defaults to one day.
                final String filename = intent.getStringExtra(EXTRA_FILENAME); 
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename skips loading and goes to the ERROR_LOADING branch,
                // whose error broadcast carries the empty string or no filename at all.
                if ((filename != null) && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);

                    // Report a cancellation instead of the result.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        // A cancellation is reported even when loadPlaylist returned a playlist;
                        // that playlist is then dropped and AudioService never sees it.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    else if (playlist != null)
                    {
                        // Broadcast the loaded playlist.
                        if (playlist != null)
                        {
                            // Hand the loaded playlist to the audio service.
                            AudioService.onPlaylistLoaded(playlist);
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status stays FRESH as set by loadPlaylist. The static field is
                            // replaced before sendBroadcast, so a receiver that calls
                            // getCurrentPlaylist gets this playlist; the broadcast carries only
                            // the filename and the id.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                    else
                    {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
                        // the last also if open reported an error.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // The current playlist must have been loaded before.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so a setCurrentPlaylist call from another thread during
                // this request does not change which playlist is expanded.
                final Playlist playlistToExpand = currentPlaylist;
                Playlist expandedPlaylist = null;
                // Declared outside the inner block so the error broadcasts below can still name
                // the playlist.
                String playlistToExpandId = null;

                if (playlistToExpand != null)
                {
                    // Playlist to be expanded.
                    playlistToExpandId = playlistToExpand.id;

                    // Expand playlist with the information from the following arrays.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // cancelled is checked only once, before any array is read; a cancel that
                    // arrives later is caught through playlistExpander.isCancelled below.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistToExpand.id);
                    }
                    else if (playlistToExpand != null)
                    {
                        final Resources resources = getResources(); 

                        if (resources != null)
                        {
                            // The builder gets only the id, name, source, shuffle mode, repeat
                            // mode and activity class name of the old playlist; the tracks come
                            // from the four arrays.
                            playlistExpander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);

                            if (playlistExpander != null)
                            {
                                // Expand the playlist.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlistExpander.source = playlistToExpand.source;
                                playlistExpander.shuffleMode = playlistToExpand.shuffleMode;
                                playlistExpander.repeatMode = playlistToExpand.repeatMode;
                                playlistExpander.activityClassName = playlistToExpand.activityClassName;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Report a cancellation instead of the result.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        // Already reported above.
                    }
                    else if ((playlistExpander != null) && playlistExpander.isCancelled())
                    {
                        // Checked before the result, so a cancelled expansion is reported as
                        // CANCELLED_EXPANDING even if build returned a playlist, and AudioService
                        // is not told about it.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistToExpandId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // EXPANDED is set and AudioService is told before currentPlaylist is
                        // replaced; the broadcast that follows carries only the playlist id.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // Broadcast the expanded playlist.
                        if (expandedPlaylist != null)
                        {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        // Save the expanded playlist if requested.
                        if (saveAfterExpanding)
                        {
                            // The save runs within this same request, so the status moves on from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each with its
                            // own broadcast.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        // Reached when getResources returned null or the build produced null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistToExpandId);
                    }
                }
                else
                {
                    // With no current playlist there is neither a filename nor an id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again after checking its inputs; a null current
                // playlist or a null or empty filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String savePlaylistFileName = intent.getStringExtra(EXTRA_FILENAME); 
                savePlaylist(currentPlaylist, savePlaylistFileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Loads the file through a new PlaylistLoader and returns a Playlist only if loading neither
     * failed nor was cancelled and the saved timestamp passes the age check; otherwise it returns
     * null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMs)
    {
        Playlist playlist = null;
        // Stored in the field before loading starts, so a CANCEL on the main thread can mark this
        // loader.
        playlistFile = new Playlist.PlaylistLoader();

        if (playlistFile != null)
        {
            try
            {
                // now is taken before the load, so the time spent reading the file does not count
                // toward the playlist's age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);

                // If open was cancelled, status stays LOADING; if it failed without throwing, it
                // is ERROR_LOADING. Null is returned in both cases.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
                {
                    // If a maximum playlist age in milliseconds has been set and the playlist is too old, 
                    // do not load it.
                    final long age = now - playlistFile.timestamp;

                    // With the one-day default of 86,400,000 ms, a file stamped 3,600,000 ms ago
                    // is FRESH and one stamped 90,000,000 ms ago is STALE; a timestamp in the
                    // future gives a negative age, which is STALE unless maxAgeMs is 0 or less.
                    if ((maxAgeMs <= 0) || ((age >= 0) && (age <= maxAgeMs)))
                    {
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistFile.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file becomes NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a PlaylistLoader built from it; success sets SAVED and sends
     * PLAYLIST_SAVED, while a null playlist, a null or empty filename or an IOException all fall
     * through to ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field while the file is written; because the status is SAVING, onDestroy
            // leaves this loader running.
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile != null)
            {
                try
                {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    // The early return keeps the shared ERROR_SAVING code below from running after
                    // a successful save.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Updates the in-memory status that broadcasts report, then persists it, so a broadcast sent
     * right after matches what getStatus reads.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        this.status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void saveStatus(String key, PlaylistStatus newStatus)
    {
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(key, newStatus.name());
                // commit writes synchronously on the calling thread, so getStatus called right
                // after sees the new value; its boolean result is not checked.
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted name and returns UNKNOWN when nothing has been stored yet; valueOf
     * throws IllegalArgumentException for a name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        if (prefs != null)
        {
            if (prefs.contains(PREF_STATUS))
            {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * These helpers read the persisted status, so they show the last setStatus call even after the
     * service instance that made it has been destroyed.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return getStatus(context) == PlaylistStatus.EXPANDING; 
    }    

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
    }    

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
    }    

    static Intent createLoadIntent(Context context, final String filename)
    {
        // A max age of 0 turns off the age check, so a load started with this intent never ends as
        // STALE.
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612903785_ae687988ab_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no maximum age

        return loadIntent;
    }

    private void sendSavedBroadcast(final String filename)
    {	
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(savedIntent);
    }

    private void sendErrorBroadcast(final String filename, final String playlistId)
    {	
        // The status extra is taken from the status field, which is why every caller calls
        // setStatus before this method.
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        // Errors can carry a filename and/or a playlist id.
        if (filename != null)
        {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }

    // Getters
    public static String getActionPrefix()
    {
        // The returned string is a prefix of every ACTION_* string and of BROADCAST_ACTION_PREFIX.
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.";
    }
}
