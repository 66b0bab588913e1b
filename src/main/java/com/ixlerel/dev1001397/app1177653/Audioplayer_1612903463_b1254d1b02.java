/*
 * Shows one playlist of audio tracks in a RecyclerView, with a mini player below it, and drives
 * playback by sending intents to a bound AudioService. The playlist is either built straight from
 * resource arrays or, when those arrays are expandable, loaded, expanded and saved by the
 * PlaylistManager service, whose local broadcasts replace the playlist here and pass it to the
 * audio service. A bound AudioCacheService tracks downloads, and CacheSyncTask matches its entries
 * against files and the playing track. onStart binds both services and registers three receivers;
 * onStop saves, cancels, unbinds and unregisters, so the two must stay paired.
 */
package com.ixlerel.dev1001397.app1177653;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the mini-player buttons and as the row-click and context-menu
 * listener the PlaylistAdapter calls back into. Row positions from the adapter are used directly
 * as playlist indexes.
 */
public class Audioplayer_1612903463_b1254d1b02 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Name given to every playlist this activity builds. The shared PlaylistManager also receives
     * it through the skeleton playlist in startPlaylistExpansion.
     */
    private static final String PLAYLIST_URI = "Audioplayer_1612903463_b1254d1b02/playlist_15";
    /**
     * File the PlaylistManager loads from and saves to for this activity. It is passed on every
     * LOAD, SAVE and EXPAND request and in the reload intent attached to download-and-play.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1612903463_b1254d1b02_playlist.json";
    /**
     * Cache file the AudioCacheService switches to once bound, so the cache entries read by
     * CacheSyncTask belong to this playlist.
     */
    private static final String PLAYLIST_CACHE_FILENAME = "Audioplayer_1612903463_b1254d1b02_cache.dat";

    /**
     * Static, so it is shared by all instances; here it is only asked whether the "material"
     * parent can be reached.
     */
    private static AndromoActivity.ActivityHelper helper = new AndromoActivity.ActivityHelper();

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612903463_b1254d1b02_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private static boolean showAds = true;


    private LocalBroadcastManager localBroadcastManager;

    /**
     * Resolves primaryColor and secondaryColor, then tints the mini-player views with them. A
     * value of -1 means no swatch is known, so the primary color comes from the toolbar theme's
     * primary text color. If that theme is missing, primaryColor keeps its previous value. The
     * secondary color is derived from the toolbar theme against the primary color, and equals the
     * primary color when there is no theme.
     */
    private void applyThemeColors(int toolbarSwatch) {
        if (toolbarSwatch == -1) {
            int toolbarScheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarScheme != 0) {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarScheme));
            }
        } else {
            primaryColor = toolbarSwatch;
        }

        secondaryColor = primaryColor;
        int toolbar_theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbar_theme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbar_theme), primaryColor);
        }

        // Play, pause, prev, next and both time labels take the primary color. The shuffle and
        // repeat indicators start with the secondary color, and updateRepeatIcon and
        // updateShuffleIcon later re-tint them per mode with these same two fields.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

    }

    private int toolbarSwatchColor;

    @Override
    protected void onToolbarSwatchReady(int newToolbarSwatch, int primaryTextColor) {
        if (newToolbarSwatch != -1) {
            toolbarSwatchColor = newToolbarSwatch;
            // Set controls background color.
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyThemeColors(primaryTextColor);
    }

    /**
     * -1 means not yet resolved; onCreate replaces it with the app-name resource id. That id feeds
     * the share text when nothing better is available.
     */
    int contentId = -1;
    /**
     * Always returns "audio_event": the fixed type string, lowercased, plus a suffix.
     */
    private static String buildAnalyticsEvent() {
        String typeForAnalytics = "Audio";
        return typeForAnalytics.toLowerCase() + "_event";
    }

    /**
     * Last text written to the track-title view. It is kept even when the view is missing, saved
     * in the bundle, and compared with the no_track string to decide whether a new title may
     * overwrite it.
     */
    private String statusText;

    // Actions
    public static final String ACTION_START = "com.ixlerel.dev1001397.app1177653.audio.action.START";
    // Extras
    public static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE";


    /**
     * Null until the audio connection callback runs, and set to null again in onDestroy. onStop
     * only clears the bound flags, so this reference can outlive an unbind.
     */
    private AudioService audioService;
    /**
     * On connect, this takes the service reference, refreshes the UI, and reconciles the service's
     * playlist with the one shown here. It then performs any pending auto-play once and updates
     * the shuffle and repeat icons.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceBinder serviceBinder = (ServiceBinder) iBinder;
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;
            updateUi();
            // Blink the elapsed time while paused.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }
            // If the service has no playlist yet, ours is handed over. If it already holds the
            // same playlist, this activity adopts the service's instance, so the current index and
            // playback state are shared and the adapter shows that instance. A different playlist
            // in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
                // An explicit AutoPlayTrack index takes priority over starting from track 0. Both
                // flags are cleared so that a later rebind does not start playback again. As in
                // refreshPlaylistAdapter, a track that is already playing is never interrupted.
                boolean canAutoPlay = audioService.isStopped() ||
                        (audioService.isPaused() && !playlist.isSamePlaylist(servicePlaylist));
                // servicePlaylist is the value read before any setPlaylist above. After a
                // hand-over from an empty service, canAutoPlay therefore depends on the service
                // being stopped or paused. Example: service stopped and AutoPlayTrack = 2 gives
                // playTrack(2); service playing gives nothing, but the flags are still cleared.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
            // Refreshes the indicators now that the service is available as a fallback source for
            // the modes.
            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; audioService keeps its reference, so its null checks
            // elsewhere do not detect a lost connection.
            serviceBound = false;
        }
    };

    private AudioCacheService audioCacheService;
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop.
     */
    private boolean cacheServiceBound;
    /**
     * Holds the return value of bindService, so a failed bind leaves it false and the next onStart
     * tries again. onStop resets it.
     */
    private boolean cacheServiceBinding;
    /**
     * On connect, the cache file "audio_cache.dat" is loaded and merged, then the service switches
     * to this playlist's cache file, then a sync pass starts. The sync pass reads every entry
     * through this service, so it runs last.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServiceBinder serviceBinder = (ServiceBinder) iBinder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile(PLAYLIST_CACHE_FILENAME);
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cacheServiceBound = false;
            cacheSession = null;
        }
    };

    /**
     * Background pass over every playlist item that brings the cache entries in line with the
     * files on disk and with what the audio service is playing. It returns true when any entry was
     * changed, so onPostExecute redraws the list. The activity field must be set before execute,
     * as startCacheSync does. The pass checks isCancelled before each item, so a cancel stops it
     * at the next item.
     */
    final class CacheSyncTask extends AsyncTask<Object, int[], Boolean> {
        Audioplayer_1612903463_b1254d1b02 activity;

        @Override
        protected final Boolean doInBackground(Object... params) {
            // The playlist is read once at the start. A replacement made while the pass runs is
            // picked up only by the next pass.
            boolean modified = false;
            final Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // With caching turned off, cacheFileExists is false for every entry. Every entry
                // flagged as downloaded is then marked unavailable, and every entry in the
                // DOWNLOADED state is reset to NONE.
                boolean caching = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();

                final AudioService service = activity.audioService;
                if (service != null) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(service.getPlaylist());
                    // When another playlist is playing, AudioItem.empty() gives the comparison
                    // below a non-null item, so isPlayingItem is decided by isSameAs against that
                    // empty item.
                    AudioItem playingItem = playingThisPlaylist ?
                            service.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    for (int index = 0; index < count; ++index) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            boolean found = activity.audioCacheService.isCached(uri);
                            // An entry flagged as downloaded whose file is gone, or whose file
                            // name is null or empty, is marked unavailable. An entry not flagged
                            // but in state DOWNLOADED becomes available when its file exists;
                            // otherwise it goes back to NONE. That second case always counts as a
                            // change.
                            if (found) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean cacheFileExists = (caching && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = (caching && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                                    if (cacheFileExists) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                // A QUEUED entry starts downloading when auto-download is on,
                                // unless the item is not cacheable or is a live stream; starting a
                                // download does not set modified. A PLAYING or STREAMING state
                                // left on any track that is not the service's current track of
                                // this playlist becomes STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable()) {
                                        String url = item.uri;
                                        if (!item.type.isLiveStream()) {
                                            activity.audioCacheService.download(url);
                                        }
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING)) {
                                    if (!playingThisPlaylist || !isPlayingItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        modified = true;
                                    }
                                }
                            }
                            // This sits outside the isCached check, so the current track's state is
                            // written even when it had no cache entry. A service that is neither
                            // playing nor paused leaves the state unchanged.
                            if (playingThisPlaylist && isPlayingItem) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (service.isPaused()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = playlist.size();
                    for (int index = 0; index < count; ++index) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean found = activity.audioCacheService.isCached(uri);
                            if (found) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean cacheFileExists = (caching && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                                    if (!cacheFileExists) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheFileExists = (caching && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            new File(activity.audioCacheService.getPath(cacheItem.fileName)).exists());
                                    if (cacheFileExists) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
            return modified;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                if (result && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private CacheSyncTask cacheSyncTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            // cancel(false) does not interrupt the thread, but the old pass still stops at its
            // next isCancelled check. A new task is created each time because an AsyncTask can be
            // executed only once.
            cacheSyncTask.cancel(false);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }
    private CacheSession cacheSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1612903463_b1254d1b02_activity_title);
        // Inflate the music controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of taking a
            // replacement id from the stub.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Find the mini player buttons.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imgButton = (ImageButton) this.findViewById(R.id.prev);
        if (imgButton != null) {
            imgButton.setOnClickListener(this);
        }
        imgButton = (ImageButton) this.findViewById(R.id.next);
        if (imgButton != null) {
            imgButton.setOnClickListener(this);
        }
        // Set listeners on playlist indicators.
        imgButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (imgButton != null) {
            imgButton.setOnClickListener(this);
        }
        imgButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (imgButton != null) {
            imgButton.setOnClickListener(this);
        }
        // Find the RecyclerView.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Row changes do not resize the RecyclerView, so adapter updates skip a full relayout of
        // the list.
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager.
        contentLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(contentLayoutManager);

        if (contentId == -1) {
            contentId = AppInfo.getAppNameResId(this);
        }

        // Check if we are recreating this activity in a configuration change, or not.
        boolean needLoad = false;
        boolean showingTrackInfo = false;
        // needLoad becomes true when a track-info request was still in progress at save time. It
        // forces a fresh playlist load below and, with the dialog flags, disables the
        // cached-playlist age limit.
        if (savedInstanceState != null) {
            // Restore the state from the bundle.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // Restores the last status URL that failed, so onPrepareDialog does not query it again
            // after a rotation.
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) {
                needLoad = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // A missing key gives 0, so the info dialog opens at the top.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check for incoming navigation.
        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // Indicates which track to play right away.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Auto-play only applies to a fresh launch. A recreated activity (bundle present) or one
        // opened from the notification never starts playback by itself.
        boolean autoPlay = savedInstanceState == null && !fromNotification;
        autoPlayOnStart = autoPlay;

        // When the manager is already loading or expanding, no second request is sent; its
        // broadcast will deliver the playlist to PlaylistManagerReceiver.
        if (!Audioplayer_1612903463_b1254d1b02_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1612903463_b1254d1b02_track_types,
                    R.array.Audioplayer_1612903463_b1254d1b02_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Start retrieving playlist items.
                long maxAgeMillis = (!this.showingTrackInfo && !showingTrackInfo && !needLoad) ? 24L * 60L * 60L * 1000L : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                // Need to create the playlist.
                Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.name = PLAYLIST_URI;
                Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this,
                        R.array.Audioplayer_1612903463_b1254d1b02_track_files,
                        R.array.Audioplayer_1612903463_b1254d1b02_track_titles,
                        R.array.Audioplayer_1612903463_b1254d1b02_track_descriptions,
                        R.array.Audioplayer_1612903463_b1254d1b02_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.activityClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // A fresh launch while the manager is busy still works out whether the list is
            // expandable, so the refresh item appears. A recreated activity keeps the flags
            // restored from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1612903463_b1254d1b02_track_types,
                        R.array.Audioplayer_1612903463_b1254d1b02_track_files);
            }
            // The spinner shows during an expansion that started earlier, for example before a
            // rotation.
            if (Audioplayer_1612903463_b1254d1b02_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume control keys adjust the media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes the colors come from the toolbar theme until onToolbarSwatchReady supplies a
        // swatch.
        applyThemeColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * Set when a spinner is requested before the refresh menu item exists. onCreateOptionsMenu
     * starts the spinner and then clears the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item; it becomes true only for an
     * expandable playlist.
     */
    private boolean needRefreshAction;

    private MenuItem refreshMenuItem;

    /**
     * True while the track-info dialog should be on screen. It survives rotation through the
     * bundle and is cleared by the dialog's OK button or by cancelling it.
     */
    boolean showingTrackInfo;

    /**
     * Vertical scroll of the track-info dialog. It is read from the dialog's scroll view on save,
     * restored after layout in onPrepareDialog, and reset to 0 for each new track.
     */
    int trackInfoScrollY;
    /**
     * These fields are package-private because TrackInfoCallback writes them directly.
     * onPrepareDialog turns each empty or null value into a hidden section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Root of the track-info dialog, created in onCreateDialog and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Both hold -1 when nothing is pending. They carry a context-menu choice and its row through
     * the write-settings screen and the storage permission request, and every outcome resets them.
     */
    private int pendingRequestType = -1;
    private int pendingItemIndex = -1;

    /**
     * serviceBound is true only between onServiceConnected and onServiceDisconnected or onStop.
     * serviceBinding marks a bindService call that is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    @Override
    public void onStart() {
        super.onStart();

        // Get the type of player to use.
        playerMode = PodcastPreferences.getPlayerType(this);

        // Bind the audio service.
        if (!serviceBound) {
            // serviceBinding stops a second bindService while the first connection is still
            // pending. onStop resets it when it unbinds.
            if (!serviceBinding) {
                serviceBinding = true;
                // ACTION_START with player type 0 is the intent the audio service receives on
                // binding. BIND_AUTO_CREATE creates the service if it is not running.
                Intent intent = new Intent(ACTION_START, null, Audioplayer_1612903463_b1254d1b02.this, AudioService.class);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for audio service broadcast.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listen for ringtone intents.
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        // Listen for playlist manager broadcast.
        if (playlistManagerReceiver == null) {
            IntentFilter plFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_LOADED");
            plFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.ERROR");
            plFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, plFilter);
            }
        }

        // This can run before the new binding completes, using an audioService reference kept from
        // an earlier bind.
        updateUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            // Check if playlist was modified.
            PlaylistStatus playlistStatus = Audioplayer_1612903463_b1254d1b02_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                startPlaylistExpansion();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    private boolean retainingInstance = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The list position is written on every pause, so restoreListPosition brings back the same
        // rows next time.
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1612903463_b1254d1b02_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            // Unlike startCacheSync, this cancel interrupts the worker, and no further sync starts
            // until the cache service connects again.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbind the audio service.
        if (serviceBound || serviceBinding) {
            // Unbinding happens when bound or binding. Both flags are reset so that onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        // Unregister local broadcast receiver.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // Stop listening for ringtone intents.
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Release references.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingAudioItem = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        audioService = null;

        super.onDestroy();
    }

    /**
     * Called from the status-query callbacks with a result or ShoutcastInfo.empty(). The task
     * fields are cleared at once, and all view work is posted to the main-thread handler. The
     * handler's Runnable builds the title, status block and description, then replaces the
     * progress dialog with the track-info dialog.
     */
    void onTrackInfoLoaded(final AudioItem item, ShoutcastInfo info) {
        final ShoutcastInfo metaData = info;
        infoTask = null;
        pendingAudioItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);
                    // The check against ShoutcastInfo.empty() compares references, so an empty
                    // result from any other source is formatted like real data.
                    if (metaData != null && metaData != ShoutcastInfo.empty()) {
                        String newLine = System.getProperty("line.separator");
                        // Example: item title "Radio X" and song title "News" give "Radio X", a
                        // blank line, then "News". With no song title, only the item title is
                        // shown.
                        if (metaData.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine +
                                    metaData.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Builds five lines: online or offline from status (any non-zero value
                        // counts as online), current and unique listeners, peak, maximum, and
                        // bitrate, each formatted by its string resource.
                        trackInfoShoutcast =
                                (metaData.status != 0 ?
                                        getString(R.string.metadata_status_online) :
                                        getString(R.string.metadata_status_offline)) + newLine +
                                        getString(R.string.metadata_current_listeners,
                                                metaData.currentListeners, metaData.uniqueListeners) + newLine +
                                        getString(R.string.metadata_peak_listeners, metaData.peakListeners) + newLine +
                                        getString(R.string.metadata_max_listeners, metaData.maxListeners) + newLine +
                                        getString(R.string.metadata_bitrate, metaData.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);
                    isNewStatus(item.uri);
                }
            });
        }
    }

    /**
     * True when the URI is non-null and differs from the last status URL that failed. Example:
     * after a failure on URL U, asking again for U returns false, so onPrepareDialog skips the
     * query and shows the item's own info.
     */
    private boolean isNewStatus(String uri) {
        return uri != null && !uri.equals(lastErrorHtml);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }

        outState.putString("LastBad7Html", lastErrorHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Set from the launch intent and reset to -1 after use, so a later rebind or adapter refresh
     * does not restart the track.
     */
    private int autoPlayIndex = -1;
    /**
     * True only for a fresh launch that did not come from the notification. It is cleared after
     * the first auto-play check that has both a playlist and a service.
     */
    private boolean autoPlayOnStart;
    /**
     * Whether the playlist is managed by the PlaylistManager (loaded, expanded and saved) or built
     * in place. onStop and onRestart act only when it is true.
     */
    private boolean playlistExpandable;

    /**
     * Asks the PlaylistManager to expand the resource arrays into a playlist and save it
     * afterwards. A skeleton playlist with the name, source, modes and class name is registered
     * first, so the expanded result keeps them. The result arrives as a PLAYLIST_EXPANDED or ERROR
     * broadcast, which stops the spinner started here.
     */
    private void startPlaylistExpansion() {
        final String PM_PACKAGE_PREFIX =
                "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.";
        Intent intent = new Intent(PM_PACKAGE_PREFIX + "action.EXPAND", null,
                this.getApplicationContext(), Audioplayer_1612903463_b1254d1b02_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.name = PLAYLIST_URI;
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.activityClassName = getClass().getName();
        // Need to pre-build with the stuff that's important, such as the shuffle and repeat modes.
        Audioplayer_1612903463_b1254d1b02_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        // No need to use arrays of String, these are resource arrays.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612903463_b1254d1b02_track_files);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612903463_b1254d1b02_track_titles);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612903463_b1254d1b02_track_descriptions);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612903463_b1254d1b02_track_types);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    protected LinearLayoutManager contentLayoutManager;

    /**
     * Puts the current playlist into the adapter, creating the adapter on first use, and scrolls
     * to the saved row. It then performs any pending auto-play: an explicit index first, otherwise
     * track 0 when autoPlayOnStart is set. Without a bound service both flags stay set for
     * onServiceConnected.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist,
                    R.layout.audio_list_row_audioplayer_1612903463_b1254d1b02));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // Restore list position.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playingDifferent = !playlist.isSamePlaylist(servicePlaylist);
                // Playback starts when the service is stopped, or when it is paused on another
                // playlist; a track that is already playing is left alone. Example: paused on this
                // same playlist gives no playTrack, but the index is still reset.
                if (audioService.isStopped()) {
                    playTrack(autoPlayIndex);
                } else if (audioService.isPaused()) {
                    if (playingDifferent) {
                        playTrack(autoPlayIndex);
                    }
                }
                autoPlayIndex = -1;  // Reset.
            } else {
                // Returns before clearing anything when there is no pending auto-play, which
                // leaves autoPlayOnStart false as it already is.
                if (!autoPlayOnStart) {
                    return;
                }
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean playingDifferent = !playlist.isSamePlaylist(servicePlaylist);
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (playingDifferent) {
                        playTrack(0);
                    }
                }
            }
            autoPlayOnStart = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as a position with no row, are ignored.
        if (position >= 0) {
            playTrack(position);
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
        }
    }

    /**
     * Marks the row as current in our playlist, hands the playlist to the service, and sends the
     * play action with TRACK_INDEX. The item comes from the adapter, so nothing is sent when the
     * row is missing or the service is not yet connected; the index is still set. recyclerView
     * must already be set, as onCreate does.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // This sets the current track index.
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter recyclerViewAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = recyclerViewAdapter != null ? recyclerViewAdapter.getItem(position) : null;
        if (item != null && audioService != null) {
            // Update playlist and kick off playback.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intentPlay = new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());
            intentPlay.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
            startService(intentPlay);
            // Reset the text view reference.
            trackTitleView = null;
            // Bind service if not already bound.
            if (!serviceBound) {
                // Binding with the play intent itself; setting serviceBinding keeps onStart from
                // issuing a second bind while this one is pending.
                serviceBinding = true;
                bindService(intentPlay, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateUi();
            }
        }
    }

    /**
     * Preference file shared by the mode setters and getters; both modes are stored as enum
     * constant names.
     */
    private static final String AUDIO_PREFS = "com.ixlerel.dev1001397.app1177653.AudioActivity";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";

    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, to the playlist and to the indicator, and stores it so
     * getRepeatMode returns it next time. commit writes synchronously on the calling thread. A
     * null or empty message skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies a shuffle mode to our playlist and to the service's copy, updates the icon, and
     * stores the mode. Choosing SEQUENTIAL only sets the mode on both playlists here; neither is
     * reordered.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled only when hasSameOrder(playlist) is false, so
                // it is not shuffled again right after ours when their orders already agree.
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins. The playlist, the service and finally OFF are consulted only when
     * getAudioPrefs returns null, because a missing key already gives OFF. Example: no saved value
     * and playlist.repeatMode = ALL_TRACKS still returns OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the saved value first, which defaults to SEQUENTIAL when
     * absent, with the playlist, the service and SEQUENTIAL used only when there are no
     * preferences.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException for a stored string that is not a constant name. The
     * only values written are mode.name() from setRepeatMode.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Uses the activity's own preferences from getPreferences, not AUDIO_PREFS, with row 0 as the
     * default. scrollToPosition on a position past the end of the list is handled by the layout
     * manager.
     */
    private void restoreListPosition() {
        int listIndex = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            listIndex = prefs.getInt("listIndex", 0);
            if (contentLayoutManager != null) {
                contentLayoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row. NO_POSITION, for example when no row is fully visible or
     * the list is empty, is stored as 0. The playback state and current index are stored only when
     * a playlist exists.
     */
    private void saveListState() {
        if (contentLayoutManager != null) {
            int listIndex = contentLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            // Save current list index.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex",
                            listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareMenuItem) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }

            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int itemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = submenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                item = submenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This choice always shows the "no current track" message.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                // Inform the PlaylistManager service to get a new playlist.
                startPlaylistExpansion();
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                // The shuffle choices leave handled false, so the item is also passed to
                // super.onOptionsItemSelected after the mode changes.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Share text comes from the service when it is prepared: now-playing text unless it
            // equals no_track, followed by the URI for a remote item. Otherwise it comes from our
            // playlist's current item through buildListeningToText, and the app name is used as a
            // last resort. Example: a remote item with no now-playing text yields only its URI.
            case R.id.share: {
                String listeningTo = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (listeningTo.length() > 0) {
                            listeningTo += " ";
                        }
                        listeningTo += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = buildListeningToText(playlist.getCurrentItem());
                }
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, contentId));
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    // Stop playback.
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    ));
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * The view fields are found lazily. trackTitleView and seekBar are dropped in onStop and found
     * again when next needed.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * True only when the service holds a playlist that isSamePlaylist with ours. The broadcast
     * receiver, the seek bar and the play/pause buttons all use this check to ignore other
     * playlists.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null &&
                playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int selectedIndex) {
        if (playlist != null) {
            if (playlist.isValidIndex(selectedIndex)) {
                AudioItem item = playlist.getItem(selectedIndex);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(GROUP_ID_INFO, selectedIndex, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (showRingtoneOption) {
                    if (hasTelephony()) {
                        menu.add(GROUP_ID_RINGTONE, selectedIndex, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (showNotificationOption) {
                    menu.add(GROUP_ID_NOTIFICATION_SOUND, selectedIndex, 0, R.string.audio_context_menu_notification_sound);
                }
                if (showAlarmOption) {
                    menu.add(GROUP_ID_ALARM_SOUND, selectedIndex, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (showShareOption) {
                    menu.add(GROUP_ID_SHARE, selectedIndex, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedIndex = item.getItemId();
        if (selectedIndex != -1) {
            int groupId = item.getGroupId();
            switch (groupId) {
                // Only records the item and opens the progress dialog; onPrepareDialog starts the
                // lookup task from pendingAudioItem.
                case GROUP_ID_INFO:
                    if (playlist != null) {
                        AudioItem entry = playlist.getItem(selectedIndex);
                        if (entry != null) {
                            pendingAudioItem = entry;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                case GROUP_ID_SHARE:
                    if (showShareOption) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(selectedIndex);
                            if (selectedItem != null) {
                                String listeningTo = buildListeningToText(selectedItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, AppInfo.getAppName(this, contentId));
                                }
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Checks write-settings access first, then the storage permission, then sets the
                // sound. The same chain applies to the notification and alarm entries below.
                case GROUP_ID_RINGTONE:
                    if (showRingtoneOption) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(GROUP_ID_RINGTONE, selectedIndex);
                        } else {
                            requestWriteSettingsAndSet(GROUP_ID_RINGTONE, selectedIndex);
                        }
                    }
                    break;
                case GROUP_ID_NOTIFICATION_SOUND:
                    if (showNotificationOption) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(GROUP_ID_NOTIFICATION_SOUND, selectedIndex);
                        } else {
                            requestWriteSettingsAndSet(GROUP_ID_NOTIFICATION_SOUND, selectedIndex);
                        }
                    }
                    break;
                case GROUP_ID_ALARM_SOUND:
                    if (showAlarmOption) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSet(GROUP_ID_ALARM_SOUND, selectedIndex);
                        } else {
                            requestWriteSettingsAndSet(GROUP_ID_ALARM_SOUND, selectedIndex);
                        }
                    }
                    break;
                // Downloads a cacheable, non-live item and plays it when the download finishes. A
                // play PendingIntent carries the track index, playlist id, manager prefix,
                // optional title, and a nested PendingIntent that reloads the playlist file.
                case GROUP_ID_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from IdGenerator,
                            // because getService with flags 0 returns an existing PendingIntent
                            // for an equal intent and request code, and that one keeps its old
                            // extras.
                            int requestCode = IdGenerator.next();
                            Playlist currentPlaylist = playlist;
                            String title = selectedItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY",
                                    null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", selectedIndex);
                            playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                            if (currentPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1612903463_b1254d1b02_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1612903463_b1254d1b02_PlaylistManager.createLoadIntent(this,
                                    PLAYLIST_FILENAME);
                            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                            if (playPendingIntent != null) {
                                // When the cache service is not bound, the same request is sent as
                                // a DOWNLOAD intent with autoplay on and the play intent attached.
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.uri, false, true, playPendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                    );
                                    cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", selectedItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT",
                                            playPendingIntent);
                                    startService(cacheIntent);
                                }
                                buildAnalyticsEvent();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Same request as download-and-play but without autoplay. Non-cacheable items and
                // live streams are silently ignored.
                case GROUP_ID_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            if (selectedItem.isCacheable()) {
                                String url = selectedItem.uri;
                                if (!selectedItem.type.isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(url);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class
                                        );
                                        cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", selectedItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Needs the bound cache service; there is no intent fallback here.
                case GROUP_ID_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                case GROUP_ID_PLAY:
                case GROUP_ID_PLAY_CACHED:
                    playTrack(selectedIndex);
                    buildAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    break;
                // Pause and stop act only when the row is the current track of the playlist the
                // service is playing; any other row is ignored.
                case GROUP_ID_PAUSE:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(selectedIndex)) {
                                    audioService.startPosition = 0;
                                    audioService.setAutoResume(false);
                                    // Pause playback.
                                    startService(new Intent(
                                            audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass()
                                    ));
                                }
                            }
                        }
                    }
                    break;
                case GROUP_ID_STOP: {
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(selectedIndex)) {
                                    audioService.startPosition = 0;
                                    audioService.setAutoResume(false);
                                    // Stop playback.
                                    startService(new Intent(
                                            audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()
                                    ));
                                }
                            }
                        }
                    }
                    break;
                }
                // For the current track of the playlist the service is playing, this seeks to 0
                // and clears the stored progress. For any other row only the stored progress is
                // reset, which needs the cache service. The list is redrawn whenever a position
                // was reset.
                case GROUP_ID_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean positionReset = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex)) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                            }
                            positionReset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                            positionReset = true;
                        }
                        if (positionReset) {
                            RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                            if (recyclerViewAdapter != null) {
                                recyclerViewAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file through the bound service, or through a DELETE intent
                // when it is not bound.
                case GROUP_ID_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(selectedItem.uri);
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                deleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", selectedItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Records the request, then sets the sound at once if storage write permission is already
     * granted. Otherwise it asks for it, with an explanation dialog first when the platform
     * suggests one. The group id (1, 2 or 3) is the permission request code that
     * onRequestPermissionsResult switches on.
     */
    private void requestStoragePermissionAndSet(int requestType, int setupIndex) {
        pendingRequestType = requestType;
        pendingItemIndex = setupIndex;
        final int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String explanation = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1612903463_b1254d1b02.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
                showPermissionDialog(explanation, onClickListener,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1612903463_b1254d1b02.this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            }
        } else {
            // Any type other than the three sound groups sets nothing; the pending values are
            // cleared in every case.
            switch(requestType) {
                case GROUP_ID_ALARM_SOUND:
                    setAsRingtoneOrSound(setupIndex, RingtoneManager.TYPE_ALARM);
                    break;
                case GROUP_ID_NOTIFICATION_SOUND:
                    setAsRingtoneOrSound(setupIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case GROUP_ID_RINGTONE:
                    setAsRingtoneOrSound(setupIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the button argument. Dismissing by
     * back or outside touch goes to the cancel listener, which also clears the pending request.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener onClickListener,
                                      DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case GROUP_ID_ALARM_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case GROUP_ID_NOTIFICATION_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case GROUP_ID_RINGTONE: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtoneOrSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Explains the need, then opens the system screen that grants this package write-settings
     * access. The answer comes back through onActivityResult with REQUEST_WRITE_SYSTEM_SETTINGS,
     * which continues to the storage permission.
     */
    private void requestWriteSettingsAndSet(int requestType, int setupIndex) {
        pendingRequestType = requestType;
        pendingItemIndex = setupIndex;
        final String explanation = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent regIntent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                regIntent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                                startActivityForResult(regIntent, REQUEST_WRITE_SYSTEM_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
        showPermissionDialog(explanation, onClickListener,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRequestType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    /**
     * Write-settings access needs a runtime grant from API 23 (M) on; earlier versions are treated
     * as always allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid row, not a live stream,
     * and telephony for the ringtone type. Each failure shows its own toast. The work is then
     * passed to SetRingtoneService with the item, the playlist folder and the type.
     */
    private void setAsRingtoneOrSound(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item;
        if (playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
        } else {
            item = null;
        }
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Only the three RingtoneManager types used in this class are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED, so shared or read-only storage counts
     * as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    // Builds "listening to" text from the title, optional details and, for remote items, the URI.
    private String buildListeningToText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", artist "Ann", no album, year "1999" gives "Song (Ann,
                // 1999)". With only an album it gives "Song (Album)". With no details the title is
                // used alone.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                text = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Reuses one Toast, so a new message replaces the text on screen instead of queuing another
     * toast behind it.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * OFF and unknown modes use the plain repeat icon in the secondary color. ONE_TRACK uses the
     * repeat-one icon and ALL_TRACKS the plain icon, both ending in the primary color.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIndicatorButton = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatIndicatorButton != null) {
            switch (mode) {
                case OFF:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicatorButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicatorButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    int accentColor = ThemeUtils.getColor(this, R.attr.colorPrimary);
                    repeatIndicatorButton.setColorFilter(accentColor);
                    repeatIndicatorButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicatorButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * SHUFFLE only changes the tint and keeps whatever drawable the button already shows.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicatorButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicatorButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicatorButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicatorButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicatorButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicatorButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved in the
     * bundle and compared later.
     */
    private void setTrackTitleText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Syncs the mini player with the service. While this playlist is in the service, it enables
     * the seek bar, sets its maximum to the duration, and fills the time labels. It starts the
     * one-second progress updater if the service is playing, and installs a seek listener.
     * Otherwise it disables and resets the controls and redraws the list. Nothing happens when the
     * layout has no seek bar.
     */
    private void updateUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when no title is
                    // shown yet or the shown title is no_track, so an error message set earlier
                    // stays.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 is shown as "0:00" instead of being formatted.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(
                                TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(
                                TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek; the setProgress calls made by this class report
                        // fromUser as false and do not seek back.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                resetTimeBlink();
                RecyclerView.Adapter recyclerViewAdapter = this.recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stops the blinking and forces the elapsed time visible, so it cannot stay hidden after a
     * blink tick. Without a known time view the timer is left running.
     */
    private void resetTimeBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the PlaylistManager to load the saved playlist file, subject to the age limit. The
     * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.action.LOAD", null,
                Audioplayer_1612903463_b1254d1b02.this, Audioplayer_1612903463_b1254d1b02_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist is registered with the manager before the SAVE request starts, so the service
     * saves this instance. Completion arrives as PLAYLIST_SAVED.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.action.SAVE", null,
                Audioplayer_1612903463_b1254d1b02.this, Audioplayer_1612903463_b1254d1b02_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1612903463_b1254d1b02_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * TrackInfoCallback calls removeDialog(3) and showDialog(2) with literal values on the
     * activity it is given, so these ids must stay 2 and 3.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case DIALOG_PROGRESS:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only acts while a task is running; the dialog's own cancel dismisses it
                        // in every case.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                });
                return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = null;
                    View view = null;
                    TextView textView = null;
                    titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        // An empty or null title falls back to the track_has_no_title string
                        // instead of hiding the title line.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Artist
                    view = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    view = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }


                    // Year
                    view = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    view = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // Restore the saved scroll position.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_PROGRESS:
                // Copied into a final local so the callbacks below keep this item even if
                // pendingAudioItem changes.
                final AudioItem item = pendingAudioItem;
                if (item != null) {
                    // A live stream queries its status page unless that URL failed before. A known
                    // failed URL goes straight to onTrackInfoLoaded with an empty result, which
                    // shows only the item's title and description.
                    if (item.type.isLiveStream()) {
                        // Query the stream server for live streams.
                        if (isNewStatus(item.uri)) {
                            pendingAudioItem = item;
                            MetadataTask.Callback<ShoutcastInfo> receiver = new MetadataTask.Callback<ShoutcastInfo>() {
                                @Override
                                public void onInfoReady(String url, ShoutcastInfo result) {
                                    onTrackInfoLoaded(item, result);
                                }

                                @Override
                                public void onError(String url, Throwable e) {
                                    // The stream's status page failed: it is not asked again.
                                    lastErrorHtml = url;
                                    onTrackInfoLoaded(item, ShoutcastInfo.empty());
                                }
                            };
                            ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(receiver);
                            // infoTask is kept so that cancelling the progress dialog or onDestroy
                            // can stop the running query.
                            infoTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{item.uri});
                        } else {
                            onTrackInfoLoaded(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingAudioItem = item;
                        // Tag results go through TrackInfoCallback, which fills the fields and
                        // swaps the dialogs. Errors pass null, which leaves artist, album and year
                        // empty.
                        final MetadataTask.Callback<TrackInfo> receiver = new MetadataTask.Callback<TrackInfo>() {
                            @Override
                            public void onInfoReady(String url, TrackInfo result) {
                                new Audioplayer_1612903463_b1254d1b02_TrackInfoCallback(Audioplayer_1612903463_b1254d1b02.this, item).onTrackInfo(result);
                            }

                            @Override
                            public void onError(String url, Throwable e) {
                                // Without tags the dialog shows the item's title and description.
                                onInfoReady(url, null);
                            }
                        };
                        // Asset paths are prefixed with the playlist folder when it is set.
                        // Example: folder "music" and uri "a.mp3" open "music/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(receiver);
                            infoTask = assetTask;
                            try {
                                String name = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder))
                                    name = folder + "/" + name;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(name)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the request is dropped, and the
                                // dialog removal and error toast are posted to the handler instead
                                // of running inside onPrepareDialog.
                                e.printStackTrace();
                                infoTask = null;
                                pendingAudioItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            if (item.title != null) {
                                                Toast.makeText(Audioplayer_1612903463_b1254d1b02.this,
                                                        getString(
                                                                R.string.opening_track_error,
                                                                item.title
                                                        ),
                                                        Toast.LENGTH_LONG
                                                ).show();
                                            } else {
                                                Toast.makeText(Audioplayer_1612903463_b1254d1b02.this,
                                                        R.string.opening_track_error_unknown,
                                                        Toast.LENGTH_LONG
                                                ).show();
                                            }
                                        }
                                    });
                                }
                                return;
                            }
                        } else {
                            // Any item that is neither a live stream nor an asset has its tags
                            // fetched from its URI.
                            HttpInfoTask httpTask = new HttpInfoTask(receiver);
                            infoTask = httpTask;
                            httpTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item, for example after a restore without one, the empty
                    // progress dialog is removed on the next message loop turn.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Created while the activity is constructed, so posted Runnables run on the main thread.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        if (requestCode == REQUEST_WRITE_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestType != -1 && pendingItemIndex != -1) {
                    requestStoragePermissionAndSet(pendingRequestType, pendingItemIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, result, data);
    }

    /**
     * A missing TelephonyManager counts as having telephony. A device that reports PHONE_TYPE_NONE
     * returns false, which hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Registered in onStart for SetRingtoneService results; both outcomes are received and
     * ignored.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent selectedIntent) {
            final String action = selectedIntent.getAction();
            // Neither result needs handling here.
            if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // Handle incoming playlist messages.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced. It is true when the service has no
                // playlist or holds the one shown until now, and only then is the service pointed
                // at the new playlist below.
                boolean onlyThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1612903463_b1254d1b02_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateModeIcons();

                    // Save in the Playlist Manager.
                    savePlaylist();
                    if (onlyThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateUi();
                    // Blink the elapsed time while paused.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }

            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Need to start expanding the playlist.
                startPlaylistExpansion();

            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as LOADED, but without saving the playlist, refreshing the controls
                // or starting the blink; the expansion itself already saved.
                boolean onlyThisPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1612903463_b1254d1b02_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateModeIcons();

                    if (onlyThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                stopRefreshAnimation();

            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903463_b1254d1b02.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatus = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (playlistStatus != null) {
                    // valueOf throws when the extra is not a PlaylistStatus name. A missing extra
                    // is skipped by the null check above.
                    PlaylistStatus status = PlaylistStatus.valueOf(playlistStatus);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Hands the incoming playlist to the audio service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist incomingPlaylist) {
        // Every caller sets the field playlist to incomingPlaylist first. A service already
        // playing another playlist is left untouched, because the method returns before
        // setPlaylist.
        if (audioService != null && incomingPlaylist != null) {
            Playlist previousPlaylist = audioService.getPlaylist();
            if (previousPlaylist != null) {
                Playlist.prepare();
                if (!previousPlaylist.equals(playlist)) {
                    if (!previousPlaylist.isSamePlaylist(incomingPlaylist)) {
                        return;
                    }
                    // The previous index is kept when it still points at the service's current
                    // item. Otherwise the item is looked up in the new playlist, first as an
                    // object and then by URI. Example: previous index -1, current item URI U at
                    // position 2 of the new playlist gives setCurrentIndex(2).
                    int index = previousPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(previousPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // Try to match by the AudioItem first.
                            index = incomingPlaylist.indexOf(item);
                            // Try to match by the URI second.
                            if (index == -1) {
                                index = incomingPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (incomingPlaylist.isValidIndex(index)) {
                        incomingPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's current state, so the list shows the
                // right playing or paused marker.
                incomingPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(incomingPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Replaces the refresh icon with a progress bar. When the menu does not exist yet, the request
     * is stored in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            // Turn off a request to start animating.
            startProgressWhenReady = false;
        } else {
            // Defer the animation until the menu item is available.
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        // Turn off a request to start animating.
        startProgressWhenReady = false;
    }


    /**
     * The playlist shown in the list. It may be replaced by the service's instance or by the
     * PlaylistManager's, and it stays null until one is built or loaded.
     */
    private Playlist playlist;

    private AudioServiceReceiver audioServiceReceiver;


    /**
     * Each tick shows or hides the elapsed time according to blinkVisible, then flips the flag.
     * Starting from false, the first tick hides the label and the second shows it again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Actions the AudioServiceReceiver filter listens for, registered in onStart.
     */
    public static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev1001397.app1177653.broadcast.ERROR";

    private boolean blinkVisible = false;

    /**
     * Initial colors used until applyThemeColors resolves the theme colors or a swatch.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    // Receives broadcast messages from the audio service.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent incoming) {
            final String action = incoming.getAction();
            // Check that this is the playlist we are playing.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                final String stateName = incoming.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                incoming.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // valueOf throws unless the STATE extra is a PlaybackState name, and a missing
                // extra fails as well.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch(state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        updateUi();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        // The title is blanked when playback stops, unless it already shows
                        // no_track.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    default:
                        break;
                }
                // A sync runs after every state change, so the PLAYING, STREAMING or PAUSED marks
                // in the cache follow the service.
                startCacheSync();
                RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    final int position = incoming.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlayingText = incoming.getStringExtra(
                        "com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. While the service is stopped and a real title is
                // shown, new text is replaced by "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null &&
                            audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            // Keep the title cleared while stopped.
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitleText(nowPlayingText);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
                // Nothing to do when the track changes.

            } else if (BROADCAST_ERROR.equals(action)) {
                String message = incoming.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitleText(message);
                }
            }
        }
    }

    private PlayerType playerMode = PlayerType.STREAM;

    /**
     * Polls the service position and reschedules itself every second only while the service is
     * playing, so the loop ends when playback pauses or stops. A position of -1 is passed to
     * setProgress, which the SeekBar clamps to 0, and the label shows "0:00".
     */
    private Runnable progressUpdater = new Runnable () {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    // Check again in a second.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View button) {
        if (button != null) {
            int buttonId = button.getId();
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    // Update playlist and kick off playback.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intentPlay = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());
                    // getCurrentIndex can return -1 when no track is current, and that value is
                    // sent unchanged as TRACK_INDEX.
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intentPlay.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
                    intentPlay.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intentPlay);
                    buildAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    // Pause playback.
                    startService(new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                    ));
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    // Stop playback.
                    startService(new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                    ));
                }
            } else if (buttonId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()
                    ));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()
                    ));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the pause button only when playback is running and it belongs to this playlist, and
     * the play button in every other case, so exactly one of the two is visible when both views
     * exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = false;
        if (playing && isPlayingThisPlaylist()) {
            isPlaying = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both time setters find their view on first use and do nothing when the layout lacks it.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    protected RecyclerView recyclerView;
    /**
     * Request code for the write-settings screen; it differs from the group ids 1 to 3 that are
     * used as permission request codes.
     */
    public static final int REQUEST_WRITE_SYSTEM_SETTINGS = 50;

    /**
     * Context menu group ids. Ringtone, notification sound and alarm sound (1 to 3) also serve as
     * permission request codes in onRequestPermissionsResult.
     */
    public static final int GROUP_ID_RINGTONE = 1;
    public static final int GROUP_ID_NOTIFICATION_SOUND = 2;
    public static final int GROUP_ID_ALARM_SOUND = 3;
    public static final int GROUP_ID_SHARE = 4;
    public static final int GROUP_ID_INFO = 6;
    public static final int GROUP_ID_DOWNLOAD_AND_PLAY = 11;
    public static final int GROUP_ID_DOWNLOAD = 12;
    public static final int GROUP_ID_CANCEL_DOWNLOAD = 13;
    public static final int GROUP_ID_PLAY = 14;
    public static final int GROUP_ID_PLAY_CACHED = 15;
    public static final int GROUP_ID_PAUSE = 16;
    public static final int GROUP_ID_STOP = 17;
    public static final int GROUP_ID_REWIND = 18;
    public static final int GROUP_ID_DELETE_CACHED = 19;

    /**
     * Gate the context menu entries and their handlers, plus the share item in the options menu;
     * all start enabled.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;
    private boolean showShareMenuItem = true;

    private Toast toast = null;

    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;


    /**
     * The running metadata lookup, or null when none is running. It is cleared when a result
     * arrives, when the progress dialog is cancelled, and in onDestroy.
     */
    MetadataTask infoTask;
    /**
     * Last status URL whose query failed, used by isNewStatus to skip repeat queries. volatile
     * makes a write from any thread visible to the later read on the main thread.
     */
    volatile String lastErrorHtml;

    /**
     * The item whose info is being fetched. It is saved as a Parcelable, so a recreated activity
     * reopens the request and loads the playlist without the age limit.
     */
    AudioItem pendingAudioItem;

}
