/*
 * Runs playlist loading, expanding and saving as queued intents on one background worker thread,
 * and reports each outcome through in-process local broadcasts. LOAD reads a playlist file and
 * rejects it as stale when its stored timestamp is outside the allowed age. On success it hands
 * the playlist to AudioService and makes it the shared current playlist. EXPAND builds a new
 * playlist from the current one plus four string arrays taken from resources, and can save it
 * afterwards; SAVE writes the current playlist to a file. Each step records a PlaylistStatus both
 * in a field and in shared preferences, so other components can poll it through the static
 * helpers. A CANCEL intent is acted on at once from onStartCommand, flagging the running loader
 * and builder and stopping the service.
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

/**
 * Extends IntentService, so onHandleIntent runs intents one at a time in arrival order on a single
 * worker thread, while onStartCommand and onDestroy run on the main thread.
 */
public class Audioplayer_1612899676_baa6bd2bb7_PlaylistManager extends IntentService {

    private static final String ACTION_LOAD = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by the request intents and the outgoing broadcasts; unlike the action and
     * broadcast names, they do not start with getActionPrefix().
     */
    private static final String EXTRA_PLAYLIST_FILENAME = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS";
    private static final String EXTRA_LOCALIZED_FILES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_LOCALIZED_TITLES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_LOCALIZED_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_LOCALIZED_TRACKTYPES_RES_ID = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the private preferences file that holds the last status under PREF_KEY_STATUS;
     * getStatus reads the same file from any component.
     */
    private static final String PLAYLIST_MANAGER_SHARED_PREFS = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
	
