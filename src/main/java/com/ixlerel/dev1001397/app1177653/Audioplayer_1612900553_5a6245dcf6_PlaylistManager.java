/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. onHandleIntent dispatches LOAD,
 * EXPAND and SAVE. LOAD goes through loadPlaylist, EXPAND rebuilds the static currentPlaylist with
 * tracks from string-array resources, and SAVE and optional post-expansion saves go through
 * savePlaylist. Every step records a PlaylistStatus both in the volatile field and in private
 * preferences, so the static getStatus helpers can read progress without a service instance.
 * CANCEL is acted on in onStartCommand, on the main thread, by marking the active loader or
 * builder as cancelled while the worker is still running.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Helper service for loading/expanding playlists.
public class Audioplayer_1612900553_5a6245dcf6_PlaylistManager extends IntentService {
    /**
     * Starts as UNKNOWN and is overwritten only through setStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast copy its name, so receivers learn why an operation ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and read or cancel this
     * loader while the worker thread replaces it in loadPlaylist and savePlaylist.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set from the main thread by a CANCEL intent; the worker checks it before starting an
     * expansion and after a load finishes.
     */
    private volatile boolean cancelRequested;

    /**
     * Static, so the playlist is shared across service instances and with callers of
     * setCurrentPlaylist and getCurrentPlaylist; LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager localBroadcast;

    public Audioplayer_1612900553_5a6245dcf6_PlaylistManager() {
        // The string passed to super names the IntentService worker thread.
        super("Audioplayer_1612900553_5a6245dcf6_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override public void onCreate() {
        super.onCreate();
        // Obtained here, before any intent is handled, because every broadcast helper uses it.
        localBroadcast = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load or expansion still in progress is marked cancelled, but a running save is left to
        // finish; the SAVING status check keeps onDestroy from interrupting a file write.
        if(status != PlaylistStatus.SAVING && (loader != null) && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if((builder != null) && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL
            // takes effect while the worker is still busy instead of waiting its turn behind the
            // running job.
            if("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if(loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if(builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here; onHandleIntent later receives it and does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles one intent at a time. Each step writes its status to preferences so other components
     * can poll it through getStatus.
     */
    @Override protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent; there is nothing to handle then.
        if(intent == null) { return; }

