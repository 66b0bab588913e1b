/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread and reports each
 * outcome as a local broadcast. onStartCommand catches CANCEL on the main thread and raises
 * cancellation flags. Every other intent is queued to onHandleIntent, which dispatches on the
 * action. The static currentPlaylist is set after a load or expand and is read by later expand and
 * save requests, so EXPAND needs an earlier successful load or setCurrentPlaylist call. Each
 * status change is stored both in a field and in SharedPreferences, where the static helpers read
 * it without a service instance.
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

public class Audioplayer_1612903692_9f0fe4fce6_PlaylistManager extends IntentService
{
	/**
	 * SharedPreferences file that holds the last status under the key STATUS; getStatus and the
	 * is... helpers read it back.
	 */
	private static final String AM_PREFS_NAME = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903692_9f0fe4fce6.PlaylistManager";
	private static final String AM_PREF_STATUS = "STATUS";
	private static final String ACTION_PREFIX = "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903692_9f0fe4fce6.PlaylistManager.";
	/**
	 * Extras use a different prefix from actions and broadcasts, so senders and receivers must use
	 * these constants rather than build the keys themselves.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev1001397.app1177653.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these on the worker thread; status is also the value sent as EXTRA_STATUS in error
	 * and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	/**
	 * Only ever set to true, so once a CANCEL arrives, every later load or expand handled by this
	 * instance reports cancellation until the service is recreated.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static so the playlist outlives individual service instances; LOAD and EXPAND replace it
	 * only on success.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1612903692_9f0fe4fce6_PlaylistManager()
	{
		super("Audioplayer_1612903692_9f0fe4fce6_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is not cancelled
		if (status != PlaylistStatus.SAVING)
		{
			// Cancel the loader's work
			if (loader != null)
			{
				if (loader.isLoading() || loader.isSaving())
				{
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		// Cancel expanding
		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending())
			{
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// CANCEL must be handled here because onHandleIntent processes intents one at a time, so a
		// queued CANCEL would only run after the work it should stop.
		if ((intent == null) || (!ACTION_CANCEL.equals(intent.getAction())))
		{
			return super.onStartCommand(intent, flags, startId);
		}
		else if (ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			// Cancel loading or saving
			if (loader != null)
			{
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			// Cancel expanding
			if (expander != null)
			{
				expander.cancel();
			}
			// Stop the service
			stopSelf();
		}
		// The CANCEL intent is still passed to super, so it also reaches onHandleIntent, where
		// that branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An absent extra defaults to one day; createLoadIntent sends 0, which turns the
				// age check in loadPlaylist off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS);
				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				
				// Cancellation is checked after loading returns, so a playlist that loaded fully
				// is still discarded if a cancel arrived meanwhile.
				if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && (expander.isCancelled())))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist == null)
				{
					// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
					// ERROR_LOADING, also when the loader failed without throwing.
					Intent bcast = new Intent();
					bcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra(EXTRA_STATUS, status.name());
					bcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(bcast);
				}
				else if (playlist != null)
				{		
					AudioService.onPlaylistLoaded(playlist);
					Intent bcast = new Intent();
					bcast.setAction(BCAST_PLAYLIST_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);			
					// The current playlist is replaced only after AudioService has been given the
					// new one.
					currentPlaylist = playlist;
					bcast.putExtra(EXTRA_FILENAME, filename);
					bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(bcast);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String receivedPlaylistId = playlistToExpand.id;
				
				// Get the resource IDs of the arrays needed for expanding the playlist
				int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descs_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int track_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: a null filename passes the empty check, so with the flag set, save is
				// true and savePlaylist then rejects the null name with ERROR_SAVING.
				boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				
				// Expand the current playlist
				Playlist expandedPlaylist = null;
				
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
					return;
				}
				else if (playlistToExpand != null)
				{
					expandedPlaylist = expandPlaylist(files_res_id, titles_res_id, descs_res_id, track_res_id, playlistToExpand);
				}
				
				// Catches a cancel that arrived while the builder was running; the partly built
				// result is dropped.
				if ((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, receivedPlaylistId);
					return;
				}
				
				if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null)
					{
						Intent bcast = new Intent();
						bcast.setAction(BCAST_PLAYLIST_EXPANDED);
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						bcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(bcast);
					}
					// Status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING,
					// after the expanded broadcast has already gone out.
					if (save)
					{
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, receivedPlaylistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If no playlist has been loaded or expanded yet, currentPlaylist is null and
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Handled in onStartCommand()
			}
		}
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// Assigned to the field before loading so that a CANCEL on the main thread can set this
		// loader's state while load runs.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null)
		{
			try
			{
				// The time is taken before loading, so the age is measured from when the request
				// started.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					long playlistAgeMillisecs = now - loader.timestamp;
					// Example: maxAge 86400000 and a timestamp two days old give an age of
					// 172800000, which is greater, so the status is STALE and null is returned; a
					// timestamp in the future (negative age) is also treated as stale.
					if ((maxAgeMillisecs > 0) && ((playlistAgeMillisecs < 0) || (playlistAgeMillisecs > maxAgeMillisecs)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (loader.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	/* Expand the given playlist using the resource string arrays.
	 */
	private Playlist expandPlaylist(int files_res_id, int titles_res_id, int descs_res_id, int track_res_id, Playlist currentPlaylist)
	{
		Playlist expandedPlaylist = null;
		Resources res = getResources();
		if (res == null)
		{
			return expandedPlaylist;
		}
		// Kept in the field so onStartCommand and onDestroy can cancel the build; the new builder
		// keeps the original id and name.
		expander = new Playlist.PlaylistBuilder(currentPlaylist.id, currentPlaylist.name);
		if (expander == null)
		{
			return expandedPlaylist;
		}
		// The four arrays go to addTracks together.
		String[] filenames = res.getStringArray(files_res_id);
		String[] titles = res.getStringArray(titles_res_id);
		String[] descriptions = res.getStringArray(descs_res_id);
		String[] track_types = res.getStringArray(track_res_id);
		// Source, shuffle mode, repeat mode and activity class name are copied so the expanded
		// playlist behaves like the one it replaces.
		expander.source = currentPlaylist.source;
		expander.shuffleMode = currentPlaylist.shuffleMode;
		expander.repeatMode = currentPlaylist.repeatMode;
		expander.activityClassName = currentPlaylist.activityClassName;			
		expandedPlaylist = expander
		.addTracks(filenames, titles, descriptions, track_types)
		.build();
		return expandedPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, or a null or empty filename, skips saving and falls through to the
		// ERROR_SAVING broadcast at the end.
		if ((playlist != null) && (filename != null))
		{
			if (!"".equals(filename))
			{
				setStatus(PlaylistStatus.SAVING);
				// Replaces any earlier loader with one that wraps the playlist, so a CANCEL during
				// the save acts on this one.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader == null)
				{
					return;
				}
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch (IOException e)
				{
					// After an IOException, control falls through to the error broadcast below.
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// The field is updated first because broadcastError reads it to fill EXTRA_STATUS.
		this.status = status;
		saveStatus(AM_PREF_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		// Persist the status
		SharedPreferences prefs = getSharedPreferences(AM_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();					
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a status read by another component right after
				// setStatus returns sees the new value.
				editor.commit();
			}
		}		
	}
	
	static PlaylistStatus getStatus(ContextWrapper wrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(AM_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(AM_PREF_STATUS))
			{
				String strStatus = prefs.getString(AM_PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored string is not a
				// PlaylistStatus name.
				status = PlaylistStatus.valueOf(strStatus);				
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		return (getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * These helpers read the persisted status, not the field, so the answer reflects the last
	 * status written even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero makes the maxAgeMillisecs > 0 test in loadPlaylist false, so a playlist of any age
		// is accepted.
		intent.putExtra(EXTRA_MAX_AGE, 0L); // 0: no maximum age
		return intent;
	}

	private void broadcastSaved(String filename)
	{
		Intent bcast = new Intent();
		bcast.setAction(BCAST_PLAYLIST_SAVED);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bcast);
	}

	private void broadcastError(String filename, String id)
	{
		Intent bcast = new Intent();
		bcast.setAction(BCAST_ERROR);
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status before calling this so that receivers can tell which kind of
		// failure or cancellation happened.
		bcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			bcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null)
		{
			bcast.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcastManager.sendBroadcast(bcast);
	}

	/**
	 * All broadcast actions start with this prefix, so receivers can use it to build their intent
	 * filters.
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
}
