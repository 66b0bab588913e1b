/*
 * Loads, expands and saves a Playlist in response to intents, and publishes each outcome as a
 * local broadcast. The static currentPlaylist links the actions. A successful LOAD sets it. EXPAND
 * builds a larger copy from string-array resources and replaces it, and SAVE writes whatever it
 * holds, so EXPAND and SAVE depend on an earlier LOAD or setCurrentPlaylist call. Cancellation is
 * requested from the main thread through onStartCommand and onDestroy. It reaches the worker
 * through the cancelled flag and through the loader and expander fields that hold the operation in
 * progress.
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
 * Runs LOAD, EXPAND and SAVE one intent at a time on the IntentService worker thread. Results go
 * out as local broadcasts, and the status is also kept in shared preferences so other components
 * can read it through getStatus.
 */
public class Audioplayer_1612900006_8b012e3b64_PlaylistManager extends IntentService {
  /**
   * Assigned in onCreate and used by every send method, so broadcasts need onCreate to have run
   * first.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because the worker thread writes it while onDestroy reads it on the main thread; the
   * ERROR and PLAYLIST_NOT_LOADED broadcasts report its name at the time they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Holds the loader for the current load or save, so main-thread code can flag it CANCELLED;
   * savePlaylist replaces it with a loader that wraps the playlist being saved.
   */
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Holds the builder for the current expansion, so onStartCommand and onDestroy can cancel it
   * while addTracks or build is running.
   */
  private volatile Playlist.PlaylistBuilder expander;

  /**
   * Set only by a CANCEL intent and never reset in this class, so every later LOAD or EXPAND
   * handled by this instance counts as cancelled.
   */
  private volatile boolean cancelled;
  
