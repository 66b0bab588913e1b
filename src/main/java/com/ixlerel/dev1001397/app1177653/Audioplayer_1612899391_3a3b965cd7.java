/*
 * Shows one playlist of audio tracks with transport controls, a seek bar and per-track context
 * actions, while playback itself runs in AudioService and download state lives in
 * AudioCacheService. onCreate either builds the playlist straight from resource arrays or asks the
 * PlaylistManager service to load or expand it, and the result comes back as a local broadcast
 * handled by PlaylistManagerReceiver. onStart binds both services and registers three receivers,
 * and onStop saves an expandable playlist, unbinds and unregisters, so broadcasts and connection
 * callbacks reach the screen only between those two calls. The playlist field, the service
 * references and the auto-play flags are shared by the connection callbacks, the receivers and
 * CacheUpdateTask, which reconciles cache records in the background. Setting a track as ringtone,
 * notification or alarm sound walks a write-settings then storage permission chain before
 * SetRingtoneService is started.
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
 * View references such as the seek bar, title and time labels are looked up lazily and can be
 * null; onStop clears some of them so the next lookups find the current views.
 */
public class Audioplayer_1612899391_3a3b965cd7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Stays -1 until onCreate fills it from AppInfo.getAppNameResId; the share actions pass it to
     * AppInfo.getAppName for their fallback text.
     */
    int themeResId = -1;
    /**
     * Set only on a fresh launch that did not come from the notification. Whichever of
     * updateAdapter or onServiceConnected first has both a playlist and a bound service consumes
     * it and clears it, so start-up plays at most once.
     */
    private boolean autoPlayOnStart;
    /**
     * The pair holds a permission request waiting for the user: the context menu group (1
     * ringtone, 2 notification, 3 alarm) and the row index. -1 in both means nothing is pending,
     * and each outcome path resets them to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingItemId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused, so each mode change only sets new text on
     * the same Toast and shows it again.
     */
    private Toast statusToast = null;
    private int swatchColor;
    /**
     * Both start as white at alpha 0xDF and are replaced by applyToolbarColors from the toolbar
     * theme or the swatch; accentColor marks active controls and secondaryColor inactive mode
     * icons.
     */
    private int accentColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * bindingInProgress is set before bindService so a second onStart does not bind again while
     * the connection is still pending; onStop unbinds when either flag is set because a pending
     * bind also needs unbindService.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * The running cache sync pass, or null; startCacheSync replaces it.
     */
    private CacheUpdateTask cacheTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync()
    {
        if (cacheTask != null)
        {
            // cancel(false) does not interrupt the old pass: its loop stops at the next
            // isCancelled check, and a cancelled AsyncTask gets onCancelled instead of
            // onPostExecute, so it will not redraw the list.
            cacheTask.cancel(false);
        }
        cacheTask = new CacheUpdateTask();
        // The task reads the activity's playlist and services through this field in
        // doInBackground, so it is set before execute.
        cacheTask.activity = this;
        cacheTask.execute();
    }
    /**
     * Holds bindService's return value from onStart and is set again when the connection arrives;
     * it turns false after a disconnect or in onStop, which lets the next onStart bind again.
     */
    private boolean cacheServiceBound;
    /**
     * These switches gate both the context menu entries in populateContextMenu and the matching
     * handlers in onContextItemSelected; shareOptionEnabled covers the options menu share item
     * instead.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private String statusText;
    /**
     * The blink runnable applies this flag and then flips it, so successive ticks alternate the
     * current-time label between VISIBLE and INVISIBLE.
     */
    private boolean titleBlinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * BlinkTimer runs this runnable on each tick; it acts on the current-time label, and
     * startTitleBlink and stopTitleBlink switch the timer on and off.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // currentTimeView is found lazily by setCurrentTime, so blinking does nothing until a
            // time has been written once.
            if(currentTimeView != null)
            {
                if(titleBlinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Rotation of the default display captured in onCreate; it stays -1 when getDefaultDisplay
     * returns null.
     */
    private int displayRotation = -1;
    /**
     * Root of the track info dialog, inflated in onCreateDialog; onSaveInstanceState reads the
     * scroll view inside it and onPrepareDialog fills its sections.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields are what the info dialog shows; they are saved under TrackInfo bundle
     * keys and restored in onCreate so a recreated dialog shows the same text at the same scroll
     * offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    private CacheSession metadataRequest;
    /**
     * Track index from the "AutoPlayTrack" intent extra, -1 when absent; when set it takes
     * priority over autoPlayOnStart and is cleared once acted on.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * True when the track resources need PlaylistManager to expand them; the playlist then arrives
     * by broadcast, the refresh menu item is offered, and onStop saves the playlist.
     */
    private boolean playlistExpandable;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private Playlist playlist;
    /**
     * The item whose info the progress dialog is fetching; it is saved as "GettingTrackInfo" so
     * onCreate knows a fetch was in progress, and it is cleared when the fetch ends, fails or is
     * cancelled.
     */
    AudioItem pendingTrack;
    /**
     * The metadata task currently running for the info dialog; the progress dialog's cancel and
     * onDestroy both cancel it with interruption.
     */
    MetadataTask infoTask;
    /**
     * URI of the last live stream whose status lookup failed, written from the task's error
     * callback; isNewHtml compares against it, and it is kept across recreation under
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The options menu refresh item, present only when needRefreshAction kept it; the refresh
     * spinner is attached to it as an action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem did not exist yet; onCreateOptionsMenu
     * starts the spinner when this is set, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    /**
     * True while the info dialog is shown; onCreate uses it with a restored pendingTrack to choose
     * the playlist load age, and both ways of closing the dialog clear it.
     */
    boolean showingTrackInfo;
    private static boolean sActive = true;
    /**
     * Set true when the framework asks for a retained instance and false again in onPause.
     */
    private boolean retainingInstance;
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached,
     * passing the "material" argument.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();


    private ServiceConnection audioConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName paramAnonymousComponentName, IBinder paramAnonymousIBinder)
        {
            // The binder carries a reference to the service that is read with get(); the later
            // null checks on audioService cover the case where it yields nothing.
            audioService = (AudioService)((ServiceBinder)paramAnonymousIBinder).serviceRef.get();
            serviceBound = true;
            // The seek bar, times and buttons are refreshed first so they reflect the service
            // before the playlists are reconciled below.
            refreshPlaybackUi();
            if ((audioService != null) && (isPlayingThisPlaylist())
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                startTitleBlink(Audioplayer_1612899391_3a3b965cd7.this);
            }
            // Reconciles the two playlists: if the service holds a non-empty list that
            // isSamePlaylist reports as ours, the activity adopts the service's instance so both
            // share one current index and order; if the service holds none or an empty one, ours
            // is handed over; a different non-empty list is left alone.
            if ((playlist != null) && (audioService != null))
            {
                Playlist localPlaylist = audioService.getPlaylist();
                if ((localPlaylist != null) && (localPlaylist.size() != 0))
                {
                    if (playlist.isSamePlaylist(localPlaylist))
                    {
                        playlist = localPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter audioListAdapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (audioListAdapter != null) {
                            audioListAdapter.setPlaylist(localPlaylist);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // Auto-play may replace playback only when the service is stopped, or paused on
                // another playlist. Example: paused on playlist B while this screen shows A gives
                // true and A starts; paused on A gives false, so the user's paused track is kept.
                boolean canAutoPlay = (audioService.isStopped())
                        || ((audioService.isPaused()) && (!playlist.isSamePlaylist(audioService.getPlaylist())));
                // An explicit track index wins over the start flag; both flags are cleared whether
                // or not playback began, so a later reconnect after onStop and onStart does not
                // start playback again.
                if (autoPlayTrackIndex >= 0)
                {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayOnStart = false;
                }
                else if (autoPlayOnStart)
                {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }
            // The shuffle and repeat icons are redrawn once the connection exists, when the
            // service and its playlist are available to the mode getters.
            Audioplayer_1612899391_3a3b965cd7.syncModeIcons(Audioplayer_1612899391_3a3b965cd7.this);
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramAnonymousComponentName)
        {
            // Only the flag is cleared; the audioService field keeps its last value and is set to
            // null in onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName paramAnonymousComponentName, IBinder paramAnonymousIBinder)
        {
            audioCacheService = ((AudioCacheService)((ServiceBinder)paramAnonymousIBinder).serviceRef.get());
            cacheServiceBound = true;
            // "audio_cache.dat" is loaded first and the service is then switched to this screen's
            // own cache file; the sync pass starts only after both calls.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile("Audioplayer_1612899391_3a3b965cd7_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName paramAnonymousComponentName)
        {
            cacheServiceBound = false;
            // metadataRequest is dropped together with the binding.
            metadataRequest = null;
        }
    };
    /**
     * Polls the service once a second while it plays. Each run reposts itself only when isPlaying
     * is true, so pausing or stopping ends the loop, and a null seekBar after onStop ends it too.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null)
            {
                if (seekBar != null)
                {
                    int i = audioService.getCurrentPosition();
                    // getCurrentPosition returns -1 when no position is known; the bar is then
                    // given -1, which SeekBar clamps to its minimum, and the label shows "0:00".
                    if (i != -1)
                    {
                        seekBar.setProgress(i);
                        Audioplayer_1612899391_3a3b965cd7.this.setCurrentTime(TimeFormatter.format(i));
                    }
                    else
                    {
                        seekBar.setProgress(i);
                        Audioplayer_1612899391_3a3b965cd7.this.setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared parentChecker with the "material" argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1612899391_3a3b965cd7_activity_title);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // Created before anything else because onStart registers all three receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1612899391_3a3b965cd7_activity_title);
        // The controls layout is inflated into the stub. With setInflatedId(View.NO_ID), the
        // inflated root keeps its own id, and onToolbarSwatchReady looks up R.id.music_controls as
        // a LinearLayout afterwards.
        ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
        // The stub can be missing from the layout; when inflate returns null the stub is hidden.
        if (localViewStub != null)
        {
            localViewStub.setLayoutResource(R.layout.music_controls);
            localViewStub.setInflatedId(View.NO_ID);
            if (localViewStub.inflate() == null) {
                localViewStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are kept in fields because setPlayPauseVisible toggles them
        // on every state change; the other transport buttons only need their click listener.
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton paramView = (ImageButton)findViewById(R.id.prev);
        if (paramView != null) {
            paramView.setOnClickListener(this);
        }
        paramView = (ImageButton)findViewById(R.id.next);
        if(paramView != null) 
        {
        	paramView.setOnClickListener(this);
        }
        paramView = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (paramView != null) {
            paramView.setOnClickListener(this);
        }
        paramView = (ImageButton)findViewById(R.id.indicator_repeat);
        if (paramView != null) {
            paramView.setOnClickListener(this);
        }
        // The list view is used without null checks here, in playTrack and in the receivers, so
        // the layout must contain R.id.recycler.
        recyclerView = ((RecyclerView)findViewById(R.id.recycler));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Filled only once; a value already set is kept.
        if (themeResId == -1) {
            themeResId = AppInfo.getAppNameResId(this);
        }
        // true when the track info dialog is showing or being fetched
        boolean bool;
        // Restores what onSaveInstanceState wrote; when a pendingTrack was saved the local flag
        // becomes true, so the playlist load below treats the info fetch as in progress.
        if (paramBundle != null)
        {
            bool = paramBundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = bool;
            lastBadHtml = paramBundle.getString("LastBad7Html");
            pendingTrack = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
            if (pendingTrack != null) {
                bool = true;
            }
            trackInfoTitle = paramBundle.getString("TrackInfoTitle");
            trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
            trackInfoArtist = paramBundle.getString("TrackInfoArtist");
            trackInfoYear = paramBundle.getString("TrackInfoYear");
            trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
            trackInfoDescription = paramBundle.getString("TrackInfoDescription");
            trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
            // A restored status text is pushed to the title view at once so the screen does not go
            // blank until the service reports again.
            statusText = paramBundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = paramBundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
            playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            bool = false;
        }
        // Only a fresh launch may auto-play. Example: opening from the launcher (no bundle, no
        // "fromNotification") sets autoPlayOnStart true; opening from the playback notification or
        // recreating after rotation sets it false.
        Intent localIntent = getIntent();
        boolean fromNotification;
        if (localIntent != null)
        {
            autoPlayTrackIndex = localIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = localIntent.getBooleanExtra("fromNotification", false);
        }
        else
        {
            fromNotification = false;
        }
        autoPlayOnStart = (paramBundle == null) && (!fromNotification);
        // When PlaylistManager is idle, the resource arrays decide whether the list must be
        // expanded. An expandable list is loaded from the saved JSON with a maximum age of
        // 86400000 ms, which is 24*60*60*1000, one day, or with 0 while track info is showing or
        // being fetched.
        if (!Audioplayer_1612899391_3a3b965cd7_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1612899391_3a3b965cd7_track_types,
                    R.array.Audioplayer_1612899391_3a3b965cd7_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist((!showingTrackInfo) && (!bool) ? 86400000L : 0L);
            }
            else
            {
                // A list that needs no expansion is built here from the four parallel resource
                // arrays under a fixed name, with the modes from preferences and this activity's
                // class name recorded on it.
                Playlist.PlaylistBuilder localExpander = new Playlist.PlaylistBuilder(this);
                localExpander.name = "Audioplayer_1612899391_3a3b965cd7/playlist_0";
                Playlist.PlaylistBuilder localTracks = localExpander.fromResources(this,
                        R.array.Audioplayer_1612899391_3a3b965cd7_track_files,
                        R.array.Audioplayer_1612899391_3a3b965cd7_track_titles,
                        R.array.Audioplayer_1612899391_3a3b965cd7_track_descriptions,
                        R.array.Audioplayer_1612899391_3a3b965cd7_track_types);
                localTracks.source = Playlist.PlaylistSource.AUTOMATIC;
                localTracks.shuffleMode = getShuffleMode();
                localTracks.repeatMode = getRepeatMode();
                localTracks.activityClassName = getClass().getName();
                playlist = localTracks.build();
                // If the service is not bound yet, updateAdapter only fills the list and auto-play
                // is left to onServiceConnected.
                updateAdapter();
            }
        }
        else
        {
            // PlaylistManager is already busy: the flags are recomputed only on a fresh create,
            // since a restored bundle carries them, and the result will arrive through
            // PlaylistManagerReceiver.
            if (paramBundle == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1612899391_3a3b965cd7_track_types,
                        R.array.Audioplayer_1612899391_3a3b965cd7_track_files);
            }
            if (Audioplayer_1612899391_3a3b965cd7_PlaylistManager.isExpanding(this)) {
                // Before the options menu exists this only sets startProgressWhenReady, and
                // onCreateOptionsMenu shows the spinner later.
                startRefreshAnimation();
            }
        }
        // The volume keys control media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        // "window" is the name of the window manager system service.
        Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (localDisplay != null) {
            displayRotation = localDisplay.getRotation();
        }
        // -1 asks applyToolbarColors to take the colors from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * Sets accentColor and secondaryColor and tints the controls with them. -1 takes the primary
     * text color of the toolbar theme, keeping the previous accent when the theme attribute is
     * absent; any other value is used as given. secondaryColor starts equal to the accent and is
     * derived from it when a toolbar theme exists. Buttons and time labels get the accent; the
     * shuffle and repeat icons get the secondary color until updateShuffleIcon or updateRepeatIcon
     * marks them active.
     */
    private void applyToolbarColors(int paramInt)
    {
        if (paramInt == -1)
        {
            int i = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (i != 0)
            {
                accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, i));
            }
        }
        else
        {
            accentColor = paramInt;
        }
        secondaryColor = accentColor;
        int i = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (i != 0)
        {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, i), accentColor);
        }
        ImageView localImageView = (ImageView)findViewById(R.id.play);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        localImageView = (ImageView)findViewById(R.id.pause);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView localTextView = (TextView)findViewById(R.id.track_title);
        if (localTextView != null) {
            localTextView.setTextColor(accentColor);
        }
        localTextView = (TextView)findViewById(R.id.time_current);
        if (localTextView != null) {
            localTextView.setTextColor(accentColor);
        }
        localImageView = (ImageView)findViewById(R.id.prev);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        localImageView = (ImageView)findViewById(R.id.next);
        if (localImageView != null) {
            localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (localImageView != null) {
            localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        localImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
            localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        localTextView = (TextView)findViewById(R.id.time_total);
        if (localTextView != null) {
            localTextView.setTextColor(accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int paramInt1, int paramInt2)
    {
        // -1 means no swatch, so the controls background is left unchanged; the second value goes
        // to applyToolbarColors, where -1 again selects the theme color.
        if (paramInt1 != -1)
        {
            swatchColor = paramInt1;
            LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (localLinearLayout != null) {
                localLinearLayout.setBackgroundColor(swatchColor);
            }
        }
        applyToolbarColors(paramInt2);
    }

    /**
     * Yields "audio_event": "Audio" lowercased is "audio", then the suffix is added.
     */
    private static String getAnalyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The player type preference is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        Intent localIntent;
        IntentFilter localIntentFilter;
        if ((!serviceBound) && (!bindingInProgress))
        {
            bindingInProgress = true;
            localIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            // The START action with player type 0 is delivered through bindService, not
            // startService, so the binding is what creates the service here.
            localIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            // Binding creates the service if it is not running.
            bindService(localIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheServiceBound) {
            // Storing bindService's result means a bind that fails is tried again on the next
            // onStart, and onStop never unbinds a connection that was not made.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field to null, so every start registers each receiver once.
        if (audioServiceReceiver == null)
        {
            localIntentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, localIntentFilter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            localIntentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, localIntentFilter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            localIntentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.ERROR");
            localIntentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, localIntentFilter);
            }
        }
        // The connection callback refreshes the controls again once the service is bound.
        refreshPlaybackUi();
    }

    /**
     * Only for expandable playlists: an EXPANDED status starts a new expansion, SAVED reloads the
     * saved file with the one-day maximum age, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.reset();
            PlaylistStatus localStatus = Audioplayer_1612899391_3a3b965cd7_PlaylistManager.getStatus(this);
            if (localStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (localStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The scroll position and playback index are written on every pause so restoreListScroll finds
     * them when the list is rebuilt.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The playlist is saved unless PlaylistManager is already saving or expanding, so two
        // writes of the same file are not started together.
        if ((playlistExpandable) && (!Audioplayer_1612899391_3a3b965cd7_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (cacheTask != null)
        {
            // cancel(true) interrupts the background pass, whose loop also checks isCancelled
            // before each row.
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if ((serviceBound) || (bindingInProgress))
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping these views makes setTrackTitle and refreshPlaybackUi look them up again after
        // a restart, and a null seekBar stops progressUpdater at its next run.
        trackTitleView = null;
        seekBar = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // A running info fetch is interrupted before the activity goes away.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The dialog's scroll offset is taken from the live view
     * only while the info dialog is showing; otherwise the key is left out and onCreate falls back
     * to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        if (pendingTrack != null) {
            paramBundle.putParcelable("GettingTrackInfo", pendingTrack);
        }
        paramBundle.putString("LastBad7Html", lastBadHtml);
        paramBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null))
        {
            View localView = trackInfoView.findViewById(R.id.scrollview);
            if (localView != null)
            {
                trackInfoScrollY = localView.getScrollY();
                paramBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        paramBundle.putString("TrackInfoTitle", trackInfoTitle);
        paramBundle.putString("TrackInfoAlbum", trackInfoAlbum);
        paramBundle.putString("TrackInfoArtist", trackInfoArtist);
        paramBundle.putString("TrackInfoYear", trackInfoYear);
        paramBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        paramBundle.putString("TrackInfoDescription", trackInfoDescription);
        paramBundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        paramBundle.putBoolean("NeedRefreshAction", needRefreshAction);
        paramBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        paramBundle.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
    }

	/**
	 * Starts a fresh expansion: a playlist holding only the name, modes and activity class becomes
	 * PlaylistManager's current playlist, and the EXPAND intent carries the four resource array
	 * ids and the JSON file name with SAVE_AFTER_EXPANDING set. The result arrives as
	 * PLAYLIST_EXPANDED, where the receiver reads the manager's current playlist and stops the
	 * spinner started here.
	 */
	private void expandPlaylist()
    {
        Intent localIntent = new Intent(
                "com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1612899391_3a3b965cd7_PlaylistManager.class);
        Playlist.PlaylistBuilder localExpander = new Playlist.PlaylistBuilder(this);
        localExpander.name = "Audioplayer_1612899391_3a3b965cd7/playlist_0";
        localExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        localExpander.shuffleMode = getShuffleMode();
        localExpander.repeatMode = getRepeatMode();
        localExpander.activityClassName = getClass().getName();
        Audioplayer_1612899391_3a3b965cd7_PlaylistManager.setCurrentPlaylist(localExpander.build());
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612899391_3a3b965cd7_track_files);
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612899391_3a3b965cd7_track_titles);
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612899391_3a3b965cd7_track_descriptions);
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612899391_3a3b965cd7_track_types);
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612899391_3a3b965cd7_playlist.json");
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(localIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into the existing one,
     * then restores the saved scroll position. The auto-play rules match onServiceConnected: a
     * service that is stopped, or paused on another list, is started on the requested track or on
     * track 0.
     */
    private void updateAdapter()
    {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1612899391_3a3b965cd7));
        } else {
            PlaylistAdapter localAdapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (localAdapter != null) {
                localAdapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if ((playlist != null) && (audioService != null))
        {
            if (autoPlayTrackIndex >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            }
            else
            {
                // Nothing was requested, so the flags are left as they are and no playback starts.
                if (!autoPlayOnStart) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(0);
                }
            }
            // Reached after either branch, so an explicit track index also clears the start flag.
            autoPlayOnStart = false;
        }
    }

    @Override
    public final void onItemClick(int paramInt)
    {
        // RecyclerView reports -1 for a row that has no position, so negative values are ignored.
        if(paramInt < 0)
        {
            return;
        }
        playTrack(paramInt);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves this playlist to the chosen index first, then looks the item up through the adapter.
     * Playback starts only when that item exists and a service reference is held: the playlist is
     * handed to the service and a play intent with TRACK_INDEX is sent. Without a service only the
     * playlist's current index changes.
     */
    private void playTrack(int paramInt)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(paramInt);
        }
        PlaylistAdapter localAudioListAdapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem localAudioItem = null;
        if (localAudioListAdapter != null) {
            localAudioItem = localAudioListAdapter.getItem(paramInt);
        }
        if ((localAudioItem != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            localIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            // Clearing the title view makes refreshPlaybackUi treat the title as unset and write
            // the service's now-playing text.
            trackTitleView = null;
            // When not bound, the same play intent is used to bind so the connection callback
            // refreshes the UI; otherwise the UI is refreshed at once.
            if (!serviceBound)
            {
                bindingInProgress = true;
                bindService(localIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }

    private SharedPreferences getPrefs()
    {
        // One private preferences file holds both REPEAT_MODE and PLAYLIST_MODE; it is a different
        // file from the activity's own getPreferences file used for the list position.
        return getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and to this playlist, redraws the icon and stores the enum
     * name with commit, which writes before returning; a non-empty message is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String paramString)
    {
        if (audioService != null) {
            audioService.setRepeatMode(paramRepeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = paramRepeatMode;
        }
        updateRepeatIcon(paramRepeatMode);
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * Sets the mode on this playlist and shuffles it when turning shuffle on, then does the same
     * for the service's playlist. The service's list is shuffled only when hasSameOrder reports it
     * differs from ours, or when this screen has no playlist, so a list that already matches is
     * not shuffled a second time.
     */
    private void setShuffleMode(Playlist.ShuffleMode paramShuffleMode, String paramString)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = paramShuffleMode;
            if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist localPlaylist;
        if (audioService != null) {
            localPlaylist = audioService.getPlaylist();
        } else {
            localPlaylist = null;
        }
        if (localPlaylist != null)
        {
            localPlaylist.shuffleMode = paramShuffleMode;
            if ((paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) && ((playlist != null) ? !localPlaylist.hasSameOrder(playlist) : true)) {
                localPlaylist.shuffle();
            }
        }
        updateShuffleIcon(paramShuffleMode);
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * The stored preference wins. Because the lookup turns a missing key into OFF, the fallbacks
     * to the playlist, the service and OFF apply only when the preferences object itself is null.
     * A stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode localRepeatMode1 = loadRepeatModePref();
        Playlist.RepeatMode localRepeatMode2 = localRepeatMode1;
        if (localRepeatMode1 == null) {
            if (playlist != null) {
                localRepeatMode2 = playlist.repeatMode;
            } else if (audioService != null) {
                localRepeatMode2 = audioService.getRepeatMode();
            } else {
                localRepeatMode2 = Playlist.RepeatMode.OFF;
            }
        }
        return localRepeatMode2;
    }

    /**
     * Same rules as getRepeatMode, with SEQUENTIAL as the value for a missing key.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode localShuffleMode1 = loadShuffleModePref();
        Playlist.ShuffleMode localShuffleMode2 = localShuffleMode1;
        if (localShuffleMode1 == null) {
            if (playlist != null) {
                localShuffleMode2 = playlist.shuffleMode;
            } else if (audioService != null) {
                localShuffleMode2 = audioService.getShuffleMode();
            } else {
                localShuffleMode2 = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return localShuffleMode2;
    }

    private Playlist.RepeatMode loadRepeatModePref()
    {
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null) {
            return Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode loadShuffleModePref()
    {
        SharedPreferences localSharedPreferences = getPrefs();
        if (localSharedPreferences != null) {
            return Playlist.ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads "listIndex" from the activity's own preferences; with no saved value the list scrolls
     * to row 0.
     */
    private void restoreListScroll()
    {
        SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (localSharedPreferences != null)
        {
            int i = localSharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(i);
            }
        }
    }

    /**
     * Saves the first completely visible row. findFirstCompletelyVisibleItemPosition returns -1
     * when no row is fully visible, and 0 is stored instead; a list scrolled halfway into row 4
     * with row 5 fully shown stores 5. The playlist's playback state name and current index are
     * stored with it.
     */
    private void saveListState()
    {
        if (layoutManager != null)
        {
            int j = 0;
            int i = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (i != -1) {
                j = i;
            }
            SharedPreferences localSharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (localSharedPreferences != null)
            {
                SharedPreferences.Editor localEditor = localSharedPreferences.edit();
                if (localEditor != null)
                {
                    localEditor.putInt("listIndex", j);
                    if (playlist != null)
                    {
                        localEditor.putString("playerState", playlist.playbackState.name());
                        localEditor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    localEditor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
        // When enabled, the share item is forced into the toolbar with its own icon; otherwise it
        // is removed from the menu.
        if (shareOptionEnabled)
        {
            MenuItem localMenuItem = paramMenu.findItem(R.id.share);
            if (localMenuItem != null)
            {
                localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (localMenuItem != null)
                {
                    localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            paramMenu.removeItem(R.id.share);
        }
        // The refresh item exists only for expandable playlists; a spinner requested earlier is
        // shown now that the item can hold it.
        if (needRefreshAction)
        {
            refreshMenuItem = paramMenu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            paramMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(localMenuInflater, paramMenu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu)
    {
        // Checks the radio entry for the current shuffle mode; any mode other than SEQUENTIAL
        // checks the "on" entry.
        MenuItem localMenuItem = paramMenu.findItem(R.id.shuffle_mode);
        if (localMenuItem != null)
        {
            SubMenu localSubMenu = localMenuItem.getSubMenu();
            if (localSubMenu != null)
            {
                MenuItem localChecked = localSubMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (localChecked != null) {
                    localChecked.setChecked(true);
                }
            }
        }
        MenuItem localRepeatItem = paramMenu.findItem(R.id.repeat_mode);
        if(localRepeatItem != null)
        {
            SubMenu localSubMenu = localRepeatItem.getSubMenu();
            if(localSubMenu != null)
            {
                // OFF and any mode not listed leave repeat_mode_off checked.
                Playlist.RepeatMode localRepeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (localRepeatMode)
                {
                	case ONE_TRACK:
                		itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
                	default:
                		break;
                }
                MenuItem localChecked = localSubMenu.findItem(itemId);
                if(localChecked != null)
                {
                	localChecked.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(paramMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        // Shuffle entries report not handled after applying the mode, so the superclass also sees
        // them; repeat entries count as handled only when a playlist exists.
        boolean handled;
        switch (paramMenuItem.getItemId())
        {
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        case R.id.refresh:
            saveListState();
            expandPlaylist();
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            handled = true;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        // With a prepared service the share text uses the now-playing text, skipped when it is
        // empty or the "no track" placeholder, followed by the URI for a remote item. Example:
        // now-playing "Song" on remote URI u gives the listening_to text for "Song", a space and
        // u; with no usable text only u is sent. Without a prepared service the current item of
        // this playlist goes through buildShareText, and an empty result falls back to the app
        // name.
        case R.id.share:
        {
            String text = "";
            if ((audioService != null) && (audioService.isPrepared()))
            {
                String metadataText = audioService.getNowPlayingText();
                if ((metadataText != null) && (metadataText.length() > 0) && (!metadataText.equals(getString(R.string.no_track)))) {
                    text = getString(R.string.listening_to, metadataText);
                }
                AudioItem localAudioItem = audioService.getCurrentItem();
                if ((localAudioItem != null) && (localAudioItem.isRemote()))
                {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + localAudioItem.uri;
                }
            }
            else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
            {
                text = buildShareText(playlist.getCurrentItem());
            }
            String shareText = text.length() == 0
                    ? getString(R.string.listening_to, AppInfo.getAppName(this, themeResId)) : text;
            Intent localIntent = new Intent("android.intent.action.SEND");
            localIntent.setType("text/plain");
            localIntent.putExtra("android.intent.extra.TEXT", shareText);
            startActivity(localIntent);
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
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        return handled || super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * False whenever either the service or the playlist is missing.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each entry's item id is the row index and its group id the action: 6 track info, 1 ringtone,
     * 2 notification sound, 3 alarm sound, 4 share, and onContextItemSelected reads both back.
     * Track info is offered only when the row has an item, and ringtone only when the device has
     * phone service.
     */
    @Override
    public final void populateContextMenu(ContextMenu paramContextMenu, int paramInt)
    {
        if ((playlist != null) && (playlist.isValidIndex(paramInt)))
        {
            AudioItem localAudioItem = playlist.getItem(paramInt);
            if (localAudioItem != null)
            {
                paramContextMenu.setHeaderTitle(localAudioItem.title);
                paramContextMenu.add(6, paramInt, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneMenuEnabled) && (hasPhoneService())) {
                paramContextMenu.add(1, paramInt, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                paramContextMenu.add(2, paramInt, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                paramContextMenu.add(3, paramInt, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                paramContextMenu.add(4, paramInt, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem paramMenuItem)
    {
        // The item id carries the playlist row, so -1 is passed straight to the superclass.
        int i = paramMenuItem.getItemId();
        if (i != -1)
        {
            int groupId = paramMenuItem.getGroupId();
            if (groupId != 6)
            {
                Intent shareIntent = null;
                boolean cacheChanged = false;
                switch (groupId)
                {
                // Groups 1 to 3 ask for the write-settings permission first when it is missing;
                // once it is granted they go on to the storage permission and then set the sound.
                case 1:
                    if (ringtoneMenuEnabled) {
                        if (canWriteSettings()) {
                            requestWritePermissionThenSet(1, i);
                            break;
                        }
                        requestSettingsPermissionThenSet(1, i);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        if (canWriteSettings()) {
                            requestWritePermissionThenSet(2, i);
                            break;
                        }
                        requestSettingsPermissionThenSet(2, i);
                    }
                    break;
                case 3:
                	if(alarmMenuEnabled)
                	{
                		if(canWriteSettings())
                		{
                			requestWritePermissionThenSet(3, i);
                			break;
                		}
                		requestSettingsPermissionThenSet(3, i);
                	}
                	break;
                // Shares the chosen row's description, or the app name when buildShareText returns
                // nothing; a missing item or playlist gives an error toast instead.
                case 4:
                	if(shareMenuEnabled)
                	{
                		if(playlist != null)
                    	{
                    		AudioItem localAudioItem = playlist.getItem(i);
                    		if(localAudioItem != null)
                        	{
                                String text = buildShareText(localAudioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, AppInfo.getAppName(this, themeResId)) : text;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        	}
                    		else
                        	{
                        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        	}
                    	}
                    	else
                    	{
                    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    	}
                		if(shareIntent != null)
                		{
                			startActivity(shareIntent);
                		}
                	}
                	break;
                default:
                    switch (groupId)
                    {
                    // Downloads a cacheable, non-live item and plays it when done. The play intent
                    // is wrapped in a PendingIntent carrying the track index, playlist id, manager
                    // prefix, title, and a second PendingIntent that starts a PlaylistManager load
                    // of this playlist's file.
                    case 11:
                        if (playlist != null)
                        {
                            AudioItem localAudioItem = playlist.getItem(i);
                            if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.type.isLiveStream()))
                            {
                                // PendingIntents whose intents differ only in extras count as the
                                // same one for an equal request code, so fresh codes from
                                // IdGenerator keep each track's extras apart.
                                int requestCode = IdGenerator.next();
                                Playlist localPlaylist = playlist;
                                String title = localAudioItem.title;
                                Intent playIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", i);
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                                if (localPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", localPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612899391_3a3b965cd7_PlaylistManager.getActionPrefix());
                                if ((title != null) && (!title.isEmpty())) {
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1612899391_3a3b965cd7_PlaylistManager.createLoadIntent(this, "Audioplayer_1612899391_3a3b965cd7_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (playPendingIntent != null)
                                {
                                    // A bound cache service is called directly; otherwise the same
                                    // request goes out as a DOWNLOAD intent with AUTOPLAY set and
                                    // the PendingIntent attached.
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.startDownload(localAudioItem.uri, false, true, playPendingIntent);
                                    }
                                    else
                                    {
                                        Intent downloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", localAudioItem.uri);
                                        downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        startService(downloadIntent);
                                    }
                                    getAnalyticsEventName();
                                    getActivityTitleForAnalytics();
                                }
                                else
                                {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // The same download without auto-play, again direct when bound and by intent
                    // otherwise.
                    case 12:
                        if (playlist != null)
                        {
                            AudioItem localAudioItem = playlist.getItem(i);
                            if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.type.isLiveStream()))
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(localAudioItem.uri);
                                }
                                else
                                {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", localAudioItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                        break;
                    // Cancelling needs the bound cache service; without it nothing happens.
                    case 13:
                        if ((playlist != null) && (audioCacheService != null))
                        {
                            AudioItem localAudioItem = playlist.getItem(i);
                            if (localAudioItem != null) {
                                audioCacheService.cancelDownload(localAudioItem.uri);
                            }
                        }
                        break;
                    // Groups 14 and 15 both just play the row.
                    case 14:
                        playTrack(i);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                        break;
                    case 15:
                        playTrack(i);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                        break;
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service is playing; other rows are ignored.
                    case 16:
                        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(i)))
                        {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        break;
                    case 17:
                        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(i)))
                        {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        break;
                    // Resets the row's saved progress to 0. For the service's current track it
                    // also seeks to 0; the list is redrawn when anything changed.
                    case 18:
                        if ((audioService != null) && (playlist != null))
                        {
                            if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(i)))
                            {
                                audioService.startPosition = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(i), 0);
                                }
                                cacheChanged = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(i), 0);
                                cacheChanged = true;
                            }
                            if (cacheChanged)
                            {
                                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                                if (localAdapter != null) {
                                    localAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Removes the cached copy through the bound service, or through a DELETE
                    // intent when it is not bound.
                    case 19:
                        if (playlist != null)
                        {
                            AudioItem localAudioItem = playlist.getItem(i);
                            if (localAudioItem != null)
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.deleteCached(localAudioItem.uri);
                                }
                                else
                                {
                                    Intent deleteIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    deleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", localAudioItem.uri);
                                    startService(deleteIntent);
                                }
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(paramMenuItem);
                    }
                    break;
                }
            }
            else if (playlist != null)
            {
                // Group 6 stores the row as pendingTrack and opens the progress dialog, whose
                // preparation starts the info fetch.
                AudioItem localAudioItem = playlist.getItem(i);
                if (localAudioItem != null)
                {
                    pendingTrack = localAudioItem;
                    showDialog(3);
                }
            }
            // Every handled group returns true, including ones whose feature switch was off.
            return true;
        }
        return super.onContextItemSelected(paramMenuItem);
    }

    /**
     * Remembers the request, then asks for storage permission when it is missing: with a rationale
     * due, a dialog explains first, otherwise the system prompt opens at once. The request code is
     * the context menu group, so onRequestPermissionsResult knows which sound type to set.
     */
    private void requestWritePermissionThenSet(int requestCode, int itemId)
    {
        pendingRequestCode = requestCode;
        pendingItemId = itemId;
        // When storage access is already granted, the sound is set at once below without any
        // dialog.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                    {
                        // Only the positive button keeps the pending request alive while the
                        // runtime permission prompt is shown.
                        switch (paramAnonymousInt)
                        {
                        // Any other button also abandons the request.
                        default:
                            pendingRequestCode = -1;
                            pendingItemId = -1;
                        	return;
                        case DialogInterface.BUTTON_POSITIVE:
                            // pendingRequestCode still holds the group stored above and is reused
                            // as the request code.
                            ActivityCompat.requestPermissions(Audioplayer_1612899391_3a3b965cd7.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingRequestCode);
                            return;
                        case DialogInterface.BUTTON_NEGATIVE:
                        	pendingRequestCode = -1;
                            pendingItemId = -1;
                        	return;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                    {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                    }
                });
                return;
            }
            // No rationale needed: the system prompt opens directly and the pending fields stay
            // set for the result callback.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
            return;
        }
        // Request codes here are the context-menu group ids (1 ringtone, 2 notification, 3 alarm).
        // setAsSound takes the matching RingtoneManager type constants. onRequestPermissionsResult
        // repeats this mapping and must stay in step.
        switch (requestCode)
        {
        case 1:
        	setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
        	break;
        case 2:
        	setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 3:
        	setAsSound(itemId, RingtoneManager.TYPE_ALARM);
        	break;
        default:
            break;
        }
    	pendingRequestCode = -1;
        pendingItemId = -1;
    }

    /**
     * The same click listener serves OK and Cancel and tells them apart by the button constant;
     * backing out of the dialog goes to the cancel listener instead.
     */
    private void showPermissionDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(paramString)
            .setPositiveButton(android.R.string.ok, paramOnClickListener)
            .setNegativeButton(android.R.string.cancel, paramOnClickListener)
            .setOnCancelListener(paramOnCancelListener)
            .create().show();
    }

    /**
     * grantResults can be empty when the prompt is interrupted, so only a first entry of
     * PERMISSION_GRANTED sets the sound, for the stored row index; the pending fields are cleared
     * whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
        case 1:
        	if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setAsSound(pendingItemId, RingtoneManager.TYPE_RINGTONE);
            }
        	break;
        case 2:
        	if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setAsSound(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
            }
        	break;
        case 3:
        	if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                setAsSound(pendingItemId, RingtoneManager.TYPE_ALARM);
            }
        	break;
        default:
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        	break;
        }
        pendingRequestCode = -1;
        pendingItemId = -1;
    }

    /**
     * Explains the request and, on OK, opens the system write-settings screen for this package
     * with request code 50; the pending fields stay set so onActivityResult can go on to the
     * storage step, while Cancel or back clears them.
     */
    private void requestSettingsPermissionThenSet(int requestCode, int itemId)
    {
        pendingRequestCode = requestCode;
        pendingItemId = itemId;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
            	Intent localIntent;
            	switch (paramAnonymousInt)
                {
                default:
                case DialogInterface.BUTTON_NEGATIVE:
                	pendingRequestCode = -1;
                    pendingItemId = -1;
                	break;
                case DialogInterface.BUTTON_POSITIVE:
                	localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    localIntent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                    startActivityForResult(localIntent, 50);
                 	break; 
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface paramAnonymousDialogInterface)
            {
                pendingRequestCode = -1;
                pendingItemId = -1;
            }
        });
    }

    /**
     * Before API 23 the write-settings permission is granted at install time, so true is returned.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * The dialog work is posted to the handler, which was created with the activity on the main
     * thread, so it runs there whichever thread calls this. The progress dialog is removed, the
     * fields are filled, the scroll offset is reset to 0 and the info dialog is shown.
     */
    void showTrackInfo(final AudioItem paramAudioItem, final ShoutcastInfo paramTrackInfo)
    {
        infoTask = null;
        pendingTrack = null;
        if (handler != null) {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(3);
                    applyTrackInfo(Audioplayer_1612899391_3a3b965cd7.this, paramAudioItem, paramTrackInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(paramAudioItem.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI that differs from lastBadHtml; null gives false.
     */
    private boolean isNewHtml(String paramString)
    {
        return (paramString != null) && (!paramString.equals(lastBadHtml));
    }

    /**
     * Dialog 2 shows track info and dialog 3 the indeterminate progress while fetching; other ids
     * go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int paramInt)
    {
        switch (paramInt)
        {
        default:
            return super.onCreateDialog(paramInt);
        case 2:
        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        	return new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(trackInfoView)
        			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                        {
                        	// Both closing paths clear the flag, so onPrepareDialog and the next
                        	// state save no longer treat the dialog as shown.
                        	showingTrackInfo = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                        {
                        	showingTrackInfo = false;
                        }
                    }).create();
    	case 3:
            ProgressDialog localProgressDialog = new ProgressDialog(this);
            localProgressDialog.setMessage(getString(R.string.getting_track_info));
            localProgressDialog.setIndeterminate(true);
            localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public final void onCancel(DialogInterface paramAnonymousDialogInterface)
                {
                    // Cancelling interrupts the fetch, forgets the item and removes the dialog, so
                    // a later showDialog(3) builds a fresh one.
                    if (infoTask != null)
                    {
                        infoTask.cancel(true);
                        infoTask = null;
                        pendingTrack = null;
                        removeDialog(3);
                    }
                }
            });
            return localProgressDialog;
        }
    }

    @Override
    protected void onPrepareDialog(int paramInt, Dialog paramDialog)
    {
        super.onPrepareDialog(paramInt, paramDialog);
        TextView localTextView;
        View localView;
        View localLine;
        // Each section (artist, album, year, shoutcast, description) is shown only when its text
        // is non-empty. Otherwise its heading, divider line and text are all GONE.
        if (paramInt == 2) {
            // Runs only while showingTrackInfo is set and the view exists; an empty title shows
            // the track_has_no_title text.
            if ((showingTrackInfo) && (trackInfoView != null))
            {
                localTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (localTextView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        localTextView.setText(trackInfoTitle);
                    } else {
                        localTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                localView = trackInfoView.findViewById(R.id.artist_heading);
                localLine = trackInfoView.findViewById(R.id.artist_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (localView != null) {
                        localView.setVisibility(View.VISIBLE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.VISIBLE);
                    }
                    if (localTextView != null)
                    {
                        localTextView.setText(trackInfoArtist);
                        localTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(View.GONE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.GONE);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(View.GONE);
                    }
                }
                localView = trackInfoView.findViewById(R.id.album_heading);
                localLine = trackInfoView.findViewById(R.id.album_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (localView != null) {
                        localView.setVisibility(View.VISIBLE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.VISIBLE);
                    }
                    if (localTextView != null)
                    {
                        localTextView.setText(trackInfoAlbum);
                        localTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(View.GONE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.GONE);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(View.GONE);
                    }
                }
                localView = trackInfoView.findViewById(R.id.year_heading);
                localLine = trackInfoView.findViewById(R.id.year_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (localView != null) {
                        localView.setVisibility(View.VISIBLE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.VISIBLE);
                    }
                    if (localTextView != null)
                    {
                        localTextView.setText(trackInfoYear);
                        localTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(View.GONE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.GONE);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(View.GONE);
                    }
                }
                localView = trackInfoView.findViewById(R.id.shoutcast_heading);
                localLine = trackInfoView.findViewById(R.id.shoutcast_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (localView != null) {
                        localView.setVisibility(View.VISIBLE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.VISIBLE);
                    }
                    if (localTextView != null)
                    {
                        localTextView.setText(trackInfoShoutcast);
                        localTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(View.GONE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.GONE);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(View.GONE);
                    }
                }
                localView = trackInfoView.findViewById(R.id.description_heading);
                localLine = trackInfoView.findViewById(R.id.description_line);
                localTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (localView != null) {
                        localView.setVisibility(View.VISIBLE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.VISIBLE);
                    }
                    if (localTextView != null) {
                        localTextView.setText(trackInfoDescription);
                        localTextView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable so it runs after
                        // the dialog lays out its text; this happens only when the description is
                        // shown.
                        final ScrollView localScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(localScrollView != null)
                        {
                        	localScrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    localScrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                } else {
                    if (localView != null) {
                        localView.setVisibility(View.GONE);
                    }
                    if (localLine != null) {
                        localLine.setVisibility(View.GONE);
                    }
                    if (localTextView != null) {
                        localTextView.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (paramInt == 3) {
            // Preparing dialog 3 is what starts the fetch, so each showDialog(3) with a
            // pendingTrack runs one task; with none the dialog is removed with an error toast.
            final AudioItem localAudioItem = pendingTrack;
            if (localAudioItem != null)
            {
                // Live streams fetch their info with ShoutcastInfoTask unless their URI equals
                // lastBadHtml. In that case empty info is shown straight away.
                if (localAudioItem.type.isLiveStream())
                {
                    if (isNewHtml(localAudioItem.uri))
                    {
                        pendingTrack = localAudioItem;
                        MetadataTask.Callback<ShoutcastInfo> shoutcastCallback = new MetadataTask.Callback<ShoutcastInfo>()
                        {
                            @Override
                            public void onInfoReady(String url, ShoutcastInfo paramInfo)
                            {
                                showTrackInfo(localAudioItem, paramInfo);
                            }

                            @Override
                            public void onError(String url, Throwable e)
                            {
                                // The stream's status page failed: it is not asked again.
                                lastBadHtml = url;
                                showTrackInfo(localAudioItem, ShoutcastInfo.empty());
                            }
                        };
                        ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(shoutcastCallback);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[] { localAudioItem.uri });
                        return;
                    }
                    showTrackInfo(localAudioItem, ShoutcastInfo.empty());
                    return;
                }
                pendingTrack = localAudioItem;
                MetadataTask.Callback<TrackInfo> localTrackInfoCallback = new MetadataTask.Callback<TrackInfo>()
                {
                    @Override
                    public void onInfoReady(String url, TrackInfo paramInfo)
                    {
                        new Audioplayer_1612899391_3a3b965cd7_TrackInfoCallback(Audioplayer_1612899391_3a3b965cd7.this, localAudioItem).onTrackInfo(paramInfo);
                    }

                    @Override
                    public void onError(String url, Throwable e)
                    {
                        // Without tags the dialog shows the item's title and description.
                        onInfoReady(url, null);
                    }
                };
                // Bundled assets are opened relative to the playlist folder. Example: folder
                // "audio" and URI "a.mp3" give "audio/a.mp3"; a null or empty folder uses "a.mp3"
                // as is. openFd throws an IOException when the asset is missing or stored
                // compressed.
                if (localAudioItem.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(localTrackInfoCallback);
                    infoTask = assetTask;
                    try
                    {
                        String uri = localAudioItem.uri;
                        String folder = (playlist != null) ? playlist.folder : null;
                        String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException localIOException)
                    {
                        // On failure the fetch is abandoned: the fields are cleared and the dialog
                        // is removed with a toast on the main thread.
                        localIOException.printStackTrace();
                        infoTask = null;
                        pendingTrack = null;
                        if (handler != null) {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(3);
                                    Toast.makeText(Audioplayer_1612899391_3a3b965cd7.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return;
                    }
                }
                // All remaining tracks are treated as URIs and read by HttpInfoTask.
                HttpInfoTask streamTask = new HttpInfoTask(localTrackInfoCallback);
                infoTask = streamTask;
                streamTask.execute(new String[] { localAudioItem.uri });
                return;
            }
            if (handler != null) {
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(3);
                        Toast.makeText(Audioplayer_1612899391_3a3b965cd7.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 50 is the write-settings screen opened earlier. If the permission is now granted
        // and a request is still pending, it continues with the storage step; otherwise the
        // pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings())
            {
                if ((pendingRequestCode != -1) && (pendingItemId != -1)) {
                    requestWritePermissionThenSet(pendingRequestCode, pendingItemId);
                }
            }
            else
            {
                pendingRequestCode = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneService()
    {
        TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
        // A missing TelephonyManager counts as having phone service.
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index with an
     * item, not a live stream, and phone service for a ringtone. Example: on a device with
     * PHONE_TYPE_NONE a ringtone request shows the unable_to_set_ringtone_on_wifi toast, while a
     * notification sound goes on to SetRingtoneService. Each failed check shows its own toast.
     */
    private void setAsSound(int paramInt1, int paramInt2)
    {
        if (isStorageMounted()) {
            if (playlist != null)
            {
                AudioItem localAudioItem = null;
                if (playlist.isValidIndex(paramInt1)) {
                    localAudioItem = playlist.getItem(paramInt1);
                }
                if (localAudioItem != null)
                {
                    if (localAudioItem.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(paramInt2)), Toast.LENGTH_LONG).show();
                    }
                    else if ((!hasPhoneService()) && (paramInt2 == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // SetRingtoneService receives the item, the playlist folder and the
                        // RingtoneManager type.
                        Intent localIntent = new Intent(this, SetRingtoneService.class);
                        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                        startService(localIntent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(paramInt2)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to the localized name used in the error toasts.
     */
    private String getSoundTypeName(int paramInt)
    {
        switch (paramInt)
        {
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        default:
            // Only the three types above are valid. Every caller here passes one of those.
            throw new IllegalArgumentException("Invalid type: " + paramInt);
        }
    }

    private static boolean isStorageMounted()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, external storage present with read
        // and write access.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year)" from whichever parts are non-empty, appends the URI for
     * a remote item and wraps the result in the listening_to string. Example: title "Song", artist
     * "A", no album, year "1999" gives "Song (A, 1999)"; a remote item then adds a space and its
     * URI.
     */
    private String buildShareText(AudioItem paramAudioItem)
    {
        String result = "";
        if (paramAudioItem != null)
        {
            String title = paramAudioItem.title;
            if ((title != null) && (title.length() > 0))
            {
                String artist = paramAudioItem.artist;
                String album = paramAudioItem.album;
                String year = paramAudioItem.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if ((hasArtist) || (hasAlbum) || (hasYear))
                {
                    String text = title + " (";
                    if (hasArtist)
                    {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        text = text + album;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        text = text + year;
                    }
                    title = text + ")";
                }
                // title is non-empty on this branch, so a remote item always gets a space before
                // its URI.
                result = paramAudioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + paramAudioItem.uri : title;
            }
            else
            {
                // With no title the URI alone is used. With neither, the result stays empty and an
                // empty string is returned, so the caller falls back to the app name.
                String uri = paramAudioItem.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    result = paramAudioItem.uri;
                }
            }
        }
        // An empty result stays empty rather than being wrapped.
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    /**
     * play sends this playlist and its current index (0 with no playlist) to the service. prev and
     * next go to the service only while it plays this playlist; otherwise they just move this
     * playlist's current index and redraw the rows without starting playback.
     */
    @Override
    public void onClick(View paramView)
    {
        if (paramView == null) {
            return;
        }
        int i = paramView.getId();
        if (i == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (i == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (i == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (i == R.id.prev)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (i == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (i == R.id.indicator_shuffle)
        {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, and the toast names the new state.
            if(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) 
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (i == R.id.indicator_repeat)
        {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, one step per tap.
            Playlist.RepeatMode localRepeatMode = getRepeatMode();
            switch (localRepeatMode)
            {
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

    /**
     * With the refresh item present, its action view becomes an indeterminate ProgressBar;
     * otherwise the request is remembered for onCreateOptionsMenu.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
            return;
        }
        startProgressWhenReady = true;
    }

    /**
     * Removing the action view brings back the item's icon; the pending flag is cleared either
     * way.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Re-finds the seek bar on every call, since onStop drops it. When the service is on this
     * playlist, the bar is enabled and, if prepared, scaled to the track duration with position,
     * total time and title filled in and polling started; otherwise the controls show the idle "no
     * track" state and blinking stops.
     */
    private void refreshPlaybackUi()
    {
        seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if (seekBar != null) {
            if ((audioService != null) && (isPlayingThisPlaylist()))
            {
                seekBar.setEnabled(true);
                if (audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view is unknown, nothing is set, or the
                    // "no track" placeholder is showing, so a message set by a broadcast such as
                    // an error stays.
                    if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int j = audioService.getCurrentPosition();
                    if (j != -1)
                    {
                        seekBar.setProgress(j);
                        setCurrentTime(TimeFormatter.format(j));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    j = audioService.getDuration();
                    if (j != -1) {
                        setTotalTime(TimeFormatter.format(j));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second progress loop while playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar paramAnonymousSeekBar, int paramAnonymousInt, boolean paramAnonymousBoolean)
                    {
                        // Only user drags seek; progress set by code reports fromUser false and is
                        // ignored. Seeking is skipped if the service moved to another playlist
                        // meanwhile, but the label still follows the thumb.
                        if ((paramAnonymousBoolean) && (audioService != null))
                        {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(paramAnonymousInt);
                            }
                            setCurrentTime(TimeFormatter.format(paramAnonymousInt));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar paramAnonymousSeekBar) {}

                    @Override
                    public final void onStopTrackingTouch(SeekBar paramAnonymousSeekBar) {}
                });
                // Play or pause visibility follows the service's isPlaying.
                setPlayPauseVisible(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks PlaylistManager to load the saved JSON file, passing the maximum age in milliseconds;
     * the reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver answers the latter
     * with an expansion.
     */
    private void loadPlaylist(long paramLong)
    {
        Intent localIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.action.LOAD", null, this, Audioplayer_1612899391_3a3b965cd7_PlaylistManager.class);
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612899391_3a3b965cd7_playlist.json");
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
        startService(localIntent);
    }

    /**
     * The playlist is placed in the manager's current-playlist slot before the SAVE intent, which
     * names only the file.
     */
    private void savePlaylist()
    {
        Intent localIntent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.action.SAVE", null, this, Audioplayer_1612899391_3a3b965cd7_PlaylistManager.class);
        localIntent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612899391_3a3b965cd7_playlist.json");
        Audioplayer_1612899391_3a3b965cd7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(localIntent);
    }

    /**
     * Exactly one of the two buttons is visible: pause when playing on this playlist, play
     * otherwise.
     */
    private void setPlayPauseVisible(boolean paramBoolean)
    {
        boolean bool = false;
        if ((paramBoolean) && (isPlayingThisPlaylist())) {
            bool = true;
        }
        if (playButton == null) {
            playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (playButton != null)
        {
            if(bool)
            {	
            	playButton.setVisibility(View.GONE);
            }
            else
            {
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (pauseButton != null)
        {
            if(bool)	
            {
            	pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
            	pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE only changes the tint to the accent and keeps the current drawable; other modes
     * reset the shuffle drawable with the secondary tint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode paramShuffleMode)
    {
        ImageButton localImageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (localImageButton != null) {
            switch (paramShuffleMode)
            {
            default:
                localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                localImageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                localImageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            case SEQUENTIAL:
                localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                localImageButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable; ONE_TRACK and ALL_TRACKS end with the accent
     * tint and OFF with the secondary tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode paramRepeatMode)
    {
        ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (localImageView != null) {
            switch (paramRepeatMode)
            {
            default:
                localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                localImageView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                localImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;
            case OFF:
                localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                localImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String paramString)
    {
        if((paramString != null) && (paramString.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(paramString);
                statusToast.show();
            }
        }
    }

    /**
     * Each label is found on first use and cached; a missing view is skipped.
     */
    private void setTotalTime(String paramString)
    {
        if (totalTimeView == null) {
            totalTimeView = ((TextView)findViewById(R.id.time_total));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(paramString);
        }
    }

    private void setCurrentTime(String paramString)
    {
        if (currentTimeView == null) {
            currentTimeView = ((TextView)findViewById(R.id.time_current));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(paramString);
        }
    }

    /**
     * statusText is stored even when the view is missing, so it is still saved, restored and
     * compared with the placeholder elsewhere.
     */
    private void setTrackTitle(String paramString)
    {
        statusText = paramString;
        if (trackTitleView == null) {
            trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (trackTitleView != null) {
            trackTitleView.setText(paramString);
        }
    }

    private void stopTitleBlink()
    {
        // Stops titleBlinker and leaves the current time visible.
        if ((titleBlinker != null) && (currentTimeView != null))
        {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cache record counts only when the cache service is bound, the file name is non-empty and a
     * file exists at the service's path for it.
     */
    private static boolean isCachedFile(Audioplayer_1612899391_3a3b965cd7 paramActivity, String paramString)
    {
        return (paramActivity.audioCacheService != null) && (paramString != null) && (paramString.length() > 0)
                && new File(paramActivity.audioCacheService.getPath(paramString)).exists();
    }

    /**
     * Fills the info dialog fields. Non-empty stream info puts the song title under the item title
     * after two line separators, so "Radio" and "Tune" give "Radio", a blank line, then "Tune",
     * and builds a status block of online or offline, current and unique listeners, peak, maximum
     * and bitrate, one per line. ShoutcastInfo.empty() is detected by identity and shows just the
     * item title with no status block. Artist, album and year are cleared and the description
     * comes from the item.
     */
    private static void applyTrackInfo(Audioplayer_1612899391_3a3b965cd7 paramActivity, AudioItem paramAudioItem, ShoutcastInfo paramTrackInfo)
    {
        if ((paramTrackInfo != null) && (paramTrackInfo != ShoutcastInfo.empty()))
        {
            String str = System.getProperty("line.separator");
            if (paramTrackInfo.getSongTitle().length() > 0)
            {
                paramActivity.trackInfoTitle = (paramAudioItem.title + str + str + paramTrackInfo.getSongTitle());
            }
            else
            {
                paramActivity.trackInfoTitle = paramAudioItem.title;
            }
            paramActivity.trackInfoShoutcast = (paramActivity.getString(paramTrackInfo.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + str + paramActivity
                .getString(R.string.metadata_current_listeners, Integer.valueOf(paramTrackInfo.currentListeners), Integer.valueOf(paramTrackInfo.uniqueListeners)) + str + paramActivity
                .getString(R.string.metadata_peak_listeners, Integer.valueOf(paramTrackInfo.peakListeners)) + str + paramActivity
                .getString(R.string.metadata_max_listeners, Integer.valueOf(paramTrackInfo.maxListeners)) + str + paramActivity
                .getString(R.string.metadata_bitrate, Integer.valueOf(paramTrackInfo.bitrate)));
        }
        else
        {
            paramActivity.trackInfoTitle = paramAudioItem.title;
            paramActivity.trackInfoShoutcast = "";
        }
        paramActivity.trackInfoArtist = "";
        paramActivity.trackInfoAlbum = "";
        paramActivity.trackInfoYear = "";
        paramActivity.trackInfoDescription = paramAudioItem.description;
    }

    private static void startTitleBlink(Audioplayer_1612899391_3a3b965cd7 paramActivity)
    {
        // Starts titleBlinker. The paused state uses it so the time label toggles
        // visibility.
        if (paramActivity.titleBlinker != null) {
            paramActivity.titleBlinker.start();
        }
    }

    /**
     * Finds the seek bar if needed, then zeroes it and the current time.
     */
    private static void resetSeekBar(Audioplayer_1612899391_3a3b965cd7 paramActivity)
    {
        if (paramActivity.seekBar == null) {
            paramActivity.seekBar = ((SeekBar)paramActivity.findViewById(R.id.seekbar));
        }
        if (paramActivity.seekBar != null) {
            paramActivity.seekBar.setProgress(0);
        }
        paramActivity.setCurrentTime("0:00");
    }

    /**
     * Gives a newly loaded playlist to the service while keeping the track it is on. When the
     * service's list is a different instance of the same playlist, its current index carries over
     * if that row still holds the playing item; otherwise the playing item is searched in the new
     * list by item, then by URI. Example: service at row 3 of the old instance, same item at row 3
     * of the new one, sets row 3. A service on an unrelated playlist is left untouched.
     */
    private static void syncPlaylist(Audioplayer_1612899391_3a3b965cd7 paramActivity, Playlist paramPlaylist)
    {
        if ((paramActivity.audioService != null) && (paramPlaylist != null))
        {
            Playlist servicePlaylist = paramActivity.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.prepare();
                if (!servicePlaylist.equals(paramActivity.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(paramPlaylist)) {
                        return;
                    }
                    int i = servicePlaylist.getCurrentIndex();
                    if ((i == -1) || (!AudioItem.areSame(servicePlaylist.getItem(i), paramActivity.audioService.getCurrentItem())))
                    {
                        AudioItem localAudioItem = paramActivity.audioService.getCurrentItem();
                        if (localAudioItem != null)
                        {
                            i = paramPlaylist.indexOf(localAudioItem);
                            if (i == -1) {
                                i = paramPlaylist.indexOfUri(localAudioItem.uri);
                            }
                        }
                        else
                        {
                            i = -1;
                        }
                    }
                    if (paramPlaylist.isValidIndex(i)) {
                        paramPlaylist.setCurrentIndex(i);
                    }
                }
                // The new list takes the service's playback state even when no index was carried
                // over.
                paramPlaylist.playbackState = paramActivity.audioService.getState();
            }
            paramActivity.audioService.setPlaylist(paramPlaylist);
            paramActivity.audioService.startPosition = 0;
        }
    }

    /**
     * Redraws both mode icons from the current mode getters.
     */
    private static void syncModeIcons(Audioplayer_1612899391_3a3b965cd7 paramActivity)
    {
        paramActivity.updateShuffleIcon(paramActivity.getShuffleMode());
        paramActivity.updateRepeatIcon(paramActivity.getRepeatMode());
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Background pass that brings each row's cache record in line with the files on disk and with
     * what the service is playing. It reads the activity's playlist and services through the field
     * set by startCacheSync and returns whether anything changed, which decides the redraw in
     * onPostExecute.
     */
    final class CacheUpdateTask
            extends AsyncTask
    {
        Audioplayer_1612899391_3a3b965cd7 activity;

        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject)
        {
            Playlist localPlaylist = activity.playlist;
            AudioService localService = activity.audioService;
            boolean changed = false;
            if ((localPlaylist != null) && (activity.audioCacheService != null))
            {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (localService != null)
                {
                    boolean playingThisPlaylist = localPlaylist.isSamePlaylist(localService.getPlaylist());
                    // When the service plays another playlist, each row is compared with
                    // AudioItem.empty() rather than the playing item.
                    AudioItem currentItem = playingThisPlaylist ? localService.getCurrentItem() : AudioItem.empty();
                    int count = localPlaylist.size();
                    for (int i = 0; (i < count) && (!isCancelled()); i++)
                    {
                        AudioItem localAudioItem = localPlaylist.getItem(i);
                        if (localAudioItem != null)
                        {
                            String uri = localAudioItem.uri;
                            boolean isCurrent = localAudioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.isCached(uri))
                            {
                                CacheItem localCacheItem = activity.audioCacheService.getItem(uri);
                                // A record marked downloaded loses availability when caching is
                                // off or its file is gone. A record not yet marked but in
                                // DOWNLOADED state becomes available when caching is on and the
                                // file exists, and otherwise goes back to NONE.
                                if (localCacheItem.downloaded)
                                {
                                    if (!((cacheEnabled) && (isCachedFile(activity, localCacheItem.fileName))))
                                    {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (localCacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if ((cacheEnabled) && (isCachedFile(activity, localCacheItem.fileName))) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = localCacheItem.state;
                                // Queued rows start downloading when auto-download is on; rows
                                // still marked PLAYING or STREAMING that are not the current one
                                // are set to STOPPED.
                                if ((autoDownload) && (state == CacheItem.CacheState.QUEUED))
                                {
                                    if ((localAudioItem.isCacheable()) && (!localAudioItem.type.isLiveStream())) {
                                        activity.audioCacheService.download(localAudioItem.uri);
                                    }
                                }
                                else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!playingThisPlaylist) || (!isCurrent)))
                                {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current row mirrors the service: STREAMING or PLAYING while it
                            // plays, PAUSED while paused; in any other state the row is left as it
                            // is and this step reports no change.
                            if ((playingThisPlaylist) && (isCurrent))
                            {
                                if (localService.isPlaying())
                                {
                                    if (localService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else
                                {
                                    if (!localService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // With no service only the file checks run; rows whose files are in order are
                    // skipped without counting as a change.
                    int count = localPlaylist.size();
                    for (int i = 0; (i < count) && (!isCancelled()); i++)
                    {
                        AudioItem localAudioItem = localPlaylist.getItem(i);
                        if (localAudioItem != null)
                        {
                            String uri = localAudioItem.uri;
                            if (activity.audioCacheService.isCached(uri))
                            {
                                CacheItem localCacheItem = activity.audioCacheService.getItem(uri);
                                if (localCacheItem.downloaded)
                                {
                                    if ((cacheEnabled) && (isCachedFile(activity, localCacheItem.fileName))) {
                                        continue;
                                    }
                                    activity.audioCacheService.setAvailable(uri, false);
                                }
                                else
                                {
                                    if (localCacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if ((cacheEnabled) && (isCachedFile(activity, localCacheItem.fileName))) {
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
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * Runs on the UI thread and redraws the list only when the pass finished uncancelled and
         * reported changes.
         */
        @Override
        protected final void onPostExecute(Object paramObject)
        {
            Boolean result = (Boolean)paramObject;
            if ((!isCancelled()) && (result) && (activity.recyclerView != null))
            {
                RecyclerView.Adapter localAdapter = activity.recyclerView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
        }
    }

    /**
     * Receives PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
     * playlist with the stored modes and sync it into the service; LOADED also saves it and
     * refreshes the controls, while EXPANDED stops the refresh spinner. NOT_LOADED starts an
     * expansion, and an ERROR whose status is ERROR_EXPANDING also stops the spinner.
     */
    public class PlaylistManagerReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String action = paramIntent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist field is replaced: true when a service exists and
                // holds either no playlist or one that isSamePlaylist reports as ours, and only
                // then is the new list set on it again below.
                boolean bool2 = true;
                if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSamePlaylist(playlist)))) {
                    bool2 = false;
                }
                Playlist.RepeatMode localRepeatMode = getRepeatMode();
                Playlist.ShuffleMode localShuffleMode = getShuffleMode();
                Playlist localPlaylist = Audioplayer_1612899391_3a3b965cd7_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null)
                {
                    playlist = localPlaylist;
                    playlist.repeatMode = localRepeatMode;
                    playlist.shuffleMode = localShuffleMode;
                    Audioplayer_1612899391_3a3b965cd7.syncPlaylist(Audioplayer_1612899391_3a3b965cd7.this, Audioplayer_1612899391_3a3b965cd7.this.playlist);
                    updateAdapter();
                    Audioplayer_1612899391_3a3b965cd7.syncModeIcons(Audioplayer_1612899391_3a3b965cd7.this);
                    // Writes the freshly loaded list back through PlaylistManager.
                    savePlaylist();
                    if (bool2)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if ((audioService != null) && (isPlayingThisPlaylist())
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        Audioplayer_1612899391_3a3b965cd7.startTitleBlink(Audioplayer_1612899391_3a3b965cd7.this);
                    }
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean bool2 = true;
                if ((audioService == null) || ((audioService.getPlaylist() != null) && (!audioService.getPlaylist().isSamePlaylist(playlist)))) {
                    bool2 = false;
                }
                Playlist.RepeatMode localRepeatMode = getRepeatMode();
                Playlist.ShuffleMode localShuffleMode = getShuffleMode();
                Playlist localPlaylist = Audioplayer_1612899391_3a3b965cd7_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null)
                {
                    playlist = localPlaylist;
                    playlist.repeatMode = localRepeatMode;
                    playlist.shuffleMode = localShuffleMode;
                    Audioplayer_1612899391_3a3b965cd7.syncPlaylist(Audioplayer_1612899391_3a3b965cd7.this, playlist);
                    updateAdapter();
                    Audioplayer_1612899391_3a3b965cd7.syncModeIcons(Audioplayer_1612899391_3a3b965cd7.this);
                    if (bool2)
                    {
                        audioService.setPlaylist(Audioplayer_1612899391_3a3b965cd7.this.playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // The first test only excludes SAVED, so this branch runs for ERROR alone; the STATUS
            // extra must name a PlaylistStatus constant for valueOf.
            if ((!"com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
                    && ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899391_3a3b965cd7.PlaylistManager.broadcast.ERROR".equals(action)))
            {
                String status = paramIntent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                	PlaylistStatus localStatus = PlaylistStatus.valueOf(status);
                	switch (localStatus)
                    {
                    // Save and load errors leave the screen as it is.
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
    
    public class SetRingtoneReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String action = paramIntent.getAction();
            if (!"com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Service broadcasts are ignored unless the service is playing this screen's playlist. State
     * changes update the controls, then start a cache sync pass and redraw the rows; position,
     * now-playing text and error broadcasts update the seek bar or title directly.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String action = paramIntent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action))
            {
                String state = paramIntent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                paramIntent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // The STATE extra must name an AudioService.PlaybackState constant; Enum.valueOf
                // throws on null or an unknown name.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                // Preparing already shows the pause button and resets the position to 0 before
                // playback starts.
                case Preparing:
                	if (audioService != null) 
                    {
                       setTrackTitle(audioService.getNowPlayingText());
                    }
                	setPlayPauseVisible(true);
                	stopTitleBlink();
                	if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                	setCurrentTime("0:00");
                    break;
                // A stopped service blanks the title unless it already shows the "no track"
                // placeholder.
                case Stopped:
                	resetSeekBar(Audioplayer_1612899391_3a3b965cd7.this);
                	setPlayPauseVisible(false);
                	stopTitleBlink();
                	if((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
                	{
                		setTrackTitle("");
                	}
                	break;
                case Playing:
                	refreshPlaybackUi();
                	setPlayPauseVisible(true);
                	stopTitleBlink();
                	break;
                case Paused:
                	setPlayPauseVisible(false);
                	startTitleBlink(Audioplayer_1612899391_3a3b965cd7.this);
                    break;
                default:
                    break;
                }
                // Every state change reruns the cache sync so each row's cache state follows the
                // new playback state.
                startCacheSync();
                RecyclerView.Adapter localAdapter = recyclerView.getAdapter();
                if (localAdapter != null) {
                    localAdapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null)
                {
                	int i = paramIntent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(i);
                    setCurrentTime(TimeFormatter.format(i));
                }
                return;
            }
            // Empty text becomes the "no track" placeholder; non-empty text is blanked while the
            // service is stopped and the title shows something other than the placeholder.
            if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = paramIntent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                if ((text != null) && (text.length() != 0))
                {
                	if ((audioService != null)
                	        && (audioService.getState() == AudioService.PlaybackState.Stopped)
                	        && (statusText != null)
                	        && (!statusText.equals(getString(R.string.no_track))))
                	{
                		text = "";
                	}
                }
                else
                {
                	text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }
            // As written this matches ERROR only; a non-null message replaces the title.
            if ((!"com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action))
                    && ("com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)))
            {
                String message = paramIntent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }
}