        final String action = intent.getAction();
        if("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
            // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms; a value of 0 or less turns the
            // age check in loadPlaylist off.
            final long maxEditAge = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L); // defaults to 24 hours
            // An empty or missing filename fails at once with ERROR_LOADING and an error
            // broadcast, without creating a loader.
            if((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist pl = loadPlaylist(filename, maxEditAge);
            // Cancellation wins over a loaded playlist, so no PLAYLIST_LOADED is sent.
            if(cancelRequested || ((loader != null) && loader.isCancelled()) || ((builder != null) && builder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else if(pl != null) {
                if(pl != null) {
                    final Intent outgoingIntent = new Intent();
                    outgoingIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // AudioService is told about the playlist before currentPlaylist is replaced
                    // and before broadcast receivers hear of it.
                    AudioService.onPlaylistLoaded(pl);
                    currentPlaylist = pl;
                    outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
                    outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                    localBroadcast.sendBroadcast(outgoingIntent);
                }
            }
            else {
                // The status is whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
                final Intent outgoingIntent = new Intent();
                outgoingIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
                outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
                localBroadcast.sendBroadcast(outgoingIntent);
            }
        }
        else if("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist from the last successful LOAD, EXPAND or
            // setCurrentPlaylist; with none, the outer else reports ERROR_EXPANDING with no id.
            final Playlist pl = currentPlaylist;
            if(pl != null) {
                // Captured before the builder runs so both error broadcasts below carry the id of
                // the playlist being expanded.
                final String originalPlaylistId = pl.id;
                // Each of these four ids defaults to 0 when the extra is absent, so callers must
                // pass real array resources for files, titles, descriptions and track types.
                final int filesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off; with a null filename this check still
                // passes, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                Playlist expandedPlaylist = null;
                // A CANCEL that arrived before this intent was handled stops the expansion before
                // any resources are read.
                if(cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, pl.id);
                    return;
                }
                else if(pl != null) {
                    final Resources resources = getResources();
                    if(resources != null) {
                        // The new builder keeps the source playlist's id and name and copies its
                        // source, repeat mode, shuffle mode and activity class, so only the track
                        // list changes.
                        builder = new Playlist.PlaylistBuilder(pl.id, pl.name);
                        if(builder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            builder.source = pl.source;
                            builder.repeatMode = pl.repeatMode;
                            builder.shuffleMode = pl.shuffleMode;
                            builder.activityClassName = pl.activityClassName;
                            expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // onStartCommand or onDestroy may have called builder.cancel() on the main thread
                // during build; that result is discarded and reported as CANCELLED_EXPANDING.
                if((builder != null) && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                    return;
                }
                if(expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist, which is also published through
                    // currentPlaylist and the broadcast.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if(expandedPlaylist != null) {
                        final Intent outgoingIntent = new Intent();
                        outgoingIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        localBroadcast.sendBroadcast(outgoingIntent);
                    }

                    // Saving runs only after the EXPANDED broadcast, so receivers see the
                    // expansion even if the later save fails with ERROR_SAVING.
                    if(saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.action.SAVE".equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final Playlist pl = currentPlaylist;
            // Saves the shared current playlist; if none is loaded, savePlaylist reports
            // ERROR_SAVING.
            final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
            savePlaylist(pl, filename);
        }
        else if("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.action.CANCEL".equals(action)) {
            // handled in onStartCommand
        }
    }

    private Playlist loadPlaylist(String filename, long maxEditAge) {
        // Stored in the field before loading so a CANCEL or onDestroy on the main thread can mark
        // this loader cancelled mid-load.
        loader = new Playlist.PlaylistLoader();
        Playlist pl = null;
        if(loader != null) {
            try {
                // Taken before load starts, so the edit age is measured from the start of the
                // request. With the default 86,400,000 ms and a file stamped 25 hours earlier,
                // editAge is 90,000,000 and the result is STALE.
                final long currentMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    final long editAge = currentMillis - loader.timestamp;
                    // A timestamp in the future gives a negative age and is also STALE; in both
                    // cases pl stays null and onHandleIntent sends PLAYLIST_NOT_LOADED.
                    if((maxEditAge > 0L) && ((editAge < 0L) || (editAge > maxEditAge))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        pl = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if(loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ie) {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * Reports SAVED with a PLAYLIST_SAVED broadcast only when the write succeeds. A null playlist,
     * an empty or null filename and an IOException all fall through to ERROR_SAVING with an error
     * broadcast.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if(pl != null && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field with a loader wrapping the playlist, so onDestroy sees it, and
            // the SAVING status keeps onDestroy from cancelling it.
            loader = new Playlist.PlaylistLoader(pl);
            if(loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch(IOException ie) {
                ie.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Kept both in memory and in preferences. commit writes synchronously, so getStatus sees the
     * new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void saveStatus(String preferenceName, PlaylistStatus status) {
        // getStatus reads the same preferences file and key, so the two must stay in step.
        final SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(preferenceName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads preferences rather than the field, so any component with a context can poll progress
     * without binding to the service. It returns UNKNOWN until a status has first been written.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager", Context.MODE_PRIVATE);
        if((prefs != null) && prefs.contains("STATUS")) {
            // valueOf needs an exact constant name; it succeeds here because saveStatus writes
            // only PlaylistStatus.name() values.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a LOAD or EXPAND intent is being handled, as last recorded by setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.action.LOAD", null, context, Audioplayer_1612900553_5a6245dcf6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 skips the staleness test in loadPlaylist, because that test runs only
        // when maxEditAge is greater than 0.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // always fresh
        return intent;
    }

    private void broadcastSaved(String filename) {
        final Intent outgoingIntent = new Intent();
        // The prefix plus suffix gives an action string of the same form as the literal action
        // names used in onHandleIntent.
        outgoingIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
        localBroadcast.sendBroadcast(outgoingIntent);
    }

    /**
     * Sends ERROR with the current status name. The filename and playlist id extras are added only
     * when non-null, so receivers must expect either one to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent outgoingIntent = new Intent();
        outgoingIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            outgoingIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcast.sendBroadcast(outgoingIntent);
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612900553_5a6245dcf6.PlaylistManager.";
    }
}