  /**
   * Static so it outlives a single service instance; it is written on the worker thread by LOAD
   * and EXPAND and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;
  
  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  public Audioplayer_1612900006_8b012e3b64_PlaylistManager() {
    // The name given to super is used for the worker thread that runs onHandleIntent.
    super("Audioplayer_1612900006_8b012e3b64_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // An operation is left running while status is SAVING, so a save in progress is not
    // interrupted when the service is destroyed.
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isLoading() || loader.isSaving()) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED; // request interruption
      }
    }
    if (expander != null) {
      if (expander.isPending() || expander.isRunning()) {
        expander.cancel(); // request interruption
      }
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // This runs on the main thread before the intent is queued, so a CANCEL can reach an operation
    // the worker is already running; the intent is still passed to super, which queues it for
    // onHandleIntent.
    if (intent != null && "com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.LOAD".equals(action)) {
        updateStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
        // A missing extra gives a one-day limit. A value of 0, which createLoadIntent sends, turns
        // off the age check in loadPlaylist.
        final long maxAgeMs = intent.getLongExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

        // An empty or null name ends the load before any file access, with the name (possibly
        // null) in the error broadcast.
        if (fileName == null || "".equals(fileName)) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(fileName, null);
          return;
        }
        final Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMs);

        // A load counts as cancelled if any of three sources says so: the CANCEL flag, the
        // loader's own state, or a cancelled expander left from an earlier EXPAND.
        if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) { // do not send broadcast if cancelled
          if (loadedPlaylist != null) {
            if (loadedPlaylist != null) {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // AudioService gets the playlist before currentPlaylist is replaced and before the
              // broadcast goes out.
              AudioService.onPlaylistLoaded(loadedPlaylist);
              setCurrentPlaylist(loadedPlaylist);
              // extras
              broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", fileName);
              broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);

              broadcastManager.sendBroadcast(broadcastIntent);
            }
          } else {
            // STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // extras
            broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
            broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", fileName);

            broadcastManager.sendBroadcast(broadcastIntent);
          }
        } else {
          updateStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(fileName, null);
        }
      } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.EXPAND".equals(action)) {
        updateStatus(PlaylistStatus.EXPANDING);
        Playlist expandedPlaylist = null;
        final Playlist playlist = currentPlaylist;
        // EXPAND needs a playlist already in place; without one it fails at once with no file name
        // and no playlist id.
        if (playlist == null) {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
          return;
        }
        // The id is captured now so the error broadcasts below can report it.
        final String playlistId = playlist.id;

        // Each of the four extras must name a string-array resource, because their values go
        // straight to getStringArray.
        final int filesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", 0);
        final int titlesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", 0);
        final int descrsResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
        // An empty file name turns saving off. A null name passes this test, and savePlaylist then
        // reports ERROR_SAVING.
        final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

        if (cancelled) {
          updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlist.id);
          return;
        } else if (playlist != null) {
          final Resources res = getResources();
          if (res != null) {
            // The builder goes into the field before any track is added, so a cancel that arrives
            // during addTracks or build can reach it.
            expander = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
            if (expander != null) {
              final String[] files = res.getStringArray(filesResId);

              final String[] titles = res.getStringArray(titlesResId);
              final String[] descrs = res.getStringArray(descrsResId);
              final String[] trackTypes = res.getStringArray(trackTypesResId);

              // The constructor copies only the id and name, so the playback settings are copied
              // from the source playlist here.
              expander.source = playlist.source;
              expander.shuffleMode = playlist.shuffleMode;
              expander.repeatMode = playlist.repeatMode;
              expander.activityClassName = playlist.activityClassName;
              expandedPlaylist = expander.addTracks(files, titles, descrs, trackTypes).build();
            }
          }
        }
        // Only the builder's own cancel state is checked here; a CANCEL intent also cancels the
        // builder, so it ends up on this path.
        if (expander == null || !expander.isCancelled()) { // do not send broadcast if cancelled
          if (expandedPlaylist != null) {
            updateStatus(PlaylistStatus.EXPANDED);
            // AudioService gets expandedPlaylist here, not the source playlist.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replacing currentPlaylist means a later SAVE writes the expanded tracks, not the
              // ones that were loaded.
              setCurrentPlaylist(expandedPlaylist);

              broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

              broadcastManager.sendBroadcast(broadcastIntent);
            }
            if (saveAfterExpanding) {
              // The save runs on the same worker thread after the EXPANDED broadcast, and its
              // SAVED or ERROR_SAVING status replaces EXPANDED.
              savePlaylist(expandedPlaylist, fileName);
            }
          } else {
            updateStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
        } else {
          updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
          sendErrorBroadcast(null, playlistId);
        }
      } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.SAVE".equals(action)) {
        updateStatus(PlaylistStatus.SAVING);
        final Playlist playlist = currentPlaylist;
        final String fileName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME");
        // Saves whatever currentPlaylist holds at the moment; a null playlist or file name ends in
        // ERROR_SAVING.
        savePlaylist(playlist, fileName);
      } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.CANCEL".equals(action)) {
        // CANCEL intents get here only because onStartCommand queued them; all of their work was
        // already done on the main thread.
        ; // see onStartCommand
      }
    }
  }

  /**
   * Returns null when the load is cancelled, fails, is stale, or the file is missing or
   * unreadable. Every outcome except cancel sets its own status.
   */
  private Playlist loadPlaylist(final String fileName, final long maxAgeMs) {
    Playlist result = null;

    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is read before load runs, so the age is measured from the start of the request.
        final long currentTime = System.currentTimeMillis();
        loader.load(this, fileName);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          final long ageMs = currentTime - loader.timestamp;
          // With the default maxAgeMs of 86,400,000 (one day), a timestamp 90,000,000 ms old gives
          // STALE, and a timestamp in the future gives a negative age, which is also STALE. A
          // maxAgeMs of 0 or less skips the check.
          if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
            updateStatus(PlaylistStatus.STALE);
          } else {
            result = loader.createPlaylist(this);
            updateStatus(PlaylistStatus.FRESH);
          }
        } else if (loader.hasFailed()) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (final FileNotFoundException e) {
        updateStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  private void savePlaylist(final Playlist playlist, final String fileName) {
    // Callers need no checks of their own, because bad input always produces ERROR_SAVING and an
    // error broadcast.
    if (playlist == null || fileName == null || "".equals(fileName)) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(fileName, null);
      return;
    }
    // SAVING is set again because EXPAND calls this after it has set EXPANDED; the SAVING status
    // also keeps onDestroy from interrupting the write.
    updateStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader != null) {
      try {
        loader.save(this, fileName);
        updateStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(fileName);
      } catch (final IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(fileName, null);
      }
    }
  }

  private void updateStatus(final PlaylistStatus newStatus) {
    // The in-memory field serves this instance, and the persisted copy serves the static readers
    // below.
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(final String key, final PlaylistStatus status) {
    // This preferences name must match the one getStatus reads, or readers will only ever see
    // UNKNOWN.
    final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit() writes synchronously, so a getStatus right after sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when no status has been stored yet. Enum valueOf throws
   * IllegalArgumentException if the stored string is not a constant name.
   */
  static PlaylistStatus getStatus(final ContextWrapper cw) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    final SharedPreferences prefs = cw.getSharedPreferences("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains("STATUS")) {
        result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      } 
    }
    return result;
  }

  /**
   * This and the two checks below read the persisted status, so any component can call them
   * without a service instance.
   */
  static boolean isExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(final ContextWrapper cw) {
    final PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  static Intent createLoadIntent(final Context context, final String fileName) {
    final Intent loadIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.LOAD", null, context, Audioplayer_1612900006_8b012e3b64_PlaylistManager.class);
    // extras
    loadIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", fileName);
    // A maximum age of 0 means loads started through this intent skip the staleness check and
    // never return STALE.
    loadIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }

  /**
   * The saved broadcast carries only the file name; the status is read through getStatus or the
   * in-memory field.
   */
  private void sendSavedBroadcast(final String fileName) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // extras
    broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", fileName);

    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * The status extra comes from the current field, so callers must call updateStatus before this
   * method.
   */
  private void sendErrorBroadcast(final String fileName, final String playlistId) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // extras
    broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Action and broadcast names are this prefix plus "action." or "broadcast.", for example prefix
   * + "broadcast.PLAYLIST_LOADED". Extra keys use a different prefix and cannot be built from this
   * one.
   */
  public static String getActionPrefix() {
    return "com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.";
  }
}
