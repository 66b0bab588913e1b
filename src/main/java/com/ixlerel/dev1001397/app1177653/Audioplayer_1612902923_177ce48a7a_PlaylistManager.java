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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand so it can take effect while a job runs. Each status change is also written to
 * preferences so other components can read it with getStatus.
 */
public class Audioplayer_1612902923_177ce48a7a_PlaylistManager extends IntentService {

	private static final String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612902923_177ce48a7a.PlaylistManager";
	private static final String PLAYLIST_MANAGER = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612902923_177ce48a7a.PlaylistManager.";
	
    // our current playlist
    private static Playlist currentPlaylist;

	// the actions we support
	public static final String ACTION_LOAD = PLAYLIST_MANAGER + "action.LOAD";
	public static final String ACTION_EXPAND = PLAYLIST_MANAGER + "action.EXPAND";
	public static final String ACTION_CANCEL = PLAYLIST_MANAGER + "action.CANCEL";
	public static final String ACTION_SAVE = PLAYLIST_MANAGER + "action.SAVE";
	
	/**
	 * This prefix also starts every BROADCAST_ name, so one prefix check matches both actions and
	 * broadcasts. Extras use EXTRA_PREFIX instead.
	 */
	public static String getActionPrefix() {
		return PLAYLIST_MANAGER;
	}

	// the extras we support
	public static final String EXTRA_PREFIX = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	// the broadcasts we support
	static final String BROADCAST_PREFIX = PLAYLIST_MANAGER + "broadcast.";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	// our status preference key
	private static final String PREF_STATUS = "STATUS";
	
	// our state
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * It is only ever set to true, so it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	
	// our loader used for loading and saving playlist files
	private volatile Playlist.PlaylistLoader fileLoader;
	
	// our expander
	private volatile Playlist.PlaylistBuilder expander;
	
	// our broadcast manager
	private LocalBroadcastManager broadcastManager;
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1612902923_177ce48a7a_PlaylistManager() {
		super("Audioplayer_1612902923_177ce48a7a_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// abort a running load unless we are saving
		if (status != PlaylistStatus.SAVING) {
			if (fileLoader != null) {
				if (fileLoader.isLoading() || fileLoader.isSaving()) {
					fileLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		
		// abort expanding
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL reaches a running job
	 * without waiting for it. super still queues the intent, and the CANCEL branch in
	 * onHandleIntent does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// cancel loading and expanding, then stop
				cancelled = true;
				if (fileLoader != null) {
					fileLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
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
				// make sure we indicate our status inside a preference
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A missing or empty name fails straight away, without creating a loader.
				if (filename != null && !"".equals(filename)) {
					// try to load the playlist, note: this method sets the status while loading
					final Playlist playlist = loadPlaylist(filename, maxAge);
					
					// report cancelled loading or expanding as an error
					if (!cancelled && (fileLoader == null || !fileLoader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						// A null playlist sends PLAYLIST_NOT_LOADED with the status loadPlaylist
						// left, such as STALE or NOT_FOUND.
						broadcastLoadResult(filename, playlist);
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The static is read once, so a playlist set during this run does not change which
				// one is expanded.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					Playlist expandedPlaylist = null;
					// Captured before expanding so every error broadcast below can carry the id.
					final String playlistId = playlist.id;
					// All four ids must be supplied. getStringArray throws
					// Resources.NotFoundException for an id that does not exist, such as the
					// default 0.
					final int fileListRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleListRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionListRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypeListRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// savePlaylist checks the name again and reports ERROR_SAVING if it is
					// unusable.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// cancelled before expanding
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Kept in a field so onStartCommand and onDestroy can cancel it from
							// another thread.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
							if (expander != null) {
								final String[] fileList = resources.getStringArray(fileListRes);
								final String[] titleList = resources.getStringArray(titleListRes);
								final String[] descriptionList = resources.getStringArray(descriptionListRes);
								final String[] trackTypeList = resources.getStringArray(trackTypeListRes);
								expander.source = playlist.source;
								expander.shuffleMode = playlist.shuffleMode;
								expander.repeatMode = playlist.repeatMode;
								expander.activityClassName = playlist.activityClassName;
								expandedPlaylist = expander.addTracks(fileList, titleList, descriptionList, trackTypeList)
									.build();
							}
						}
					}
					
					// early return in case of cancel
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expandedPlaylist);
							// This also makes the expanded playlist current. Saving comes after
							// it, so the status goes EXPANDED, then SAVING, then SAVED or
							// ERROR_SAVING.
							broadcastPlaylistExpanded(expandedPlaylist);
							if (save) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before any checks, so onDestroy already leaves the loader alone.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// currentPlaylist may be null, in which case savePlaylist reports ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Loads a playlist unless the file is older than the maximum age.
	 * @param filename the filename to load
	 * @param maxAge the maximum age in milliseconds, 0 or less accepts any age
	 * @return the playlist if it was loaded, null if not
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
        fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null) {
			try {
				// Taken before loading, so the time the load takes is not counted in the file's
				// age.
				final long currentTime = System.currentTimeMillis();
				
				// we'll do things in the current thread so we have a valid
				// playlist when we return from this method
				fileLoader.load(this, filename);
					
				// On cancel, no status is set here and null is returned.
				if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
					final long age = currentTime - fileLoader.timestamp;
					// A timestamp in the future (age < 0) also counts as stale. Example: with
					// maxAge 86,400,000, a file 25 hours old has age 90,000,000 and is STALE.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!fileLoader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one, its superclass, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Saves a playlist to the given file. Sets the status and broadcasts the result.
	 * @param playlist the playlist to save
	 * @param filename the filename to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Null or empty input falls through to the error tail. Success returns early, so the tail
		// only runs on failure.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if (fileLoader == null) {
				return;
			}
			try {
				fileLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the status and stores it in our preferences so it can be read with getStatus.
	 * @param newStatus the PlaylistStatus to set
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The field is updated first because the broadcasts read status.
		status = newStatus;
		persistStatus(PREF_STATUS, newStatus);
	}
	
	private void persistStatus(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit() writes synchronously, so getStatus in another component sees the value
				// as soon as this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the last stored status from the preferences.
	 * @param ctx the ContextWrapper
	 * @return PlaylistStatus.UNKNOWN if none was set
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException for an unknown name. Stored values always come
		// from name(), so renaming an enum constant breaks reading older stored values.
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Gets an intent for loading the given file as a playlist, accepting any file age.
	 * @param ctx the Context
	 * @param filename the filename to load
	 * @return the intent
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = 
				new Intent(ACTION_LOAD, null, 
						ctx, Audioplayer_1612902923_177ce48a7a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Broadcasts an intent that contains the playlist file name as an extra.
	 * @param filename the filename the playlist was saved to
	 */
	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Broadcasts an error intent with the current status.
	 * @param filename the filename that caused it, or null if not given
	 * @param playlistId the playlist id which could not be expanded, or null if not given
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set last, so callers must call setStatus before this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastLoadResult(String filename, Playlist playlist) {
		if (playlist != null) {
			AudioService.onPlaylistLoaded(playlist);
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before broadcasting so receivers calling getCurrentPlaylist see the new
			// playlist.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		} else {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Tells receivers why nothing was loaded.
			intent.putExtra(EXTRA_STATUS, status.name());
			intent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
}
