/*
 * Runs playlist jobs (load from file, expand with tracks from string-array resources, save to
 * file) one at a time on the IntentService worker thread, while a cancel request is caught earlier
 * on the main thread in onStartCommand. Each job moves through PlaylistStatus values via
 * setStatus, which updates the volatile field and the shared preferences so other components can
 * read the state through the static getStatus helpers. The loaded or expanded playlist is handed
 * to AudioService first, then stored in the static currentPlaylist, then announced with a local
 * broadcast. Failures and cancellations go out as an error broadcast that carries the current
 * status name.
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

public class Audioplayer_1612899597_5c39d514d1_PlaylistManager extends IntentService {
    private static final String SERVICE_NAME = "Audioplayer_1612899597_5c39d514d1_PlaylistManager";
    private static final String PREFS_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager";
    /**
     * Static, so it outlives this service instance and is shared with callers of
     * getCurrentPlaylist; an expand or save works on whatever it holds at that moment.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    public Audioplayer_1612899597_5c39d514d1_PlaylistManager() {
        super(SERVICE_NAME);
    }

    static void setCurrentPlaylist(final Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Prepare broadcaster
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // You could get onDestroy callback when the system is asking for more resources.
        // Inform the loader and expander, so they'd clean up gracefully.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs before the intent is queued, so a cancel reaches the running job
            // at once instead of waiting behind it; super still queues the intent, and
            // onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Inform the loader and expander, so they'd clean up gracefully.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            // Sanity check
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // With no extra the limit is one day; createLoadIntent passes 0, which turns off the
            // age check in loadPlaylist.
            final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist pl = loadPlaylist(filename, maxAgeMillisec);
            // The expander checked here may be left over from an earlier expand in the same
            // service instance, so a cancelled expand also makes this load report
            // CANCELLED_LOADING.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (pl != null) {
                // Successfully parsed playlist to memory
                if (pl != null) {
                    final Intent notificationIntent = new Intent();
                    notificationIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // AudioService is told only after the cancel check, before currentPlaylist
                    // is set and broadcast.
                    AudioService.onPlaylistLoaded(pl);
                    setCurrentPlaylist(pl);
                    notificationIntent.putExtra(EXTRA_FILENAME, filename);
                    notificationIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                    broadcaster.sendBroadcast(notificationIntent);
                }
            } else {
                // Failed to parse playlist, and status is ready
                final Intent notificationIntent = new Intent();
                notificationIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Here status holds what loadPlaylist set, such as STALE, NOT_FOUND or
                // ERROR_LOADING, so receivers can tell why no playlist arrived.
                notificationIntent.putExtra(EXTRA_STATUS, status.name());
                notificationIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(notificationIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist oldpl = getCurrentPlaylist();
            
			String oldPlaylistId = null;
			if (oldpl != null) {
				oldPlaylistId = oldpl.id;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
				return;
			}

            // A missing extra leaves 0, which is not a valid resource id, so getStringArray below
            // would throw; all four ids must be supplied.
            final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes the empty-string test, so the flag can be true; savePlaylist
            // then rejects the null name and broadcasts ERROR_SAVING.
            final boolean saveAfterExpand = !"".equals(filename)
                    && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist newpl = null;
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldpl.id);
                return;
            } else if (oldpl != null) {
                final Resources res = getResources();
                if (res != null) {
                    // Kept in an instance variable so that this operation can be cancelled
                    expander = new Playlist.PlaylistBuilder(oldpl.id, oldpl.name);
                    if (expander != null) {
                        final String[] files = res.getStringArray(resIdFiles);
						final String[] titles = res.getStringArray(resIdTitles);
						final String[] descriptions = res.getStringArray(resIdDescriptions);
						final String[] types = res.getStringArray(resIdTrackTypes);
						
                        expander.source = oldpl.source;
                        expander.shuffleMode = oldpl.shuffleMode;
                        expander.repeatMode = oldpl.repeatMode;
                        expander.activityClassName = oldpl.activityClassName;
						newpl = expander.addTracks(files, titles, descriptions, types).build();
                    }
                }
            }
            // Cancellation wins even if build returned a playlist, so a cancelled expand never
            // replaces currentPlaylist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldPlaylistId);
            } else if (newpl != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist, before currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(newpl);
                if (newpl != null) {
                    final Intent notificationIntent = new Intent();
                    notificationIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(newpl);
                    notificationIntent.putExtra(EXTRA_PLAYLIST_ID, newpl.id);
                    broadcaster.sendBroadcast(notificationIntent);
                }
                // Apparently, user wants to save the newly expanded playlist.
                if (saveAfterExpand) {
                    // The save runs on the same worker thread right after the EXPANDED broadcast,
                    // so receivers get a SAVED or error broadcast second, and the status moves on
                    // to SAVED or ERROR_SAVING.
                    savePlaylist(newpl, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, oldPlaylistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever the static field holds; if it is null or the filename is missing,
            // savePlaylist reports ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Returns the parsed playlist, or null with the status set to say why. For example, with
     * maxAgeMillisec of 86,400,000 (one day) and a file timestamp two days before now, fileAge is
     * 172,800,000, which is over the limit, so the status becomes STALE and nothing is parsed. A
     * negative age, meaning a timestamp later than now, is treated the same way. A limit of 0 or
     * less skips the check.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisec) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward the file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long fileAge = now - loader.timestamp;
					if (maxAgeMillisec > 0 && (fileAge < 0 || fileAge > maxAgeMillisec)) {
						// Don't bother parsing. The playlist file is too old.
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Replaces the loader field with one that wraps the playlist, so a cancel from onStartCommand
     * targets this save. onDestroy leaves it alone while the status is SAVING. An IOException, a
     * null playlist or an empty filename all end in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        boolean saved = false;
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(pl);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Writes both the field and preferences, so getStatus in other components sees the same
     * value.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREF_KEY_STATUS, newStatus);
    }

    private void persistStatus(final String key, final PlaylistStatus newStatus) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no job has written a status yet. A stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            res = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return res;
    }

    /**
     * These helpers read the stored status rather than the field, so they work from any component
     * holding a ContextWrapper, even when no service instance exists.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        // Explicit intent aimed at this service class; starting it with startService queues an
        // ACTION_LOAD job.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612899597_5c39d514d1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Ensure the playlist is always loaded from the file system.
        // Setting this to zero should overcome any stale-detection mechanisms.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent notificationIntent = new Intent();
        notificationIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notificationIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(notificationIntent);
    }

    /**
     * filename and plid are added only when they are non-null, so receivers must treat both extras
     * as optional; the status extra is always present.
     */
    private void broadcastError(final String filename, final String plid) {
        final Intent notificationIntent = new Intent();
        notificationIntent.setAction(BROADCAST_ERROR);
        notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);

        notificationIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            notificationIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (plid != null) {
            notificationIntent.putExtra(EXTRA_PLAYLIST_ID, plid);
        }

        broadcaster.sendBroadcast(notificationIntent);
    }

    /**
     * Every action and broadcast string below is this prefix plus a suffix, so they stay unique to
     * this service.
     */
    public static String getActionPrefix() {
        // Using reverse domain name notation.
        return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.";
    }

    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * These are built by calling getActionPrefix during static initialisation; that works even
     * though the method is declared above them, because it returns a literal and reads no field.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Extra keys use their own fixed prefix, not getActionPrefix, so changing the action prefix
     * does not change these keys.
     */
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME";
}
