/*
 * Runs playlist load, expand and save requests on the IntentService worker thread and reports each
 * outcome through local broadcasts. onHandleIntent takes start intents one at a time and
 * dispatches them to a handler. Each handler records a status, does the work through a
 * PlaylistLoader or PlaylistBuilder, and broadcasts a result. Every status change is also written
 * to private shared preferences, so the static getStatus helpers can read it from other
 * components. The playlist from the last load or expand is held in a static field shared across
 * the process. A cancel request is handled on the main thread in onStartCommand so it can reach
 * work already running.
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

public class Audioplayer_1612901151_21bf7d67ae_PlaylistManager extends IntentService {

    /**
     * Replaces the process-wide playlist that expand and save read; broadcastLoaded and
     * broadcastExpanded also overwrite it after a successful load or expand.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static, so it outlives one service instance and is read by expand and save requests that
     * arrive later.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onHandleCancel sets it on the main thread while the handlers read it on the
     * worker thread.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; broadcastError and the not-loaded broadcast read it, so
     * setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the current load or save, so cancel and onDestroy can flag it from
     * another thread; the builder below is held for the same reason.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistBuilder playlistExpander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Shared prefix for the action and broadcast names at the end of the class.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.";
    }

    public Audioplayer_1612901151_21bf7d67ae_PlaylistManager() {
        super("Audioplayer_1612901151_21bf7d67ae_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside the app process; receivers must register with this same
        // LocalBroadcastManager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is left alone, so stopping the service does not mark a
        // save in progress as cancelled; a running load is flagged CANCELLED.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving()))
            playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here, on the main thread, because onHandleIntent would queue it behind
        // the very request it should stop. The intent is still passed to the superclass, so it
        // also reaches onHandleIntent, which ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            onHandleCancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Flags the service and any current store and builder. The handlers check these flags after
     * their work returns, and expand also checks cancelled before it starts building.
     */
    private void onHandleCancel() {
        cancelled = true;
        if (playlistStore != null)
            playlistStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (playlistExpander != null)
            playlistExpander.cancel();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            onHandleLoad(intent);
        } else if (ACTION_EXPAND.equals(action)) {
            onHandleExpand(intent);
        } else if (ACTION_SAVE.equals(action)) {
            onHandleSave(intent);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    private void onHandleLoad(Intent intent) {
        setStatus(PlaylistStatus.LOADING);
        Playlist playlist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // When the extra is absent the limit is 86,400,000 ms; a value of 0 or less turns off the
        // age check in loadPlaylist.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // = 1 Day
        // A missing or empty name fails at once with ERROR_LOADING; broadcastError leaves out the
        // filename extra when it is null.
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }
        // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING before it returns.
        playlist = loadPlaylist(filename, maxAgeMillis);

        // Cancellation overrides the result, so a playlist that finished loading after a cancel is
        // dropped and never reaches AudioService. The builder check uses whatever builder an
        // earlier expand left in the field.
        if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
        }
        // The broadcast carries whatever status loadPlaylist left: STALE, NOT_FOUND or
        // ERROR_LOADING (also when the store reported failure).
        if (playlist == null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcastIntent);
        } else {
            // AudioService receives the playlist before broadcastLoaded stores it in
            // currentPlaylist and notifies receivers.
            AudioService.onPlaylistLoaded(playlist);
            broadcastLoaded(filename, playlist);
        }
    }

    private void onHandleExpand(Intent intent) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist;
        // Read once, so a concurrent setCurrentPlaylist cannot swap the playlist partway through
        // the expand.
        final Playlist oldPlaylist = currentPlaylist;
        if (oldPlaylist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }
        String oldPlaylistId = oldPlaylist.id;
        // Each id defaults to 0 when its extra is missing. getStringArray throws
        // Resources.NotFoundException for an id that does not resolve, and this method does not
        // catch it.
        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);

        // A null filename passes this test, so with the flag set it reaches savePlaylist. Example:
        // filename null and flag true give shouldSave true, and after EXPANDED the status becomes
        // ERROR_SAVING with an error broadcast.
        final boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.id);
            playlist = null;
            return;
        } else {
            if (oldPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The new playlist keeps the old id and name and the four settings copied
                    // below, with its tracks taken from the four resource arrays.
                    playlistExpander = new Playlist.PlaylistBuilder(oldPlaylist.id, oldPlaylist.name);
                    if (playlistExpander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        playlistExpander.shuffleMode = oldPlaylist.shuffleMode;
                        playlistExpander.source = oldPlaylist.source;
                        playlistExpander.repeatMode = oldPlaylist.repeatMode;
                        playlistExpander.activityClassName = oldPlaylist.activityClassName;
                        playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                    } else {
                        playlist = null;
                    }
                } else {
                    playlist = null;
                }
            } else {
                playlist = null;
            }
        }

        // A cancel that arrived during the build wins over the result, as in the load path.
        if ((playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylistId);
            return;
        }

        if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist. broadcastExpanded
            // replaces currentPlaylist only after this call.
            AudioService.onPlaylistExpanded(playlist);
            broadcastExpanded(playlist);
            // The save runs after the expanded broadcast, so receivers learn of the new playlist
            // before the status moves to SAVING.
            if (shouldSave)
                savePlaylist(playlist, filename);
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, oldPlaylistId);
        }
    }

    /**
     * Status ends as SAVED or ERROR_SAVING, with one broadcast for the outcome. On IOException the
     * stack trace is printed and control falls through to the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so cancel can reach it; onDestroy skips it while status is SAVING.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore == null)
            return;
        try {
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void onHandleSave(Intent intent) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist the last load or expand left; a null playlist or filename ends
        // as ERROR_SAVING.
        savePlaylist(Audioplayer_1612901151_21bf7d67ae_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Each request gets a new loader, replacing the one a previous request left in the field.
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore == null)
            return null;
        try {
            // now is taken before load, so time spent reading the file does not count toward the
            // age.
            long now = System.currentTimeMillis();
            playlistStore.load(this, filename);
            if (playlistStore.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if (playlistStore.isCancelled() || playlistStore.hasFailed())
                return null;
            // Example with maxAgeMillis 86,400,000: a playlist saved 2 hours ago has age 7,200,000
            // and is FRESH. One saved 25 hours ago has age 90,000,000 and is STALE. A timestamp
            // later than now gives a negative age, which is also STALE.
            long age = now - playlistStore.timestamp;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = playlistStore.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            return playlist;
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException other than FileNotFoundException.
        setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
    }

    /**
     * The field and the stored value change together, so in-process readers and getStatus agree
     * after each update.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_STATUS, status);
    }

    // The status is persisted so that other components can query it
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        if (prefs == null)
            return;
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString(key, status.name());
        // commit writes synchronously on the worker thread, so the stored status is current before
        // the broadcast that follows each setStatus.
        editor.commit();
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored string names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * This helper and the two below read only the persisted status, so they need nothing but a
     * context.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent for this service. A max age of 0 disables the age check, so a saved
        // playlist of any age is accepted.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612901151_21bf7d67ae_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending so receivers that call getCurrentPlaylist see the new playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }


    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the status field instead of taking a parameter, so callers must set the status first.
     * Filename and playlist id extras are added only when non-null.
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

    /**
     * Preference file and key behind setStatus and getStatus.
     */
    private static final String SHARED_PREF_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Public, unlike the other extras, so code outside this class can put or read the filename.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Resource ids of the string arrays the expand handler reads.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Result actions sent through the local broadcast manager with the default category; receivers
     * filter on these names.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

}
