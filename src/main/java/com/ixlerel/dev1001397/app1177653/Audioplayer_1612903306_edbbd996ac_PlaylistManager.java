/*
 * Runs the audio player's playlist work on a background IntentService: it loads a saved playlist
 * from a file, expands the current playlist with tracks listed in string-array resources, and
 * saves a playlist to a file. The Intent's action selects the work. Each outcome goes to
 * AudioService and out as a local broadcast whose action and extras come from the constants at the
 * end of the class. The latest loaded or expanded playlist lives in a static field that outlives
 * the service instance. Every status change is also written to SharedPreferences, so the static
 * query methods can read it from any Context, and a cancel request sets flags that the worker
 * checks between steps.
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

public class Audioplayer_1612903306_edbbd996ac_PlaylistManager extends IntentService {
   /**
    * Static, so the result survives the service stopping once its queue is empty. LOAD and EXPAND
    * replace it, and EXPAND and SAVE read it.
    */
   private static Playlist currentPlaylist = null;

   static void setCurrentPlaylist(Playlist currentPlaylist) {
      Audioplayer_1612903306_edbbd996ac_PlaylistManager.currentPlaylist = currentPlaylist;
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   /**
    * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
    * onHandleIntent creates them on the worker thread. Each new load or save replaces the loader.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistBuilder expander;

   private android.support.v4.content.LocalBroadcastManager broadcastManager;
   /**
    * In-memory copy of the last status passed to setStatus. onDestroy and the error broadcasts
    * read it.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Never reset, so after one cancel every later LOAD or EXPAND handled by the same instance ends
    * as cancelled.
    */
   private volatile boolean cancelled;

   public Audioplayer_1612903306_edbbd996ac_PlaylistManager() {
      super("Audioplayer_1612903306_edbbd996ac_PlaylistManager");
   }

   @Override public void onCreate() {
      super.onCreate();
      this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
   }

   /**
    * The loader is cancelled only when the status is not SAVING and it is loading or saving, so a
    * running save is left to finish. The expander is cancelled whatever the status.
    */
   @Override public void onDestroy() {
      if (this.status != PlaylistStatus.SAVING) {
         if (this.loader != null) {
            final boolean interrupt = this.loader.isLoading() || this.loader.isSaving();
            if (interrupt)
               this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
         }
      }
      if (this.expander != null) {
         final boolean cancel = this.expander.isPending() || this.expander.isRunning();
         if (cancel)
            this.expander.cancel();
      }
      super.onDestroy();
   }

   /**
    * Runs on the main thread before the intent is queued, so a cancel takes effect at once instead
    * of waiting behind the work it is meant to stop.
    */
   @Override public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_CANCEL.equals(action)) {
            this.cancelled = true;
            if (this.loader != null)
               this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

            if (this.expander != null)
               this.expander.cancel();

            this.stopSelf();
         }
      }
      // The cancel intent is still queued, and onHandleIntent then does nothing with it.
      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Called on the single worker thread with one intent at a time, so a LOAD, an EXPAND and a SAVE
    * never overlap within this instance.
    */
   @Override
   protected void onHandleIntent(Intent intent) {
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing max-age extra means one day. createLoadIntent sends 0, which accepts any
            // age.
            final long   maxAge   = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            if (filename != null && !"".equals(filename)) {
               final Playlist playlist = loadPlaylist(filename, maxAge);
               // Cancellation can come from three places: the cancel flag, the loader state set by
               // onStartCommand or onDestroy, or an expander cancelled earlier in this instance.
               final boolean loaderNotCancelled  = this.loader == null ||
                  !this.loader.isCancelled();
               final boolean expanderNotCancelled = this.expander == null ||
                  !this.expander.isCancelled();
               if (!cancelled && loaderNotCancelled && expanderNotCancelled) {
                  if (playlist != null) {
                     if (playlist != null) {
                        AudioService.onPlaylistLoaded(playlist);
                        final Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_LOADED);
                        broadcast.addCategory(CATEGORY_DEFAULT);
                        // Assigned before the broadcast is sent, so a receiver that calls
                        // getCurrentPlaylist sees the new playlist. The status stays FRESH, as set
                        // in loadPlaylist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                     }
                  } else {
                     // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                     // ERROR_LOADING, which is also set when the loader failed without
                     // throwing.
                     final Intent broadcast = new Intent();
                     broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                     broadcast.addCategory(CATEGORY_DEFAULT);
                     broadcast.putExtra(EXTRA_STATUS, this.status.name());
                     broadcast.putExtra(EXTRA_FILENAME, filename);
                     this.broadcastManager.sendBroadcast(broadcast);
                  }
               } else {
                  // Any cancellation reports CANCELLED_LOADING and drops the result, even when a
                  // playlist was loaded.
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
            } else {
               // A null or empty filename ends here without touching any file.
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion always starts from the playlist kept by the last load or expansion.
            // Without one, the request fails at once.
            final Playlist playlist = currentPlaylist;
            Playlist expanded = null;
            final String parentId;
            if (playlist != null) {
               parentId = playlist.id;
               final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               final String filename = intent.getStringExtra(EXTRA_FILENAME);
               // Saving needs the extra set to true and a filename other than the empty string. A
               // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
               final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               if (cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
                  return;
               } else if (playlist != null) {
                  final Resources resources = getResources();
                  if (resources != null) {
                     // The new builder keeps the parent's id and name and copies its source,
                     // shuffle and repeat modes and activity class, so the expanded playlist keeps
                     // the same identity with tracks added.
                     this.expander = new Playlist.PlaylistBuilder(
                        playlist.id, playlist.name);
                     if (this.expander != null) {
                        // The four arrays are read from the resource ids in the extras and handed
                        // to addTracks in the order files, titles, descriptions, track types.
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        this.expander.source = playlist.source;
                        this.expander.shuffleMode = playlist.shuffleMode;
                        this.expander.repeatMode = playlist.repeatMode;
                        this.expander.activityClassName = playlist.activityClassName;
                        expanded = this.
                           expander.addTracks(files, titles, descriptions, trackTypes).build();
                     }
                  }
               }
               // A cancel that arrives while tracks are being added discards the result, even if
               // build returned a playlist.
               if (this.expander != null  && this.expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, parentId);
                  return;
               }
               if (expanded != null) {
                  setStatus(PlaylistStatus.EXPANDED);
                  AudioService.onPlaylistExpanded(expanded);
                  if (expanded != null) {
                     final Intent broadcast = new Intent();
                     broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                     broadcast.addCategory(CATEGORY_DEFAULT);
                     currentPlaylist = expanded;
                     broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                     this.broadcastManager.sendBroadcast(broadcast);
                  }
                  // The save runs after the EXPANDED broadcast, so listeners see the expansion
                  // before any SAVED or ERROR broadcast for the file.
                  if (saveAfterExpanding) {
                     savePlaylist(expanded, filename);
                  }
               } else {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, parentId);
               }
            } else {
               // Without a current playlist, the error carries neither a filename nor a playlist
               // id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if (ACTION_SAVE.equals(action)) {
            // Set before the arguments are checked, so onDestroy already leaves the loader alone.
            // savePlaylist then moves on to SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
         } else if (ACTION_CANCEL.equals(action)) {
         }
      }
   }

   /**
    * Returns a playlist only when the file loaded, was not cancelled and is no older than maxAge.
    * Otherwise it returns null with the status telling why; a cancelled load that did not fail
    * leaves the status at LOADING for the caller to replace.
    */
   private Playlist loadPlaylist(String filename, long maxAge) {
      this.loader = new Playlist.PlaylistLoader();
      if (this.loader != null) {
         Playlist playlist = null;
         try {
            final long currentTimeMillis = System.currentTimeMillis();
            this.loader.load(this, filename);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
               // a non-positive maxAge accepts a saved playlist of any age
               final long age = currentTimeMillis - this.loader.timestamp;
               // Example: with the default maxAge of 86,400,000 and a file saved two days earlier,
               // age is 172,800,000, so the result is STALE. A timestamp in the future gives a
               // negative age and is also stale.
               if (maxAge > 0 && (age < 0 || age > maxAge)) {
                  setStatus(PlaylistStatus.STALE);
               } else {
                  playlist = this.loader.createPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            } else if (this.loader.hasFailed()) {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
         return playlist;
      }
      return null;
   }

   /**
    * Reports exactly one outcome. Success gives SAVED with a saved broadcast. A null playlist, a
    * null or empty filename, or an IOException gives ERROR_SAVING with an error broadcast.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if (playlist != null && filename != null && !"".equals(filename)) {
         setStatus(PlaylistStatus.SAVING);
         // The loader wrapping the playlist replaces this.loader, so onDestroy and a cancel act on
         // the save rather than on an earlier load.
         if ((this.loader = new Playlist.PlaylistLoader(playlist)) != null) {
            try {
               this.loader.save(this, filename);
               setStatus(PlaylistStatus.SAVED);
               broadcastSaved(filename);
               return;
            } catch (IOException e) {
               e.printStackTrace();
               // fall thru to broadcastError below
            }
         }
      }
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   /**
    * Keeps the field and the stored value in step. Every status change in this class passes
    * through here.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      saveStatus(STATUS, status);
   }

   private void saveStatus(String key, PlaylistStatus status) {
      final SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
      if (sharedPreferences != null) {
         SharedPreferences.Editor editor = sharedPreferences.edit();
         if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, so the stored status is current before any broadcast
            // that follows the change.
            editor.commit();
         }
      }
   }


   /**
    * Reads the stored value, so it reports the last status even after the service instance is
    * gone, and UNKNOWN when nothing was ever stored. Nothing in this class clears the stored
    * status.
    */
   static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
      if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
         // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
         // constant. setStatus stores only names from name(), so stored values match.
         status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
      }
      return status;
   }

   static boolean isExpanding(ContextWrapper contextWrapper) {
      return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
      final PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
      final PlaylistStatus status = getStatus(contextWrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * Builds an explicit intent for this service that loads the named file with maxAge 0, accepting
    * a saved playlist of any age.
    */
   static Intent createLoadIntent(Context context, String filename) {
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1612903306_edbbd996ac_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   private void broadcastSaved(String filename) {
      final Intent broadcast = new Intent();
      broadcast.setAction(ACTION_PLAYLIST_SAVED);
      broadcast.addCategory(CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_FILENAME, filename);
      this.broadcastManager.sendBroadcast(broadcast);
   }

   /**
    * The receiver learns what failed from the status name. The filename and playlist id are added
    * only when known.
    */
   private void broadcastError(String filename, String playlistId) {
      final Intent broadcast = new Intent();
      broadcast.setAction(ACTION_ERROR);
      broadcast.addCategory(CATEGORY_DEFAULT);
      broadcast.putExtra(EXTRA_STATUS, this.status.name());
      if (filename != null)
         broadcast.putExtra(EXTRA_FILENAME, filename);
      if (playlistId != null)
         broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      this.broadcastManager.sendBroadcast(broadcast);
   }

   /**
    * Serves both as the SharedPreferences file name and as the prefix of every action string. The
    * extras use the separate EXTRA_PREFIX.
    */
   private static final String PREFS =
      "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager";
   private static final String EXTRA_PREFIX = "com.ixlerel.dev1001397.app1177653.PlaylistManager";

   /**
    * Lets other classes match this service's action strings, which all start with PREFS followed
    * by a dot.
    */
   public static String getActionPrefix() {
      return PREFS + ".";
   }

   private static final String CATEGORY_DEFAULT = Intent.CATEGORY_DEFAULT;

   // Status
   public static final String STATUS = "STATUS";
   // Playlist loaded
   private static final String ACTION_PLAYLIST_LOADED = PREFS +
      ".broadcast.PLAYLIST_LOADED";
   // Playlist not loaded
   private static final String ACTION_PLAYLIST_NOT_LOADED = PREFS +
      ".broadcast.PLAYLIST_NOT_LOADED";
   // Playlist saved
   private static final String ACTION_PLAYLIST_SAVED = PREFS +
      ".broadcast.PLAYLIST_SAVED";
   // Playlist expanded
   private static final String ACTION_PLAYLIST_EXPANDED = PREFS +
      ".broadcast.PLAYLIST_EXPANDED";
   // Error occurred
   private static final String ACTION_ERROR = PREFS +
      ".broadcast.ERROR";

   private static final String ACTION_LOAD = PREFS +
      ".action.LOAD";
   private static final String ACTION_SAVE = PREFS +
      ".action.SAVE";
   private static final String ACTION_EXPAND = PREFS +
      ".action.EXPAND";
   private static final String ACTION_CANCEL = PREFS +
      ".action.CANCEL";

   private static final String EXTRA_FILENAME = EXTRA_PREFIX +
      ".extra.FILENAME";
   private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX +
      ".extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX +
      ".extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX +
      ".extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX +
      ".extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX +
      ".extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX +
      ".extra.SAVE_AFTER_EXPANDING";

   private static final String EXTRA_STATUS = EXTRA_PREFIX +
      ".extra.STATUS";
   private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX +
      ".extra.PLAYLIST_ID";

   /**
    * 1000 * 60 * 60 * 24 is 86,400,000 milliseconds, one day. The product fits in an int before it
    * widens to long.
    */
   private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
}
