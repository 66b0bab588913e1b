/*
 * An IntentService that loads a playlist from a file, expands the current playlist with tracks
 * read from string-array resources, and saves a playlist back to a file, reporting each outcome
 * through local broadcasts. Request actions share the prefix from getActionPrefix. onHandleIntent
 * runs LOAD, EXPAND and SAVE one at a time on the worker thread, while CANCEL is caught in
 * onStartCommand on the main thread so it can flag work already running. The last loaded or
 * expanded playlist is kept in a static field that other classes read and set, so EXPAND works on
 * whatever a prior LOAD or setCurrentPlaylist left there. Each status change is also written to
 * shared preferences, where the static query methods read it through any context.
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

public class Audioplayer_1612903590_432c066cf8_PlaylistManager extends IntentService {
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and mark this loader
     * cancelled while the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistBuilder expander = null;
    /**
     * Set only by a CANCEL request and not cleared in this class, so it stays true for the rest of
     * this service instance's life.
     */
    private volatile boolean cancelled = false;
    /**
     * Kept in step with shared preferences by setStatus; broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast send its name as the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster = null;
    /**
     * Static, so it outlives service instances; replaced only after a successful load or expand,
     * or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

    public Audioplayer_1612903590_432c066cf8_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1612903590_432c066cf8_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        Audioplayer_1612903590_432c066cf8_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public static String getActionPrefix()
    {
        // The trailing dot lets action and broadcast names be appended directly; saveStatus and
        // getStatus strip it to form the preferences file name.
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.";
    }

    @Override
    public void onCreate ()
    {
        super.onCreate();
        // onHandleIntent and the broadcast helpers rely on this being set, which holds because
        // onCreate runs before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy ()
    {
        // while SAVING, the loader is left to complete
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        if (intent != null) {
            final String action = intent.getAction();
            // Checked here rather than in onHandleIntent because queued intents wait behind the
            // running one; handling CANCEL before queuing lets it reach the loader or builder that
            // is currently working.
            if ((Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels any loader or builder
                // still active.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
                // Defaults to one day when the extra is absent; createLoadIntent passes 0, which
                // turns the age check off.
                long maxAge = intent.getLongExtra(
                    "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    DateUtils.DAY_IN_MILLIS
                );

                Playlist playlist = null;

                // A null or empty filename fails at once with ERROR_LOADING, and no loader is
                // created.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Loading runs synchronously on this thread, so a CANCEL that arrived meanwhile is
                // only seen once loadPlaylist returns.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist returns null on cancellation without changing status, so this check
                // is what turns that case into CANCELLED_LOADING.
                if ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        // The audio service is told about the playlist before the static field is
                        // replaced and the broadcast is sent.
                        AudioService.onPlaylistLoaded(playlist);
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1612903590_432c066cf8_PlaylistManager.currentPlaylist = playlist;
                        loadedIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                        broadcaster.sendBroadcast(loadedIntent);
                    }

                } else {
                    // Reached when loadPlaylist returned null without cancellation; the STATUS
                    // extra then carries the reason loadPlaylist set, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
                    notLoadedIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);

                    broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else if ((Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND has no playlist of its own; it depends on an earlier load or
                // setCurrentPlaylist, and with none it ends in ERROR_EXPANDING with no playlist
                // id.
                final Playlist playlist = Audioplayer_1612903590_432c066cf8_PlaylistManager.currentPlaylist;
                Playlist expandedPlaylist = null;

                String expandedPlaylistId = null;

                if (playlist != null) {
                    expandedPlaylistId = playlist.id;
                    // All four resource ids default to 0, and Resources.getStringArray throws for
                    // an id that does not exist, so callers must supply every one of them.
                    int files_res_id = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_res_id = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
                    boolean save = false;
                    // A null filename passes this test and asks for a save; savePlaylist then
                    // rejects it with ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        save = true;
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // Stored in the field so a CANCEL or onDestroy arriving during
                            // addTracks or build can reach it.
                            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] trackTypes = res.getStringArray(track_types_res_id);

                                // The new builder gets only the id and name from its constructor,
                                // so the other playlist settings are copied across to keep them in
                                // the expanded playlist.
                                expander.source = playlist.source;
                                expander.shuffleMode = playlist.shuffleMode;
                                expander.repeatMode = playlist.repeatMode;
                                expander.activityClassName = playlist.activityClassName;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }

                    // Catches a cancellation that interrupted addTracks or build, reporting it
                    // under the original playlist id.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        // EXPANDED is set and broadcast before any save starts, so receivers see
                        // EXPANDED first and then SAVING and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1612903590_432c066cf8_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

                            broadcaster.sendBroadcast(expandedIntent);
                        }

                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandedPlaylistId);
                }

            } else if ((Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // The current playlist may be null here; savePlaylist then reports ERROR_SAVING.
                savePlaylist(
                    Audioplayer_1612903590_432c066cf8_PlaylistManager.currentPlaylist,
                    intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME")
                );

            } else if ((Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * @return loaded playlist, or null if it is stale, cancelled or could not be loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        // Kept in the field, not a local variable, so a cancel request can mark it while load is
        // running.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // Taken before the load, so age is measured from when the request began rather
                // than from when reading finished.
                long refTime = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled but not failed load returns without touching status, leaving LOADING
                // for the caller to resolve.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                long fileTime = loader.timestamp;
                // For example, with maxAge 86,400,000 (one day) and a file stamped 3,600,000 ms
                // before refTime, age is 3,600,000 and the playlist is FRESH; a timestamp later
                // than refTime gives a negative age and is treated as STALE.
                long age = refTime - fileTime;

                // a non-positive maxAge disables the age check
                if (maxAge > 0) {
                    if (age >= 0 && age <= maxAge) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass, so a missing file gets
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename is rejected without creating a loader.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field with a saving loader means onDestroy, seeing status SAVING,
            // leaves this write to complete.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // The saved broadcast is sent only after save returns without an IOException.
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // Status lives in memory and in shared preferences; the persisted copy is what the static
        // query methods read, even after the service has stopped.
        saveStatus("STATUS", status);
    }

    private void saveStatus(String fieldName, PlaylistStatus status)
    {
        // The file name must match the one used in getStatus.
        SharedPreferences settings = getSharedPreferences(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix().substring(0, Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix().length()-1), Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(fieldName, status.name());
                // commit writes synchronously, so once setStatus returns the new status is visible
                // to getStatus callers in other components.
                editor.commit();
            }
        }
    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        // UNKNOWN is returned when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix().substring(0, Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix().length()-1), Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True while a load or expand is under way, judged from the last persisted status rather than
     * from a live service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        // An explicit component makes the intent go to this service; a maximum age of 0 skips the
        // freshness check, so any existing file is loaded whatever its timestamp.
        Intent intent = new Intent(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, Audioplayer_1612903590_432c066cf8_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String filename)
    {
        Intent saved = new Intent();
        saved.setAction(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);

        broadcaster.sendBroadcast(saved);
    }

    /**
     * The current status name is attached so receivers can tell cancellation from failure;
     * filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent error = new Intent();
        error.setAction(Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            error.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            error.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcaster.sendBroadcast(error);
    }
}
