/*
 * Runs playlist loading, expanding and saving one request at a time on an IntentService worker
 * thread, and reports each outcome through local broadcasts. A load intent reads a file through a
 * Playlist.PlaylistLoader, checks its age and hands the result to AudioService. An expand intent
 * rebuilds the static current playlist from four string-array resources with a
 * Playlist.PlaylistBuilder and can save it afterwards, while a save intent writes the current
 * playlist. Each status change is kept in a field and committed to shared preferences, where the
 * static helpers read it from other components. A cancel intent is acted on in onStartCommand, on
 * the main thread, by flagging and stopping the reader and builder the worker is using.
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

public class Audioplayer_1612899804_339bd3595d_PlaylistManager extends IntentService {

    /**
     * The same string names the shared preferences file that holds the status, so changing it
     * loses any persisted status.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899804_339bd3595d.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev1001397.app1177653.PlaylistManager";

    private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    /**
     * Broadcast actions share ACTION_PREFIX, so they also start with the value returned by
     * getActionPrefix.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

    /**
     * Set in onCreate; every broadcast helper depends on it, so none may run before the service is
     * created.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Volatile because the worker thread writes it while onDestroy, on the main thread, reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save, so the main thread can set its state to
     * CANCELLED.
     */
    private volatile Playlist.PlaylistLoader reader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set only by a cancel intent and never cleared, so later requests to the same instance also
     * see it.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives between service instances; the load and expand broadcasts,
     * setCurrentPlaylist, expand and save all use it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1612899804_339bd3595d_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1612899804_339bd3595d_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the reader is left running so a write in progress is not cut off; the
        // builder is still cancelled.
        if (status != PlaylistStatus.SAVING) {
            // Stop loading file
            if (reader != null && (reader.isLoading() || reader.isSaving()))
                reader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // Stop expanding playlist
        if (builder != null && (builder.isPending() || builder.isRunning()))
            builder.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect even while the worker is busy with an earlier request.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Stop loading file
                if (reader != null)
                    reader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                // Stop expanding playlist
                if (builder != null)
                    builder.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still queued here and reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            String action;
            if ((action = intent.getAction()) != null) {
                if (ACTION_LOAD_PLAYLIST.equals(action)) {
                    setStatus(PlaylistStatus.LOADING);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Defaults to one day
                    long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                    // A null or empty filename never reaches the loader and is reported as
                    // ERROR_LOADING with no filename extra.
                    if (filename != null && !"".equals(filename)) {
                        Playlist playlist = loadPlaylist(filename, maxAge);
                        // The builder is not replaced by a load, so this also checks whichever
                        // builder the latest expand left behind.
                        if (cancelled || ((reader != null && reader.isCancelled()) || (builder != null && builder.isCancelled()))) {
                            // Loading was cancelled
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        } else {
                            if (playlist != null) {
                                // AudioService is told first; broadcastPlaylistLoaded then makes
                                // the playlist the current one before receivers hear of it.
                                AudioService.onPlaylistLoaded(playlist);
                                broadcastPlaylistLoaded(playlist, filename);
                            } else {
                                // No playlist and no cancellation: status is whatever loadPlaylist
                                // left. That is STALE, NOT_FOUND or ERROR_LOADING.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(filename, null);
                    }
                } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Read once into a local, so a concurrent setCurrentPlaylist cannot swap the
                    // playlist halfway through the expand.
                    Playlist playlist = currentPlaylist;
                    if (playlist != null) {
                        String cleanId = playlist.id;
                        Playlist expandedPlaylist = null;
                        // Missing extras default to 0, so callers must supply all four array ids
                        // for getStringArray to find them.
                        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // Only an empty filename turns saving off; for example a null filename
                        // with the flag true still reaches savePlaylist, which then reports
                        // ERROR_SAVING.
                        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        // A cancel that arrived before the expand started ends it here, with no
                        // builder created.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlist.id);
                            return;
                        } else if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The new builder takes the old id and name, and the fields below
                                // copy its source, shuffle, repeat and activity settings, so only
                                // the tracks change.
                                builder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                                if (builder != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    builder.source = playlist.source;
                                    builder.shuffleMode = playlist.shuffleMode;
                                    builder.repeatMode = playlist.repeatMode;
                                    builder.activityClassName = playlist.activityClassName;
                                    expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                        // A cancel during addTracks or build is reported as cancelled even if a
                        // playlist came back.
                        if (builder != null && builder.isCancelled()) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, cleanId);
                        } else if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist, which is also
                            // broadcast and becomes currentPlaylist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null)
                                broadcastPlaylistExpanded(expandedPlaylist);
                            // Saving runs after the expanded broadcast, so the persisted status
                            // ends as SAVED or ERROR_SAVING rather than EXPANDED.
                            if (saveAfterExpanding)
                                savePlaylist(expandedPlaylist, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, cleanId);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    }
                } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    // Saves whatever the current playlist is now; a null playlist or filename ends
                    // as ERROR_SAVING.
                    savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                } else if (ACTION_CANCEL.equals(action)) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Returns null if the file is missing, unreadable or stale, or if the read was cancelled or
     * failed. Only a cancelled read sets no status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field rather than a local, so onStartCommand and onDestroy can cancel this
        // read.
        reader = new Playlist.PlaylistLoader();
        if (reader != null) {
            try {
                // Taken before the read, so time spent reading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();
                reader.load(this, filename);
                if (!reader.isCancelled() && !reader.hasFailed()) {
                    // With the one-day default of 86,400,000 ms, a file stamped two hours earlier
                    // gives 7,200,000 and is FRESH; a timestamp later than now gives a negative
                    // age and is STALE.
                    long fileAge = now - reader.timestamp;
                    // A non-positive max age disables the staleness check
                    if (maxAgeMillisecs <= 0 || fileAge >= 0 && fileAge <= maxAgeMillisecs) {
                        playlist = reader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (reader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Null or empty input skips writing and falls through to the error broadcast below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the reader field, so a cancel intent reaches this save too.
            reader = new Playlist.PlaylistLoader(playlist);
            if (reader != null) {
                try {
                    reader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning here skips the error path that ends the method.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory field first, so a broadcast sent right after carries the new status
     * name.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String keyName, PlaylistStatus status) {
        // Private preferences named by ACTION_PREFIX; getStatus reads the same file under the same
        // key.
        SharedPreferences preferences = getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(keyName, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the persisted status, so it works from any component with a ContextWrapper, not only
     * this service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent aimed at this service class, ready for startService.
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1612899804_339bd3595d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // No age limit
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Sends the current status name plus whichever of filename and playlist id is non-null;
     * receivers tell cause from the status.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        // Prefix shared by every action and broadcast name here, with the dot that follows it in
        // each.
        return ACTION_PREFIX + ".";
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so a receiver calling getCurrentPlaylist gets this playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the current playlist with the expanded one before receivers are told, as in
            // broadcastPlaylistLoaded.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }
}
