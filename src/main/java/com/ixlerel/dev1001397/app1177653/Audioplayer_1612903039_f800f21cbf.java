/*
 * Shows a playlist of audio tracks, drives playback through a bound AudioService and keeps cached
 * downloads in step through a bound AudioCacheService, with a control bar of seek bar, time
 * labels, play or pause, previous, next, shuffle and repeat. The list is built straight from
 * resource arrays, or, when those arrays call for expansion, loaded or expanded by the playlist
 * manager service, whose results arrive as local broadcasts to PlaylistManagerReceiver. Playback
 * changes arrive through AudioServiceReceiver and feed refreshPlaybackUi, while CacheSyncTask
 * checks each track's cache entry against files on disk and against the playing track. onStart
 * binds both services and registers the receivers; onStop saves an expandable list, cancels the
 * sync pass, unbinds and unregisters. Context items for ringtone, notification and alarm first
 * pass through the write-settings and storage permission steps, and track info goes through a
 * progress dialog while a metadata task runs.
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

public class Audioplayer_1612903039_f800f21cbf extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Ids for the managed dialogs used by showDialog, onCreateDialog and onPrepareDialog; the
     * progress dialog is shown first and gives way to the track info dialog once metadata arrives
     * or fails.
     */
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Request codes for the storage permission. The same value sits in pendingRequestCode while
     * dialogs or the settings screen are open, and both requestStoragePermission and
     * onRequestPermissionsResult map it to a RingtoneManager type: 1 ringtone, 2 notification, 3
     * alarm.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM = 3;

    /**
     * Request code for the system write-settings screen; onActivityResult checks for 50 and then
     * resumes with the storage step. It must stay distinct from 1 to 3 so the two paths are not
     * confused.
     */
    private static final int PERMISSION_WRITE_SETTINGS = 50;

    /**
     * Playlist file name sent to the playlist manager on load, save and expand, and inside the
     * reload intent built for a download that should start playback.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1612903039_f800f21cbf_playlist.json";

    // Stay active for as long as the process is alive.
    private static boolean firstRun = true;

    /**
     * Static, so one helper serves every instance of this activity; isParentReachable passes it
     * this activity and the "material" key.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Broadcast listeners
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Created and registered in onStart, unregistered and set back to null in onStop; a null field
     * therefore means not registered, which prevents a second registration on repeated starts.
     */
    private PlaylistManagerReceiver playlistReceiver;

    private AudioServiceReceiver audioReceiver;

    /**
     * Local broadcast manager taken in onCreate. All three receivers register on it, so they only
     * see broadcasts sent through LocalBroadcastManager inside this process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Background colour from the toolbar swatch, stored only when onToolbarSwatchReady gets a
     * value other than -1, and applied to the music_controls layout.
     */
    private int swatchColor;

    /**
     * Starting tint for the control bar; applyToolbarColors replaces it with the theme's primary
     * text colour or the swatch title colour, and the shuffle and repeat icons use it for their
     * active state.
     */
    private int primaryColor = 0xdfffffff;

    /**
     * Tint for the inactive shuffle and repeat icons; applyToolbarColors derives it from the
     * toolbar theme, falling back to primaryColor.
     */
    private int secondaryColor = 0xdfffffff;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    private Toast toast = null;

    /**
     * The list shown by the adapter. It is built in onCreate when the list is not expandable;
     * otherwise it stays null until PlaylistManagerReceiver receives a loaded or expanded list, so
     * its users check for null.
     */
    private Playlist playlist;

    /**
     * Set true when the system asks to retain a non-configuration instance and back to false on
     * each onPause.
     */
    private boolean retainingInstance;

    /**
     * Refresh action item, kept only when onCreateOptionsMenu runs with needRefresh true, else
     * null. startRefreshAnimation needs it to attach a spinner and otherwise defers through
     * startProgressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * True from the bindService call until onStop unbinds; together with serviceBound it stops a
     * second bind while the connection is still being set up, and it makes onStop unbind even when
     * onServiceConnected never ran.
     */
    private boolean bindRequested = false;

    /**
     * Set in onCreate only for a fresh launch not coming from the notification. Whichever of
     * onServiceConnected or setupPlaylistAdapter first sees both a list and the service consumes
     * it: track 0 plays if the service is stopped, or paused on another list, and the flag is
     * cleared.
     */
    private boolean autoPlayOnStart;

    /**
     * Switches for the share action and the ringtone, alarm, notification and share context items;
     * populateContextMenu adds an item only when its flag is set, and onContextItemSelected checks
     * the flag again before acting.
     */
    private boolean shareVisible = true;

    private boolean ringtoneEnabled = true;

    private boolean alarmEnabled = true;

    private boolean notificationEnabled = true;

    private boolean shareEnabled = true;

    /**
     * Records that the refresh spinner was wanted before the menu existed; onCreateOptionsMenu
     * starts it once refreshMenuItem is found. It is saved in instance state so a rotation during
     * loading keeps the spinner.
     */
    private boolean startProgressPending;

    /**
     * Whether the refresh action stays in the options menu; it is true for an expandable list and
     * survives recreation through the saved bundle.
     */
    private boolean needRefresh;

    /**
     * True when the resource track arrays call for the playlist manager to expand the list; it
     * decides whether onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;

    /**
     * Context menu
     */
    private int pendingRequestCode = -1;

    /**
     * Track index paired with pendingRequestCode; both stay set while the permission dialog, the
     * runtime request or the write-settings screen is open, and return to -1 after every outcome,
     * including cancel and denial.
     */
    private int pendingTrackIndex = -1;

    /**
     * True while the track info dialog should show; set when info is ready, cleared by OK or
     * cancel, saved in instance state, and onPrepareDialog fills the view only while it holds.
     */
    boolean showingTrackInfo;

    /**
     * Track info texts read by onPrepareDialog, where a null or empty value hides its section.
     * They are saved and restored with the instance state so the dialog can be rebuilt after
     * rotation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Inflated content of the track info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the info dialog; stored on state save, restored by a post once the
     * description is set, and reset to 0 for each new track.
     */
    int trackInfoScrollY;

    /**
     * Track whose info is being fetched. It is saved under "GettingTrackInfo" so a recreated
     * progress dialog can restart the fetch, and a live-stream callback only applies its result
     * while this field still holds the same item.
     */
    AudioItem pendingTrackItem;

    /**
     * Uri whose live-stream metadata request last failed. isNewHtml compares against it so that
     * uri is not requested again and its info shows without stream data. It is saved and read
     * under the key "LastBad7Html", which both sides must spell the same way.
     */
    volatile String lastBadHtml;

    /**
     * Running metadata request; cancelled when the progress dialog is cancelled or the activity is
     * destroyed. loadTrackInfo clears it, after which cancelling the progress dialog cancels
     * nothing.
     */
    MetadataTask metadataTask;

    /**
     * Only cleared here, when the cache service disconnects.
     */
    private CacheSession cacheSession;
    /**
     * Player
     */
    private AudioService audioService;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    private SeekBar seekBar;
    /**
     * Track index from the "AutoPlayTrack" extra, -1 when absent. It takes priority over
     * autoPlayOnStart and returns to -1 once used.
     */
    private int autoPlayTrack = -1;
    int appNameResId = -1;
    /**
     * Rotation of the default display at creation, or -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Player type read from preferences on each onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Created with the activity on the main thread, so posted runnables run on that thread;
     * loadTrackInfo and the metadata error paths use it to touch dialogs and fields from task
     * callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Last text passed to setTrackTitle. It survives rotation under "StatusText" and is compared
     * with the no_track string to decide when new now-playing text may replace it.
     */
    private String statusText;
    /**
     * Current cache sync pass; replaced by startCacheSync and cancelled with interruption in
     * onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        // cancel(false) does not interrupt the worker thread, but isCancelled turns true, so the
        // old pass stops before its next track and its onPostExecute does not run.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(false);
        }
        cacheSyncTask = new CacheSyncTask();
        // host has to be set before execute, since doInBackground reads the list and both services
        // through it.
        cacheSyncTask.host = this;
        cacheSyncTask.execute();
    }
    /**
     * Bound cache service, set by cacheConnection; while it is null, download and delete requests
     * go out as startService intents instead.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Plays the role of bindRequested for the cache service binding.
     */
    private boolean cacheBindRequested;

    /**
     * Control views
     */
    private ImageButton playButton;
    /**
     * Button views are looked up lazily and cached; a null field is retried with findViewById each
     * time it is needed.
     */
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;

    /**
     * Once a second while the service plays, copies its position to the seek bar and the current
     * time label; a position of -1 shows 0:00. The chain ends when playback stops, or after onStop
     * clears seekBar, since the next run then sees null and does not repost.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int currPosition = audioService.getCurrentPosition();
                if (currPosition != -1) {
                    seekBar.setProgress(currPosition);
                    setCurrentTimeText(TimeFormatter.format(currPosition));
                } else {
                    seekBar.setProgress(currPosition);
                    setCurrentTimeText("0:00"); //$NON-NLS-1$
                }
                // If still playing, continue updating.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Flips on each blinker tick: true makes the next tick show the current time, false hides it.
     */
    private boolean blinkVisible = false;

    /**
     * Binding to the playback service. On connect it refreshes the controls, reconciles this
     * activity's list with the service's list, and only then handles pending auto-play, so
     * playTrack works on the reconciled list.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is expected to be a ServiceBinder; a null from get() leaves audioService
            // null, which the checks below allow for.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            if (audioService != null && isPlayingPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) blinker.start();
                }
            }

            // An empty service receives this list with auto-resume off. When the service already
            // holds the same list, the activity adopts the service's instance so index, order and
            // playback state are shared, and the adapter is pointed at it.
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList == null || serviceList.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                // Auto-play only interrupts a stopped service, or one paused on a different list.
                // Example: with autoPlayTrack 3 and the service paused on this same list, nothing
                // plays, yet both auto-play markers are still cleared.
                if (autoPlayTrack >= 0) {
                    boolean playlistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistsEqual)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    boolean playlistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistsEqual)) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // Icons are set after binding because the current modes fall back to the service when
            // neither a saved value nor a list is available.
            updateShuffleIcon(getCurrentShuffleMode());
            updateRepeatIcon(getCurrentRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag changes; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Order matters: entries from the shared "audio_cache.dat" are merged first, then the
            // service switches to this player's own cache file, and only then does a sync pass
            // compare entries with files on disk.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.loadAndMerge("audio_cache.dat");
            cacheService.switchFile("Audioplayer_1612903039_f800f21cbf_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the connection gone, the binding flag resets and the session is dropped.
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Blinks the current time label while paused, each tick flipping its visibility. It starts
     * when playback pauses on this list and stops through stopBlinking or onDestroy.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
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

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is left to the shared static helper.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the possible parent activities, read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612903039_f800f21cbf_activity_title);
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

    /**
     * Empty body, so leaving the screen through the home key triggers nothing extra here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // The superclass calls this to inflate the audio layout; onCreate looks up views only
        // after super.onCreate has run it.
        setContentView(R.layout.audio_main);
    }

    /**
     * Sets up the control bar and list, restores dialog and refresh state from the bundle, reads
     * the auto-play extras, then chooses how the list is obtained: built at once, loaded or
     * expanded by the manager, or awaited from a manager already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1612903039_f800f21cbf_activity_title);

        boolean hasTrackInfo = false;
        // The music controls come from a stub; NO_ID keeps the inflated root's own id from its
        // layout, and a failed inflate hides the stub.
        ViewStub mc = findViewById(R.id.music_controls);
        if (mc != null) {
            mc.setLayoutResource(R.layout.music_controls);
            mc.setInflatedId(View.NO_ID);
            if (mc.inflate() == null) {
                mc.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffleBtn = findViewById(R.id.indicator_shuffle);
        if (shuffleBtn != null) {
            shuffleBtn.setOnClickListener(this);
        }
        ImageButton repeatBtn = findViewById(R.id.indicator_repeat);
        if (repeatBtn != null) {
            repeatBtn.setOnClickListener(this);
        }

        // The layout is assumed to provide the recycler view; fixed size lets it skip re-measuring
        // itself when item contents change.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks appNameResId as not yet set. The value later goes to AppInfo.getAppName when
        // share text needs the app name.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // On recreation the dialog texts, title and refresh flags come back from the bundle;
        // hasTrackInfo is true when an info fetch was under way or its dialog was open.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            hasTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean comingFromNotification = false;
        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            autoPlayTrack = callingIntent.getIntExtra("AutoPlayTrack", -1);
            comingFromNotification = callingIntent.getBooleanExtra("fromNotification", false);
        }
        // Example: a first start from the launcher gives true; a recreated activity, or one opened
        // from the notification, gives false so playback is not restarted.
        autoPlayOnStart = savedInstanceState == null && !comingFromNotification;

        // With the playlist manager idle, the activity decides here how to obtain the list; while
        // it is loading or expanding, the list arrives later through PlaylistManagerReceiver.
        if (!Audioplayer_1612903039_f800f21cbf_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1612903039_f800f21cbf_track_types,
                    R.array.Audioplayer_1612903039_f800f21cbf_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // A saved list counts as fresh for 86,400,000 ms, that is 24 × 60 × 60 × 1000, one
                // day; with a track info fetch or dialog to restore, 0 asks for a reload whatever
                // the file's age.
                long maxAgeMillis;
                if (showingTrackInfo || hasTrackInfo) {
                    maxAgeMillis = 0L;
                } else {
                    maxAgeMillis = 86400000L;
                }
                schedulePlaylistLoad(maxAgeMillis);
            } else {
                // A non-expandable list is built at once from the file, title, description and
                // type arrays.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1612903039_f800f21cbf/playlist_12";
                Playlist.PlaylistBuilder trackBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1612903039_f800f21cbf_track_files,
                        R.array.Audioplayer_1612903039_f800f21cbf_track_titles,
                        R.array.Audioplayer_1612903039_f800f21cbf_track_descriptions,
                        R.array.Audioplayer_1612903039_f800f21cbf_track_types);
                // The list takes the persisted shuffle and repeat modes. The class name as
                // activityClassName later travels as the PLAYLIST_ID extra when a download should start
                // playback.
                trackBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                trackBuilder.shuffleMode = getCurrentShuffleMode();
                trackBuilder.repeatMode = getCurrentRepeatMode();
                trackBuilder.activityClassName = getClass().getName();
                playlist = trackBuilder.build();
                setupPlaylistAdapter();
            }
        } else {
            // The manager is busy: only a fresh start recomputes expandability, since a restored
            // bundle already carries it, and an expansion under way gets the refresh spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1612903039_f800f21cbf_track_types,
                        R.array.Audioplayer_1612903039_f800f21cbf_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audioplayer_1612903039_f800f21cbf_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors for the toolbar theme's colours.
        applyToolbarColors(-1);
    }

    /**
     * -1 takes the title colour from the toolbar theme, keeping the current value when no theme
     * resolves; any other value is used directly.
     * primaryColor tints play, pause, prev, next, the title and the times. secondaryColor tints
     * inactive shuffle and repeat indicators; it is the theme subtitle colour, with primaryColor
     * as fallback.
     */
    private void applyToolbarColors(int themeColor) {
        // -1 equals 0xFFFFFFFF as an int, so opaque white passed in is read as a request for the
        // theme colour; with no toolbar theme, primaryColor keeps its value.
        int defaultColor = -1;
        if (themeColor == defaultColor) {
            int toolbarTheme = ThemeUtils.getThemeResId(this,
                    R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = themeColor;
        }

        // Reset on each call so the secondary colour follows a new primary colour when the theme
        // offers none of its own.
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this,
                R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView play = findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }
        TextView curText = findViewById(R.id.time_current);
        if (curText != null) {
            curText.setTextColor(primaryColor);
        }
        ImageView prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalText = findViewById(R.id.time_total);
        if (totalText != null) {
            totalText.setTextColor(primaryColor);
        }
    }

    /**
     * A background other than -1 colours the control bar; the title colour goes to
     * applyToolbarColors, where -1 again means use the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int titleColor) {
        int defaultBgColor = -1;
        if (bgColor != defaultBgColor) {
            swatchColor = bgColor;
            LinearLayout mc = findViewById(R.id.music_controls);
            if (mc != null) {
                mc.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarColors(titleColor);
    }

    /**
     * Returns "audio_event", the lower-cased type name with a suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds both services and registers the three receivers, each guarded so repeated starts do
     * not double up; onStop undoes all of it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start, so a changed preference applies on the next return to the
        // screen.
        playbackMode = PodcastPreferences.getPlayerType(this);

        // bindRequested prevents a second bind while the first is still connecting. It is reset
        // only in onStop after an unbind.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action with player type 0 is the bind intent; BIND_AUTO_CREATE creates the
            // service when it is not running, and the connection callback arrives later, so
            // audioService is still unset for the rest of onStart.
            Intent startIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // The audio receiver listens for state, now-playing text, position, track change and error
        // broadcasts from the playback service.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Results of the playlist manager arrive here: loaded, not loaded, saved, expanded and
        // error.
        if (playlistReceiver == null) {
            IntentFilter managerFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, managerFilter);
            }
        }

        // Runs before the connection callback, so on a first start it shows the idle "no track"
        // state; onServiceConnected refreshes again.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable list is refreshed on return: an EXPANDED status re-runs the
        // expansion, a SAVED status reloads the saved file if it is under one day old.
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus ps = Audioplayer_1612903039_f800f21cbf_PlaylistManager.getStatus(this);
            if (ps == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (ps == PlaylistStatus.SAVED) {
                schedulePlaylistLoad(86400000L);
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
        // Scroll position and playback state are stored on every pause so restoreListPosition can
        // return to them.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    /**
     * Order: save an expandable list, cancel the sync pass, unbind both services, unregister
     * receivers, drop cached views, stop the spinner.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable list is saved unless the manager is already saving or expanding, in which
        // case it writes the file itself.
        if (playlistExpandable &&
                !Audioplayer_1612903039_f800f21cbf_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // cancel(true) may interrupt the pass; the field is cleared so the next cache connection
        // starts a fresh one.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding is needed even when the bind was only requested, since a pending bindService
        // already holds the connection; both flags reset so the next onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next start looks the views up again; clearing seekBar also ends the
        // progressUpdater chain.
        titleView = null;
        seekBar = null;

        // Also clears startProgressPending, so no spinner is waiting for the next menu.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A running metadata request is cancelled and the pending item dropped, so no later
        // callback opens a dialog on a destroyed activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        if (blinker != null) blinker.stop();
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is kept across a configuration change; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys written here must match those read back in onCreate.
        if (pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no offset
        // is written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager to rebuild the list from the resource arrays. A template list with
     * this screen's name, modes and class is handed over first through setCurrentPlaylist; the
     * intent carries the array ids, the file name and a flag to save when done. The result comes
     * back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, both of which stop the spinner.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audioplayer_1612903039_f800f21cbf_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audioplayer_1612903039_f800f21cbf/playlist_12";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getCurrentShuffleMode();
        builder.repeatMode = getCurrentRepeatMode();
        builder.activityClassName = getClass().getName();
        Audioplayer_1612903039_f800f21cbf_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612903039_f800f21cbf_track_files);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612903039_f800f21cbf_track_titles);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612903039_f800f21cbf_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612903039_f800f21cbf_track_types);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter once and afterwards only swaps its list, then restores the saved scroll
     * position. If the service is already bound, pending auto-play runs here under the same rules
     * as in onServiceConnected.
     */
    private void setupPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1612903039_f800f21cbf);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsEqual)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                boolean playlistsEqual = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsEqual)) {
                    playTrack(0);
                }
            } else {
                // With no auto-play pending there is nothing to clear.
                return;
            }
            autoPlayOnStart = false;
        }
    }

    @Override
    public final void onItemClick(int trackIndex) {
        // Negative indices, such as RecyclerView.NO_POSITION, are ignored.
        if (trackIndex < 0) {
            return;
        }
        playTrack(trackIndex);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The activity's list moves to the index, the service receives the list with start position 0
     * and auto-resume off, and a play intent carrying TRACK_INDEX starts the track. Nothing is
     * sent when the adapter has no item at that index or the service is not bound.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(trackIndex);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Cleared so the title view is looked up again and the next refresh writes the
            // now-playing text.
            titleView = null;
            // If the connection has dropped, the play intent doubles as the bind intent; otherwise
            // the controls refresh at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Shuffle and repeat modes persist in this private preferences file under a fixed name.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the activity's list, updates the icon and persists it
     * with commit, which writes synchronously so getSavedRepeatMode sees it at once. A null or
     * empty toast text shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;

        updateRepeatIcon(repeatMode);
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The activity's list is reshuffled on every switch to SHUFFLE. The service's list takes the
     * mode too, and is reshuffled only when hasSameOrder reports an order different from the
     * activity's list, or when the activity has no list.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {

        Playlist otherPlaylist = null;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            otherPlaylist = audioService.getPlaylist();
        }
        if (otherPlaylist != null) {
            otherPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !otherPlaylist.hasSameOrder(playlist) : true)) {
                otherPlaylist.shuffle();
            }
        }

        updateShuffleIcon(shuffleMode);
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The saved preference wins. Since a missing key reads as OFF, the list and service fallbacks
     * are reached only when getAudioPrefs gives null.
     */
    private Playlist.RepeatMode getCurrentRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same rule as getCurrentRepeatMode, with SEQUENTIAL as the default.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            // valueOf throws IllegalArgumentException when the stored name is no RepeatMode
            // constant.
            String modeName = audioPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(modeName);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            String modeName = audioPrefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row recorded by saveListPosition, or to row 0 when none was stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION (nothing fully visible) saved as 0,
     * plus the list's playback state and current index, in this activity's own preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action is pinned to the toolbar with its icon; when sharing is off it is
        // removed from the menu.
        if (shareVisible) {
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

        // The refresh item is kept only while a refresh is possible, and a spinner asked for
        // before the menu existed starts now.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {

                // The radio item for the current mode is checked: SEQUENTIAL checks "off", any
                // other mode checks "on".
                MenuItem listModeItem = shuffleSubMenu.findItem(getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (listModeItem != null) {
                    listModeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                // Example: ONE_TRACK checks repeat_mode_single; OFF and any unlisted mode check
                // repeat_mode_off.
                int repeatId = R.id.repeat_mode_off;
                switch (getCurrentRepeatMode()) {
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }
                MenuItem repeatModeItem = repeatSubMenu.findItem(repeatId);
                if (repeatModeItem != null) {
                    repeatModeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not marked processed in the switch go on to the superclass.
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This entry only shows a toast and does not move the list.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;
            // Repeat items are handled only with a list present; without one they go to the
            // superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            // Shuffle items change the mode but leave processed false, so they also reach
            // super.onOptionsItemSelected, whose result is returned.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.share:
                // With a prepared service the text is the listening_to format around the
                // now-playing text, unless that is empty or the no_track text, followed by a space
                // and the uri of a remote item; otherwise the list's current track is described.
                // An empty result falls back to the app name. Example: now playing "Song" from a
                // remote item gives the formatted "Song" text, a space, then the uri.
                String toShare = "";
                AudioItem shareItem;
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        toShare = getString(R.string.listening_to, nowPlaying);
                    }
                    shareItem = audioService.getCurrentItem();
                    if (shareItem != null && shareItem.isRemote()) {
                        if (toShare.length() > 0) toShare += " ";
                        toShare += shareItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        shareItem = playlist.getCurrentItem();
                        toShare = describeTrack(shareItem);
                    }
                }
                if (toShare.length() == 0) {
                    toShare = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent shareIt = new Intent(Intent.ACTION_SEND);
                shareIt.setType("text/plain"); //$NON-NLS-1$
                shareIt.putExtra(Intent.EXTRA_TEXT, toShare);
                startActivity(shareIt);
                processed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the list is rebuilt so restoreListPosition
                // can return to it.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                processed = true;
                break;
            default:
                break;
        }
        if (!processed) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * True only when the service is bound and its list counts as the same list as the activity's;
     * playback broadcasts and the prev and next buttons follow the service only in that case.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Item ids carry the track index and group ids the action, which onContextItemSelected reads
     * back: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. A missing list or invalid index
     * adds nothing.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int trackIndex) {
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            return;
        }
        AudioItem contextItem = playlist.getItem(trackIndex);
        if (contextItem != null) {
            menu.setHeaderTitle(contextItem.title);
            menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // A ringtone item is offered only on a device with telephony.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The track index travels as the item id set in populateContextMenu.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            // placeholder or no item - do not select
            return super.onContextItemSelected(item);
        }

        // Groups 1 to 3 need two grants in order: writing system settings first, through its
        // settings screen, then storage. Example: without write access, choosing alarm opens the
        // settings screen; on return onActivityResult calls requestStoragePermission with code 3
        // and the stored index.
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(PERMISSION_WRITE_EXTERNAL_STORAGE_RINGTONE, trackIndex);
                    } else {
                        requestStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE_RINGTONE, trackIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION, trackIndex);
                    } else {
                        requestStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION, trackIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM, trackIndex);
                    } else {
                        requestStoragePermission(PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM, trackIndex);
                    }
                }
                break;
            case 4:
                // Shares a description of the chosen track, falling back to the app name; a
                // missing item or list shows an error toast instead.
                if (shareEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(trackIndex);
                        if (shareItem != null) {
                            String toShare = describeTrack(shareItem);
                            if (toShare.length() == 0) {
                                toShare = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, toShare);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            case 6:
                // The item is remembered and the progress dialog shown; onPrepareDialog for that
                // dialog starts the actual fetch.
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(trackIndex);
                    if (infoItem != null) {
                        pendingTrackItem = infoItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;
            // Download that starts playback when complete. The completion PendingIntent targets
            // the service's play action with the track index, list id, manager prefix, title and a
            // nested PendingIntent that reloads the saved list. Fresh request codes from
            // IdGenerator keep these PendingIntents from matching and replacing earlier ones. Live
            // streams and non-cacheable items are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(trackIndex);
                    if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.type.isLiveStream()) {
                        int onCompleteRequestId = IdGenerator.next();
                        // Build playlist service intent and add it as extra
                        Playlist pl = playlist;
                        String itemTitle = downloadItem.title;
                        Intent onCompleteIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null, this, AudioService.class);
                        onCompleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
                        onCompleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                        if (pl != null) {
                            onCompleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", pl.id);
                        }
                        onCompleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612903039_f800f21cbf_PlaylistManager.getActionPrefix());
                        if (itemTitle != null && !itemTitle.isEmpty()) {
                            onCompleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", itemTitle);
                        }
                        Intent loadIntent = Audioplayer_1612903039_f800f21cbf_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        onCompleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pi = PendingIntent.getService(this, onCompleteRequestId, onCompleteIntent, 0);
                        if (pi != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // goes out as a DOWNLOAD intent with autoplay on.
                            if (cacheService != null) {
                                cacheService.startDownload(downloadItem.uri, false, true, pi);
                            } else {
                                Intent startDownloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startDownloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", downloadItem.uri);
                                startDownloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                startDownloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pi);
                                startService(startDownloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Queues a download without playback, directly or through a DOWNLOAD intent with
            // autoplay off.
            case 12:
                if (playlist != null) {
                    AudioItem queueItem = playlist.getItem(trackIndex);
                    if (queueItem != null && queueItem.isCacheable() && !queueItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(queueItem.uri);
                        } else {
                            Intent queueServiceIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            queueServiceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", queueItem.uri);
                            queueServiceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                            startService(queueServiceIntent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; without it the request is dropped.
                if (playlist != null && cacheService != null) {
                    AudioItem removeItem = playlist.getItem(trackIndex);
                    if (removeItem != null) {
                        cacheService.cancelDownload(removeItem.uri);
                    }
                }
                break;
            case 14:
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack(trackIndex);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause here and stop in group 17 act only when the service plays this list and
                // the index is its current track.
                if (audioService != null && playlist != null) {
                    boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = playlistActive && playlist.isCurrentIndex(trackIndex);
                    if (currentTrack) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent pauseServiceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseServiceIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = playlistActive && playlist.isCurrentIndex(trackIndex);
                    if (currentTrack) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent stopServiceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopServiceIntent);
                    }
                }
                break;
            case 18:
                // Resets a track's progress: the current track also seeks to 0, and with a bound
                // cache service the entry's progress goes to 0 for any track. The list redraws
                // only if something changed.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean playlistActive = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean currentTrack = playlistActive && playlist.isCurrentIndex(trackIndex);
                    if (currentTrack) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            String uri = playlist.getUri(trackIndex);
                            cacheService.setProgress(uri, 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        String uri = playlist.getUri(trackIndex);
                        cacheService.setProgress(uri, 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Deletes the cached copy, directly or through a DELETE intent.
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(trackIndex);
                    if (deleteItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(deleteItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", deleteItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                // Unknown groups go to the superclass; every handled group returns true even when
                // its guards skipped the action.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Records the request and index, then acts at once when storage is already granted, shows a
     * rationale dialog first, or asks for the permission directly; the answer to a request arrives
     * in onRequestPermissionsResult.
     */
    private void requestStoragePermission(final int request, final int trackIndex) {
        pendingRequestCode = request;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1612903039_f800f21cbf.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Negative and any other button drop the pending request; only OK
                                // goes on to the system prompt.
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        listener, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        request);
            }
        } else {
            // Permission has already been granted
            switch (request) {
                // The request code picks the ringtone type, and the pending state clears at once
                // since no answer is awaited.
                case PERMISSION_WRITE_EXTERNAL_STORAGE_RINGTONE:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM:
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }


    /**
     * OK and Cancel share one listener, which branches on the button; dismissing by back or an
     * outside touch goes to the cancel listener instead.
     */
    private void showPermissionDialog(String dialogMessage,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancel) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(dialogMessage)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancel)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The track is taken from pendingTrackIndex, not from the permission arrays. An empty
        // grantResults, as when the request is interrupted, counts as denied. The pending state is
        // cleared after every code, including those passed to the superclass.
        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE_RINGTONE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERMISSION_WRITE_EXTERNAL_STORAGE_NOTIFICATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERMISSION_WRITE_EXTERNAL_STORAGE_ALARM: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Stores the pending request, then asks to allow writing system settings. OK opens this
     * package's page of the write-settings screen, and the result returns to onActivityResult with
     * code 50.
     */
    private void requestWriteSettingsPermission(final int request, final int trackIndex) {
        pendingRequestCode = request;
        pendingTrackIndex = trackIndex;

        // Show dialog, send to settings if Positive
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                        startActivityForResult(intent, PERMISSION_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                listener, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Before Android 6.0 (API 23) there is no separate write-settings grant, so writing counts as
     * allowed.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    void loadTrackInfo(final AudioItem item, final ShoutcastInfo shoutcastInfo) {
        // Cleared before the post, so cancelling the progress dialog in between cancels nothing.
        metadataTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            // Runs on the main thread, since callbacks may come from a task; it swaps the progress
            // dialog for the info dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // dismiss indeterminate progress
                    removeDialog(DIALOG_PROGRESS);

                    // Null, or the very object ShoutcastInfo.empty() returns, gives the plain
                    // title and no stream section.
                    if (shoutcastInfo == null || shoutcastInfo == ShoutcastInfo.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String separator = System.getProperty("line.separator");
                        // Example: item title "Radio" and song title "Song" with a separator of
                        // "\n" give "Radio\n\nSong"; an empty song title leaves just "Radio".
                        if (shoutcastInfo.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + shoutcastInfo.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Any nonzero status reads as online. The listener counts and the
                        // bitrate follow, one per line.
                        boolean onLine = shoutcastInfo.status != 0;
                        trackInfoShoutcast = getString(onLine ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline) +
                                separator +
                                getString(R.string.metadata_current_listeners,
                                        shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) +
                                separator +
                                getString(R.string.metadata_peak_listeners,
                                        shoutcastInfo.peakListeners) +
                                separator +
                                getString(R.string.metadata_max_listeners,
                                        shoutcastInfo.maxListeners) +
                                separator +
                                getString(R.string.metadata_bitrate,
                                        shoutcastInfo.bitrate);
                    }
                    // Stream info carries no artist, album or year, so those sections are hidden;
                    // the description comes from the item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO_ID);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * False for a null uri or the uri that last failed, so such items skip the network request.
     */
    private boolean isNewHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // DIALOG_TRACK_INFO_ID (2) is the finished info view and DIALOG_PROGRESS (3) is the
        // indeterminate progress shown while metadata loads. Managed dialogs are built once per id
        // until removeDialog, so they are removed, not just dismissed, when their content must be
        // rebuilt.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it each time the dialog shows and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the spinner aborts a running fetch and removes the
                                // dialog; with no fetch running, the managed dialog is only
                                // dismissed.
                                if (metadataTask != null) {
                                    metadataTask.cancel(true);
                                    metadataTask = null;
                                    pendingTrackItem = null;

                                    removeDialog(DIALOG_PROGRESS);
                                }
                            }
                        });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Runs on every showDialog, including the automatic re-show after rotation. The info case
     * fills the stored texts; the progress case starts the metadata fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO_ID: {
                // Each section (title, artist, album, year, stream, description) shows its
                // heading, line and text only when its text is non-empty; otherwise all three are
                // GONE. A missing title shows track_has_no_title.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            if (trackInfoTitle != null
                                    && trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            } else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null
                                && trackInfoArtist.length() > 0) {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.VISIBLE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.VISIBLE);
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.GONE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.GONE);
                            if (artistText != null)
                                artistText.setVisibility(View.GONE);
                        }

                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null
                                && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.VISIBLE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.VISIBLE);
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.GONE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.GONE);
                            if (albumText != null)
                                albumText.setVisibility(View.GONE);
                        }

                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null
                                && trackInfoYear.length() > 0) {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.VISIBLE);
                            if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.GONE);
                            if (yearLine != null) yearLine.setVisibility(View.GONE);
                            if (yearText != null)
                                yearText.setVisibility(View.GONE);
                        }

                        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null
                                && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.VISIBLE);
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.GONE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.GONE);
                            if (shoutcastText != null)
                                shoutcastText.setVisibility(View.GONE);
                        }

                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null
                                && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.VISIBLE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.VISIBLE);
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // restore the saved scroll position once laid out
                                final ScrollView scrollView = trackInfoView
                                        .findViewById(R.id.scrollview);
                                // The scroll is posted so it runs after layout, when the
                                // description's height is known and the offset can be reached.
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
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.GONE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.GONE);
                            if (descriptionText != null)
                                descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            } // End case DIALOG_TRACK_INFO_ID:
            break;
            case DIALOG_PROGRESS: {
                // A progress dialog restored after rotation reads the item restored from
                // "GettingTrackInfo" and restarts the fetch here.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams query stream info unless this uri failed last time, in which
                    // case title-only info shows at once.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;

                            MetadataTask.Callback<ShoutcastInfo> callback =
                                    new MetadataTask.Callback<ShoutcastInfo>() {
                                        @Override
                                        public void onInfoReady(String url, ShoutcastInfo info) {
                                            taskCompleted(item, info);
                                        }

                                        @Override
                                        public void onError(String url, Throwable e) {
                                            // The failing uri is remembered so it is not requested
                                            // again, and the info dialog still opens with the
                                            // empty value.
                                            lastBadHtml = url;
                                            taskCompleted(item, ShoutcastInfo.empty());
                                        }

                                        public void taskCompleted(AudioItem requestedItem, ShoutcastInfo info) {
                                            // Ignores results for a cancelled task or for an item
                                            // no longer pending, so a late answer to an earlier
                                            // request cannot open a dialog.
                                            if (metadataTask != null && !metadataTask.isCancelled() && pendingTrackItem == requestedItem) {
                                                loadTrackInfo(requestedItem, info);
                                            }
                                        }

                                        public void taskDeferred(AudioItem requestedItem) {
                                        }
                                    };

                            ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(callback);
                            metadataTask = shoutcastTask;
                            shoutcastTask.execute(item.uri);
                        } else {
                            loadTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackItem = item;

                        // Completion clears the pending item and hands the tags to the screen's
                        // tag helper, which shows them; deferral keeps the item pending.
                        final MetadataTask.Callback<TrackInfo> callback =
                                new MetadataTask.Callback<TrackInfo>() {
                                    // Results go to the TrackInfoReceiver helper after
                                    // taskCompleted clears the pending item, so a later re-show of
                                    // the progress dialog does not fetch again.
                                    @Override
                                    public void onInfoReady(String url, TrackInfo info) {
                                        taskCompleted(item, info);
                                        new Audioplayer_1612903039_f800f21cbf_TrackInfoReceiver(Audioplayer_1612903039_f800f21cbf.this, item).onTrackInfo(info);
                                    }

                                    @Override
                                    public void onError(String url, Throwable e) {
                                        // An error is handled as a result with no info.
                                        onInfoReady(url, null);
                                    }

                                    public void taskCompleted(AudioItem requestedItem, TrackInfo info) {
                                        pendingTrackItem = null;
                                    }

                                    public void taskDeferred(AudioItem requestedItem) {
                                        pendingTrackItem = requestedItem;
                                    }
                                };

                        // Assets are opened inside the list's folder when it is set. Example:
                        // folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty
                        // folder opens "a.mp3" directly.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            metadataTask = assetTask;
                            try {
                                String assetFile;
                                String assetName = item.uri;
                                String assetFolder = playlist != null ? playlist.folder : null;
                                if (assetFolder == null || "".equals(assetFolder)) {
                                    assetFile = assetName;
                                } else {
                                    assetFile = assetFolder + "/" + assetName;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetFile);
                                assetTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                final AudioItem pendingItem = item;
                                metadataTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // dismiss indeterminate progress
                                            removeDialog(DIALOG_PROGRESS);

                                            trackInfoTitle = pendingItem.title;
                                            trackInfoShoutcast = "";
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = "";
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;

                                            showDialog(DIALOG_TRACK_INFO_ID);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other item is read over HTTP from its uri.
                            HttpInfoTask httpTask = new HttpInfoTask(callback);
                            metadataTask = httpTask;
                            httpTask.execute(item.uri);
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed and the info state cleared.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                                showingTrackInfo = false;
                            }
                        });
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings screen: if writing is now allowed and a request is pending,
        // the storage step runs next; if not, the request is dropped.
        if (requestCode == PERMISSION_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        // The superclass sees every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony; only a reported PHONE_TYPE_NONE counts
        // as none.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, a list present, a valid index, not a live stream,
     * and telephony for a ringtone. Then SetRingtoneService receives the item, the list's folder
     * and the type; its answer arrives at SetRingtoneReceiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            if (item != null) {
                if (item.type.isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Only the three RingtoneManager types used here are accepted; any other value
                // throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    private static boolean isStorageMounted() {
        // Compares the storage state string with MEDIA_MOUNTED, so read-only or removed storage
        // counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text: the title, then whichever of album, artist and year are set, in brackets
     * and separated by commas, then a space and the uri for a remote item, all wrapped in the
     * listening_to format. Example: title "Song", album "A", artist "B" on a local item gives the
     * formatted "Song (A, B)". A null item, or no title and no uri, gives "".
     */
    private String describeTrack(AudioItem item) {
        String toShare = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean albumDefined = album != null ? album.length() > 0 : false;
                boolean artistDefined = artist != null ? artist.length() > 0 : false;
                boolean yearDefined = year != null ? year.length() > 0 : false;

                if (albumDefined || artistDefined || yearDefined) {
                    StringBuilder nameBuilder = new StringBuilder();

                    nameBuilder.append(title + " (");

                    if (albumDefined) {
                        nameBuilder.append(album);

                        if (artistDefined) {
                            nameBuilder.append(", " + artist);
                        }

                        if (yearDefined) {
                            nameBuilder.append(", " + year);
                        }
                    } else if (artistDefined) {
                        nameBuilder.append(artist);

                        if (yearDefined) {
                            nameBuilder.append(", " + year);
                        }
                    } else if (yearDefined) {
                        nameBuilder.append(year);
                    }

                    nameBuilder.append(")");

                    title = nameBuilder.toString();
                }
                toShare = title;


                if (item.isRemote()) {
                    if (toShare.length() > 0) toShare += " ";
                    toShare += item.uri;
                }
            } else {
                // Without a title the URL alone is used. A non-empty result is wrapped in the
                // listening_to format; an empty one is returned as it is.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    toShare = item.uri;
                }
            }
        }
        return toShare.length() > 0 ? getString(R.string.listening_to, toShare) : "";
    }

    @Override
    public void onClick(View view) {
        // Each button sends an intent to the bound service's class; without a bound service, play,
        // pause and stop do nothing.
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands the activity's list to the service and starts at its current
                        // index, or at 0 without a list.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                        startService(playIntent);

                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    // When the service plays another list, prev and next only move the highlighted
                    // index in the activity's own list and redraw it.
                    if (isPlayingPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                    if (getCurrentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a
                    // toast.
                    Playlist.RepeatMode mode = getCurrentRepeatMode();
                    switch (mode) {
                        case OFF:// do a repeat one track
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:// do a repeat all
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:// no repeats
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With the refresh item present, a ProgressBar replaces its icon as the action view; otherwise
     * the request waits in startProgressPending for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    /**
     * Clearing the action view brings the item's icon back.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressPending = false;
    }

    /**
     * Rebuilds the controls from the service. When the service is unbound or plays another list,
     * everything shows the idle "no track" state and rows redraw. Otherwise the seek bar range,
     * title, times and play or pause button follow the service, and the progress updater is
     * scheduled while it plays.
     */
    private void refreshPlaybackUi() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00"); //$NON-NLS-1$
                setTotalTimeText("0:00"); //$NON-NLS-1$
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);

            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The now-playing text replaces the title only when the title view is not resolved
                // yet, no text is stored, or the stored text is no_track, so an error message or a
                // blanked title is kept.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currPosition = audioService.getCurrentPosition();
                if (currPosition != -1) {
                    seekBar.setProgress(currPosition);
                    setCurrentTimeText(TimeFormatter.format(currPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00"); //$NON-NLS-1$
                }
                int maxPosition = audioService.getDuration();
                if (maxPosition != -1) {
                    setTotalTimeText(TimeFormatter.format(maxPosition));
                } else {
                    setTotalTimeText("0:00"); //$NON-NLS-1$
                }
                if (audioService.isPlaying()) {
                    // The first update comes one second later; progressUpdater then reposts itself
                    // while playback lasts.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener replaces the old one on each refresh. Only user drags seek, and only
            // while the service plays this list; the time label follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                    if (fromUser &&
                            audioService != null) {
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekbar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekbar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the playlist manager to load the saved file if it is no older than maxAgeMillis; the
     * answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to an expansion.
     */
    private void schedulePlaylistLoad(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.action.LOAD", null, this, Audioplayer_1612903039_f800f21cbf_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.action.SAVE", null, this, Audioplayer_1612903039_f800f21cbf_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The list is handed over before the SAVE intent so the manager saves the activity's
        // current list.
        Audioplayer_1612903039_f800f21cbf_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only while playing and while the service plays this list; play shows in
        // every other case. Exactly one of the two is visible.
        boolean isPlayingPlaylist = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with primaryColor; SEQUENTIAL and any other
     * value reset the plain shuffle drawable with secondaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleBtn = findViewById(R.id.indicator_shuffle);
        if (shuffleBtn == null) {
            return;
        }
        switch (shuffleMode) {
            case SHUFFLE:
                shuffleBtn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SEQUENTIAL:
            default:
                shuffleBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleBtn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatBtn = findViewById(R.id.indicator_repeat);
        if (repeatBtn == null) {
            return;
        }
        // ONE_TRACK uses the repeat-one drawable; ALL_TRACKS and OFF share the plain drawable and
        // differ only by tint. In ALL_TRACKS the second setColorFilter replaces the first, so
        // primaryColor is what shows.
        switch (repeatMode) {
            case OFF:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatBtn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatBtn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatBtn.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                repeatBtn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatBtn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * A single Toast is reused, so quick repeated taps update its text instead of queueing new
     * toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is found once and cached; a missing view is looked up again on the next call.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText changes even when no title view exists, so the text is still saved and compared
     * later.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void stopBlinking() {
        // Acts only when the label exists, and leaves it visible so a stopped blink never hides
        // the time.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cache entry counts as present only with a bound service, a non-empty name, and a file at
     * the path the service gives for it.
     */
    private boolean cacheFileExists(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getPath(path)).exists();
    }

    // Points the loaded playlist at the service's current track and hands it to the service.
    private void syncServicePlaylist(Playlist loaded) {
        // Without a service or a loaded list nothing changes; when the service holds no list, the
        // loaded one is simply handed over.
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's list is not equal to the activity's list, it must be the same
                // list as the loaded one, else nothing is handed over. The index comes from the
                // service's list; if it is -1 or points at another item than the one playing, the
                // playing item is searched in the loaded list, first as an item, then by uri.
                // Example: service index -1 while playing an item found at index 7 of the loaded
                // list moves the loaded list to 7.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currItem = audioService.getCurrentItem();
                        if (currItem != null) {
                            index = loaded.indexOf(currItem);
                            if (index == -1) {
                                index = loaded.indexOfUri(currItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The loaded list takes the service's playback state before the service receives
                // it.
                loaded.playbackState = audioService.getState();
            }
            audioService.setPlaylist(loaded);
            audioService.startPosition = 0;
        }
    }

    /**
     * Background pass that reconciles each track's cache entry with files on disk and with the
     * service's playing track, then redraws the list on the main thread if any entry changed. It
     * reads fields through host, so host must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1612903039_f800f21cbf host;

        @Override
        protected Boolean doInBackground(Void... unused) {
            boolean anyChanged = false;
            Playlist tracks = host.playlist;
            AudioService player = host.audioService;
            if (tracks != null && host.cacheService != null) {
                // Read once per pass; with the stream cache disabled, every downloaded entry
                // counts as missing its file.
                boolean streamCacheEnabled = CachePrefs.isCacheEnabled();
                boolean downloadQueueEnabled = CachePrefs.isAutoDownloadEnabled();
                if (player != null) {
                    boolean playlistActive = tracks.isSamePlaylist(player.getPlaylist());
                    // When the service plays another list, each item is compared with
                    // AudioItem.empty() instead of the playing item.
                    AudioItem serviceItem = playlistActive ?
                            player.getCurrentItem() : AudioItem.empty();
                    int trackCount = tracks.size();
                    for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex) {
                        AudioItem item = tracks.getItem(trackIndex);
                        if (item != null) {
                            String uri = item.uri;
                            boolean same = item.isSameAs(serviceItem);
                            if (host.cacheService.isCached(uri)) {
                                CacheItem cacheItem = host.cacheService.getItem(uri);
                                // A downloaded entry whose file is gone, or whose cache is
                                // disabled, is marked unavailable; an entry in DOWNLOADED state
                                // without the downloaded flag becomes available if its file
                                // exists, or goes back to NONE.
                                if (cacheItem.downloaded) {
                                    boolean cacheValid = streamCacheEnabled &&
                                            host.cacheFileExists(cacheItem.fileName);
                                    if (!cacheValid) {
                                        host.cacheService.setAvailable(uri, false);
                                        anyChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheValid = streamCacheEnabled &&
                                            host.cacheFileExists(cacheItem.fileName);
                                    if (cacheValid) {
                                        host.cacheService.setAvailable(uri, true);
                                    } else {
                                        host.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    anyChanged = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued cacheable non-live items start
                                // downloading; otherwise an entry left PLAYING or STREAMING on a
                                // track that is not the playing one becomes STOPPED.
                                if (downloadQueueEnabled &&
                                        cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        host.cacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!playlistActive || !same)) {
                                    host.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    anyChanged = true;
                                }
                            }
                            // The playing track's entry mirrors the service on each pass:
                            // STREAMING or PLAYING while playing, PAUSED while paused. Each such
                            // pass sets anyChanged, so the list redraws.
                            if (playlistActive && same) {
                                if (player.isPlaying()) {
                                    boolean streaming = player.isStreaming();
                                    host.cacheService.setState(uri, streaming ?
                                            CacheItem.CacheState.STREAMING :
                                            CacheItem.CacheState.PLAYING);
                                    anyChanged = true;
                                } else if (player.isPaused()) {
                                    host.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    anyChanged = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound player only the file checks run; no playback states change.
                    int trackCount = tracks.size();
                    for (int trackIndex = 0; trackIndex < trackCount && !isCancelled(); ++trackIndex) {
                        AudioItem item = tracks.getItem(trackIndex);
                        if (item != null) {
                            String uri = item.uri;
                            if (host.cacheService.isCached(uri)) {
                                CacheItem cacheItem = host.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean cacheValid = streamCacheEnabled &&
                                            host.cacheFileExists(cacheItem.fileName);
                                    if (!cacheValid) {
                                        host.cacheService.setAvailable(uri, false);
                                        anyChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cacheValid = streamCacheEnabled &&
                                            host.cacheFileExists(cacheItem.fileName);
                                    if (cacheValid) {
                                        host.cacheService.setAvailable(uri, true);
                                    } else {
                                        host.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    anyChanged = true;
                                }
                            }
                        }
                    }
                }
            } else {
                if (host.playlist != null) {
                    AudioCacheService cacheSvc = host.cacheService;
                }
            }
            return anyChanged;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            boolean anyChanged = result.booleanValue();
            // Redraws only when the pass changed an entry and was not cancelled.
            if (!isCancelled() && anyChanged) {
                if (host.recyclerView != null) {
                    RecyclerView.Adapter adapter = host.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Broadcast receivers
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Applies playback broadcasts to the controls, but ignores every one of them while the
         * service is unbound or plays another list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // The state arrives as an enum constant name and valueOf maps it back.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the new title and the pause button at 0:00; Stopped resets
                    // to 0:00 with the play button and blanks a real title; Playing rebuilds the
                    // whole bar; Paused shows the play button and starts the blink.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00"); //$NON-NLS-1$
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00"); //$NON-NLS-1$
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) blinker.start();
                        break;
                    default:
                        break;
                }
                // Every state change starts a new cache sync pass and redraws the rows, so each
                // row's state follows playback.
                startCacheSync();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                // only update the UI if we're playing the current playlist...
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. A non-empty text arriving while stopped blanks the
                // title instead, unless the title already reads no_track.
                String newText = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                if (newText == null || newText.length() == 0) {
                    newText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        newText = "";
                    }
                }
                setTrackTitle(newText);
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a null message leaves it as it is.
                String errMsg = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (errMsg != null) {
                    setTrackTitle(errMsg);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Applies results from the playlist manager; LOADED and EXPANDED both adopt the manager's
         * current list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before playlist is replaced, so it compares the service with the
                // outgoing list. A service with no playlist also gets the new one.
                boolean syncNeeded = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the list is replaced, so the loaded list keeps the current
                // shuffle and repeat settings rather than those in the file.
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist loaded = Audioplayer_1612903039_f800f21cbf_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateShuffleIcon(getCurrentShuffleMode());
                    updateRepeatIcon(getCurrentRepeatMode());

                    // The adopted list is saved back at once, carrying the current modes.
                    savePlaylist();

                    // A service that held the outgoing list, or none, as computed before the swap,
                    // receives the new list with start position 0.
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved file, the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption as for PLAYLIST_LOADED, without a save here since the expand
                // request already asked the manager to save.
                boolean syncNeeded = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist loaded = Audioplayer_1612903039_f800f21cbf_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateShuffleIcon(getCurrentShuffleMode());
                    updateRepeatIcon(getCurrentRepeatMode());

                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops whether or not a list came back.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903039_f800f21cbf.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only ERROR_EXPANDING stops the spinner; saving and loading errors change nothing
                // visible. valueOf throws for an unknown status name.
                String statusName = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