    /**
     * These fields are shared between the worker thread and the main thread (onStartCommand,
     * onDestroy), hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder builder;
    /**
     * Set by a CANCEL intent and reset nowhere, so any later LOAD or EXPAND run by this service
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    
    // Playlist shared with the other components of the app
    private static Playlist currentPlaylist;
    
    /**
     * Lets other components swap in the playlist that the next EXPAND or SAVE will read.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    public Audioplayer_1612899676_baa6bd2bb7_PlaylistManager() {
        // The name passed to IntentService becomes the name of its worker thread.
        super("Audioplayer_1612899676_baa6bd2bb7_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Every broadcast method sends through this manager, and no intent is handled before
    	// onCreate has run.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
	@Override
	public void onDestroy() {
		
        // A loader created by savePlaylist runs under status SAVING, so this test is what spares
        // it, while a loader that is still loading gets flagged CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            // A save in progress is not cancelled
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
		// A builder still pending or running from EXPAND is stopped so its build can end early.
		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}
		super.onDestroy();

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		        }
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}			
		}

		// CANCEL is still passed on and queued, so it later reaches onHandleIntent, which ignores
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
		
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	
            	setStatus(PlaylistStatus.LOADING);
            	
                final String playlistFilename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                // A missing max-age extra means one day; createLoadIntent passes 0, which turns
                // the age check off.
                final long playlistMaxAgeMillisecs = intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                
                // An empty or missing filename ends with ERROR_LOADING and an error broadcast
                // without creating a loader.
                if (playlistFilename == null || "".equals(playlistFilename)) {
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(playlistFilename, null);
	            	return;
                }
                
                Playlist playlist = loadPlaylist(playlistFilename, playlistMaxAgeMillisecs);
                
                // Checked after loadPlaylist returns: a CANCEL flag, a cancelled loader, or a
                // builder left cancelled by an earlier EXPAND all turn the result into
                // CANCELLED_LOADING, even when a playlist was read.
                if (cancelled == true || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(playlistFilename, null);
	            	return;
                }
                // A null result can carry STALE, NOT_FOUND or ERROR_LOADING.
                if (playlist != null) {
                	// AudioService hears of the playlist before broadcastPlaylistLoaded makes it
                	// the current playlist.
                	AudioService.onPlaylistLoaded(playlist);
                	broadcastPlaylistLoaded(playlistFilename, playlist);
                } else {
                	broadcastPlaylistNotLoaded(playlistFilename);
                }
            	
            } else if (ACTION_EXPAND.equals(action)) {

            	setStatus(PlaylistStatus.EXPANDING);

            	// A snapshot of the shared playlist, so a setCurrentPlaylist call during the build
            	// does not change the source.
            	final Playlist source = currentPlaylist;
            	if (source == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            		return;
            	}
            	final String sourcePlaylistId = source.id;

            	final int localizedFilesResourceId = intent.getIntExtra(EXTRA_LOCALIZED_FILES_RES_ID, 0);
            	final int localizedTitlesResourceId = intent.getIntExtra(EXTRA_LOCALIZED_TITLES_RES_ID, 0);
            	final int localizedDescriptionsResourceId = intent.getIntExtra(EXTRA_LOCALIZED_DESCRIPTIONS_RES_ID, 0);
            	final int localizedTrackSubtypesResourceId = intent.getIntExtra(EXTRA_LOCALIZED_TRACKTYPES_RES_ID, 0);
            	final String playlistFilename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
            	// A null filename still passes this test when the flag is set; savePlaylist then
            	// rejects it with ERROR_SAVING and an error broadcast, after the expanded
            	// broadcast has already gone out.
            	final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	
            	Playlist playlist = null;
            	
            	// Checked before any resources are read, so a CANCEL that arrived earlier skips
            	// the build entirely.
            	if (cancelled == true) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, source.id);
	            	return;
            	} else if (source != null) {
            		final Resources resources = getResources();
            		if (resources != null) {
	                	// The new playlist keeps the source's id and name, and below that its
	                	// source, shuffle mode, repeat mode and activity class; only the tracks
	                	// come from the four resource arrays.
	                	builder = new Playlist.PlaylistBuilder(source.id, source.name);
	                	if (builder != null) {
	                		final String[] localizedFiles = resources.getStringArray(localizedFilesResourceId);
	                		final String[] localizedTitles = resources.getStringArray(localizedTitlesResourceId);
	                		final String[] localizedDescriptions = resources.getStringArray(localizedDescriptionsResourceId);
	                		final String[] localizedTrackSubtypes = resources.getStringArray(localizedTrackSubtypesResourceId);
	                        builder.source = source.source;
	                        builder.shuffleMode = source.shuffleMode;
	                        builder.repeatMode = source.repeatMode;
	                        builder.activityClassName = source.activityClassName;
	                        playlist = builder.addTracks(localizedFiles, localizedTitles, localizedDescriptions, localizedTrackSubtypes).build();
	                	}
            		}
            	}

            	// Tested before the null check, so a builder that reports itself cancelled gives
            	// CANCELLED_EXPANDING rather than ERROR_EXPANDING.
            	if (builder != null && builder.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, sourcePlaylistId);
	            	return;
            	}
            	
            	if (playlist != null) {
            		setStatus(PlaylistStatus.EXPANDED);
                	// AudioService is told about the expanded playlist while currentPlaylist still
                	// holds the source. The broadcast below replaces it with the expanded playlist.
                	AudioService.onPlaylistExpanded(playlist);
                	broadcastPlaylistExpanded(playlist);
                	
                	// Saving runs on this same worker thread right after the broadcast, so status
                	// moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                	if (saveAfterExpanding) {
                		savePlaylist(playlist, playlistFilename);
                	}
            		
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, sourcePlaylistId);
            	}
            	
            } else if (ACTION_SAVE.equals(action)) {
            	
            	setStatus(PlaylistStatus.SAVING);
            	
            	// A null current playlist or a missing or empty filename makes savePlaylist report
            	// ERROR_SAVING.
            	final Playlist playlist = currentPlaylist;
                final String playlistFilename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
                
                savePlaylist(playlist, playlistFilename);

            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand()
            }
        }
    }
	
    /**
     * Returns the playlist only when it was read and is fresh. Every other outcome returns null
     * with the reason left in status, except a plain cancel, which leaves LOADING for
     * onHandleIntent to replace.
     */
    private Playlist loadPlaylist(final String playlistFilename, final long playlistMaxAgeMillisecs) {
    	
    	Playlist playlist = null;
    	// Stored in the field before loading, so onStartCommand and onDestroy can mark it
    	// cancelled while load runs.
    	loader = new Playlist.PlaylistLoader();
    	
        if (loader != null) {
	    	try {
	    		
	    		// Taken before loading, so the time spent reading does not add to the playlist's
	    		// age.
	    		final long currentTimeMillis = System.currentTimeMillis();
	    		loader.load(this, playlistFilename);
	
	    		if (loader.isCancelled() || loader.hasFailed()) {
	    			if (loader.hasFailed()) {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			}
	    			return playlist;
	    		}
	
	    		long lastModified = loader.timestamp;
	
	    		final long age = currentTimeMillis - lastModified;
	    		// Example: with the default max age of 86,400,000 ms and a timestamp 90,000,000 ms
	    		// old, age exceeds the limit and the result is STALE. A timestamp in the future
	    		// gives a negative age, also STALE. A max age of 0 or less skips the test.
	    		if (playlistMaxAgeMillisecs > 0 && (age < 0 || age > playlistMaxAgeMillisecs)) {
	    			setStatus(PlaylistStatus.STALE);
	    		} else {
	    			playlist = loader.createPlaylist(this);
	    			setStatus(PlaylistStatus.FRESH);
	    		}
	    		
	    	}catch (FileNotFoundException e) {
	    		// A missing file is reported as NOT_FOUND; this catch must come before
	    		// IOException, which FileNotFoundException extends.
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch (IOException e) {
	    		e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
    	}
    	
    	return playlist;
    }

    /**
     * Writes through a new loader that wraps the playlist. Only a completed save returns early
     * with SAVED; null input, an empty name or an IOException all fall through to ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String playlistFileName) {
        
    	if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
    		setStatus(PlaylistStatus.SAVING);
    		// Replacing the loader field lets a CANCEL intent reach the saving loader, while
    		// onDestroy leaves it alone because status is SAVING.
    		loader = new Playlist.PlaylistLoader(playlist);
	        if (loader == null) {
	        	return;
	        }
	    	try {
    			loader.save(this, playlistFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(playlistFileName);
                return;
	    	}catch (IOException e) {
	    		e.printStackTrace();
	    	}

		}
	
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFileName, null);
    }
	
	private void setStatus(PlaylistStatus status) {
		// Kept in the service and in shared preferences, where other components can read it
		this.status = status;
		saveStatus(PREF_KEY_STATUS, status);
	}
	
	private void saveStatus(String keyForPrefs, PlaylistStatus status) {

		SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(keyForPrefs, status.name());
				// commit writes synchronously, so a getStatus call from another component right
				// afterwards sees the new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status last written by any service instance, and gives UNKNOWN before the first
	 * write; the stored text is the enum name, read back with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		// Both busy states are compared against one getStatus read, so the two tests see the same
		// value.
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The max age of 0 disables the staleness check, so a load started from here accepts a
	 * playlist file of any age.
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		final Intent loadIntent = new Intent(
    			ACTION_LOAD,
    			null, 
    			context, 
    			Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.class
    	);
    	loadIntent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFileName);
    	loadIntent.putExtra(EXTRA_PLAYLIST_MAX_AGE_MILLISECS, 0L);
    	return loadIntent;
	}
	
	private void broadcastPlaylistLoaded(final String playlistFilename, final Playlist playlist) {
		
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // Set before sending, so any receiver calling getCurrentPlaylist already sees the loaded
        // playlist; the broadcast itself carries only the filename and id.
        currentPlaylist = playlist;
        
        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFilename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistNotLoaded(final String playlistFilename) {
		
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // Carries the status name, so receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFilename);
        
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // As with the loaded broadcast, the shared playlist is replaced before receivers run.
        currentPlaylist = playlist;

        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastSaved(final String playlistFilename) {
		
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFilename);
        
        broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(final String playlistFilename, final String playlistId) {
		
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // Status is always attached. LOAD and SAVE errors pass the filename, and EXPAND errors
        // pass the source playlist id when there is one.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, playlistFilename);
        }
        if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Every ACTION_ and BROADCAST_ name starts with this string, so it can match all of them at
	 * once.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.";
	}
}
