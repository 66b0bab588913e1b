/*
 * Runs an audio player screen: it shows a playlist with transport, seek and shuffle and repeat
 * controls, and offers per-track actions such as setting a ringtone, sharing, showing track info
 * and managing cached downloads. onStart binds AudioService for playback and AudioCacheService for
 * cached files, and registers three local receivers for service state, ringtone results and
 * playlist manager results; onStop undoes each of these steps. The playlist is either built
 * directly from resource arrays or, when expandable, loaded from or expanded into a JSON file by
 * the playlist manager service, whose broadcasts replace the playlist field and hand it to the
 * audio service. A CacheSyncTask brings each row's cache state in line with the files on disk and
 * the player state, and the list redraws when that pass reports a change. Track info dialog state,
 * refresh spinner state and the title text survive recreation through the saved instance bundle.
 */
package com.ixlerel.dev1001397.app1177653;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Serves as the click listener for the transport and mode buttons and as the adapter's item-click
 * and context-menu listener; refreshPlaylistAdapter passes this activity to the adapter for both
 * roles.
 */
public class Audioplayer_1612903785_ae687988ab extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so a single helper is shared by every instance of this screen; isParentReachable
     * asks it whether the parent screen can be navigated to.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    /**
     * Last toolbar swatch colour received, applied as the background of the music controls bar.
     */
    private int toolbarSwatchColor;
    /**
     * Text last put in the title label. It is kept even when the label view cannot be found, saved
     * under StatusText, and compared with the no_track string to decide whether newer text may
     * replace it.
     */
    private String statusText;
    /**
     * Service instance taken from the binder on connection. It is not cleared on disconnect or in
     * onStop, only in onDestroy, so code running after onStop can still see the previous instance;
     * the callers here check it for null before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheBound turns true only once cacheConnection reports the connection, while
     * cacheBindRequested turns true as soon as bindService is called, so onStop unbinds even when
     * the connection callback has not arrived yet.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Process-local broadcaster used to register and unregister the three receivers; it is
     * obtained in onCreate, so onStart depends on onCreate having run first.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Current cache reconciliation pass; replaced by startCacheSync, cancelled with interruption
     * and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        // cancel(false) does not interrupt the old pass; its loop stops at the next isCancelled
        // check, and because it is cancelled its result no longer redraws the list.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(false);
        }
        // A new AsyncTask is created each time because an AsyncTask instance can be executed only
        // once.
        this.cacheSyncTask = new CacheSyncTask();
        // The activity must be attached before execute, since doInBackground reads the playlist,
        // the audio service and the cache service through this field.
        this.cacheSyncTask.activity = this;
        this.cacheSyncTask.execute();
    }
    /**
     * Content view of the track info dialog, created in onCreateDialog; onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Track info dialog state: these strings and the scroll offset are written by the metadata
     * callbacks and fillTrackInfo, read by onPrepareDialog, and round-tripped through the instance
     * state bundle so the dialog can be rebuilt with the same content after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is set from the context menu and cleared when the
     * fetch ends or is cancelled; onPrepareDialog for the progress dialog starts the fetch for it,
     * and it is saved as GettingTrackInfo so a recreated activity starts the fetch again.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed, and set to null by each completion path.
     */
    MetadataTask metadataTask;
    /**
     * URI of the last live-stream status fetch that failed; hasStatusChanged uses it to skip a new
     * fetch for the same URI. Being volatile, a write made on another thread is visible to the
     * main thread that reads it.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist comes from the playlist manager, loaded from its JSON file or
     * expanded, instead of being built directly from the resource arrays; it also makes onStop
     * save the playlist and onRestart reload or expand it.
     */
    private boolean playlistIsExpandable;
    /**
     * Set in onCreate for a fresh launch that did not come from a notification. Whichever of
     * onServiceConnected or refreshPlaylistAdapter first sees both a playlist and a service
     * consumes it and starts track 0 if the service is idle.
     */
    private boolean autoStartPending;
    private boolean activityRetained;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is available. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh entry in the options menu; it is set for expandable playlists, whose
     * content the refresh re-expands.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is, or should be, on screen; its OK button and its cancel
     * listener clear it, and it is saved with the instance state.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resource id of the app name, used in share text when no track text is available; -1 until
     * onCreate resolves it.
     */
    int contentId = -1;
    /**
     * Pending ringtone request: the code is 1 for ringtone, 2 for notification sound and 3 for
     * alarm sound, and the value is the track index. Both are -1 when nothing is pending; they
     * carry the request across the permission prompt and the system settings screen.
     */
    private int pendingPermissionRequestCode = -1;
    private int pendingPermissionRequestValue = -1;
    /**
     * Default player type until onStart reads the stored one.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single toast reused by showToast, so a new message replaces the one currently on screen
     * instead of queuing behind it.
     */
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for the context menu entries; each is checked both when the menu is built and again
     * when an entry is chosen.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    /**
     * When true the share entry is forced into the action bar with an icon; when false
     * onCreateOptionsMenu removes it.
     */
    private boolean showShareAction = true;
    /**
     * Flag the blink runnable flips on each tick.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, on the main thread, so runnables posted to it run
     * there and may touch dialogs and views.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, -1 when absent. It takes precedence over
     * autoStartPending and is reset to -1 after one attempt.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Connection to AudioService. On connect it refreshes the controls, reconciles the service's
     * playlist with this screen's one, performs any pending auto-play, and repaints the mode
     * indicators.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a reference to the service; the null checks that follow allow for
            // that reference yielding null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist reconciliation below, so the controls first show whatever
            // the service held at connect time.
            refreshPlaybackUi();
            // A paused service that holds this playlist resumes the blinking of the time label.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            if (playlist != null && audioService != null) {
                // Three cases follow: the service holds a non-empty list that is the same
                // playlist, so this screen adopts the service's instance and its current position;
                // it holds a different non-empty list, which is left untouched; or it holds no
                // tracks, so it receives this screen's list.
                Playlist activePlaylist = audioService.getPlaylist();
                if (activePlaylist != null && activePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(activePlaylist)) {
                        playlist = activePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(activePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts only when it would not interrupt other audio: the service must
                // be stopped, or paused on a different playlist. Example: a service paused on this
                // same playlist gives false, so a relaunch does not restart the paused track.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !playlistsMatch);
                // Both triggers are cleared whether or not playback started, so auto-play is
                // attempted once per launch.
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoStartPending = false;
                } else if (autoStartPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoStartPending = false;
                }
            }
            // The indicators are repainted last so they show the modes in effect after any
            // playlist swap above.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // audioService is kept and bindRequested stays set, so onStop still calls
            // unbindService for this connection.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared cache file is loaded and merged before the service is switched to this
            // screen's own file, and the sync pass starts only after both calls.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile("Audioplayer_1612903785_ae687988ab_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheSession = null;
        }
    };
    // Toggles the current-time label while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                // The visibility follows the flag's value before it is flipped, so each tick
                // alternates VISIBLE and INVISIBLE.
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
     * Refreshes the seek bar and time label once a second while the service is playing. It stops
     * rescheduling as soon as the service is not playing or seekBar is null; onStop sets seekBar
     * to null, which ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the position is unknown; ProgressBar clamps the -1
                    // progress to 0 and the label shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(formatTime(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // Posting on the seek bar runs the next tick on the main thread 1000 ms later.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" key to tell the base class whether
        // the parent screen can be reached.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent screens, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612903785_ae687988ab_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the views, restores saved dialog and refresh state, reads the auto-play extras
        // and then chooses how to obtain the playlist; colours are applied last, after the control
        // bar has been inflated.
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1612903785_ae687988ab_activity_title);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // The inflated layout keeps its own root id, which
            // onToolbarSwatchReady looks up as a LinearLayout.
            musicControlsStub.setInflatedId(View.NO_ID);
            // A null inflation result hides the stub instead of leaving an empty placeholder in
            // the layout.
            if (musicControlsStub.inflate() == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only if not cached yet; updatePlayPauseButtons performs the same
        // lazy lookup, so either path can run first.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        // Each control is optional in the layout, so a view that is not found is skipped rather
        // than failing.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // The list view is used without a null check, here and in playTrack and refreshPlaybackUi,
        // so the layout must provide R.id.recycler.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.contentId == -1) {
            this.contentId = AppInfo.getAppNameResId(this);
        }
        // downloadInfo ends true if the info dialog was open or an info fetch was in flight when
        // state was saved; it then makes the playlist load below pass a maximum age of 0 instead
        // of DateUtils.DAY_IN_MILLIS (86,400,000 ms).
        boolean downloadInfo = false;
        if (savedInstanceState != null) {
            downloadInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = downloadInfo;
            // The key must match the one written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pending item makes onPrepareDialog start the fetch again when the managed
            // progress dialog is re-shown.
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                downloadInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Restored text goes straight to the title label so the controls show it before the
            // service reconnects.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        boolean fromNotification;
        if (intent != null) {
            this.autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        } else {
            fromNotification = false;
        }
        // Auto-start is wanted only on a fresh launch that did not come from a notification.
        // Example: a launcher start gives true, while a rotation (saved state present) or a
        // notification tap gives false.
        this.autoStartPending = savedInstanceState == null && !fromNotification;
        // When the playlist manager is not already loading or expanding, this screen picks the
        // source itself; otherwise a request from an earlier instance is still running, and its
        // broadcast, received once onStart registers the receiver, supplies the playlist.
        if (!Audioplayer_1612903785_ae687988ab_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612903785_ae687988ab_track_types, R.array.Audioplayer_1612903785_ae687988ab_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                loadPlaylistFromFile((downloadInfo || this.showingTrackInfo) ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // Non-expandable playlists are built at once from the four resource arrays, with
                // the stored shuffle and repeat modes and this class name, and the adapter is
                // attached immediately.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1612903785_ae687988ab/playlist_18";
                Playlist.PlaylistBuilder playlistBuilder = builder.fromResources(this, R.array.Audioplayer_1612903785_ae687988ab_track_files, R.array.Audioplayer_1612903785_ae687988ab_track_titles, R.array.Audioplayer_1612903785_ae687988ab_track_descriptions, R.array.Audioplayer_1612903785_ae687988ab_track_types);
                playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                playlistBuilder.shuffleMode = getShuffleMode();
                playlistBuilder.repeatMode = getRepeatMode();
                playlistBuilder.activityClassName = getClass().getName();
                this.playlist = playlistBuilder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // Without saved state the flags are recomputed from the resources; with saved state
            // the restored values are kept.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612903785_ae687988ab_track_types, R.array.Audioplayer_1612903785_ae687988ab_track_files);
            }
            // Only an expansion shows the refresh spinner; a plain load in progress does not.
            if (Audioplayer_1612903785_ae687988ab_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // "window" is the name of the window system service.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // Passing -1 selects the toolbar theme's text colour until a swatch arrives in
        // onToolbarSwatchReady.
        applyToolbarColors(-1);
    }

    /**
     * Chooses the primary colour, where -1 means reading it from the toolbar theme and leaving the
     * previous value if no toolbar theme is set, and derives the secondary colour from it through
     * the theme. Primary tints the transport buttons, the title and both times; secondary tints
     * the shuffle and repeat indicators, which the indicator updaters later switch to primary when
     * a mode is on.
     */
    private void applyToolbarColors(int swatchColor) {
        if (swatchColor == -1) {
            int toolbarId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarId != 0) {
                this.primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarId));
            }
        } else {
            this.primaryColor = swatchColor;
        }
        // The secondary colour equals the primary one unless a toolbar theme supplies a derived
        // colour.
        this.secondaryColor = this.primaryColor;
        int toolbarId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarId != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarId), this.primaryColor);
        }
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.primaryColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.primaryColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int newToolbarSwatch, int primaryTextColor) {
        // A swatch of -1 leaves the control bar background unchanged; the text colour is applied
        // in any case, and a text colour of -1 falls back to the theme colour.
        if (newToolbarSwatch != -1) {
            this.toolbarSwatchColor = newToolbarSwatch;
            LinearLayout mediaControls = (LinearLayout) findViewById(R.id.music_controls);
            if (mediaControls != null) {
                mediaControls.setBackgroundColor(this.toolbarSwatchColor);
            }
        }
        applyToolbarColors(primaryTextColor);
    }

    private static String analyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start from the stored preference.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Both flags are checked so a bind whose callback has not arrived yet is not requested a
        // second time.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The START action and player type 0 travel with the bind intent; playerConnection
            // does the rest when the service connects.
            Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            // The bind also creates the service if it is not running.
            bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!this.cacheBound) {
            // Only cacheBound is tested here, so a start after a stop binds again; onStop clears
            // both cache flags after unbinding.
            this.cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when its field is null; onStop unregisters and nulls each
        // one, keeping registration and unregistration paired.
        if (this.audioServiceReceiver == null) {
            // The service's state, text, position, track and error broadcasts go to
            // AudioServiceReceiver, which ignores them unless the service holds this playlist.
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            audioServiceIntentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioServiceIntentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            // Results and errors from the ringtone service.
            IntentFilter setRingtoneIntentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }
        // Runs before the bind completes, so it uses any service instance left from an earlier
        // connection or shows the idle state; onServiceConnected refreshes again once connected.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return: an EXPANDED status starts a new
        // expansion, a SAVED status reloads the file with a one-day maximum age, and any other
        // status leaves the playlist as it is.
        if (this.playlistIsExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1612903785_ae687988ab_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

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
        super.onPause();
        // The list position and a playback snapshot are saved on each pause, so
        // restoreListPosition finds them on the next adapter refresh.
        saveListPosition();
        this.activityRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written out unless the manager is already saving or expanding,
        // which would produce the file itself.
        if (this.playlistIsExpandable && !Audioplayer_1612903785_ae687988ab_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        // The sync pass is cancelled before the services it reads are unbound below.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinding is done when the bind was only requested, too, because bindService already
        // registered the connection.
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheBound || this.cacheBindRequested) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Nulling seekBar ends the progressUpdater loop, and together with titleView makes the
        // next refresh look both views up again.
        this.titleView = null;
        this.seekBar = null;
        // The spinner is removed and its remembered request cleared.
        hideRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // The info fetch is cancelled and its pending item dropped before the base class tears the
        // activity down.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.pendingTrackItem = null;
        // Stopping the blink timer ends the toggling of the time label.
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a retained instance is being handed over; onPause clears the flag.
        this.activityRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is stored only while a fetch is in progress; its absence on restore
        // means no fetch is resumed.
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read live from the dialog only while it is showing; otherwise the
        // key is not written and onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager service to expand the resource arrays into a playlist and save it
     * to the JSON file. The skeleton built here, carrying the name, source, modes and this class
     * name, is handed over through the manager's static current playlist before the service
     * starts; the result returns as a PLAYLIST_EXPANDED broadcast, and the refresh spinner shows
     * meanwhile.
     */
    private void expandPlaylist() {
        Intent managerIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1612903785_ae687988ab_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
        playlistBuilder.name = "Audioplayer_1612903785_ae687988ab/playlist_18";
        playlistBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.activityClassName = getClass().getName();
        Audioplayer_1612903785_ae687988ab_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        managerIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612903785_ae687988ab_track_files);
        managerIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612903785_ae687988ab_track_titles);
        managerIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612903785_ae687988ab_track_descriptions);
        managerIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612903785_ae687988ab_track_types);
        managerIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903785_ae687988ab_playlist.json");
        managerIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(managerIntent);
        showRefreshProgress();
    }

    /**
     * Attaches the adapter on first use, passing this activity as context, item listener and
     * context-menu listener; later calls only swap the current playlist into the existing adapter.
     */
    private void refreshPlaylistAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1612903785_ae687988ab));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        // The saved list position is reapplied after each swap.
        restoreListPosition();
        // Auto-play here mirrors onServiceConnected and runs only when the service is already
        // connected; otherwise the connection callback performs it.
        if (this.playlist != null && this.audioService != null) {
            if (this.autoPlayTrackIndex >= 0) {
                boolean playlistsMatch = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Example: a stopped service plays; a service paused on another playlist plays; a
                // service paused on this playlist, or one that is playing, is left alone.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playlistsMatch)) {
                    playTrack(this.autoPlayTrackIndex);
                }
                this.autoPlayTrackIndex = -1;
            } else {
                // With no explicit track and no pending auto-start there is nothing to start.
                if (!this.autoStartPending) {
                    return;
                }
                boolean playlistsMatch = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playlistsMatch)) {
                    playTrack(0);
                }
            }
            this.autoStartPending = false;
        }
    }

    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the track current, then, if the adapter has an item at that index and a service
     * instance exists, hands the playlist to the service and sends it the play action with the
     * index. When the service is not bound the same intent is used to bind it, and the controls
     * refresh in onServiceConnected instead of here.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        if ((playlistAdapter != null ? playlistAdapter.getItem(trackIndex) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);
            // Clearing titleView makes refreshPlaybackUi take the service's now-playing text as
            // the new title.
            this.titleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Preferences file holding the shuffle and repeat modes; the list position lives in the
     * per-activity preferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the local playlist and the indicator, then stores it with
     * commit, which writes synchronously, so getRepeatMode reads the new value at once. A null or
     * empty message shows no toast; menu choices pass null, and the indicator button passes text.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String msg) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(newMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = newMode;
        }
        updateRepeatIndicator(newMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", newMode.name());
                ed.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Shuffles the local playlist when shuffle is switched on, then shuffles the service's
     * playlist unless hasSameOrder reports it already matches the local order, keeping two lists
     * of the same tracks in step. Switching shuffle off only changes the mode fields and leaves
     * the current order as it is.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String msg) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", newMode.name());
                ed.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The stored preference wins; the playlist, then the service, then OFF are consulted only when
     * the preferences object is null. Because the preference read defaults to OFF, a first run
     * reads OFF from it.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = loadRepeatModePref();
        if (repeat == null) {
            if (this.playlist != null) {
                repeat = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeat = this.audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Same fallback order as getRepeatMode, ending in SEQUENTIAL; the preference read defaults to
     * SEQUENTIAL on a first run.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = loadShuffleModePref();
        if (shuffle == null) {
            if (this.playlist != null) {
                shuffle = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffle = this.audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    /**
     * Parses the stored enum name with valueOf; setRepeatMode writes that value from the enum's
     * own name.
     */
    private Playlist.RepeatMode loadRepeatModePref() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Parses the stored shuffle name the same way; setShuffleMode writes it from the enum's own
     * name.
     */
    private Playlist.ShuffleMode loadShuffleModePref() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row index saveListPosition stored, or to row 0 if none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row; RecyclerView.NO_POSITION (-1), returned when no row is
     * fully visible, is stored as 0. The playlist's playback state name and current index are
     * stored with it.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        ed.putString("playerState", this.playlist.playbackState.name());
                        ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner that was requested before the menu existed is shown now.
            if (this.startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Calls a base class overload that also receives the inflater.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                // Any shuffle mode other than SEQUENTIAL checks the "on" entry.
                MenuItem item = shuffleModeSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = repeatModeSubMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Reports that there is no current track, whatever the playback state.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before the expansion replaces the adapter's playlist,
                // so refreshPlaylistAdapter can restore it afterwards.
                saveListPosition();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.repeat_mode_all:
                // Repeat choices are handled only when a playlist exists; otherwise the base class
                // sees the item.
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share: {
                // Share text comes from the service when it has a prepared track: its now-playing
                // text unless empty or equal to no_track, plus the item URI for remote items.
                // Otherwise the local current item is described with buildListeningToText.
                // Example: text "Song" on a remote item gives listening_to formatted with "Song",
                // then a space and the URI.
                String listeningTo = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (listeningTo.length() > 0) {
                            listeningTo = listeningTo + " ";
                        }
                        listeningTo = listeningTo + audioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    listeningTo = buildListeningToText(this.playlist.getCurrentItem());
                }
                // With no track text the share names the app instead.
                String shareText = listeningTo.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.contentId)) : listeningTo;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                // Stop reaches the service as a start command carrying its stop action.
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True when the service holds the same playlist as this screen, whatever its playback state; a
     * stopped service on this playlist also counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry additionally requires telephony hardware.
            if (this.showRingtoneMenu && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationMenu) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmMenu) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShareMenu) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index and the group id selects the action, as
        // populateContextMenu set them; group 6 opens the info dialog and the other groups run in
        // the switch.
        int trackIndex = item.getItemId();
        // Id -1 marks an entry not tied to a track, which is left to the base class.
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        if (groupId != 6) {
            Intent shareIntent = null;
            boolean positionReset = false;
            switch (groupId) {
                // Groups 1 to 3 first need the system write-settings right: with it they move on
                // to the storage permission step, without it they ask to open the settings screen,
                // and onActivityResult resumes the request from there.
                case 1:
                    if (this.showRingtoneMenu) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSave(1, trackIndex);
                            break;
                        }
                        requestWriteSettingsAndSet(1, trackIndex);
                    }
                    break;
                case 2:
                    if (this.showNotificationMenu) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSave(2, trackIndex);
                            break;
                        }
                        requestWriteSettingsAndSet(2, trackIndex);
                    }
                    break;
                case 3:
                    if (this.showAlarmMenu) {
                        if (canWriteSettings()) {
                            requestStoragePermissionAndSave(3, trackIndex);
                            break;
                        }
                        requestWriteSettingsAndSet(3, trackIndex);
                    }
                    break;
                case 4:
                    if (this.showShareMenu) {
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                // Sharing a specific row uses that item's own description rather
                                // than the service's now-playing text.
                                String listeningTo = buildListeningToText(audioItem);
                                String shareText = listeningTo.length() == 0 ? getString(R.string.listening_to, AppInfo.getAppName(this, this.contentId)) : listeningTo;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // Groups 11 to 19 are cache and playback actions on the chosen row.
                    switch (groupId) {
                        // Downloads the track and plays it when done. A PendingIntent for
                        // AudioService's PLAY action with the track index, playlist id and title
                        // goes to the cache service, together with a PendingIntent that reloads
                        // the saved playlist file; each gets its own request code from IdGenerator
                        // so the system does not match it to an earlier PendingIntent. Live
                        // streams and non-cacheable items are skipped.
                        case 11:
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(trackIndex);
                                if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    int requestId = IdGenerator.next();
                                    Playlist playlistToLoad = this.playlist;
                                    String explicitTitle = audioItem.title;
                                    Intent playIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null, this, AudioService.class);
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                                    if (playlistToLoad != null) {
                                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", playlistToLoad.id);
                                    }
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612903785_ae687988ab_PlaylistManager.getActionPrefix());
                                    if (explicitTitle != null && !explicitTitle.isEmpty()) {
                                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", explicitTitle);
                                    }
                                    Intent loadPlaylistIntent = Audioplayer_1612903785_ae687988ab_PlaylistManager.createLoadIntent(this, "Audioplayer_1612903785_ae687988ab_playlist.json");
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadPlaylistIntent, 0));
                                    PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                                    if (pendingPlayIntent != null) {
                                        // A bound cache service is called directly; otherwise the
                                        // same request goes out as a DOWNLOAD intent that starts
                                        // the service.
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.startDownload(audioItem.uri, false, true, pendingPlayIntent);
                                        } else {
                                            Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                            startService(cacheIntent);
                                        }
                                        analyticsEventName();
                                        getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        // Downloads without playing, with the same choice between a direct call
                        // and an intent.
                        case 12:
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(trackIndex);
                                if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(audioItem.uri);
                                    } else {
                                        Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                            break;
                        // Cancelling needs the bound cache service; there is no intent path for
                        // it.
                        case 13:
                            if (this.playlist != null && this.audioCacheService != null) {
                                AudioItem audioItem = this.playlist.getItem(trackIndex);
                                if (audioItem != null) {
                                    this.audioCacheService.cancelDownload(audioItem.uri);
                                }
                            }
                            break;
                        // Entries 14 and 15 both play the chosen track.
                        case 14:
                            playTrack(trackIndex);
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        case 15:
                            playTrack(trackIndex);
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                            break;
                        // Pause and stop apply only when the row is the current track of the
                        // playlist the service holds.
                        case 16:
                            if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setAutoResume(false);
                                startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            }
                            break;
                        case 17:
                            if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                                this.audioService.startPosition = 0;
                                this.audioService.setAutoResume(false);
                                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            }
                            break;
                        // Rewinds to 0. It seeks the player when this is the current track, and
                        // also stores position 0 in the cache service. positionReset records that a
                        // stored position was reset, so the list is redrawn.
                        case 18:
                            if (this.audioService != null && this.playlist != null) {
                                if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex)) {
                                    this.audioService.startPosition = 0;
                                    this.audioService.setAutoResume(false);
                                    this.audioService.seekTo(0);
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                                    }
                                    positionReset = true;
                                } else if (this.audioCacheService != null) {
                                    this.audioCacheService.setProgress(this.playlist.getUri(trackIndex), 0);
                                    positionReset = true;
                                }
                                if (positionReset) {
                                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            break;
                        // Deletes the cached copy, directly through the bound service or through a
                        // DELETE intent.
                        case 19:
                            if (this.playlist != null) {
                                AudioItem audioItem = this.playlist.getItem(trackIndex);
                                if (audioItem != null) {
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.deleteCached(audioItem.uri);
                                    } else {
                                        Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                            break;
                        // Groups not listed go to the base class.
                        default:
                            return super.onContextItemSelected(item);
                    }
                    break;
            }
        } else if (this.playlist != null) {
            // Group 6: the item becomes the pending info fetch and progress dialog 3 is shown;
            // onPrepareDialog then starts the fetch.
            AudioItem audioItem = this.playlist.getItem(trackIndex);
            if (audioItem != null) {
                this.pendingTrackItem = audioItem;
                showDialog(3);
            }
        }
        // Handled groups report true even when their guard skipped the action.
        return true;
    }

    /**
     * Second step for setting a ringtone, notification or alarm sound. With storage permission
     * already granted it sets the sound at once and clears the pending request. Otherwise it
     * requests the permission, using the type (1 to 3) as request code so
     * onRequestPermissionsResult knows which sound to set, after a rationale dialog when the
     * system says one should be shown.
     */
    private void requestStoragePermissionAndSave(int type, int trackIndex) {
        this.pendingPermissionRequestCode = type;
        this.pendingPermissionRequestValue = trackIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequestCode = -1;
                                pendingPermissionRequestValue = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored code equals the type, so it doubles as the request
                                // code.
                                ActivityCompat.requestPermissions(Audioplayer_1612903785_ae687988ab.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionRequestCode);
                                return;
                            default:
                                pendingPermissionRequestCode = -1;
                                pendingPermissionRequestValue = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequestCode = -1;
                        pendingPermissionRequestValue = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, type);
            return;
        }
        switch (type) {
            case 1:
                setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermissionRequestCode = -1;
        this.pendingPermissionRequestValue = -1;
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        // One click listener serves both buttons and tells them apart by its which argument; back
        // presses and outside taps go to the cancel listener.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(this.pendingPermissionRequestValue, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(this.pendingPermissionRequestValue, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(this.pendingPermissionRequestValue, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequestCode = -1;
        this.pendingPermissionRequestValue = -1;
    }

    /**
     * First step when the app may not write system settings: after confirmation the system's
     * manage-write-settings screen opens for this package with request code 50, and
     * onActivityResult resumes from the stored request.
     */
    private void requestWriteSettingsAndSet(int type, int trackIndex) {
        this.pendingPermissionRequestCode = type;
        this.pendingPermissionRequestValue = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequestCode = -1;
                        pendingPermissionRequestValue = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                        Audioplayer_1612903785_ae687988ab.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        pendingPermissionRequestCode = -1;
                        pendingPermissionRequestValue = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionRequestCode = -1;
                pendingPermissionRequestValue = -1;
            }
        });
    }

    /**
     * Before API 23 (M) the write-settings right is granted at install time, so only newer systems
     * need the runtime check.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Completion path for live-stream info and failed asset reads: the fetch state is cleared at
     * once, then on the main thread the progress dialog is replaced by the filled info dialog,
     * scrolled to the top.
     */
    void onTrackInfoLoaded(final AudioItem item, final ShoutcastInfo info) {
        this.metadataTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    fillTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasStatusChanged(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI other than the last one whose status fetch failed. Example: after a
     * failure on URI u, hasStatusChanged(u) is false and onPrepareDialog shows empty status info
     * without fetching.
     */
    private boolean hasStatusChanged(String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3: {
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog, so it is
                // built afresh the next time it is shown.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface di) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The view is filled only while showingTrackInfo is set.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title text.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // A section's heading, divider and text become visible together when its string is
                // non-empty and are set to GONE otherwise, so empty sections take no space. The
                // same pattern repeats for album, year, stream info and description.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied after layout by posting to the
                            // scroll view; this happens in the branch where the description is
                            // present.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == 3) {
            // Dialog 3 chooses a fetcher by item: live streams get the stream status task, assets
            // are read from the playlist's asset folder, and other items are fetched over HTTP.
            final AudioItem item = this.pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A URI whose status fetch failed before is not retried; the dialog then shows
                    // the item's own title and description.
                    if (hasStatusChanged(item.uri)) {
                        this.pendingTrackItem = item;
                        ShoutcastInfoTask loadTask = new ShoutcastInfoTask(new MetadataTask.Callback<ShoutcastInfo>() {
                            @Override
                            public void onInfoReady(String url, ShoutcastInfo info) {
                                onTrackInfoLoaded(item, info);
                            }

                            @Override
                            public void onError(String url, Throwable error) {
                                // Remember the failing status page so it is not fetched again
                                lastBadHtml = url;
                                onTrackInfoLoaded(item, ShoutcastInfo.empty());
                            }
                        });
                        this.metadataTask = loadTask;
                        loadTask.execute(new String[]{item.uri});
                        return;
                    }
                    onTrackInfoLoaded(item, ShoutcastInfo.empty());
                    return;
                }
                this.pendingTrackItem = item;
                // Callback for file metadata: an empty title falls back to the playlist title, the
                // stream info section is blanked, and the comment becomes the description.
                MetadataTask.Callback<TrackInfo> callback = new MetadataTask.Callback<TrackInfo>() {
                    @Override
                    public void onInfoReady(String url, TrackInfo result) {
                        metadataTask = null;
                        pendingTrackItem = null;
                        String title = result.getTitle();
                        if (title == null || title.length() == 0) {
                            title = item.title;
                        }
                        trackInfoTitle = title;
                        trackInfoArtist = result.getArtist();
                        trackInfoAlbum = result.getAlbum();
                        trackInfoYear = result.getYear();
                        trackInfoShoutcast = "";
                        trackInfoDescription = result.getComment();
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        removeDialog(3);
                        showDialog(2);
                    }

                    // On error the progress dialog is removed and no info dialog follows.
                    @Override
                    public void onError(String url, Throwable error) {
                        metadataTask = null;
                        pendingTrackItem = null;
                        removeDialog(3);
                    }
                };
                if (item.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                    this.metadataTask = assetInfoTask;
                    try {
                        String uri = item.uri;
                        String audioFolder = this.playlist != null ? this.playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null or
                        // empty folder leaves "a.mp3".
                        String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + uri : uri;
                        // openFd throws IOException when the asset cannot be opened as a file
                        // descriptor, for instance when it is stored compressed.
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        return;
                    } catch (IOException e) {
                        // On failure the info dialog shows only the playlist's own title and
                        // description, posted so the dialog changes run after this callback
                        // returns.
                        e.printStackTrace();
                        this.metadataTask = null;
                        this.pendingTrackItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                    fillTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                HttpInfoTask httpInfoTask = new HttpInfoTask(callback);
                this.metadataTask = httpInfoTask;
                httpInfoTask.execute(new String[]{item.uri});
                return;
            }
            // Without a pending item, for example after a recreation whose fetch had already
            // finished, the re-shown progress dialog is removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 returns from the write-settings screen; if the right is now granted and a
        // request is pending the flow continues with the storage permission step, otherwise the
        // pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (this.pendingPermissionRequestCode != -1 && this.pendingPermissionRequestValue != -1) {
                    requestStoragePermissionAndSave(this.pendingPermissionRequestCode, this.pendingPermissionRequestValue);
                }
            } else {
                this.pendingPermissionRequestCode = -1;
                this.pendingPermissionRequestValue = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null TelephonyManager counts as telephony present; PHONE_TYPE_NONE, reported by devices
     * without a phone radio, gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid item, that the item is not a
     * live stream and, for ringtones, telephony; each failed check shows its own toast. On success
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type, and
     * reports back through the receiver registered in onStart.
     */
    private void setRingtoneOrSound(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display names;
     * other values throw IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text for one item. A title gets a parenthesised, comma-separated list of its
     * non-empty artist, album and year, and remote items add a space and the URI; without a title
     * the URI alone is used. Example: title "Song", artist "Band", no album, year "1999" gives
     * "Song (Band, 1999)".
     */
    private String buildListeningToText(AudioItem item) {
        String listeningTo = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only if at least one detail is present.
                if (hasArtist || hasAlbum || hasYear) {
                    String withInfo = title + " (";
                    if (hasArtist) {
                        String withArtist = withInfo + artist;
                        withInfo = hasAlbum ? withArtist + ", " + album : withArtist;
                        if (hasYear) {
                            withInfo = withInfo + ", " + year;
                        }
                    } else if (hasAlbum) {
                        withInfo = withInfo + album;
                        if (hasYear) {
                            withInfo = withInfo + ", " + year;
                        }
                    } else if (hasYear) {
                        withInfo = withInfo + year;
                    }
                    title = withInfo + ")";
                }
                // title is non-empty here, so a remote item always gets a space before its URI.
                listeningTo = item.isRemote() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String fileUrl = item.uri;
                if (fileUrl != null && fileUrl.length() > 0) {
                    listeningTo = item.uri;
                }
            }
        }
        // Only a non-empty result is wrapped in the listening_to string; a null item gives "".
        return listeningTo.length() > 0 ? getString(R.string.listening_to, listeningTo) : "";
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this screen's playlist to the service and starts it at the current
                // index, or 0 without a playlist, so pressing play switches a service that held
                // another playlist over to this one.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new state in a
                // toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step announced in
                // a toast.
                Playlist.RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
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
     * With the refresh item present a ProgressBar replaces its icon; before the menu exists the
     * request is remembered in startProgressWhenReady.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshMenuItem, new android.widget.ProgressBar(this));
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    /**
     * Restores the item's icon and clears any remembered spinner request.
     */
    private void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service. When the service
     * holds this playlist the bar is enabled and, once a track is prepared, set to its duration
     * and position, with the progress loop started if playing; otherwise the controls reset to the
     * idle no_track state and the list redraws. Nothing changes when the layout has no seek bar.
     */
    private void refreshPlaybackUi() {
        // Looked up on each call because onStop clears the cached reference.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.isPrepared()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is replaced only when no label is cached, no text exists or it
                    // shows no_track, so text set by a broadcast, such as an error message, is
                    // kept.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // User drags update the time label at once but seek the player only while the
                // service still holds this playlist.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(this.audioService.isPlaying());
                return;
            }
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();
            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing the maximum accepted age; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an
     * expansion.
     */
    private void loadPlaylistFromFile(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.LOAD", null, this, Audioplayer_1612903785_ae687988ab_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903785_ae687988ab_playlist.json");
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist is handed over through the manager's static slot before the SAVE request
     * starts, since the intent carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.action.SAVE", null, this, Audioplayer_1612903785_ae687988ab_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903785_ae687988ab_playlist.json");
        Audioplayer_1612903785_ae687988ab_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Shows exactly one of play and pause: pause when the service is playing this playlist, play
     * in every other case.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = isPlaying && isCurrentPlaylistPlaying();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shuffle on tints the icon with the primary colour; sequential and any other mode reset the
     * icon and tint it with the secondary colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffle) {
        ImageButton shuffleImage = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case SHUFFLE:
                    shuffleImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF uses the plain icon in the secondary colour; ONE_TRACK uses the repeat-one icon and
     * ALL_TRACKS the plain icon, both in the primary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeat) {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch (repeat) {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Null or empty messages are ignored; the toast is created once with short duration and its
     * text replaced afterwards.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(msg);
                this.toast.show();
            }
        }
    }

    /**
     * Time views are looked up on first use and then cached for later calls.
     */
    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the label cannot be found, so the saved state and the
     * no_track checks see the latest text.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Stopping also leaves the label visible, so a blink stopped mid-cycle does not leave it
     * hidden; it does nothing before the time label has been looked up.
     */
    private void stopBlink() {
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cache service maps the stored file name to a path; null or empty names count as absent.
     */
    private boolean isCachedFilePresent(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getPath(path)).exists();
    }

    /**
     * Fills the dialog fields for a live stream or for an asset that could not be read. With
     * status info the stream's song title is appended after a blank line and the stream section
     * lists status, listeners, peak, maximum and bitrate; without it only the playlist title and
     * description are used. Artist, album and year are blanked.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        if (info != null && info != ShoutcastInfo.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // Example: title "Radio" and song "Tune" give "Radio", two line separators, then
                // "Tune".
                this.trackInfoTitle = item.title + lineSep + lineSep + info.getSongTitle();
            } else {
                this.trackInfoTitle = item.title;
            }
            // Five lines: online or offline (a status other than 0 means online), current
            // and unique listeners, peak, maximum, and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSep)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSep)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSep)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSep)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    private static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Looks the seek bar up if needed, then zeroes it and the time label.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void startBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    // Hands a freshly loaded playlist to the service, keeping its current track selected
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            // Callers assign the new list to this.playlist first, so the equality test compares
            // the service's list with the new one. If they are equal no track matching is needed;
            // if the service holds a different playlist the method returns and the service keeps
            // its own list.
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The current track is kept: the service's index is used if it still points at
                    // the service's current item; otherwise that item is looked up in the new
                    // list, first as an item, then by URI. Example: service at index 3 on track X,
                    // new list holding X at 5, gives index 5.
                    int activeTrackIndex = servicePlaylist.getCurrentIndex();
                    if (activeTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(activeTrackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentTrack = this.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            activeTrackIndex = newPlaylist.indexOf(currentTrack);
                            if (activeTrackIndex == -1) {
                                activeTrackIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            activeTrackIndex = -1;
                        }
                    }
                    // An index not found in the new list (-1) leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(activeTrackIndex)) {
                        newPlaylist.setCurrentIndex(activeTrackIndex);
                    }
                }
                // The new list takes over the service's playback state before the hand-over.
                newPlaylist.playbackState = this.audioService.getState();
            }
            // A service without a playlist receives the new list directly.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * Reads the stored modes and repaints both indicators.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // playlistsEqual is computed before the field is replaced: it is true when the service
            // has no playlist or holds the same playlist as the old field, and in that case the
            // service also receives the loaded list below.
            String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playlistsEqual = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The stored modes are carried onto the loaded list, replacing the modes it was
                // loaded with.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1612903785_ae687988ab_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIndicators();
                    // The loaded list is saved straight back through the manager.
                    savePlaylistToFile();
                    if (playlistsEqual) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // The controls and the blink state are then brought up to date with the new
                    // list.
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
                return;
            }
            // A load that produced nothing falls back to expanding the playlist from the
            // resources.
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expansion follows the same steps as a load, without saving or refreshing the
                // controls, and ends the refresh spinner.
                boolean playlistsEqual = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist expanded = Audioplayer_1612903785_ae687988ab_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIndicators();
                    if (playlistsEqual) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefreshProgress();
                return;
            }
            // The test reduces to the ERROR broadcast; of its statuses, only ERROR_EXPANDING
            // changes anything, by hiding the spinner.
            if (!"com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903785_ae687988ab.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the service holds another playlist, so its state never
            // shows on this screen.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                // STATE holds the name of an AudioService.PlaybackState constant.
                String state = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and resets the position while the new track
                    // loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Stopped resets the bar and clears the title unless it already shows
                        // no_track.
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(Audioplayer_1612903785_ae687988ab.this.getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the whole bar, which also restarts the progress loop.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }
                // Any state change starts a new cache sync and redraws the rows.
                startCacheSync();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Position broadcasts move the bar and label directly.
                    int position = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(formatTime(position));
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track; text arriving while the service is stopped and a
                // title other than no_track is shown is blanked instead.
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(Audioplayer_1612903785_ae687988ab.this.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = Audioplayer_1612903785_ae687988ab.this.getString(R.string.no_track);
                }
                setTrackTitle(nowPlaying);
                return;
            }
            // The test reduces to the ERROR broadcast; a non-null message replaces the title.
            if (!"com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the files on disk and the player state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by startCacheSync before execute; the pass reads the playlist, the services and
         * isCachedFilePresent through it.
         */
        Audioplayer_1612903785_ae687988ab activity;

        @Override
        protected final void onPostExecute(Object o) {
            Boolean result = (Boolean) o;
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Runs off the main thread on the activity's playlist and audio service as read once at the
         * start. Cancellation is checked before each item.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;
            boolean changed = false;
            // Nothing is reconciled without a playlist and a cache service, and the result is then
            // false.
            if (playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (audioService != null) {
                    // When the service holds another playlist the current item is
                    // AudioItem.empty(), and the current-track branches below are further guarded
                    // by playlistsEqual.
                    boolean playlistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem currentItem = playlistsEqual ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean currentTrack = audioItem.isSameAs(currentItem);
                            // For rows with a cache entry: a downloaded flag is cleared when
                            // caching is disabled or the file is gone; a DOWNLOADED state without
                            // the flag becomes available if the file exists, or NONE if it does
                            // not.
                            if (activity.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!(cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName))) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued rows that are cacheable and not
                                // live streams are downloaded; rows left in PLAYING or STREAMING
                                // that are not the service's current track become STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) && (!playlistsEqual || !currentTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track's state follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves the row
                            // unchanged.
                            if (playlistsEqual && currentTrack) {
                                if (audioService.isPlaying()) {
                                    if (audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                // Marking the current row as changed on each pass makes
                                // onPostExecute redraw the list whenever something is playing or
                                // paused.
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the downloaded flags and DOWNLOADED states are
                    // reconciled.
                    int size = playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setAvailable(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFilePresent(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
