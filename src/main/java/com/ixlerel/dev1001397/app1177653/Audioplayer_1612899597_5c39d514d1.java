/*
 * Runs an audio playlist screen: it builds or loads a playlist, shows it in a RecyclerView, and
 * forwards play, pause, seek, shuffle and repeat actions to a bound AudioService, partly by direct
 * calls and partly by action intents. onStart binds AudioService and AudioCacheService and
 * registers three local broadcast receivers, and onStop saves the playlist, cancels the cache sync
 * and undoes those steps, so the service fields and receivers are live only between the two calls.
 * Loading and expansion run in a PlaylistManager service that returns results through a shared
 * current playlist plus PLAYLIST_* broadcasts. Track context menus set ringtones after permission
 * checks, share text, manage cached copies or show metadata dialogs.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
 * Acts as its own click listener for the control buttons and as the adapter's item-click and
 * context-menu listener, so PlaylistAdapter reports taps and long-presses back here as list
 * indexes that refer to positions in the playlist field.
 */
public class Audioplayer_1612899597_5c39d514d1
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /*
     * App settings
     */

    private static boolean enabledFlag = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable asks
     * it about the key "material".
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Set only from onToolbarSwatchReady when a real swatch arrives, and used as the background
     * colour of the music controls.
     */
    private int toolbarSwatchColor;
    /**
     * Last text passed to setTrackTitle. It is saved and restored with the instance state, and
     * several paths compare it with the no_track string to decide whether the title may be
     * overwritten or blanked.
     */
    private String statusText;

    /*
     * Audio service
     */
    private AudioService audioService;
    /**
     * Non-null exactly while the receiver is registered: onStart creates and registers it only
     * when it is null, and onStop unregisters it and sets it back to null, so each start registers
     * it once.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Assigned from the return value of bindService in onStart and set again on connection; onStop
     * unbinds only when it is true and then clears it.
     */
    private boolean cacheServiceBound;
    /**
     * Null until the cache service connects; the context menu actions that download, cancel or
     * delete fall back to starting AudioCacheService with an intent, or do nothing, while it is
     * null.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheSyncTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        // cancel(false) does not interrupt a running pass, but its loop checks isCancelled on
        // every track, so the old pass stops at the next track instead of racing the new one.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(false);
        }
        cacheSyncTask = new CacheSyncTask();
        // The task reads every field through this reference in doInBackground, so it must be set
        // before execute is called.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }
    /**
     * Inflated by onCreateDialog for the track-info dialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll view position.
     */
    private View trackInfoView;
    /**
     * Contents of the track-info dialog. showDialog(item, info) and the track info callback fill
     * them, onPrepareDialog copies them into trackInfoView, and onSaveInstanceState and onCreate
     * carry them across recreation so the dialog can be rebuilt with the same text and scroll
     * offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose metadata is being fetched. Context-menu group 6 sets it before showing the
     * progress dialog, onPrepareDialog starts the fetch for it, and a restored non-null value
     * makes onCreate treat track info as showing.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it with interruption.
     */
    MetadataTask trackInfoTask;
    /**
     * URI of a live stream whose status lookup failed. isNewTrackInfo returns false for it, so the
     * next request for the same stream shows empty stream info at once instead of asking again; it
     * is saved in the instance state under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Result of Playlist.isExpandable for the resource track arrays. When true, the playlist is
     * loaded from and saved to a JSON file through the PlaylistManager service instead of being
     * built directly from resources.
     */
    private boolean playlistIsExpandable;
    /**
     * True on a fresh launch not opened from a notification. Whichever of onServiceConnected and
     * refreshAdapter first has both a playlist and the service tries to play track 0 and clears
     * it, so the auto-start is attempted once.
     */
    private boolean autoStartPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs during a configuration change, and
     * cleared again in onPause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item; while it is null,
     * startRefreshAnimation records the request in startProgressWhenReady instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * A deferred request to show the refresh spinner. It is set when the spinner is asked for
     * before the options menu exists, honoured in onCreateOptionsMenu, and saved in the instance
     * state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; true when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheSession cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView trackTitleText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 marks the application name resource as not yet looked up; onCreate resolves it once
     * through AppInfo.
     */
    int appNameRes = -1;

    /**
     * The ringtone request waiting on a permission: 1 ringtone, 2 notification sound, 3 alarm,
     * matching the context-menu groups and the permission request codes. -1 means nothing is
     * pending, and every grant, denial, cancel and completion path resets both fields to -1.
     */
    private int pendingSetType = -1;
    private int pendingItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and reused afterwards.
     */
    private Toast toastMessage = null;

    /**
     * Replaced by applyThemeColors at the end of onCreate and again whenever onToolbarSwatchReady
     * delivers colours.
     */
    private int themeColor = -536870913;
    private int themeAccentColor = -536870913;

    /**
     * serviceBindRequested is set before bindService returns, and serviceBound only once the
     * connection arrives; checking both keeps onStart and playTrackAt from binding twice in
     * between, and onStop unbinds if either is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;

    /**
     * Feature switches for the context menu entries and the share action; populateContextMenu,
     * onContextItemSelected and onCreateOptionsMenu each check the matching flag.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareOptionsEnabled = true;

    /**
     * Toggled on every blinker tick, so the current-time text alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkVisible = false;

    /**
     * Created during activity construction on the main thread, so its runnables run there; dialog
     * changes requested from metadata callbacks go through it.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;
    /**
     * Index from the AutoPlayTrack extra on a fresh launch, -1 for none. It is consumed once, by
     * onServiceConnected or refreshAdapter, and reset to -1 even when playback was not started.
     */
    private int autoPlayTrack = -1;

    /*
     * Service connections
     */

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is taken as a ServiceBinder and the service read from its reference; that
            // reference may yield null, which is why the following steps test audioService before
            // using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            // When this playlist is the service's queue and the service is paused, the time text
            // starts blinking at once instead of waiting for a state broadcast.
            if (audioService != null && isPlayingQueue()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }
            // If the service already holds the same logical playlist, the activity adopts the
            // service's instance so the list shows the service's current index and order; if the
            // service has none or an empty one, the activity's playlist is handed over. A
            // different, non-empty service playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // Auto-start is allowed when the service is stopped, or paused on some other
                // playlist. Example: paused on this same playlist gives false, so the user's
                // paused track is not replaced; playing anything gives false too.
                boolean canAutoStart = audioService.isStopped() ||
                        audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist());
                // An explicit AutoPlayTrack index takes precedence over the plain auto-start of
                // track 0. Both flags are cleared even when auto-start was refused, so
                // refreshAdapter will not try again later.
                if (autoPlayTrack >= 0) {
                    if (canAutoStart) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoStartPending = false;
                } else if (autoStartPending) {
                    if (canAutoStart) {
                        playTrackAt(0);
                    }
                    autoStartPending = false;
                }
            }
            // getShuffleMode and getRepeatMode prefer the modes stored in preferences, so the
            // indicators reflect the saved choice rather than the service's.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // Marked bound here as well, since the connection can arrive after an unbind and
            // rebind in which bindService's result was already recorded.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            // The shared audio_cache.dat is merged before switching to this activity's own cache
            // file, and only then does a sync pass start, so the pass reads the merged, switched
            // state.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile("Audioplayer_1612899597_5c39d514d1_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheSession = null;
        }
    };

    /*
     * BlinkTimer
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                if (blinkVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                // The flag is flipped after it is applied, so the first tick after blinkVisible is
                // false hides the text and the next one shows it.
                blinkVisible = !blinkVisible;
            }
        }
    });

    /*
     * Progress updater
     */
    private Runnable progressUpdater = new Runnable() {
        // Reposts itself every 1000 ms only while the service reports playing, so the ticker ends
        // by itself on pause or stop; refreshPlaybackUi starts it again. A position of -1 means
        // the service has none, and the time text then shows "0:00".
        @Override
        public final void run() {
            if (audioService != null && seekBar != null) {
                int progress = audioService.getCurrentPosition();
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(progress);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };

    /*
     * AndromoActivity implementation
     */

    @Override
    protected boolean isParentReachable() {
        // Asks the shared helper whether the parent activity is reachable under the "material"
        // key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string-array resource instead of being
        // listed in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The analytics title is the same string resource used for the toolbar title in onCreate.
        return getString(R.string.Audioplayer_1612899597_5c39d514d1_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before onStart, which registers the three receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        boolean showInfo = false;

        setToolbarTitle(R.string.Audioplayer_1612899597_5c39d514d1_activity_title);

        // inflate music controls
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is inflated with the music_controls layout; with NO_ID the inflated
        // root keeps the id from its own layout rather than taking one from the stub. If inflation
        // yields nothing, the stub is hidden.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Each control button is looked up and wired to onClick; any button missing from the
        // layout is skipped rather than failing.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Several later methods call recyclerView.getAdapter() without checking recyclerView, so
        // the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appNameRes == -1) {
            appNameRes = AppInfo.getAppNameResId(this);
        }

        // A restored pending track item counts as showing track info, so a recreation during a
        // metadata fetch resumes the progress dialog and also makes the playlist load below use a
        // max age of 0.
        if (savedInstanceState != null) {
            showInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showInfo;
            // These keys must stay identical to the ones written in onSaveInstanceState, including
            // "LastBad7Html".
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrackItem != null) {
                showInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The restored title is written back to the view at once, before the service connects
            // and supplies its own text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        // get track to play
        final Intent intent = this.getIntent();
        if (intent != null) {
            // AutoPlayTrack is read only on a fresh launch; after recreation it stays -1 so a
            // rotation does not restart the requested track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch from the launcher gives true; a fresh launch with
        // fromNotification set, or any recreation, gives false.
        autoStartPending = savedInstanceState == null && !fromNotification;

        // When the manager is idle, expandable playlists are loaded from the saved file and fixed
        // ones are built from resources. When it is busy, the result will arrive later through
        // PlaylistManagerReceiver, so only expandability is recomputed on a fresh start and the
        // spinner shown if expansion runs.
        if (!Audioplayer_1612899597_5c39d514d1_PlaylistManager.isLoadingOrExpanding(this)) {
            // determine if expandable (any remote/stream tracks?)
            playlistIsExpandable = Playlist.isExpandable(this,
                            R.array.Audioplayer_1612899597_5c39d514d1_track_types, R.array.Audioplayer_1612899597_5c39d514d1_track_files);
            if (playlistIsExpandable) { // is expandable: load locally cached tracks
                needRefreshAction = true;
                // The saved playlist is loaded with a max age of 86400000 ms (one day), or 0 while
                // track info is shown or being fetched; PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
                // reports the outcome.
                loadPlaylist(!showingTrackInfo && !showInfo ? 86400000L : 0L);
            } else { // not expandable: populate playlist with defaults
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The name must match the one used in expandPlaylist, because isSamePlaylist comparisons
                // against the service's playlist depend on it.
                builder.name = "Audioplayer_1612899597_5c39d514d1/playlist_2";
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1612899597_5c39d514d1_track_files,
                                R.array.Audioplayer_1612899597_5c39d514d1_track_titles,
                                R.array.Audioplayer_1612899597_5c39d514d1_track_descriptions,
                                R.array.Audioplayer_1612899597_5c39d514d1_track_types);
                // The built playlist takes the current shuffle and repeat modes and this
                // activity's class name, like the one expandPlaylist hands to the manager.
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = this.getShuffleMode();
                resourceBuilder.repeatMode = this.getRepeatMode();
                resourceBuilder.activityClassName = this.getClass().getName();
                playlist = resourceBuilder.build();
                // Builds or updates the adapter and may auto-start playback if the service is
                // already connected.
                refreshAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // determine if expandable (any remote/stream tracks?)
                playlistIsExpandable = Playlist.isExpandable(this,
                                R.array.Audioplayer_1612899597_5c39d514d1_track_types, R.array.Audioplayer_1612899597_5c39d514d1_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audioplayer_1612899597_5c39d514d1_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        // The rotation is read once here and kept in displayRotation.
        final Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to derive the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * With -1, themeColor is the toolbar theme's primary text colour, kept unchanged if the theme
     * attribute does not resolve; otherwise it is the given colour. The accent starts equal to
     * themeColor and is replaced by the theme's secondary colour when the theme resolves. Buttons
     * and times take themeColor, while the shuffle and repeat indicators take the accent as their
     * inactive tint.
     */
    private void applyThemeColors(int swatchTextColor) {
        if (swatchTextColor == -1) {
            int res_id = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (res_id != 0) {
                this.themeColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, res_id));
            }
        } else {
            this.themeColor = swatchTextColor;
        }
        this.themeAccentColor = this.themeColor;
        int res_id = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (res_id != 0) {
            this.themeAccentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, res_id), this.themeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.themeAccentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.themeAccentColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.themeColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int bodyTextColor) {
        // music controls
        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;
            LinearLayout music_controls_container = (LinearLayout) findViewById(R.id.music_controls);
            if (music_controls_container != null) {
                music_controls_container.setBackgroundColor(toolbarSwatchColor);
            }
        }
        // bodyTextColor may itself be -1, which falls back to the toolbar-theme colours.
        applyThemeColors(bodyTextColor);
    }

    private static String getEventName() {
        // Gives "audio_event".
        return ("Audio").toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is reread from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBindRequested) {
            // The request flag is set before binding, so a second onStart before the connection
            // arrives does not bind again; the intent carries the START action and player type 0.
            serviceBindRequested = true;
            // bind to audio service
            final Intent serviceIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheServiceBound) {
            // bindService's result is stored directly, so a failed bind leaves the flag false and
            // the next onStart tries again.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // AudioService broadcasts for state, now-playing text, position, track change and
            // errors all go to one receiver, which ignores them unless this playlist is the
            // service's queue.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        // Load, not-loaded, saved, expanded and error results from this activity's PlaylistManager
        // are routed to PlaylistManagerReceiver.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // force update before next tick
        this.refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // EXPANDED ? (load if SAVED)
        if (playlistIsExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1612899597_5c39d514d1_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
        // The scroll position and playback state are stored before the activity may be stopped or
        // destroyed.
        saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop() {
        super.onStop();
        // last chance to save list
        if (playlistIsExpandable && !Audioplayer_1612899597_5c39d514d1_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            // cancel(true) also interrupts the background pass, since the cache service is about
            // to be unbound.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // unbind service
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        // unregister receivers
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Clearing the cached title view makes the next refreshPlaybackUi rewrite the title from
        // the service, and the seek bar is looked up again there.
        trackTitleText = null;
        seekBar = null;
        // Removes the spinner and drops any deferred spinner request.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A metadata fetch still running is cancelled so its callback does not post dialog work
        // for a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        if (blinker != null) {
            blinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that recreation is a configuration change; onPause clears the mark again.
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is written only when a fetch is in progress; its presence on restore
        // makes onCreate treat track info as showing.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's scroll view only while the dialog is
        // showing; otherwise no offset is written and onCreate restores 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

    /*
     * playlistManagerAction: BACKGROUND
     */
    private void expandPlaylist() {
        // The manager gets an EXPAND action carrying the track resource arrays, the JSON file name
        // and a flag to save after expanding. A builder with the same name, modes and activity
        // class is handed over first through the manager's shared current playlist.
        // PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops the spinner started here.
        final Intent expandIntent = new Intent(
                "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(),
                Audioplayer_1612899597_5c39d514d1_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        // Must match the name used in onCreate, because isSamePlaylist comparisons against the
        // service's playlist depend on it.
        builder.name = "Audioplayer_1612899597_5c39d514d1/playlist_2";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.activityClassName = this.getClass().getName();
        // hand the playlist to the manager service
        Audioplayer_1612899597_5c39d514d1_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612899597_5c39d514d1_track_files);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612899597_5c39d514d1_track_titles);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612899597_5c39d514d1_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612899597_5c39d514d1_track_types);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612899597_5c39d514d1_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(expandIntent);
        this.startRefreshAnimation();
    }

    private void refreshAdapter() {
        // Creates the adapter on first use and otherwise swaps its playlist, restores the saved
        // scroll position, then applies the same auto-start rule as onServiceConnected. Without a
        // connected service nothing starts and the flags stay set for onServiceConnected.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1612899597_5c39d514d1);
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        this.restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingQueue = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() ||
                    this.audioService.isPaused() && !playingQueue) {
                    this.playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no auto-play index and no pending auto-start, nothing is played and the
                // method ends here.
                if (!autoStartPending) {
                    return;
                }
                boolean playingQueue = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() ||
                        this.audioService.isPaused() && !playingQueue) {
                    playTrackAt(0);
                }
            }
            autoStartPending = false;
        }
    }

    /*
     * ContextMenuListener implementation
     */

    @Override
    public final void populateContextMenu(ContextMenu menu, int listIndex) {
        // Each entry uses its group id as the action and the list index as its item id, which is
        // how onContextItemSelected recovers both. Only groups 1, 2, 3, 4 and 6 are added here,
        // and the track-info entry only when the index resolves to an item.
        AudioItem trackItem = null;
        if (playlist == null || !playlist.isValidIndex(listIndex)) {
            return;
        }
        trackItem = playlist.getItem(listIndex);
        if (trackItem != null) {
            menu.setHeaderTitle(trackItem.title);
            menu.add(6, listIndex, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry appears only on devices that report telephony.
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(1, listIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(2, listIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(3, listIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareContextEnabled) {
            menu.add(4, listIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the list index; -1 means the entry does not belong to a track and
        // goes to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                // Ringtone, notification and alarm all follow the same two steps: the system
                // write-settings permission first, then storage permission through
                // requestStorageAndSetRingtone.
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetRingtone(1, position);
                    } else {
                        ensureWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetRingtone(2, position);
                    } else {
                        ensureWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetRingtone(3, position);
                    } else {
                        ensureWriteSettings(3, position);
                    }
                }
                break;
            case 4:
                if (shareContextEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            // An empty now-playing text falls back to "listening to" with the app
                            // name.
                            String listeningText = buildNowPlayingText(trackItem);
                            if (listeningText.length() == 0) {
                                listeningText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameRes));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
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
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        // The progress dialog's prepare step reads pendingTrackItem to start the
                        // metadata fetch, so it must be set before showDialog.
                        pendingTrackItem = trackItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    // Caching and playing applies only to cacheable items that are not live
                    // streams. A PLAY PendingIntent carrying the track index, playlist id, manager
                    // prefix, title and a nested PendingIntent that reloads the playlist JSON is
                    // passed to the download, so playback can start when the file arrives. Each
                    // PendingIntent gets a fresh IdGenerator request code so the two do not
                    // replace one another.
                    if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                        final int requestCode = IdGenerator.next();
                        final Playlist currentPlaylist = playlist;
                        final String notificationTitle = trackItem.title;
                        final Intent playIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1612899597_5c39d514d1_PlaylistManager.getActionPrefix());
                        if (notificationTitle != null && !notificationTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", notificationTitle);
                        }
                        Intent loadIntent = Audioplayer_1612899597_5c39d514d1_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1612899597_5c39d514d1_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            // A bound cache service is called directly; otherwise
                            // AudioCacheService is started with a DOWNLOAD intent carrying the
                            // same autoplay PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", trackItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                this.startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    // only download if not live stream (no local copy!)
                    if (trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(trackItem.uri);
                        } else {
                            // background download: starts service but doesn't bind
                            Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", trackItem.uri);
                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                            this.startService(cacheIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the selected track.
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrackAt(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop are sent only when the selected row is the current track of the
                // service's own playlist, so other rows cannot pause what is playing.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // For the current track, playback seeks to 0 and the cached progress resets; for
                // other tracks only the cached progress resets, which needs the cache service. The
                // list redraws only when something changed.
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        handled = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        handled = true;
                    }
                    if (handled) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);
                    if (trackItem != null) {
                        // Deleting uses the bound cache service when present, else a DELETE intent
                        // to AudioCacheService.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(trackItem.uri);
                        } else {
                            // remove cached local copy
                            final Intent clearIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            clearIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", trackItem.uri);
                            this.startService(clearIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports true, whether or not its action could run.
        return true;
    }

    private void requestStorageAndSetRingtone(final int setType, final int item_position) {
        // The pending request is recorded before any dialog, because the permission callbacks only
        // get back a request code.
        this.pendingSetType = setType;
        this.pendingItemIndex = item_position;
        // Without storage permission, a rationale dialog or a direct request follows; the request
        // code is the set type, 1 to 3, so onRequestPermissionsResult knows which sound to set.
        // With permission granted, the sound is set now and the pending fields cleared.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: // Yes
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1612899597_5c39d514d1.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingSetType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: // No
                                    default:
                                        pendingSetType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingSetType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        setType);
            }
        } else {
            switch (setType) {
                case 1: // ringtone
                    setRingtone(item_position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // notification
                    setRingtone(item_position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // alarm
                    setRingtone(item_position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingSetType = -1;
            pendingItemIndex = -1;
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons and tells them apart by its which argument;
        // dismissing the dialog goes to the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was cancelled, and nothing is set. The
        // pending fields are cleared afterwards for every request code, including ones passed to
        // the superclass.
        switch (requestCode) {
            case 1: // ringtone
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // notification
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // alarm
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingSetType = -1;
        pendingItemIndex = -1;
    }

    private void ensureWriteSettings(final int setType, final int item_position) {
        this.pendingSetType = setType;
        this.pendingItemIndex = item_position;
        // The positive button opens the system write-settings screen for this package with request
        // code 50; onActivityResult then checks again and continues to the storage step.
        this.showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: // Yes
                                final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                                Audioplayer_1612899597_5c39d514d1.this.startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE: // No
                            default:
                                pendingSetType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingSetType = -1;
                        pendingItemIndex = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        // Below API 23 the permission is granted at install time, so the answer is always true
        // there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /*
     * Display loaded track info (a dialog).
     */
    void showDialog(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        // The task and pending item are cleared first so that preparing the progress dialog again
        // does not start another fetch.
        this.trackInfoTask = null;
        this.pendingTrackItem = null;
        if (handler != null) {
            // The dialog changes are posted to the main-thread handler, because this method is
            // called from metadata task callbacks.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // Null or empty stream info shows only the item title. Example: item title
                    // "Radio" with song title "Song" gives "Radio", two line separators, then
                    // "Song"; a non-zero status reads as online, and listener and bitrate lines
                    // follow.
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty()) {
                        final String newLine = System.getProperty("line.separator");
                        if (shoutcastInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + shoutcastInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        trackInfoShoutcast = getString(shoutcastInfo.status != 0 ?
                                                           R.string.metadata_status_online : R.string.metadata_status_offline) + newLine +
                                                     getString(R.string.metadata_current_listeners, shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + newLine +
                                                     getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + newLine +
                                                     getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + newLine +
                                                     getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always cleared here, so their sections are hidden
                    // in the dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    Audioplayer_1612899597_5c39d514d1.this.showDialog(2 /*DIALOG_TRACK_INFO*/);
                    Audioplayer_1612899597_5c39d514d1.this.isNewTrackInfo(item.uri);
                }
            });
        }
    }

    private boolean isNewTrackInfo(final String currentUri) {
        return currentUri != null && !currentUri.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info, and both OK and cancel clear showingTrackInfo. Dialog 3 is
        // the indeterminate progress dialog; cancelling it cancels the task and removes the dialog
        // so a fresh instance is created next time.
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            Audioplayer_1612899597_5c39d514d1.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section, artist, album, year, stream info and description, is shown with its
        // heading and divider only when its text is non-empty; otherwise all three views are GONE.
        // An empty title shows the track_has_no_title string.
        if (id == 2) { // DIALOG_TRACK_INFO
            if (this.showingTrackInfo) {
                if (this.trackInfoView != null) {
                    // init dialog
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            textView.setText(this.trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // artist
                    View view = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoArtist);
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
                    // album
                    view = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoAlbum);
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
                    // year
                    view = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoYear);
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
                    // shoutcast
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoShoutcast);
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
                    // description
                    view = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // ensure proper scrolling position
                            final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The restored scroll offset is applied in a posted runnable, so
                                // it runs after the newly set text has been laid out.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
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
            }
        } else if (id == 3) { // DIALOG_TRACK_INFO_PROGRESS
            final AudioItem trackItem = this.pendingTrackItem;
            if (trackItem != null) {
                // Live streams fetch stream status unless the same URI failed before, in which
                // case empty info is shown at once. Other tracks read tags with AssetInfoTask for
                // asset items or HttpInfoTask otherwise, and the tag results pass through the
                // track info callback.
                if (trackItem.type.isLiveStream()) {
                    if (isNewTrackInfo(trackItem.uri)) {
                        this.pendingTrackItem = trackItem;
                        final MetadataTask.Callback<ShoutcastInfo> metadataTaskListener = new MetadataTask.Callback<ShoutcastInfo>() {
                            @Override
                            public final void onInfoReady(final String url, final ShoutcastInfo shoutcastInfo) {
                                showDialog(trackItem, shoutcastInfo);
                            }

                            @Override
                            public final void onError(final String url, final Throwable e) {
                                // The stream's status page failed: it is not asked again.
                                lastBadHtml = url;
                                showDialog(trackItem, ShoutcastInfo.empty());
                            }
                        };
                        ShoutcastInfoTask shoutcastInfoTask = new ShoutcastInfoTask(metadataTaskListener);
                        trackInfoTask = shoutcastInfoTask;
                        shoutcastInfoTask.execute(new String[]{trackItem.uri});
                    } else {
                        showDialog(trackItem, ShoutcastInfo.empty());
                    }
                } else {
                    this.pendingTrackItem = trackItem;
                    final MetadataTask.Callback<TrackInfo> metadataTaskListener = new MetadataTask.Callback<TrackInfo>() {
                        @Override
                        public final void onInfoReady(final String url, final TrackInfo trackInfo) {
                            new Audioplayer_1612899597_5c39d514d1_TrackInfoCallback(Audioplayer_1612899597_5c39d514d1.this, trackItem).onTrackInfo(trackInfo);
                        }

                        @Override
                        public final void onError(final String url, final Throwable e) {
                            // Without tags the dialog shows the item's title and description.
                            onInfoReady(url, null);
                        }
                    };
                    if (trackItem.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(metadataTaskListener);
                        trackInfoTask = assetInfoTask;
                        try {
                            String path = trackItem.uri;
                            // A playlist folder prefixes the asset path. Example: folder "music"
                            // and uri "a.mp3" open "music/a.mp3"; a null or empty folder leaves
                            // the uri as it is.
                            final String folder = this.playlist != null ? this.playlist.folder : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        HttpInfoTask httpInfoTask = new HttpInfoTask(metadataTaskListener);
                        trackInfoTask = httpInfoTask;
                        httpInfoTask.execute(new String[]{trackItem.uri});
                    }
                }
            } else {
                // No pending item means there is nothing to fetch, so the progress dialog is
                // removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen continues to the storage step only if the
        // permission is now granted and a request is still pending; otherwise the pending fields
        // are cleared.
        if (requestCode == 50 /*REQ_WRITE_SETTINGS*/) {
            if (canWriteSettings()) {
                if (pendingSetType != -1 && pendingItemIndex != -1) {
                    requestStorageAndSetRingtone(pendingSetType, pendingItemIndex);
                }
            } else {
                pendingSetType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        // A missing telephony manager counts as having telephony; only an explicit PHONE_TYPE_NONE
        // gives false.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setRingtone(int position, int ringtoneType) {
        // Checks run in this order: external storage mounted, a playlist present, a valid index,
        // not a live stream, and telephony for the ringtone type. Each failure shows a toast. On
        // success SetRingtoneService receives the item, the playlist folder and the
        // RingtoneManager type.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem trackItem;
                if (playlist.isValidIndex(position)) {
                    trackItem = playlist.getItem(position);
                } else {
                    trackItem = null;
                }
                if (trackItem != null) {
                    if (trackItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", trackItem);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    private String getRingtoneTypeName(int ringtoneType) {
        // Only the three RingtoneManager types used by setRingtone are valid; any other value
        // throws IllegalArgumentException.
        if (ringtoneType != RingtoneManager.TYPE_ALARM) {
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE:
                    return getString(R.string.ringtone);
                case RingtoneManager.TYPE_NOTIFICATION:
                    return getString(R.string.notification_sound);
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        }
        return getString(R.string.alarm_sound);
    }

    private static boolean isExternalStorageMounted() {
        // True only for the MEDIA_MOUNTED state, so read-only storage counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Example: title "Song", artist "A", no album, year "2000" gives "Song (A, 2000)". A remote
     * item appends a space and its URI. With no title the URI alone is used, and with neither the
     * text is empty. A non-empty result is wrapped in the listening_to string, an empty one is
     * returned as it is.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String text = "";
        if (trackItem != null) {
            String title = trackItem.title;
            if (title != null && title.length() > 0) {
                String artist = trackItem.artist;
                String album = trackItem.album;
                String year = trackItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details are appended only for the fields present, separated by ", ". Example:
                // artist missing, album "B", year "1999" gives "Title (B, 1999)".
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
                text = trackItem.isRemote() ? (title.length() > 0 ? title + " " : title) + trackItem.uri : title;
            } else {
                String uri = trackItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = trackItem.uri;
                }
            }
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    private boolean cacheFileExists(String fileName) {
        // False when the cache service is not bound or the name is null or empty; the path comes
        // from the cache service.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getPath(fileName)).exists();
    }

    // keeps the service's current track when the loaded playlist replaces the old one
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service holds a different instance that is not the same logical playlist,
                // it is left untouched. Otherwise the new playlist's current index is set to the
                // service's current track: the service playlist's own index is used when it still
                // points at that track, else the track is searched by item and then by URI.
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // This index comes from the service's playlist but is applied to the new one,
                    // so it is taken directly only when it still names the service's current item.
                    // Example: service at index 3 playing "b", new playlist has "b" at 5; index 3
                    // fails the check and the search finds 5.
                    int track_position = servicePlaylist.getCurrentIndex();
                    if (track_position == -1 ||
                        !AudioItem.areSame(servicePlaylist.getItem(track_position), audioService.getCurrentItem())) {
                        // search for track in playlist
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            track_position = newPlaylist.indexOf(trackItem);
                            if (track_position == -1) {
                                track_position = newPlaylist.indexOfUri(trackItem.uri);
                            }
                        } else {
                            track_position = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(track_position)) {
                        newPlaylist.setCurrentIndex(track_position);
                    }
                }
                // The playback state is copied before the new playlist is handed to the service.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // adjustService is computed before the playlist field is replaced: true when the
                // service exists and either has no playlist or holds the same logical playlist as
                // the old one.
                boolean adjustService = !(audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                // continue where we left off: load saved repeat/shuffle states
                Playlist.RepeatMode restoredRepeatMode = getRepeatMode();
                Playlist.ShuffleMode restoredShuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1612899597_5c39d514d1_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = restoredRepeatMode;
                    playlist.shuffleMode = restoredShuffleMode;
                    // sync with service playlist
                    syncServicePlaylist(playlist);
                    // refresh ui
                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // save playlist
                    savePlaylist();
                    if (adjustService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingQueue()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
                return;
            }
            // With no saved playlist, expansion is requested, which starts the spinner.
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // there's no saved playlist so try to expand
                expandPlaylist();
                return;
            }
            // Same as the loaded case except that the playlist is not saved here, since expansion
            // was requested with save-after-expanding, and the spinner stops whether or not a
            // playlist arrived.
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean adjustService = !(audioService == null ||
                        audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode restoredRepeatMode = getRepeatMode();
                Playlist.ShuffleMode restoredShuffleMode = getShuffleMode();
                Playlist currentPlaylist = Audioplayer_1612899597_5c39d514d1_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = restoredRepeatMode;
                    playlist.shuffleMode = restoredShuffleMode;
                    // sync with service playlist
                    syncServicePlaylist(playlist);
                    // refresh ui
                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (adjustService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // An ERROR broadcast carries a PlaylistStatus name that valueOf parses; an unknown
            // name would throw. Only ERROR_EXPANDING stops the spinner; saving and loading errors
            // leave it.
            if (!"com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Every broadcast is ignored unless this activity's playlist is the service's queue,
            // so another playlist's playback does not drive these controls.
            if (!isPlayingQueue()) { // must be playlist queue
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // The state name is parsed with valueOf. Preparing shows the pause button and
                // resets the time; Stopped resets the bar and blanks the title unless it already
                // reads no_track; Playing does a full refresh, which restarts the progress ticker;
                // Paused starts blinking.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showCurrentTimeView();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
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
                        showCurrentTimeView();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showCurrentTimeView();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // After any state change, cache states are resynced and the list redraws so row
                // indicators match playback.
                startCacheSync();
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string. When the service is stopped and the
                // title shows something other than no_track, the title is blanked instead of
                // showing the new text.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if (!"com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title; a missing message leaves the title
                // unchanged.
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    @Override
    public final void onItemClick(int listIndex) {
        // Negative indexes, such as a row that is no longer in the adapter, are ignored.
        if (listIndex < 0) {
            return;
        }
        // play track
        playTrackAt(listIndex);
        getEventName();
        getActivityTitleForAnalytics();
    }

    private void playTrackAt(int listIndex) {
        // The playlist's current index is set before the playlist is handed to the service.
        // Without a connected service or a matching adapter item, nothing else happens.
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = playlistAdapter != null ? playlistAdapter.getItem(listIndex) : null;
        if (trackItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", listIndex);
            this.startService(serviceIntent);
            // Clearing the cached title view makes refreshPlaybackUi rewrite the title from the
            // service.
            trackTitleText = null;
            // If the connection was lost, the service is bound again with the same PLAY intent,
            // and onServiceConnected refreshes the UI, so this path returns early.
            if (!serviceBound) {
                serviceBindRequested = true;
                this.bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    private SharedPreferences getAudioPrefs() {
        // Shuffle and repeat modes are kept in this named preferences file, separate from the
        // activity preferences that hold the list position.
        return this.getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String displayText) {
        // The mode goes to the service, the playlist, the indicator and the preferences in turn;
        // commit writes synchronously, so the next getRepeatMode already reads it.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (displayText != null && displayText.length() > 0) {
            showToast(displayText);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String displayText) {
        // The activity playlist is shuffled first. The service playlist is shuffled only if its
        // order then differs from the activity's, or there is no activity playlist; when both
        // fields hold the same instance it already matches, so it is not shuffled twice.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                    (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (displayText != null && displayText.length() > 0) {
            showToast(displayText);
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Stored preferences take precedence; the playlist, then the service, then OFF are used
        // only when no preferences object is available.
        Playlist.RepeatMode mode = getStoredRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same precedence as getRepeatMode, with SEQUENTIAL as the last fallback.
        Playlist.ShuffleMode mode = getStoredShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode getStoredRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            // A default name is supplied, so a preferences object always yields a mode; an unknown
            // stored name would make valueOf throw.
            mode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    private Playlist.ShuffleMode getStoredShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    private void restoreListPosition() {
        int listIndex = 0;
        // Uses the activity's own preferences, defaulting to the top of the list when nothing was
        // saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored, or 0 when none is fully visible, together
            // with the playlist's playback state name and current index.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu item matching the current mode each time the menu is shown: shuffle
        // on or off, and repeat single, all or off, with off as the default.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                MenuItem checkedItem = sub.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int res_id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        res_id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        res_id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = sub.findItem(res_id);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is forced into the action bar with its icon, or removed when sharing is
        // disabled.
        if (shareOptionsEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is started now.
        if (needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Shuffle changes leave handled false, so the superclass also receives those items.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_single:
                // Repeat changes apply only when a playlist exists; otherwise the item goes to the
                // superclass.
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
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.share:
                String listeningText = "";
                // With a prepared service, the share text is its now-playing text plus the track
                // URI for remote items; otherwise the playlist's current item is described with
                // buildNowPlayingText. Empty text falls back to the app name.
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 &&
                            !nowPlaying.equals(getString(R.string.no_track))) {
                        listeningText = getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isRemote()) {
                        if (listeningText.length() > 0) {
                            listeningText = listeningText + " ";
                        }
                        listeningText = listeningText + trackItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningText = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (listeningText.length() == 0) {
                    listeningText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameRes));
                }
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /*
     * @return true if this is the playing playlist
     */
    private boolean isPlayingQueue() {
        // Compares logical playlists with isSamePlaylist, not instances, so a reloaded copy of the
        // same playlist still counts as the queue.
        return this.audioService != null && this.playlist != null &&
                this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /*
     * Event handlers
     */

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int vId = v.getId();
            if (vId == R.id.play) {
                // Play hands the whole playlist to the service and starts its current index, or 0
                // when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    this.startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (vId == R.id.pause) {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (vId == R.id.stop) {
                if (audioService != null) {
                    final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                }
            } else if (vId == R.id.prev) {
                // Previous and next go to the service only when this playlist is its queue;
                // otherwise only the local current index moves and the list redraws, without
                // starting playback.
                if (isPlayingQueue()) {
                    final Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vId == R.id.next) {
                if (isPlayingQueue()) {
                    final Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    this.startService(serviceIntent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vId == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
                // and back to OFF, each with a toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (vId == R.id.indicator_repeat) {
                switch (getRepeatMode()) {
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

    private void startRefreshAnimation() {
        // Without the menu item the request is remembered and onCreateOptionsMenu starts the
        // spinner later.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        this.startProgressWhenReady = false;
    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up on every call because onStop clears the field.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // When this playlist is the queue, the bar is enabled and sized to the duration, the
            // title is rewritten if it was cleared or shows no_track, and the position and total
            // time are shown, with -1 shown as "0:00". The ticker is scheduled only while playing.
            if (audioService != null && isPlayingQueue()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleText == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getCurrentPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalPosition = audioService.getDuration();
                    if (totalPosition != -1) {
                        setTotalTimeText(TimeFormatter.format(totalPosition));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only when this playlist is the queue; the time
                        // text follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingQueue()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // Otherwise every control is reset to the no-track state and the list redraws so no
            // row stays marked as playing.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showCurrentTimeView();
            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPlaylist(final long maxAgeMillis) {
        // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the max age is passed
        // through to it unchanged.
        final Intent loadIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1612899597_5c39d514d1_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612899597_5c39d514d1_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(loadIntent);
    }

    private void savePlaylist() {
        final Intent saveIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899597_5c39d514d1.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1612899597_5c39d514d1_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612899597_5c39d514d1_playlist.json");
        // the playlist is handed to the manager service through a shared instance
        Audioplayer_1612899597_5c39d514d1_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // The service's playing state counts only for this playlist's queue; exactly one of play
        // and pause is visible.
        boolean playing = isPlaying && isPlayingQueue();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // Shuffle on uses the full theme colour, and off or unknown modes use the accent with
            // the plain shuffle icon.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(this.themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeatImage = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            // Repeat one shows the repeat-one icon and all tracks the repeat icon, both in the
            // theme colour; off and unknown modes use the accent.
            switch (mode) {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(this.themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    repeatImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatImage.setColorFilter(this.themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatImage.setColorFilter(this.themeAccentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // One toast is reused, so quick repeated taps replace its text instead of queuing
            // several toasts.
            if (toastMessage == null) {
                toastMessage = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toastMessage != null) {
                toastMessage.setText(text);
                toastMessage.show();
            }
        }
    }

    private void setTotalTimeText(String text) {
        // The view is looked up lazily and cached; a missing view makes the call do nothing.
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is updated even when the title view is missing, so the text survives into the
        // instance state.
        statusText = text;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(text);
        }
    }

    private void showCurrentTimeView() {
        // Stops the paused blinking and forces the time visible; it does nothing until the time
        // view has been looked up once.
        if (blinker != null && currentTimeText != null) {
            blinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Syncs the cache states of the playlist tracks
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1612899597_5c39d514d1 activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!this.isCancelled() && changed && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The playlist and service are read once at the start, so a pass works on the objects
            // present when it began.
            Playlist currentPlaylist = activity.playlist;
            AudioService currentService = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (currentService != null) {
                    boolean playbackQueue = currentPlaylist.isSamePlaylist(currentService.getPlaylist());
                    // When this playlist is not the queue, no track matches the empty item, so no
                    // track is treated as now playing.
                    AudioItem nowPlayingTrack = playbackQueue ? currentService.getCurrentItem() : AudioItem.empty();
                    int n = currentPlaylist.size();
                    for (int idx = 0; idx < n && !this.isCancelled(); ++idx) {
                        AudioItem trackItem = currentPlaylist.getItem(idx);
                        if (trackItem != null) {
                            String trackUrl = trackItem.uri;
                            boolean isNowPlaying = trackItem.isSameAs(nowPlayingTrack);
                            if (activity.audioCacheService.isCached(trackUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(trackUrl);
                                // A track marked downloaded whose file is gone, or while caching
                                // is disabled, is unmarked. A DOWNLOADED state without the flag
                                // gets the flag when the file exists, and is reset to NONE when it
                                // doesn't.
                                if (cacheItem.downloaded) {
                                    if (!(cacheEnabled && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setAvailable(trackUrl, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(trackUrl, true);
                                    } else {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState track_state = cacheItem.state;
                                // Queued tracks are downloaded only with auto-download on and when
                                // cacheable and not live. A track marked PLAYING or STREAMING that
                                // is not the queue's current track is set to STOPPED.
                                if (autoDownload && track_state == CacheItem.CacheState.QUEUED) {
                                    if (trackItem.isCacheable() && !trackItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(trackItem.uri);
                                    }
                                } else if ((track_state == CacheItem.CacheState.PLAYING || track_state == CacheItem.CacheState.STREAMING) &&
                                           (!playbackQueue || !isNowPlaying)) {
                                    // not the now playing track of the playlist queue
                                    activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The queue's current track becomes STREAMING or PLAYING while
                            // playing, PAUSED when paused, and is left unchanged in any other
                            // state.
                            if (playbackQueue && isNowPlaying) {
                                if (currentService.isPlaying()) {
                                    if (currentService.isStreaming()) {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!currentService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the downloaded markers are reconciled, by the same
                    // rules as above; play states are not touched.
                    int n = currentPlaylist.size();
                    for (int idx = 0; idx < n && !this.isCancelled(); ++idx) {
                        AudioItem trackItem = currentPlaylist.getItem(idx);
                        if (trackItem != null) {
                            String trackUrl = trackItem.uri;
                            if (activity.audioCacheService.isCached(trackUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(trackUrl);
                                if (cacheItem.downloaded) {
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setAvailable(trackUrl, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(trackUrl, true);
                                    } else {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
