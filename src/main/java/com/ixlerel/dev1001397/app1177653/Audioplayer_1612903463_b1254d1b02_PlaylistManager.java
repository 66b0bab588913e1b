/*
 * Loads, expands and saves playlists on an IntentService worker thread, driven by LOAD, EXPAND,
 * SAVE and CANCEL actions built from getActionPrefix(). onHandleIntent dispatches each action:
 * loading reads a file through loadPlaylist and a Playlist.PlaylistLoader, expanding builds a new
 * playlist from string-array resources with Playlist.PlaylistBuilder, and saving writes through a
 * loader made from a playlist. Each status change is kept in a field and in SharedPreferences,
 * which the static getStatus helpers read from other components. Results go out as local
 * broadcasts, and a loaded or expanded playlist becomes the static currentPlaylist that EXPAND and
 * SAVE later read.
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

public class Audioplayer_1612903463_b1254d1b02_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance; it is replaced only after a successful
     * load or expand.
     */
    private static Playlist		currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
	 * cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistBuilder builder;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; nothing shown resets it, so later LOAD or EXPAND work on the
	 * same instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    public Audioplayer_1612903463_b1254d1b02_PlaylistManager() {
        super("Audioplayer_1612903463_b1254d1b02_PlaylistManager");
    }   
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    	// While the status is SAVING, a running loader is left alone so the write can finish;
    	// otherwise a loader still loading or saving is marked cancelled.
    	if (status != PlaylistStatus.SAVING) 
        	if (loader != null && (loader.isLoading() || loader.isSaving())) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    	if (builder != null && (builder.isRunning() || builder.isPending())) builder.cancel();
        super.onDestroy();
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		// Handled here on the main thread, before the intent is queued, so the cancel reaches
    		// work already running instead of waiting behind it; the queued CANCEL then does
    		// nothing in onHandleIntent.
    		if ((getActionPrefix() + "action.CANCEL").equals(action)) {
    			cancelled = true;
            	if (loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            	if (builder != null) builder.cancel();
            	stopSelf();
            }
    	}
		return super.onStartCommand(intent, flags, startId);
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
            	// Without this extra the limit is one day; createLoadIntent passes 0, which turns
            	// the age check in loadPlaylist off.
            	final long maxAge = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            	Playlist playlist = null;
            	// A null or empty filename ends as ERROR_LOADING without any read.
            	if (filename != null && !"".equals(filename)) {
            		playlist = loadPlaylist(filename, maxAge);
            		// A cancel flag, a cancelled loader, or a builder field left cancelled by an
            		// earlier EXPAND all discard whatever playlist was read.
            		if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			sendError(filename, null);
						return;
            		}
            	} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		sendError(filename, null);
					return;
            	}
            	if (playlist != null) {
					if (playlist != null) {
						// AudioService is told first, then currentPlaylist is replaced before the
						// broadcast goes out, so receivers see the new playlist.
						AudioService.onPlaylistLoaded(playlist);
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
						broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// Carries the status name so receivers can tell STALE, NOT_FOUND and
					// ERROR_LOADING apart; a failed read also sets ERROR_LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	final Playlist playlistToExpand = getCurrentPlaylist();
        		String originalPlaylistId = null;
            	Playlist expandedPlaylist = null;
            	// An omitted extra stays 0, which getStringArray rejects with
            	// Resources.NotFoundException.
            	int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
            	String file = null;
            	boolean save = false;
            	if (playlistToExpand != null) {
            		originalPlaylistId = playlistToExpand.id;
            		filesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", 0);
            		titlesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", 0);
            		descriptionsResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            		trackTypesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            		file = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
            		// Saving needs the flag and a non-empty name; a null name passes here but
            		// savePlaylist then reports ERROR_SAVING.
            		save = (!"".equals(file)) && intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		sendError(null, null);
					return;
            	}
            	// A cancel that arrived before building starts skips the resource reads entirely.
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		sendError(null, playlistToExpand.id);
					return;
            	} else if (playlistToExpand != null) {
            		final Resources res = getResources();
            		if (res != null) {
            			// The expanded playlist keeps the original id and name; source, shuffle,
            			// repeat and activity class are copied below.
            			builder = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);
            			if (builder != null) {
							final String [] files = res.getStringArray(filesResId);
							final String [] titles = res.getStringArray(titlesResId);
							final String [] descriptions = res.getStringArray(descriptionsResId);
							final String [] trackTypes = res.getStringArray(trackTypesResId);
							builder.source = playlistToExpand.source;
							builder.shuffleMode = playlistToExpand.shuffleMode;
							builder.repeatMode = playlistToExpand.repeatMode;
							builder.activityClassName = playlistToExpand.activityClassName;
							// The four arrays are passed as parallel lists of file, title,
							// description and track type.
							expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
            			}
            		}
            	}
            	// The builder can be cancelled from onStartCommand while addTracks or build runs
            	// on this thread.
            	if (builder != null && builder.isCancelled()) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		sendError(null, originalPlaylistId);
					return;
            	}
            	if (expandedPlaylist != null) {
            		setStatus(PlaylistStatus.EXPANDED);
            		// AudioService gets the expanded playlist, before currentPlaylist is
            		// replaced.
            		AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
                } else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	sendError(null, originalPlaylistId);
					return;
                }
            	// Runs after the expanded broadcast, so the status moves EXPANDED, then SAVING,
            	// then SAVED or ERROR_SAVING.
            	if (save) savePlaylist(expandedPlaylist, file);
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// Saves whatever the last load or expand stored; with none, savePlaylist reports
            	// ERROR_SAVING.
            	final Playlist playlist = getCurrentPlaylist();
            	final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
            	savePlaylist(playlist, filename);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
            	
            }
        }
    }
	
	/**
	 * Returns null when the read is cancelled or fails, when the file is stale, or on any I/O
	 * error. Cancel leaves the status at LOADING; the other paths set their own status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before the read, so the file's age is measured from when the request
				// started.
				final long currentTimestamp = System.currentTimeMillis();
				
				// read playlist from file
				loader.load(this, filename);
				
				// Only a failure sets a status here; a cancelled read returns with LOADING still
				// set.
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (loader.isCancelled() || loader.hasFailed()) {
					return null;
				}

				// Example: a timestamp 3,600,000 ms old with maxAge 86,400,000 is FRESH; a
				// timestamp in the future gives a negative age and is STALE; maxAge 0 skips the
				// check.
				long age = currentTimestamp - loader.timestamp;
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// build playlist from the items in file
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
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
	
	/**
	 * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING;
	 * only success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field so onDestroy sees this saving loader, which it spares
			// because the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) return;
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	sendError(filename, null);
	}
	
	/**
	 * The field feeds the status names put in broadcasts; the preference lets other components
	 * query it.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus state) {
		SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, state.name());
				// commit writes synchronously, so the stored status is updated before the
				// broadcast that follows.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException for
	 * a stored name not in PlaylistStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			String key = "STATUS";
			if (prefs.contains(key)) {
				status = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		// True only while an EXPAND is in progress or was interrupted before a later status was
		// stored.
		return (Audioplayer_1612903463_b1254d1b02_PlaylistManager.getStatus(cw) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = Audioplayer_1612903463_b1254d1b02_PlaylistManager.getStatus(cw);
		// Lets callers avoid queuing another load while one is in progress.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = Audioplayer_1612903463_b1254d1b02_PlaylistManager.getStatus(cw);
		// Both statuses mean the current playlist may still be rewritten or written to disk.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1612903463_b1254d1b02_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", playlistFilename);
        // A maximum age of 0 makes the load accept the file however old it is.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
	
	private void sendSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Carries the current status name so receivers can tell the failing step; filename and id are
	 * added only when non-null.
	 */
	private void sendError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Shared by every action and broadcast name, so senders and receivers must build names from
	 * this prefix.
	 */
	public static String getActionPrefix() { return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager."; }
}
