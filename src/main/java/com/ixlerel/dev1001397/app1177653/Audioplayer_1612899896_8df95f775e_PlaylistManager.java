/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. The static lastPlaylist is the current playlist.
 * LOAD replaces it with one read from a file. EXPAND builds a full playlist from it using
 * string-array resources, then replaces it. SAVE writes it to a file. EXPAND and SAVE therefore
 * need a LOAD or a setCurrentPlaylist call first. Each status change is also stored in private
 * SharedPreferences, so the static query helpers can read it from any Context. CANCEL is handled
 * in onStartCommand on the main thread and sets flags that the worker checks after loading or
 * building.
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

public class Audioplayer_1612899896_8df95f775e_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name is this prefix plus a suffix, for example prefix +
	 * "broadcast.PLAYLIST_LOADED", so senders and receivers must use the full string.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899896_8df95f775e.PlaylistManager.";
	}

	//these members aren't persisted - if the app is killed or crashes, they will be lost
	private static Playlist lastPlaylist;
	/**
	 * Volatile because the worker assigns it while onStartCommand and onDestroy read it on the
	 * main thread; loadPlaylist and savePlaylist each replace it with a new loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Assigned by EXPAND before building, so a CANCEL or onDestroy can cancel a build that is in
	 * progress.
	 */
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Set only by CANCEL and never cleared, so any LOAD or EXPAND still queued on this instance
	 * afterwards also reports as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status that setStatus persists; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Lets other components choose the playlist that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		lastPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return lastPlaylist;
	}

	public Audioplayer_1612899896_8df95f775e_PlaylistManager() {
		super("Audioplayer_1612899896_8df95f775e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained here, after the base context is attached, and used by every broadcast this
		// service sends.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		//cancel long running tasks if necessary
		//but let the loader finish if we're saving a playlist to disk
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		// Unlike the loader, the expander is cancelled whatever the status.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL takes effect even while
		// the worker is busy with an earlier intent; a null intent gives a null action.
		String action = (intent != null) ? intent.getAction() : null;
		if((getActionPrefix() + "action.CANCEL").equals(action)) {
			cancelled = true;
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// CANCEL is still queued here, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
				// Defaults to one day when the extra is absent; createLoadIntent passes 0, which
				// turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS"
						,DateUtils.DAY_IN_MILLIS);
				// The ERROR_LOADING broadcast carries no filename here, because broadcastError
				// leaves out a null filename.
				if((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked only after loading ends, so a playlist that was read is thrown away.
					// An expander left cancelled by an earlier EXPAND in this instance also
					// counts.
					if(cancelled || ((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if(loadedPlaylist != null) {
							if(loadedPlaylist != null) {
								Intent intentToBroadcast = new Intent();
								intentToBroadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// AudioService is told first, and lastPlaylist is replaced before
								// the broadcast, so PLAYLIST_LOADED receivers that call
								// getCurrentPlaylist see the new playlist.
								AudioService.onPlaylistLoaded(loadedPlaylist);
								lastPlaylist = loadedPlaylist;
								intentToBroadcast.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
								intentToBroadcast.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID",
										loadedPlaylist.id);
								broadcastManager.sendBroadcast(intentToBroadcast);
							}
						}
						else {
							// The STATUS extra carries the reason loadPlaylist recorded, such as
							// STALE for a file older than the maximum age or NOT_FOUND.
							Intent intentToBroadcast = new Intent();
							intentToBroadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentToBroadcast.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS",
									status.name());
							intentToBroadcast.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
							broadcastManager.sendBroadcast(intentToBroadcast);
						}
					}
				}
			}
			else if((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so a concurrent setCurrentPlaylist cannot change it mid-request.
				final Playlist compactPlaylist = lastPlaylist;
				if(compactPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = ((compactPlaylist != null) ? compactPlaylist.id : null);
				// Each resource id defaults to 0; getStringArray throws
				// Resources.NotFoundException for an id with no resource, so the caller must
				// supply all four.
				final int resIdValuesFiles = intent.getIntExtra(
						"com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", 0);
				final int resIdValuesTitles = intent.getIntExtra(
						"com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int resIdValuesDescriptions = intent.getIntExtra(
						"com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int resIdValuesTrackTypes = intent.getIntExtra(
						"com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filenameToSaveTo = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
				// A null filename with SAVE_AFTER_EXPANDING set still enables autoSave;
				// savePlaylist then reports ERROR_SAVING.
				final boolean autoSave = ("".equals(filenameToSaveTo)) ? false
						: intent.getBooleanExtra(
							"com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist expandedPlaylist = null;
				// A CANCEL that arrived before the build starts skips it and reports the compact
				// playlist's id.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, compactPlaylist.id);
					return;
				}
				else if(compactPlaylist != null) {
					Resources res = getResources();
					if(res != null) {
						expander = new Playlist.PlaylistBuilder(compactPlaylist.id, compactPlaylist.name);
						if(expander != null) {
							String[] files = res.getStringArray(resIdValuesFiles);
							String[] titles = res.getStringArray(resIdValuesTitles);
							String[] descriptions = res.getStringArray(resIdValuesDescriptions);
							String[] trackTypeCodes = res.getStringArray(resIdValuesTrackTypes);
							Playlist.PlaylistBuilder playlistExpander = expander;
							// The source, modes and activity class name come from the compact
							// playlist; the tracks come only from the four resource arrays.
							playlistExpander.source = compactPlaylist.source;
							playlistExpander.shuffleMode = compactPlaylist.shuffleMode;
							playlistExpander.repeatMode = compactPlaylist.repeatMode;
							playlistExpander.activityClassName = compactPlaylist.activityClassName;
							expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypeCodes)
									.build();
						}
					}
				}
				// Checked after building, because a CANCEL can arrive while addTracks runs; the
				// built playlist is then dropped and lastPlaylist keeps the compact one.
				final boolean cancelledNow = (expander != null) && expander.isCancelled();
				if(cancelledNow) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if(expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the expanded playlist, before lastPlaylist is replaced
					// by it.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if(expandedPlaylist != null) {
						Intent intentToBroadcast = new Intent();
						intentToBroadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before sending, so receivers that call getCurrentPlaylist get
						// the expanded playlist.
						lastPlaylist = expandedPlaylist;
						intentToBroadcast.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID",
								expandedPlaylist.id);
						broadcastManager.sendBroadcast(intentToBroadcast);
					}
					// Saving runs right away on the same worker thread, so status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if(autoSave) {
						savePlaylist(expandedPlaylist, filenameToSaveTo);
					}
				}
				else if(!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever lastPlaylist holds at this moment; null gives ERROR_SAVING.
				final Playlist playlistToSave = lastPlaylist;
				final String filenameToSaveTo = intent.getStringExtra(
						"com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
				savePlaylist(playlistToSave, filenameToSaveTo);
			}
			else if((getActionPrefix() + "action.CANCEL").equals(action)) {
				//shouldn't ever get here (handled in onStartCommand)
			}
		}
	}

	/**
	 * Returns null unless the file loads and is fresh, and records the outcome as the status.
	 */
	private Playlist loadPlaylist(String filename, final long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// Taken before the read, so read time does not count toward the age.
				final long rightNow = System.currentTimeMillis();
				loader.load(this, filename);
				if(!loader.isCancelled() && !loader.hasFailed()) {
					final long fileModTime = loader.timestamp;
					// Example: with a one-day limit (86,400,000 ms) and a file written two hours
					// earlier, the age is 7,200,000 ms, so the status is FRESH. A timestamp in the
					// future gives a negative age and STALE, unless the limit is 0 or less.
					final long ageMillisecs = rightNow - fileModTime;
					if(maxAgeMillisecs <= 0
							|| ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
						loadedPlaylist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	private void savePlaylist(Playlist playlistToSave, String filenameToSaveTo) {
		if((playlistToSave == null) || (filenameToSaveTo == null)
				|| "".equals(filenameToSaveTo)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filenameToSaveTo, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so that onDestroy, which sees status SAVING, leaves the write to
			// finish.
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if(loader != null) {
				try {
					loader.save(this, filenameToSaveTo);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filenameToSaveTo);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filenameToSaveTo, null);
				}
			}
		}
	}

	/**
	 * The field and the stored preference are updated together; callers set the status before
	 * broadcasting, because broadcastError sends the current status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
				"com.ixlerel.dev1001397.app1177653.Audioplayer_1612899896_8df95f775e.PlaylistManager",
				Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new value is stored before setStatus
				// returns.
				editor.commit();
			}
		}

	}

	/**
	 * Returns UNKNOWN when nothing was ever stored. The value survives process death, so a process
	 * killed during a LOAD leaves LOADING stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		PlaylistStatus retrievedStatus = defaultStatus;
		SharedPreferences preferences = context.getSharedPreferences(
				"com.ixlerel.dev1001397.app1177653.Audioplayer_1612899896_8df95f775e.PlaylistManager",
				Context.MODE_PRIVATE);
		if(preferences != null) {
			if(preferences.contains("STATUS")) {
				retrievedStatus = PlaylistStatus.valueOf(
						preferences.getString("STATUS", defaultStatus.name()));
			}
		}
		return retrievedStatus;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reports the service as busy if the stored status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus myStatus = getStatus(context);
		return (myStatus == PlaylistStatus.LOADING)
				|| (myStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus myStatus = getStatus(context);
		return (myStatus == PlaylistStatus.SAVING)
				|| (myStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * A maximum age of 0 makes the load accept a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
				Audioplayer_1612899896_8df95f775e_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status is always attached; the filename and id extras are added only when
		// they are not null.
		intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
}
