/*
 * An IntentService that loads, expands and saves a playlist on a background worker thread. It
 * reports each outcome through local broadcasts and records a status in shared preferences, so
 * other components can query progress without binding. The action of each incoming intent selects
 * load, expand, save or cancel. onHandleIntent handles the first three one at a time, while cancel
 * is caught earlier in onStartCommand so it can interrupt work already running. A successful load
 * or expand stores its result in a static current playlist, which later expand and save requests
 * read, so one of those (or setCurrentPlaylist) must come first.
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

public class Audioplayer_1612899516_b85b2b879a_PlaylistManager extends IntentService {
	
	private static final String ACTION_PREFIX = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899516_b85b2b879a.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev1001397.app1177653.PlaylistManager.";
	
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899516_b85b2b879a.PlaylistManager";
	private static final String PLAYLIST_STATUS_PREFS_KEY = "STATUS";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String ACTION_LOAD_BR = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOAD_BR = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_EXPAND_BR = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_SAVE_BR = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR_BR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	
	/**
	 * Static, so it is shared by every instance of the service and by static callers. Expand and
	 * save read it, and a successful load or expand replaces it.
	 */
	private static Playlist currentPlaylist = null;
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
	 * worker thread. It mirrors the value written to preferences, and broadcastError sends its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and not cleared anywhere in this class, so it also affects later
	 * requests handled by the same service instance.
	 */
	private volatile boolean canceled;
	/**
	 * Holds the most recent loader, whether it was created by a load or by a save, so cancel and
	 * onDestroy can flag it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	
	static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public Audioplayer_1612899516_b85b2b879a_PlaylistManager() {
        super("Audioplayer_1612899516_b85b2b879a_PlaylistManager");
		
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// The loader is not marked cancelled while the status is SAVING, so teardown does not flag
		// a save that is in progress. The expander is cancelled only when it is still pending or
		// running.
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
		
		if (intent != null ) {
			// Cancel is handled here on the main thread, before the intent is queued, because the
			// worker thread may be busy with the very request being cancelled.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				canceled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
    	}
		
		// Every intent, cancel included, is still passed on to be queued for onHandleIntent; there
		// a queued cancel does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null ) {
			
			final String action = intent.getAction();
			
	        if (ACTION_LOAD.equals(action)) {
	        	
	        	setStatus(PlaylistStatus.LOADING);
	        	
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// When the extra is absent the maximum age defaults to one day. createLoadIntent
	        	// passes 0, which turns off the freshness check.
	        	long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	        	
	        	// A null or empty name fails at once with ERROR_LOADING. The error broadcast has
	        	// no filename extra when the name is null.
	        	if (filename == null || "".equals(filename)) {
	        		
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(filename, null);
	        		return;
	        	}
	        	
	        	Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
	        	
	        	Intent resultIntent = null;
	        	
	        	// Cancellation is checked after the load returns. The check also looks at an
	        	// expander left over from an earlier expand in this same instance.
	        	if (canceled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	        		
	        		setStatus(PlaylistStatus.CANCELLED_LOADING);
	    			broadcastError(filename, null);
	        	}
	    		else if (loadedPlaylist != null) {
	    			
	    			// Success: the playlist is handed to AudioService, becomes the current
	    			// playlist, and is broadcast with its filename and id.
	    			resultIntent = new Intent();
		        	resultIntent.setAction(ACTION_LOAD_BR);
		        	resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    			
	    			if (loadedPlaylist != null) {
		    			AudioService.onPlaylistLoaded(loadedPlaylist);
		    			setCurrentPlaylist(loadedPlaylist);
		    			resultIntent.putExtra(EXTRA_FILENAME, filename );
		    			resultIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id );
		    			broadcastManager.sendBroadcast(resultIntent);
	    			}
	    		}
	    		else {
	    			// A null result means the playlist was stale, not found or failed to load. The
	    			// status name in the extra lets receivers tell these cases apart.
	    			resultIntent = new Intent();
		        	resultIntent.setAction(ACTION_NOT_LOAD_BR);
		        	resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    			resultIntent.putExtra(EXTRA_STATUS, status.name());
	    			resultIntent.putExtra(EXTRA_FILENAME, filename );
	    			broadcastManager.sendBroadcast(resultIntent);
	    		}
	        } 
	        else if (ACTION_EXPAND.equals(action)) {
	        	
	        	setStatus(PlaylistStatus.EXPANDING);
	        	
	        	// Expanding adds tracks to the current playlist, so it fails with ERROR_EXPANDING
	        	// when nothing has been loaded or set.
	        	Playlist playlistToExpand = getCurrentPlaylist();
	        	String originalPlaylistId = null;
	        	
	        	if (playlistToExpand != null) {
	        		originalPlaylistId = playlistToExpand.id;
	        	} else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, null);
	        		return;
	        	}
	        	
        		// Each resource id defaults to 0 when the extra is missing.
        		int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        		int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        		int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        		int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        		
        		String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
        		// A save follows only when the flag is true and the filename is not empty. A null
        		// filename passes this test and then fails inside savePlaylist with ERROR_SAVING.
        		boolean saveAfterExpanding = !"".equals(filenameToSave) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        		
        		Playlist expandedPlaylist = null;
        		
        		if (canceled) {
        			
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlistToExpand.id);
        			return;
	        		
        		} else if (playlistToExpand != null) {
        			
        			Resources res = getResources();
        			if (res != null) {
        				
        				// The builder receives the original id and name. The next four assignments
        				// carry over its source, shuffle and repeat modes and activity class, so
        				// the expanded playlist keeps them.
        				expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.name);
        				if (expander != null) {
        					
        					String[] files = res.getStringArray(filesId);
		        			String[] titles = res.getStringArray(titlesId);
		        			String[] descriptions = res.getStringArray(descriptionsId);
		        			String[] types = res.getStringArray(typesId);
		        			
		        			expander.source = playlistToExpand.source;
		        			expander.shuffleMode = playlistToExpand.shuffleMode;
		        			expander.repeatMode = playlistToExpand.repeatMode;
		        			expander.activityClassName = playlistToExpand.activityClassName;
		        			// The four resource arrays are passed together as parallel per-track
		        			// data.
		        			expandedPlaylist = expander
		        					.addTracks(files, titles, descriptions, types)
		        					.build();
        			}
        			}
        		}
        		
        		// A builder cancelled during the build takes precedence over any playlist it
        		// returned.
        		if (expander != null && expander.isCancelled()) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, originalPlaylistId);
	        		return;
        		} else if (expandedPlaylist != null) {
        			
        			setStatus(PlaylistStatus.EXPANDED);
        			// AudioService is told about the expanded playlist before it becomes current
        			// and before the broadcast is sent.
        			AudioService.onPlaylistExpanded(expandedPlaylist);
        			
        			if (expandedPlaylist != null) {
		    			
	        			Intent resultIntent = new Intent();
			        	resultIntent.setAction(ACTION_EXPAND_BR);
			        	resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

	        			setCurrentPlaylist(expandedPlaylist);
		    			resultIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id );
		    			broadcastManager.sendBroadcast(resultIntent);
        			}
        			
        			// The status then moves from EXPANDED to SAVING, and finally to SAVED or
        			// ERROR_SAVING.
        			if (saveAfterExpanding) {
        				savePlaylist(expandedPlaylist, filenameToSave);
        			}
        		} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, originalPlaylistId);
        		}
			}
	        else if (ACTION_SAVE.equals(action)) {
	        	
	        	setStatus(PlaylistStatus.SAVING);
	        	
	        	// Saves whatever is current. When that is null, savePlaylist reports ERROR_SAVING.
	        	Playlist playlistToSave = getCurrentPlaylist();
	        	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	
	        	savePlaylist(playlistToSave, filename);
			}
	        else if (ACTION_CANCEL.equals(action)) {
	        	// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when loading succeeded and the data is fresh enough. Otherwise it
	 * returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when
	 * the load was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeToFreshness) {
    	
    	Playlist loadedPlaylist = null;
    	loader = new Playlist.PlaylistLoader();
    	
    	if (loader != null) {
	    	try {
				
	    		// The age is measured against the time taken just before loading began.
	    		long currentTime = System.currentTimeMillis();
	    		loader.load(this, filename);
	    		
	    		if (loader.isCancelled() || loader.hasFailed()) {
	        		
	    			// loading interrupted
	    			if (!loader.isCancelled()) {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			}
	    			
	        	} else {
	        		
	        		long loadTime = loader.timestamp;
	        		long age = currentTime - loadTime;
	        		// Example: with maxAge 86400000 (one day) and a timestamp two days old, age is
	        		// 172800000, which is over the limit, so the result is STALE and null. A
	        		// timestamp later than now gives a negative age and is also STALE. A maxAge of
	        		// 0 or less skips the check.
	        		if (maxAgeToFreshness > 0 && (age < 0 || age > maxAgeToFreshness)) {
	        			setStatus(PlaylistStatus.STALE);
	        		} else {
	        			loadedPlaylist = loader.createPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
	        		}
	        	}
			} catch (FileNotFoundException e) {
				// This catch precedes the IOException one because FileNotFoundException is its
				// subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
		
		return loadedPlaylist;
    }

	
	/**
	 * Wraps the playlist in a new loader and writes it to the named file, then broadcasts success.
	 * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING
	 * and an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlistToSave);
	    	if (loader == null) {
	    		return;
	    	}
	    		
    		try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
            	broadcastSaved(filename);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus newStatus) {
    	
		status = newStatus;
    	// The literal "STATUS" matches PLAYLIST_STATUS_PREFS_KEY, which is the key getStatus
    	// reads.
    	putStatus("STATUS", newStatus);
    }
	
	private void putStatus(String key, PlaylistStatus newStatus) {
		
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString(key, newStatus.name());
    			// commit writes synchronously, so getStatus sees the new value once setStatus has
    			// returned.
    			editor.commit();
    		}
    	}
	}
	
	/**
	 * Reads the status from preferences rather than from the field, so it works from any component
	 * with a context. It gives UNKNOWN if no status was ever written.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PLAYLIST_STATUS_PREFS_KEY)) {
			String statusString = prefs.getString(PLAYLIST_STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		boolean result = false;

		if (getStatus(wrapper) == PlaylistStatus.EXPANDING) {
			result = true;
		}

		return result;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean result = false;
		PlaylistStatus status = getStatus(wrapper);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean result = false;
		PlaylistStatus status = getStatus(wrapper);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	/**
	 * A max age of 0 means the playlist is accepted however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String playlistName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612899516_b85b2b879a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent resultIntent = new Intent();
    	resultIntent.setAction(ACTION_SAVE_BR);
    	resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast(resultIntent);
	}
	
	private void broadcastError(String filename, String originalPlaylistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR_BR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so every caller sets the failure status before calling
		// this.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename );
		}
		if (originalPlaylistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, originalPlaylistId );
		}
		broadcastManager.sendBroadcast(errorIntent);
	}
	
	/**
	 * Lets receivers match the broadcast action names built from this prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
