/*
 * Plays one playlist at a time with a single MediaPlayer that is rebuilt for every track.
 * onStartCommand turns PLAY, PAUSE, STOP, NEXT and PREVIOUS intents into calls to play, pause,
 * stop and playCurrent. A PLAY that names a playlist id other than the one held waits until that
 * playlist's manager broadcasts that it has loaded it. Every state change goes through setState,
 * which copies it into the shared Playlist, broadcasts it and rebuilds the notification. The
 * service stays in the foreground only while a track is preparing or playing. A remote track plays
 * from the screen's audio cache when a downloaded copy exists; otherwise it streams.
 */
package com.ixlerel.dev1001397.app1177653;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * The playback service. The screens bind it to read its state and start it with the intents of
 * its action getters; it plays the current track of its playlist with a MediaPlayer, moves on as
 * the playlist's modes say, reports through local broadcasts and keeps a notification in the
 * foreground while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Preparing also covers a track that was paused before preparation finished: resume sets it
     * back to Preparing, and onPrepared then starts it.
     */
    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    private static final String PREFIX = "com.ixlerel.dev1001397.app1177653.";
    static final String ACTION_START = PREFIX + "audio.action.START";
    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PREFIX + "extra.PLAYLIST_MANAGER_PREFIX";
    static final String EXTRA_TITLE = PREFIX + "extra.TITLE";
    static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
    /**
     * send adds CATEGORY_DEFAULT to each of these broadcasts, so a receiver's filter must name
     * that category to match.
     */
    static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    private static final String CHANNEL_ID = "audio_playback";
    /**
     * The id is fixed, so each call to updateNotification replaces the one notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /** The last playlist a playlist manager loaded from its file; handed over on its worker thread. */
    static volatile Playlist loadedPlaylist;
    /** The playlist a playlist manager last expanded (the template it was given); handed over likewise. */
    static volatile Playlist expandedPlaylist;

    /**
     * PlaylistReceiver uses this value only when its id equals the pending id, so a stale
     * playlist, or one for another list, is ignored.
     */
    public static void onPlaylistLoaded(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    public static void onPlaylistExpanded(Playlist playlist) {
        expandedPlaylist = playlist;
    }

    /** Where (ms) the next track that gets ready starts; used once. */
    public int startPosition;
    /** Resume when the audio focus comes back after a short loss. */
    private boolean autoResume;

    /** Shared with the screen that handed it over: both see one current index and state. */
    private Playlist playlist;
    /**
     * The service starts out Stopped, and setState is the only place this field changes.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private MediaPlayer player;
    /**
     * prepared is true from onPrepared until releasePlayer. Until then, duration, position and
     * seek calls are answered with defaults or ignored.
     */
    private boolean prepared;
    /**
     * playCurrent sets this from setSource's result, and releasePlayer clears it.
     */
    private boolean streaming;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    /**
     * This comes from the PLAY intent (the old value stays when the extra is absent) and is sent
     * with every state broadcast.
     */
    private int playerType;

    /** The id of a playlist that is being loaded to play its track pendingIndex (deferred play). */
    private String pendingPlaylistId;
    /**
     * This is the track index to play once the pending playlist arrives; it is later passed to
     * play unchanged.
     */
    private int pendingIndex;
    /**
     * Only one deferred load is awaited at a time: a new one unregisters the previous receiver.
     */
    private BroadcastReceiver playlistReceiver;

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent does nothing, and START_NOT_STICKY keeps the system from
        // re-creating the service without a pending intent.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            // A PLAY with a different playlist id is deferred. A PLAY without an id, or with the
            // id already held, plays from the current playlist: holding "news", an intent naming
            // "music" goes to awaitPlaylist, and one naming no id goes to play(index).
            if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
                awaitPlaylist(intent, playlistId, index);
            } else {
                play(index);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            // STOP also asks the service to end, but it keeps running while screens stay bound to
            // it.
            stop();
            stopSelf();
        } else if (ACTION_NEXT.equals(action) && playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            playCurrent();
        } else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
            playlist.previous();
            playCurrent();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (playlistReceiver != null) {
            broadcaster.unregisterReceiver(playlistReceiver);
        }
        // Releasing here covers a service that is destroyed without a STOP first.
        releasePlayer();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        stopForeground(true);
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** The track that plays goes on playing; the new list takes over the state. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            // Without this, the new list would keep whatever state it carried, e.g. Stopped while
            // a track is playing.
            playlist.playbackState = state;
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /** True while the track comes from the network rather than from the app or the cache. */
    public boolean isStreaming() {
        // pause leaves streaming as it was, so a paused network track still counts as streaming.
        return streaming && state != PlaybackState.Stopped;
    }

    /** True when a track is ready, so its duration, position and text are known. */
    public boolean isPrepared() {
        return player != null && prepared;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** In ms; -1 when no track is ready. */
    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        // Returns 0, not -1 as getCurrentPosition does, when no track is ready.
        return isPrepared() ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        // A seek before preparation is dropped; to start a new track further in, set startPosition
        // instead.
        if (isPrepared()) {
            player.seekTo(position);
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /** Plays the track at index, or resumes it when it is the track already loaded. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // A track counts as loaded only when playback is not Stopped, so after a STOP the same
        // item is loaded again from scratch.
        boolean loaded = state != PlaybackState.Stopped && currentItem != null;
        if (playlist.isValidIndex(index)) {
            // With a valid index, the track resumes only if the index names the same item (same
            // type and uri) as the one loaded. An index the playlist rejects leaves the current
            // index as it is, so the loaded track resumes.
            loaded = loaded && currentItem.isSameAs(playlist.getItem(index));
            playlist.setCurrentIndex(index);
        }
        if (loaded) {
            // resume acts only on Paused, so a PLAY for the loaded track while it is Playing or
            // Preparing changes nothing.
            resume();
        } else {
            playCurrent();
        }
    }

    /** Loads the playlist's current track (the first when there is none) and starts it once ready. */
    private void playCurrent() {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // A list with no current track starts at the first one.
        if (playlist.getCurrentItem() == null) {
            playlist.setCurrentIndex(0);
        }
        AudioItem item = playlist.getCurrentItem();
        // The old player is released before the new one is built, so at most one MediaPlayer
        // exists at a time; prepared and streaming are reset along with it.
        releasePlayer();
        currentItem = item;
        // The notification and the broadcasts show the title, or the uri when the title is empty.
        nowPlayingText = item.title != null && item.title.length() > 0 ? item.title : item.uri;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // A partial wake lock keeps the CPU running during playback while the screen is off; it
        // requires the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        // These broadcasts go out before preparation, so they are sent even when setSource or
        // prepareAsync then fails.
        send(new Intent(BROADCAST_TRACK_CHANGED));
        send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
        try {
            streaming = setSource(player, item);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            fail();
            return;
        }
        // The state becomes Preparing only after prepareAsync has accepted the source, and
        // onPrepared starts playback because of this state.
        setState(PlaybackState.Preparing);
    }

    /** Sets the item's audio as the source; true when it comes from the network. */
    private boolean setSource(MediaPlayer mediaPlayer, AudioItem item) throws IOException {
        if (item.isAsset()) {
            // openFd works only for an asset stored uncompressed in the APK; a compressed one
            // throws, and playCurrent turns that into fail.
            AssetFileDescriptor fd = getAssets().openFd(assetPath(playlist.folder, item.uri));
            try {
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                // The player no longer needs this descriptor once setDataSource returns, so it is
                // closed right away.
                fd.close();
            }
            return false;
        }
        String cachedPath = getCachedPath(item);
        if (cachedPath != null) {
            mediaPlayer.setDataSource(cachedPath);
            return false;
        }
        mediaPlayer.setDataSource(item.uri);
        return true;
    }

    /** An asset's path: in the playlist's folder when it has one. */
    static String assetPath(String folder, String uri) {
        // Folder "tracks" and uri "a.mp3" give "tracks/a.mp3"; with a null or empty folder the
        // result is just "a.mp3".
        return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
    }

    /** The downloaded copy of a remote file in its screen's cache ("<screen>_cache.dat"), or null to stream it. */
    private String getCachedPath(AudioItem item) {
        // Only cacheable remote items are looked up, and only when caching is on and the playlist
        // names its screen.
        if (!item.isCacheable() || !CachePrefs.isCacheEnabled() || playlist.activityClassName == null) {
            return null;
        }
        // "a.b.RadioActivity" gives "RadioActivity", so the map is looked up as
        // "RadioActivity_cache.dat".
        String screen = playlist.activityClassName.substring(playlist.activityClassName.lastIndexOf('.') + 1);
        AudioCacheMap cache = AudioCacheService.lookupMap(screen + "_cache.dat");
        // getItem returns an empty item for an unknown uri, so an uncached uri streams; when no
        // map is registered, the track streams as well.
        if (cache == null || !cache.getItem(item.uri).downloaded) {
            return null;
        }
        String path = cache.getPath(item.uri);
        // The downloaded flag alone is not enough: if the copy has been removed from storage, the
        // track streams.
        return new File(path).isFile() ? path : null;
    }

    private void resume() {
        // Only a paused track resumes. If it was paused before preparation finished, going back to
        // Preparing lets onPrepared start it.
        if (state == PlaybackState.Paused) {
            if (prepared) {
                start();
            } else {
                setState(PlaybackState.Preparing);
            }
        }
    }

    private void start() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested again on every start, including a resume after a pause.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        setState(PlaybackState.Playing);
    }

    private void pause() {
        // Pausing during Preparing only changes the state, so onPrepared leaves the player
        // unstarted. When Stopped or already Paused, this does nothing.
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        } else if (state == PlaybackState.Preparing) {
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        // Clearing the pending id makes a PlaylistReceiver that is still registered ignore its
        // broadcast.
        pendingPlaylistId = null;
        releasePlayer();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        setState(PlaybackState.Stopped);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // These are reset even when there is no player, so isPrepared and isStreaming are false
        // after any release.
        prepared = false;
        streaming = false;
    }

    /** Stops and tells the screens that the current track could not be played. */
    private void fail() {
        // stop runs first, so the error broadcast finds the service Stopped. nowPlayingText
        // survives stop and is used in the message.
        stop();
        send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error_playing, nowPlayingText)));
    }

    private void setState(PlaybackState newState) {
        state = newState;
        // This keeps the shared playlist's state in step with the service for screens that read
        // the state from the list.
        if (playlist != null) {
            playlist.playbackState = newState;
        }
        send(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
        // Every state change rebuilds the notification, so its icon and the foreground status
        // follow the state.
        updateNotification();
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // A startPosition of 30000 seeks 30 s in; the field is then reset to 0, so the following
        // track starts at the beginning.
        if (startPosition > 0) {
            mediaPlayer.seekTo(startPosition);
        }
        startPosition = 0;
        // A track paused during preparation stays paused; since prepared is now true, resume later
        // calls start directly.
        if (state == PlaybackState.Preparing) {
            start();
        }
    }

    /** On to the track the playlist's modes name; play ends after the last one unless it repeats. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.COMPLETED);
        }
        // If the playlist has no current track after advancing, play ends with stop, which also
        // removes the foreground notification.
        if (playlist != null && playlist.getCurrentItem() != null) {
            playCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        fail();
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // The position is reported once the seek completes, including the startPosition seek made
        // in onPrepared.
        send(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, getCurrentPosition()));
    }

    /** Pauses on a loss of focus; after a short loss, play resumes with the focus unless a screen took over. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are negative. AUDIOFOCUS_LOSS (-1) leaves autoResume false, while
        // LOSS_TRANSIENT (-2) and LOSS_TRANSIENT_CAN_DUCK (-3) set it, so the next AUDIOFOCUS_GAIN
        // resumes. A loss that can duck also pauses.
        if (focusChange < 0 && state == PlaybackState.Playing) {
            pause();
            autoResume = focusChange != AudioManager.AUDIOFOCUS_LOSS;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && autoResume) {
            autoResume = false;
            resume();
        }
    }

    /** Deferred play: the playlist is loaded by its manager first, then its track plays. */
    private void awaitPlaylist(Intent intent, String playlistId, int index) {
        String managerPrefix = intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        // Without the manager prefix or the load intent, the PLAY is dropped and nothing changes.
        if (managerPrefix == null || loadIntent == null) {
            return;
        }
        // These are kept until PlaylistReceiver gets an answer or stop clears the pending id.
        pendingPlaylistId = playlistId;
        pendingIndex = index;
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title != null) {
            // The title is shown while the playlist loads, before any track is known.
            nowPlayingText = title;
            send(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, title));
        }
        // A newer deferred PLAY replaces an older one, and the older load's broadcast is then not
        // heard.
        if (playlistReceiver != null) {
            broadcaster.unregisterReceiver(playlistReceiver);
        }
        // Both outcomes are heard under the manager's prefix, e.g. prefix "p." gives
        // "p.broadcast.PLAYLIST_LOADED" and "p.broadcast.PLAYLIST_NOT_LOADED".
        IntentFilter filter = new IntentFilter(managerPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(managerPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is registered before the load is sent, so a fast answer is not missed.
        playlistReceiver = new PlaylistReceiver();
        broadcaster.registerReceiver(playlistReceiver, filter);
        try {
            loadIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent means no answer will come, so the receiver is dropped and
            // the error is reported.
            broadcaster.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
            fail();
        }
    }

    /** The manager hands the loaded playlist to onPlaylistLoaded before it broadcasts PLAYLIST_LOADED. */
    private class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist loaded = loadedPlaylist;
            // "broadcast.PLAYLIST_NOT_LOADED" does not end with ".PLAYLIST_LOADED", so this tells
            // the two actions apart.
            boolean isLoaded = intent.getAction().endsWith(".PLAYLIST_LOADED");
            // A LOADED broadcast is ignored, and the receiver stays registered, when the
            // handed-over playlist is missing or has another id. NOT_LOADED is accepted without
            // checking the id.
            if (pendingPlaylistId == null || (isLoaded && (loaded == null || !pendingPlaylistId.equals(loaded.id)))) {
                return;
            }
            broadcaster.unregisterReceiver(this);
            playlistReceiver = null;
            pendingPlaylistId = null;
            if (isLoaded) {
                // setPlaylist comes first so that play finds the new list and the list takes on
                // the current state.
                setPlaylist(loaded);
                play(pendingIndex);
            } else {
                fail();
            }
        }
    }

    private void updateNotification() {
        if (state == PlaybackState.Stopped) {
            // When Stopped, the notification is removed together with the foreground state.
            stopForeground(true);
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created again before every post; creating a channel that already
            // exists is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(nowPlayingText)
                .setContentIntent(getScreenIntent())
                .build();
        // When Paused, the service leaves the foreground but keeps the notification and reposts it
        // with the pause icon; a service outside the foreground can be stopped by the system.
        if (state == PlaybackState.Paused) {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            // Preparing and Playing keep the service in the foreground.
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /** Reopens the screen that owns the playlist. */
    private PendingIntent getScreenIntent() {
        // With no owning screen, the notification opens nothing when tapped.
        if (playlist == null || playlist.activityClassName == null) {
            return null;
        }
        try {
            Intent intent = new Intent(this, Class.forName(playlist.activityClassName));
            intent.putExtra("fromNotification", true);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent instead
            // of keeping the old ones.
            return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
