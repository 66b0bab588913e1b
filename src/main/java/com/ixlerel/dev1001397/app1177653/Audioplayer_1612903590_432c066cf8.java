/*
 * Shows a list of audio tracks with a playback control bar, and leaves playback to a bound
 * AudioService and per-track download state to a bound AudioCacheService. onCreate either builds a
 * fixed playlist at once from parallel resource arrays, or has the playlist manager service load
 * or expand an expandable one into a JSON file; the manager's broadcasts then install that list in
 * the adapter. onStart binds both services and registers three local receivers, and onStop undoes
 * each step, so every binding and registration lives between those two calls. Service broadcasts
 * drive the seek bar, time labels, title and play/pause buttons, while shuffle and repeat modes
 * live in shared preferences and are pushed to both the local and the service playlist. Long-press
 * actions request settings and storage permissions before passing a track to SetRingtoneService,
 * and the track-info flow shows a progress dialog, runs a metadata task and then fills a details
 * dialog.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
 * Displays a list of audio tracks and controls their playback through {@link AudioService}.
 *
 * @see AudioService
 * @see ServiceBinder
 */
public class Audioplayer_1612903590_432c066cf8
    extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    private static boolean devSettings = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be
     * reached, passing the key "material".
     */
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();

    //
    // RECYCLERVIEW
    //
    protected RecyclerView trackList;
    /**
     * Kept so that saveScrollPosition can read the first fully visible row and
     * restoreScrollPosition can scroll back to it.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu entry, or null before the menu is built or when the refresh entry was
     * removed; the spinner helpers fall back to progressPending whenever it is null.
     */
    private MenuItem refreshItem;
    /**
     * True when a spinner was requested before the refresh item existed; onCreateOptionsMenu
     * starts it once the item appears. It is saved and restored with the instance state.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh entry; set for expandable playlists, and restored
     * from saved state after recreation.
     */
    private boolean needRefreshAction;

    /**
     * Stays -1 until onCreate resolves it once per instance; the share actions use it to name the
     * app when no track text is available.
     */
    int appNameResId = -1;
    /**
     * The list shown in the adapter. It is replaced by the service's own instance when both
     * describe the same playlist, and by the manager's list after a load or an expansion.
     */
    private Playlist playlist;
    /**
     * Set from the binder in onServiceConnected, null until then and cleared in onDestroy, so
     * almost every caller checks it before use.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private CacheSession cacheSession;
    /**
     * Holds bindService's result, so onStop only unbinds a cache binding that was actually made.
     */
    private boolean cacheBound;
    /**
     * Only one sync pass is referenced at a time; startCacheSync cancels the previous one without
     * interrupting it, and onStop cancels with interruption.
     */
    private CacheUpdateTask cacheTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        if (null != cacheTask) {
            cacheTask.cancel(false);
        }
        cacheTask = new CacheUpdateTask();
        // The task reads the playlist and both services through host, so host must be set before
        // execute or doInBackground would fail on its first read.
        cacheTask.host = this;
        cacheTask.execute();
    }
    /**
     * Context-menu group (1 ringtone, 2 notification, 3 alarm) and row position that wait on a
     * permission; both go back to -1 once the request completes, is declined or is cancelled.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * showToast reuses this one Toast object, updating its text, rather than making a new toast
     * for each message.
     */
    private Toast toast = null;
    /**
     * applyThemeColors, called at the end of onCreate, overwrites primaryColor when a toolbar
     * theme is found and always overwrites accentColor with at least primaryColor.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    private int toolbarColor;
    /**
     * bindingPending is set whenever bindService is called and cleared only in onStop. It stops
     * onStart from binding twice and lets onStop unbind a connection that has not completed yet.
     */
    private boolean serviceBound = false;
    private boolean bindingPending = false;
    /**
     * These flags gate both the long-press menu entries and their handlers; shareActionEnabled
     * decides whether the toolbar share item is kept or removed.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * True only for a fresh launch that did not come from the notification. Whichever of
     * setupTrackList or onServiceConnected first gets to act on it clears it.
     */
    private boolean autoPlayOnStart;
    /**
     * Blink phase: each timer tick shows the time label when this is true, hides it when false,
     * then flips the value.
     */
    private boolean blinkOn = false;
    /**
     * Created while the activity is constructed, so runnables posted to it run on the thread that
     * built the activity.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index taken from the AutoPlayTrack extra, -1 for none; it is reset to -1 after one
     * attempt whether or not playback started.
     */
    private int autoPlayTrack = -1;
    /**
     * Cached views. The setters look each one up on first use, and onStop clears seekBar and
     * titleView so they are found again after the next start.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * The last text given to setTrackTitle. It is saved across recreation and compared with
     * no_track to decide whether the service's now-playing text may replace it.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * True when the track resources must be expanded by the playlist manager; it controls loading
     * in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;

    // Track Messages
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Track-info dialog state lives in these fields so that onPrepareDialog can fill the view and
     * onSaveInstanceState can carry it across recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * View inflated by onCreateDialog for dialog 2; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The track whose info is being fetched. A non-null value means a fetch is pending, so it is
     * saved, and a restored value makes onCreate ask for a playlist load with max age 0.
     */
    AudioItem contextItem;
    /**
     * The running metadata task, kept so that cancelling the progress dialog or destroying the
     * activity can cancel it.
     */
    MetadataTask trackInfoTask;
    /**
     * Read by hasNewHtml: a live-stream uri equal to this value is not fetched again and the
     * dialog shows empty Shoutcast info instead. It is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612903590_432c066cf8_activity_title);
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
        // nothing to do here
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before onStart, where all three receivers are registered on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1612903590_432c066cf8_activity_title);
        // The stub is inflated with NO_ID so the inflated controls keep the id from their own
        // layout; if inflation yields nothing the stub is hidden.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);
            if (null == controls.inflate()) {
                controls.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only if not already cached, and a listener is attached only
        // when the view exists, so layouts that lack some controls still work.
        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (null != prevButton) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (null != nextButton) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (null != shuffleButton) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (null != repeatButton) {
            repeatButton.setOnClickListener(this);
        }

        //
        // RECYCLERVIEW
        //
        trackList = (RecyclerView) findViewById(R.id.recycler);
        // Content changes do not alter the RecyclerView's own size, which lets it skip a full
        // re-measure when rows change.
        trackList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(layoutManager);

        // Resolved only once, because the field starts at -1 and keeps the resolved id afterwards.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // check for freshly rotated activity
        boolean showTrackInfo = false;
        if (null != savedInstanceState) {
            // These keys must match those written in onSaveInstanceState; a key missing from the
            // bundle gives false, null or the stated default.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            contextItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != contextItem) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title back at once, before the service has reconnected and can supply
            // its own text.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        int playTrack = -1;
        boolean fromNotification = false;
        Intent startingIntent = getIntent();
        if (null != startingIntent) {
            playTrack = startingIntent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = startingIntent.getBooleanExtra("fromNotification", false);
        }
        autoPlayTrack = playTrack;
        // A configuration change (saved state present) or a launch from the notification must not
        // start playback; only a fresh normal launch auto-plays track 0.
        autoPlayOnStart = (null == savedInstanceState) && !fromNotification;

        // try to load the last saved playlist
        if (!Audioplayer_1612903590_432c066cf8_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                       R.array.Audioplayer_1612903590_432c066cf8_track_types,
                                                       R.array.Audioplayer_1612903590_432c066cf8_track_files);
            if (playlistExpandable) {
                // expand the raw song list in the service
                needRefreshAction = true;
                long maxAgeMillis;
                // A pending or visible track-info dialog asks for a max age of 0; otherwise one
                // day is allowed, 60*60*24*1000 = 86,400,000 ms, passed to the manager as
                // MAX_AGE_MILLISECS.
                if (showingTrackInfo || showTrackInfo) {
                    maxAgeMillis = 0;
                } else {
                    maxAgeMillis = 60 * 60 * 24 * 1000;
                }
                loadPlaylistFile(maxAgeMillis);
            } else {
                // the song list is fixed
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1612903590_432c066cf8/playlist_16";
                Playlist.PlaylistBuilder filled = builder.fromResources(this,
                        R.array.Audioplayer_1612903590_432c066cf8_track_files,
                        R.array.Audioplayer_1612903590_432c066cf8_track_titles,
                        R.array.Audioplayer_1612903590_432c066cf8_track_descriptions,
                        R.array.Audioplayer_1612903590_432c066cf8_track_types);
                filled.source = Playlist.PlaylistSource.AUTOMATIC;
                filled.shuffleMode = getShuffleMode();
                filled.repeatMode = getRepeatMode();
                filled.activityClassName = getClass().getName();
                playlist = filled.build();
                setupTrackList();
            }
        } else {
            // With no saved state the flags are computed fresh here; after recreation they keep
            // the values read from the bundle above.
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable
                (
                    this,
                    R.array.Audioplayer_1612903590_432c066cf8_track_types,
                    R.array.Audioplayer_1612903590_432c066cf8_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner; if the menu does not exist yet,
            // startRefreshSpinner only sets progressPending and the menu starts it later.
            if (Audioplayer_1612903590_432c066cf8_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );

        Display display = (
                (WindowManager) getSystemService(Context.WINDOW_SERVICE)
        ).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means no toolbar-derived color exists yet, so the primary color is read from the
        // toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Colors the transport buttons, title and time labels with primaryColor and the shuffle and
     * repeat indicators with accentColor. An argument of -1 takes primaryColor from the toolbar
     * theme's primary text color, and keeps the old value if no theme is set; any other argument
     * is used as is. accentColor starts equal to primaryColor and becomes the theme's secondary
     * color when a theme exists. Views are looked up on each call, and any missing view is
     * skipped.
     */
    private void applyThemeColors(int toolbarThemePrimary) {
        if (toolbarThemePrimary == -1) {
            int themeHandle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (0 != themeHandle) {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeHandle));
            }
        } else {
            primaryColor = toolbarThemePrimary;
        }
        accentColor = primaryColor;
        int themeHandle = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (0 != themeHandle) {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeHandle), primaryColor);
        }

        ImageView playButton = (ImageView)findViewById(R.id.play);
        if (null != playButton) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView)findViewById(R.id.pause);
        if (null != pauseButton) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (null != titleView) {
            titleView.setTextColor(primaryColor);
        }
        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (null != currentTimeView) {
            currentTimeView.setTextColor(primaryColor);
        }

        ImageView prevButton = (ImageView)findViewById(R.id.prev);
        if (null != prevButton) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView)findViewById(R.id.next);
        if (null != nextButton) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (null != shuffleIndicator) {
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != repeatIndicator) {
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView)findViewById(R.id.time_total);
        if (null != totalTimeView) {
            totalTimeView.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(
            int toolbarSwatchPrimary,
            int toolbarThemePrimary
    ) {
        if (toolbarSwatchPrimary != -1) {
            toolbarColor = toolbarSwatchPrimary;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(toolbarThemePrimary);
    }

    /**
     * Lower-cases the type name, so the result is "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // The receivers are created and registered locally in onStart() and unregistered in onStop().
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();

        playerMode = PodcastPreferences.getPlayerType(this);

        // Bind to the Audio Service.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent intent;
            intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheBound) {
            // bindService returns false when the service cannot be bound, which leaves cacheBound
            // false so that onStop will not try to unbind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen to the Audio Service.
        if (null == audioServiceReceiver) {
            IntentFilter filter;
            filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (null == ringtoneReceiver) {
            IntentFilter filter;
            filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (null != ringtoneReceiver) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (null == playlistReceiver) {
            IntentFilter filter = new IntentFilter
            (
                    "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_LOADED"
            );
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (null != playlistReceiver) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Draws the controls right away. Before the service connects, audioService is null, so the
        // idle state is shown: controls disabled, 0:00 times, no_track title and a blinking time.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1612903590_432c066cf8_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 60 * 60 * 1000);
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

        // save the scroll position
        saveScrollPosition();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save the playlist if it can be modified by the user.
        if (playlistExpandable) {
            // The save is skipped while the manager reports that it is saving or expanding,
            // because a write of the playlist file is already under way.
            if (!Audioplayer_1612903590_432c066cf8_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToFile();
            }
        }

        // Stop the background caching, if it is running.
        if (null != cacheTask) {
            // cancel(true) may interrupt the background pass; after cancellation AsyncTask calls
            // onCancelled instead of onPostExecute, so no redraw follows.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // A connected service, or one still connecting, is unbound.
        if (serviceBound || bindingPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Prevent keeping receivers around through cycles of destroy and recreation.
        if (null != audioServiceReceiver) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (null != ringtoneReceiver) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (null != playlistReceiver) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing the cached views makes the next refresh look them up again; a null titleView
        // also lets refreshPlaybackUi replace the title with the service's text.
        titleView = null;
        seekBar = null;
        // This also clears progressPending, so a later menu build does not restart the spinner.
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        contextItem = null;
        if (null != blinkTimer) {
            blinkTimer.stop();
        }
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != contextItem) {
            outState.putParcelable("GettingTrackInfo", contextItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (null != trackInfoView) {
                View scrollHolder = trackInfoView.findViewById(R.id.scrollview);
                if (scrollHolder != null) {
                    trackInfoScrollY = scrollHolder.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Asks the playlist manager service to rebuild the list from the four resource arrays and save
     * it to the JSON file afterwards. Before sending the EXPAND intent it hands the manager,
     * through setCurrentPlaylist, a playlist with only the name, source, modes and activity class
     * set. The spinner starts here and stops on PLAYLIST_EXPANDED or on an ERROR with
     * ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        Intent expander = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.action.EXPAND", null,
                                     getApplicationContext(), Audioplayer_1612903590_432c066cf8_PlaylistManager.class);
        Playlist.PlaylistBuilder starter = new Playlist.PlaylistBuilder(this);
        starter.name = "Audioplayer_1612903590_432c066cf8/playlist_16";
        starter.source = Playlist.PlaylistSource.AUTOMATIC;
        starter.shuffleMode = getShuffleMode();
        starter.repeatMode = getRepeatMode();
        starter.activityClassName = getClass().getName();
        Audioplayer_1612903590_432c066cf8_PlaylistManager.setCurrentPlaylist(starter.build());
        expander.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612903590_432c066cf8_track_files);
        expander.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612903590_432c066cf8_track_titles);
        expander.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612903590_432c066cf8_track_descriptions);
        expander.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612903590_432c066cf8_track_types);
        expander.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612903590_432c066cf8_playlist.json");
        expander.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expander);
        startRefreshSpinner();
    }

    /**
     * Puts playlist into the adapter, creating the adapter on first use, and restores the saved
     * scroll row. Once both the playlist and the service exist it handles auto-play: an explicit
     * autoPlayTrack is tried first and then reset to -1; otherwise a fresh launch plays track 0.
     * With neither request pending it returns early and autoPlayOnStart stays as it is; after
     * either attempt autoPlayOnStart is cleared.
     */
    private void setupTrackList() {
        if (null == trackList) {
            return;
        }

        if (null == trackList.getAdapter()) {
            trackList.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                                                      R.layout.audio_list_row_audioplayer_1612903590_432c066cf8));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
            if (null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }

        // Reset the scroll position.
        restoreScrollPosition();

        // Without a bound service, auto-play waits for onServiceConnected, which applies the same
        // start rule.
        if ((null != playlist) && (null != audioService)) {
            if (autoPlayTrack >= 0) {
                boolean inProgress = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isStopped() || (isPaused() &&
                // !inProgress).
                if (audioService.isStopped()
                    || audioService.isPaused() && !inProgress)
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                boolean inProgress = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || audioService.isPaused() && !inProgress)
                {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayOnStart = false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Connect the audio service to the activity.
    //////////////////////////////////////////////////////////////////////////////////////////////
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder obj) {
            // The service comes from the binder's reference, and the steps below check
            // audioService for null before they use it.
            ServiceBinder binder = (ServiceBinder) obj;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // Draws the controls now that the service state can be read.
            refreshPlaybackUi();

            // Stop blinking if a paused track of this playlist is loaded.
            if ((null != audioService) && isCurrentPlaylistPlaying()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (null != blinkTimer) {
                        blinkTimer.stop();
                    }
                }
            }

            // If the service has no playlist, give it ours. Otherwise, use the service's
            // playlist if it matches ours.
            if ((null != playlist) && (null != audioService)) {
                Playlist servicePlay = audioService.getPlaylist();
                // A service with no list or an empty one receives ours, with startPosition 0 and
                // autoStart off. This is the same reset done before every play request in this
                // class.
                if (null == servicePlay || (servicePlay.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    // When both describe the same playlist, the service's instance replaces ours,
                    // so the adapter shows the service's current index and playback state.
                    if (playlist.isSamePlaylist(servicePlay)) {
                        playlist = servicePlay;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        // update list adapter
                        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
                        if (null != adapter) {
                            adapter.setPlaylist(servicePlay);
                        }
                    }
                }
                // act on post-connection
                boolean inProgress = playlist.isSamePlaylist(audioService.getPlaylist());
                // This is the same start rule as in setupTrackList. For example, with the service
                // paused on this list, inProgress is true and mayStart is false, so the paused
                // track is not restarted.
                boolean mayStart = audioService.isStopped()
                                   || audioService.isPaused() && !inProgress;
                if (autoPlayTrack >= 0) {
                    if (mayStart) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (mayStart) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // Both icons follow the saved preferences, which getShuffleMode and getRepeatMode read
            // before the playlist or the service.
            updateShuffleIcon(getShuffleMode());    // from prefs
            updateRepeatIcon(getRepeatMode());      // from prefs
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Connect the cache service to the activity.
    //////////////////////////////////////////////////////////////////////////////////////////////
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder obj) {
            ServiceBinder binder = (ServiceBinder) obj;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            cacheService.loadAndMerge("audio_cache.dat");
            cacheService.switchFile("Audioplayer_1612903590_432c066cf8_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The session is dropped together with the binding.
            cacheBound = false;
            cacheSession = null;
        }
    };

    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks index as current in the local playlist. If the adapter has an item at that index and
     * the service is bound, it hands the playlist to the service with start position 0 and
     * auto-resume off, then sends a play intent carrying TRACK_INDEX. When the service is not
     * bound, the same intent is also used to bind it; otherwise the controls are refreshed at
     * once.
     */
    private void playTrack(int index) {
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }

        // start playing this track
        AudioItem selected = null;
        PlaylistAdapter adapter = (PlaylistAdapter) trackList.getAdapter();
        if (adapter != null) {
            selected = adapter.getItem(index);
        }
        if (null != selected && (null != audioService)) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

            Intent play;
            play = new Intent(audioService.getPlayAction(),
                                        null, this, audioService.getClass());
            play.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", index);
            startService(play);

            // On next resume, force new stream into the UI
            titleView = null;

            if (!serviceBound) {
                bindingPending = true;
                bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * A private preferences file shared by the shuffle and repeat accessors. The scroll row uses
     * getPreferences instead, which is scoped to this activity class.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(
                "com.ixlerel.dev1001397.app1177653.AudioActivity",
                MODE_PRIVATE
        );
    }

    /**
     * Applies a repeat mode to the service, the local playlist, the icon and the REPEAT_MODE
     * preference, in that order, then shows the feedback text if it is not empty. commit writes
     * synchronously, so getSavedRepeatMode sees the new value at once.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String feedback) {
        // first try the service
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        // then update the UI playlist
        if (null != playlist) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if ((null != feedback) && (feedback.length() > 0)) {
            showToast(feedback);
        }
    }

    /**
     * Sets the mode on the local playlist, reshuffling it when switching to SHUFFLE, then on the
     * service's playlist. The service list is reshuffled only when there is no local list or its
     * order differs from the local one, so a service list already in the local order keeps that
     * order.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String feedback) {
        // first update the UI playlist
        if (null != playlist) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // try to update the service, as well
        Playlist servicePlay = (audioService != null) ? audioService.getPlaylist() : null;
        if (null != servicePlay) {
            servicePlay.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if ((null == playlist) || !servicePlay.hasSameOrder(playlist)) {
                    servicePlay.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if ((null != feedback) && (feedback.length() > 0)) {
            showToast(feedback);
        }
    }

    /**
     * The saved preference wins. The playlist, service and OFF fallbacks run only if the saved
     * lookup returns null, which happens only when getPlayerPrefs returns null; a missing key
     * already yields OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode retrieved = getSavedRepeatMode();
        if (null == retrieved) {
            if (null != playlist) {
                retrieved = playlist.repeatMode;
            } else if (audioService != null) {
                retrieved = audioService.getRepeatMode();
            } else {
                retrieved = Playlist.RepeatMode.OFF;
            }
        }
        return retrieved;
    }

    /**
     * Same order as getRepeatMode: the saved preference first, and a missing key yields
     * SEQUENTIAL, so the fallbacks run only without a preferences object.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode retrieved = getSavedShuffleMode();
        if (null == retrieved) {
            if (null != playlist) {
                retrieved = playlist.shuffleMode;
            } else if (audioService != null) {
                retrieved = audioService.getShuffleMode();
            } else {
                retrieved = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return retrieved;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name; the
     * values written by setRepeatMode come from name().
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())
            );
        }
        return null;
    }

    /**
     * Like getSavedRepeatMode, the stored string must be a ShuffleMode name, which setShuffleMode
     * writes with name().
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(
                    prefs.getString(
                            "PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()
                    )
            );
        }
        return null;
    }

    /**
     * Scrolls the list to the row saved by saveScrollPosition, or to row 0 when nothing was saved.
     */
    private void restoreScrollPosition() {
        // Restore the scroll position of the list.
        int listIndex = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, with NO_POSITION turned into 0, in this activity's
     * preferences. When a playlist exists it also stores the playlist's playback state and current
     * index.
     */
    private void saveScrollPosition() {
        if (null != layoutManager) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (null != playlist) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share route
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Playlist expandable
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu subMenu;
            subMenu = shuffle.getSubMenu();
            if (subMenu != null) {
                MenuItem chosen;
                Playlist.ShuffleMode mode = getShuffleMode();
                chosen = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL
                                                  ? R.id.shuffle_mode_off
                                                  : R.id.shuffle_mode_on);
                if (null != chosen) {
                    chosen.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (null != repeat) {
            SubMenu subMenu = repeat.getSubMenu();
            if (null != subMenu) {
                MenuItem chosen;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatItem = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: repeatItem = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: repeatItem = R.id.repeat_mode_all; break;
                    default: break;
                }
                chosen = subMenu.findItem(repeatItem);
                if (null != chosen) {
                    chosen.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    eventHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    eventHandled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    eventHandled = true;
                }
                break;
            }

            case R.id.share: {
                String trackText = "";
                // With a prepared service, the text is listening_to around the now-playing text,
                // unless that text is empty or equals no_track; the item's uri is added for remote
                // items. Otherwise the local current item goes through buildShareText, and an
                // empty result falls back to the app name.
                if ((audioService != null) && audioService.isPrepared()) {
                    String newText = audioService.getNowPlayingText();
                    if ((null != newText) && !newText.isEmpty() &&
                        !newText.equals(getString(R.string.no_track)))
                    {
                        trackText = getString(R.string.listening_to, newText);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if ((null != current) && current.isRemote()) {
                        if (trackText.length() > 0) {
                            trackText += " ";
                        }
                        trackText += current.uri;
                    }
                } else {
                    // Without a prepared service, the local selection is shared only if the
                    // playlist has a current index other than -1.
                    if ((null != playlist) && (playlist.getCurrentIndex() != -1)) {
                        trackText = buildShareText(playlist.getCurrentItem());
                    }
                }
                if (trackText.length() == 0) {
                    trackText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackText);
                startActivity(intent);
                eventHandled = true;
                break;
            }

            case R.id.refresh: {
                // The scroll row is saved before expansion replaces the list, because
                // setupTrackList restores it when the new list arrives.
                saveScrollPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                eventHandled = true;
                break;
            }

            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                eventHandled = true;
                break;
            }

            // Stops the service.
            case R.id.stop: {
                if (null != audioService) {
                    Intent stop;
                    stop = new Intent(audioService.getStopAction(),
                                                null, this, audioService.getClass());
                    startService(stop);
                }
                eventHandled = true;
                break;
            }

            default:
        }

        return eventHandled || super.onOptionsItemSelected(item);
    }

    /**
     * Determines if the selected playlist is already being played.
     *
     * @return true if both the service playlist and the page playlist are the same.
     */
    private boolean isCurrentPlaylistPlaying() {
        // Returns false whenever either side is missing, so callers may use audioService after a
        // true result.
        if ((audioService == null) || (playlist == null)) {
            return false;
        }

        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Handle the long press item selection.
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void populateContextMenu(ContextMenu menu, int viewAdapterPosition) {
        if (null == playlist) {
            return;
        }

        if (playlist.isValidIndex(viewAdapterPosition)) {
            AudioItem item = playlist.getItem(viewAdapterPosition);
            if (null != item) {
                menu.setHeaderTitle(item.title);
                menu.add(
                    6,
                    viewAdapterPosition,
                    0,
                    R.string.audio_context_menu_track_info
                );
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled) {
                if (isPhoneCapable()) {
                    menu.add(
                        1,
                        viewAdapterPosition,
                        0,
                        R.string.audio_context_menu_ringtone
                    );
                }
            }
            if (notificationMenuEnabled) {
                menu.add(
                    2,
                    viewAdapterPosition,
                    0,
                    R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmMenuEnabled) {
                menu.add(
                    3,
                    viewAdapterPosition,
                    0,
                    R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareMenuEnabled) {
                menu.add(
                    4,
                    viewAdapterPosition,
                    0,
                    R.string.audio_context_menu_share
                );
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Showing dialog 3 leads to onPrepareDialog, which starts the fetch for contextItem.
            case 6: {    // track info
                if (null == playlist) {
                    break;
                }
                AudioItem selectedItem = playlist.getItem(position);
                if (null != selectedItem) {
                    contextItem = selectedItem;
                    showDialog(3);
                }
                break;
            }
            case 1:     // ringtone
                // The settings permission comes first. Once settings can be written, the storage
                // permission is requested, and setAsSound runs only when both are held.
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2:     // notification sound
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3:     // alarm sound
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4:     // share
                if (shareMenuEnabled) {
                    Intent intent = null;
                    if (null != playlist) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            String trackText = buildShareText(currentItem);
                            if (trackText.length() == 0) {
                                trackText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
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
            // Builds a PendingIntent that plays this row. It carries the playlist id, the manager
            // prefix, the title when present, and a nested PendingIntent that reloads the playlist
            // file. That intent goes with a download of the track, either through the bound cache
            // service or through a DOWNLOAD intent with AUTOPLAY set.
            case 11: {   // download and play
                if (null == playlist) {
                    break;
                }
                AudioItem track = playlist.getItem(position);
                // Only cacheable tracks that are not live streams are downloaded.
                if ((null != track) && track.isCacheable() && !track.type.isLiveStream()) {
                    // Each PendingIntent gets a fresh request code from IdGenerator, so it is not
                    // matched to an earlier pending intent with an equal intent and code.
                    final int triggerPlayCode = IdGenerator.next();
                    Playlist triggerList = playlist;
                    final String musicTitle = track.title;
                    final Intent playTrack;
                    playTrack = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null,
                                           this, AudioService.class);
                    playTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
                    playTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    if (null != triggerList) {
                        playTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID",
                                           triggerList.id);
                    }
                    playTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX",
                        Audioplayer_1612903590_432c066cf8_PlaylistManager.getActionPrefix()
                    );

                    // Put the title in so the autoplayed track gets a title.
                    if ((null != musicTitle) && !musicTitle.isEmpty()) {
                        playTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", musicTitle);
                    }

                    // tell the service where to load the playlist.
                    Intent reloadList;
                    reloadList = Audioplayer_1612903590_432c066cf8_PlaylistManager.createLoadIntent
                                                                               (
                                                                                   this,
                        "Audioplayer_1612903590_432c066cf8_playlist.json"
                                                                               );
                    playTrack.putExtra(
                            "com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, IdGenerator.next(), reloadList, 0)
                    );

                    final PendingIntent playCurrent = PendingIntent.getService(this,
                                                                               triggerPlayCode,
                                                                               playTrack, 0);
                    // If the PendingIntent could not be made, a toast reports that the audio
                    // service cannot be started and no download is requested.
                    if (null != playCurrent) {
                        if (cacheService != null) {
                            cacheService.startDownload(track.uri, false, true,
                                                         playCurrent);
                        } else {
                            Intent download;
                            download = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                                  null, getApplicationContext(),
                                                  AudioCacheService.class);
                            download.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", track.uri);
                            download.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                            download.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", playCurrent);
                            startService(download);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                       Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            // Queues a download without autoplay for cacheable, non-live tracks, through the bound
            // service when there is one and by intent otherwise.
            case 12:    // download for offline
            {
                if (null == playlist) {
                    break;
                }

                AudioItem track = playlist.getItem(position);
                if ((null != track) && track.isCacheable() && !track.type.isLiveStream()) {
                    if (cacheService != null) {
                        cacheService.download(track.uri);
                    } else {
                        Intent downloadTrack;
                        downloadTrack = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                                             null, getApplicationContext(),
                                                             AudioCacheService.class);
                        downloadTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", track.uri);
                        downloadTrack.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                        startService(downloadTrack);
                    }
                }
                break;
            }
            case 13:    // cancel download
            {
                // Cancelling works only through the bound cache service; without it the action
                // does nothing.
                if ((null == playlist) || (null == cacheService)) {
                    break;
                }
                AudioItem track = playlist.getItem(position);
                if (null != track) {
                    cacheService.cancelDownload(track.uri);
                }
                break;
            }

            // Groups 14 and 15 both play the row, exactly as a normal click does.
            case 14: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 15: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Pause.
            case 16: {
                // Acts only when the row is the current track of the playlist the service is
                // playing; start position and auto-resume are reset before the pause intent is
                // sent.
                if ((null != audioService) && (null != playlist)) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))
                    {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent pause;
                        pause = new Intent(audioService.getPauseAction(),
                                                     null, this, audioService.getClass());
                        startService(pause);
                    }
                }
                break;
            }

            // Stop playing the current track.
            case 17: {
                // Uses the same guard as the pause case, so stopping from a row that is not
                // playing does nothing.
                if ((null != audioService) && (null != playlist)) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position))
                    {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent stop;
                        stop = new Intent(audioService.getStopAction(),
                                                     null, this, audioService.getClass());
                        startService(stop);
                    }
                }
                break;
            }

            // Seek back to the start of this track.
            case 18: {
                if ((null != audioService) && (null != playlist)) {
                    boolean refresh = false;
                    // For the playing row the service seeks to 0 and the stored progress for its
                    // uri is reset. For any other row only the stored progress is reset, and only
                    // when the cache service is bound. The list redraws whenever something
                    // changed.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                    {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        refresh = true;
                    } else {
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Delete the cached file.
            case 19: {
                // With a bound cache service the cached file is deleted directly; otherwise a
                // DELETE intent with the track uri is sent to the cache service.
                if (null == playlist) {
                    break;
                }
                AudioItem track = playlist.getItem(position);
                if (null != track) {
                    if (cacheService != null) {
                        cacheService.deleteCached(track.uri);
                    } else {
                        Intent wipe;
                        wipe = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null,
                                                    getApplicationContext(), AudioCacheService.class);
                        wipe.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", track.uri);
                        startService(wipe);
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Records the request, then takes one of three paths: it explains and asks when the system
     * says a rationale should be shown, asks directly otherwise, or calls setAsSound at once if
     * WRITE_EXTERNAL_STORAGE is already granted. The menu group doubles as the request code, so
     * onRequestPermissionsResult maps 1, 2 and 3 to ringtone, notification and alarm.
     */
    private void requestStoragePermission(int requestCode, int listPosition) {
        pendingRequestType = requestCode;
        pendingTrackIndex = listPosition;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE"
        ) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            )) {
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The listener runs later, so it reads the request code from
                                    // the field set at the start of the method.
                                    ActivityCompat.requestPermissions(
                                            Audioplayer_1612903590_432c066cf8.this,
                                            new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                                            pendingRequestType
                                    );
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    // Any answer other than OK forgets the pending request.
                                    pendingRequestType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                        }
                    }
                );
            } else {
                // No explanation needed; just request the permission
                ActivityCompat.requestPermissions(
                        this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
                        requestCode
                );
            }
        } else {
            // Uses pendingTrackIndex, which was just set to listPosition, and then clears both
            // pending fields.
            switch (requestCode) {
                case 1:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one click listener, which tells them apart by its which argument;
     * dismissing with back goes to the cancel listener.
     */
    private void showPermissionDialog(
            String alertMessage,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener
    ) {
        new android.support.v7.app.AlertDialog
                .Builder(this)
                .setMessage(alertMessage)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Explains the request and, on OK, opens the system screen for this package's modify-settings
     * permission with request code 50; onActivityResult carries on from there.
     */
    private void requestWriteSettingsPermission(int requestCode, int listPosition) {
        pendingRequestType = requestCode;
        pendingTrackIndex = listPosition;

        showPermissionDialog(
            getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_WRITE_SETTINGS
                            );
                            intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                            startActivityForResult(
                                    intent,
                                    50
                            );
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingRequestType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pendingRequestType = -1;
                    pendingTrackIndex = -1;
                }
            }
        );
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M); earlier versions return true here.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Called with the fetched info, which may be null or ShoutcastInfo.empty(). trackInfoTask and
     * contextItem are cleared first, so a later cancel of the progress dialog cancels nothing and
     * a state save asks for no new fetch.
     */
    void showTrackInfo(AudioItem item, ShoutcastInfo info) {
        trackInfoTask = null;
        contextItem = null;

        if (null != handler) {
            // Posted to the handler so that the dialog work runs on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    removeDialog(3);

                    // Fill the Track Info dialog with what is known about the track.
                    if ((null == info) || (info == ShoutcastInfo.empty())) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String eol = System.getProperty("line.separator");
                        // A non-empty song title goes below the item title after a blank line: for
                        // example "Station" with "Song" gives "Station", two line separators, then
                        // "Song".
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status of 0 selects the offline string and any other value the online
                        // string. The listener and bitrate lines are joined with the platform line
                        // separator.
                        trackInfoShoutcast = getString(
                                info.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline
                        )
                                + eol + getString(R.string.metadata_current_listeners,
                                                  info.currentListeners, info.uniqueListeners)
                                + eol + getString(R.string.metadata_peak_listeners,
                                                  info.peakListeners)
                                + eol + getString(R.string.metadata_max_listeners,
                                                  info.maxListeners)
                                + eol + getString(R.string.metadata_bitrate,
                                                  info.bitrate);
                    }

                    // Artist, album and year are cleared, so onPrepareDialog hides their rows for
                    // Shoutcast results.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    hasNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for any non-null uri that differs from lastBadHtml; for example, while lastBadHtml is
     * null, every non-null uri qualifies.
     */
    private boolean hasNewHtml(String uri) {
        return ((null != uri) && !uri.equals(lastBadHtml));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 2:     // show track info
            {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog
                        .Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            }
            case 3:     // get track info
            {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Does nothing once a result has arrived, because showTrackInfo clears
                        // trackInfoTask before it posts the dialog.
                        if (null != trackInfoTask) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            contextItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;
            }

        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // track info
            {
                // Skips filling when the info is no longer wanted or the view has not been
                // inflated.
                if (!showingTrackInfo || (null == trackInfoView)) {
                    break;
                }

                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != text) {
                    // An empty or null title shows track_has_no_title instead of a blank line.
                    if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                // artist_heading, artist_line, artist_text
                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistDisplay = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional field shows its heading, divider and text only when the text is
                // non-empty; a null or empty value sets all three to GONE, so no blank space
                // remains.
                if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
                    if (null != artistHeader) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (null != artistDisplay) {
                        artistDisplay.setText(trackInfoArtist);
                        artistDisplay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != artistHeader) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (null != artistLine) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (null != artistDisplay) {
                        artistDisplay.setVisibility(View.GONE);
                    }
                }

                // album_heading, album_line, album_text
                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumDisplay = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
                    if (null != albumHeader) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (null != albumDisplay) {
                        albumDisplay.setText(trackInfoAlbum);
                        albumDisplay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != albumHeader) {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (null != albumLine) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (null != albumDisplay) {
                        albumDisplay.setVisibility(View.GONE);
                    }
                }

                // year_heading, year_line, year_text
                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearDisplay = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
                    if (null != yearHeader) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (null != yearDisplay) {
                        yearDisplay.setText(trackInfoYear);
                        yearDisplay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != yearHeader) {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (null != yearLine) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (null != yearDisplay) {
                        yearDisplay.setVisibility(View.GONE);
                    }
                }

                // shoutcast_heading, shoutcast_line, shoutcast_text
                View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastDisplay = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // The Shoutcast block follows the same rule, so it is hidden for non-stream
                // tracks, where it is always set to the empty string.
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeader) {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastDisplay) {
                        shoutcastDisplay.setText(trackInfoShoutcast);
                        shoutcastDisplay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != shoutcastHeader) {
                        shoutcastHeader.setVisibility(View.GONE);
                    }
                    if (null != shoutcastLine) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (null != shoutcastDisplay) {
                        shoutcastDisplay.setVisibility(View.GONE);
                    }
                }

                // description_heading, description_line, description_text
                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionDisplay = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
                    if (null != descriptionHeader) {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionDisplay) {
                        descriptionDisplay.setText(trackInfoDescription);
                        descriptionDisplay.setVisibility(View.VISIBLE);

                        final ScrollView scrollHolder
                                = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollHolder) {
                            // The scroll is posted so that it runs after layout has given the text
                            // its height. Scrolling is restored only in this branch, so it applies
                            // only when a description is shown.
                            scrollHolder.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollHolder.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (null != descriptionHeader) {
                        descriptionHeader.setVisibility(View.GONE);
                    }
                    if (null != descriptionLine) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (null != descriptionDisplay) {
                        descriptionDisplay.setVisibility(View.GONE);
                    }
                }
                break;
            } // case 2
            case 3: // get track info
            {
                // Chooses a fetcher by track kind. A live stream gets a ShoutcastInfoTask, unless
                // its uri equals lastBadHtml, in which case empty info is shown at once. An asset
                // is read through an asset file descriptor, and anything else goes to
                // HttpInfoTask. Each task is stored in trackInfoTask so the progress dialog can
                // cancel it.
                AudioItem item = contextItem;
                if (null != item) {
                    if (item.type.isLiveStream()) {
                        if (hasNewHtml(item.uri)) {
                            contextItem = item;
                            Audioplayer_1612903590_432c066cf8_ShoutcastLoadCallback caller = new Audioplayer_1612903590_432c066cf8_ShoutcastLoadCallback(this, item);
                            ShoutcastInfoTask task = new ShoutcastInfoTask(caller);
                            trackInfoTask = task;
                            task.execute(new String[] { item.uri });
                        } else {
                            showTrackInfo(item, ShoutcastInfo.empty());
                        }
                    } else {
                        contextItem = item;
                        Audioplayer_1612903590_432c066cf8_TrackInfoReceiver caller = new Audioplayer_1612903590_432c066cf8_TrackInfoReceiver(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(caller);
                            trackInfoTask = task;
                            try {
                                String path = item.uri;
                                String container = (null != playlist) ? playlist.folder : null;
                                // The asset path is prefixed with the playlist folder: folder
                                // "music" and uri "a.mp3" give "music/a.mp3", and a null or empty
                                // folder leaves the uri unchanged.
                                if (null != container && !"".equals(container)) {
                                    path = container + "/" + path;
                                }
                                task.execute(getAssets().openFd(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                contextItem = null;
                                if (null != handler) {
                                    handler.post(new Audioplayer_1612903590_432c066cf8_ShowTrackDialogRunnable(this, item));
                                }
                            }
                        } else {
                            HttpInfoTask task = new HttpInfoTask(caller);
                            trackInfoTask = task;
                            task.execute(new String[] { item.uri });
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so the error runnable is
                    // posted; it closes the progress dialog and shows a toast.
                    if (null != handler) {
                        handler.post(new Audioplayer_1612903590_432c066cf8_TrackInfoErrorRunnable(this));
                    }
                }
                break;
            } // case 3
        } // switch
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (-1 != pendingRequestType && -1 != pendingTrackIndex) {
                    requestStoragePermission(pendingRequestType, pendingTrackIndex);
                }
            } else {
                pendingRequestType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////////////
    // @return true if the device supports phone calls.
    ///////////////////////////////////////////////////////////////////////
    private boolean isPhoneCapable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((null == telephony)
                || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action;
            action = data.getAction();
            if (!"com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Starts SetRingtoneService for one row after a series of checks, each failure shown as a
     * toast. External storage must be mounted, a playlist must exist, the position must hold an
     * item, the track must not be a live stream, and a ringtone also needs a phone-capable device.
     * The service gets the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int listPosition, int soundType) {
        // check state of external storage
        if (isStorageMounted()) {
            AudioItem selection = null;
            if (null != playlist) {
                // An invalid position leaves selection null, which ends in the could-not-get-item
                // toast below.
                if (playlist.isValidIndex(listPosition)) {
                    selection = playlist.getItem(listPosition);
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (selection != null) {
                if (selection.type.isLiveStream()) {
                    String msg;
                    msg = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(soundType));
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    return;
                }

                // if no phone then RINGTONE is not allowed.
                if (!isPhoneCapable() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                                   R.string.unable_to_set_ringtone_on_wifi,
                                   Toast.LENGTH_LONG).show();
                    return;
                }

                Intent set = new Intent(this, SetRingtoneService.class);
                set.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", selection);
                set.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                set.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(set);
            } else {
                Toast.makeText(this,
                               R.string.error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
            }
        } else {
            String msg;
            msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(soundType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types used by setAsSound; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int soundType) {
        String text;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return text;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports a different state and returns false.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year)" with the empty parts left out, adds a space and the uri
     * for shareable items, and wraps the result in listening_to. "T" with "A", "B", "Y" gives "T
     * (A, B, Y)"; with no artist, "T (B, Y)"; with a year only, "T (Y)"; with none, "T". Without a
     * title the uri alone is used, and an empty result stays empty.
     */
    private String buildShareText(AudioItem item) {
        String trackText = "";
        if ((null != item) && (null != item.title) && (item.title.length() > 0)) {
            String nowListening = "";
            String artist = item.artist;
            String album = item.album;
            String year = item.year;
            final boolean hasArtist = (null != artist) && (artist.length() > 0);
            final boolean hasAlbum = (null != album) && (album.length() > 0);
            final boolean hasYear = (null != year) && (year.length() > 0);
            if (hasArtist || hasAlbum || hasYear) {
                nowListening += item.title + " (";
                if (hasArtist) {
                    nowListening += artist;
                    if (hasAlbum)
                        nowListening += ", " + album;
                    if (hasYear)
                        nowListening += ", " + year;
                } else {
                    if (hasAlbum) {
                        nowListening += album;
                        if (hasYear) {
                            nowListening += ", " + year;
                        }
                    } else if (hasYear) {
                        nowListening += year;
                    }
                }
                nowListening += ")";
            } else {
                nowListening += item.title;
            }
            trackText = nowListening;
            if (item.isRemote()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += item.uri;
            }
        } else {
            if ((null != item) && (null != item.uri) && (item.uri.length() > 0)) {
                trackText = item.uri;
            }
        }

        // Wrapped only when not empty, so a null item gives "" and the caller uses the app name.
        return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        final int id = view.getId();
        if (id == R.id.play) {
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent play = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                play.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", (playlist != null
                                                                 ? playlist.getCurrentIndex()
                                                                 : 0));
                play.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                startService(play);

                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (null != audioService) {
                Intent pause = new Intent(
                        audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(pause);
            }
        } else if (id == R.id.stop) {
            if (null != audioService) {
                Intent stop = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(stop);
            }
        } else if (id == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                Intent prev = new Intent(
                        audioService.getPreviousAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(prev);
            } else {
                if (null != playlist) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent next = new Intent(
                        audioService.getNextAction(),
                        null,
                        this,
                        audioService.getClass()
                );
                startService(next);
            } else {
                if (null != playlist) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode current = getShuffleMode();
            if (current == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
            // step.
            Playlist.RepeatMode current = getRepeatMode();
            switch (current) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Puts a ProgressBar where the refresh item's icon was. When the item does not exist yet, it
     * only records progressPending, so onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh icon when the item exists, and clears progressPending in every case.
     */
    private void stopRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        progressPending = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Refresh the seek bar, times, title and buttons from the audio service.
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void refreshPlaybackUi() {
        // Looked up on each call, because onStop clears the cached seek bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (null != seekBar) {
            // The controls are live only while the service is bound and holds this page's
            // playlist; otherwise they return to the idle state.
            if ((audioService != null) && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when the title is
                    // unset, the title view was cleared, or the title reads no_track, so a message
                    // set by an earlier broadcast is kept.
                    if ((null == titleView)
                            || (null == statusText)
                            || statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int value = audioService.getCurrentPosition();
                    // A position of -1 from the service means there is none yet, shown as progress
                    // 0 and 0:00; the duration is treated the same way.
                    if (-1 != value) {
                        seekBar.setProgress(value);
                        setCurrentTime(TimeFormatter.format(value));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    value = audioService.getDuration();
                    if (-1 != value) {
                        setTotalTime(TimeFormatter.format(value));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the one-second progress loop, which progressUpdater keeps posting
                    // while playback continues.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every refresh. Only user drags count, and they seek the
                // service only while it holds this playlist; the time label follows the drag
                // either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress,
                            boolean fromUser) {
                        if (fromUser && (null != audioService)) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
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
                // The idle state also starts the time label blinking and redraws the list so the
                // rows drop any playing marks.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                startBlinking();
                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager to load the JSON file, passing maxAgeMillis as MAX_AGE_MILLISECS. The reply
     * comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the receiver answers with
     * expandPlaylist.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        Intent load = new Intent(
                "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1612903590_432c066cf8_PlaylistManager.class
        );
        load.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612903590_432c066cf8_playlist.json");
        load.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(load);
    }

    /**
     * The list is handed to the manager through setCurrentPlaylist before the SAVE intent is sent,
     * because the intent itself carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent save = new Intent(
                "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1612903590_432c066cf8_PlaylistManager.class
        );
        save.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612903590_432c066cf8_playlist.json");
        Audioplayer_1612903590_432c066cf8_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    // Gives the service the incoming playlist, keeping the service's current track where possible.
    private void syncServicePlaylist(Playlist localList) {
        if ((null != audioService) && (null != localList)) {
            Playlist remoteList = audioService.getPlaylist();
            if (null != remoteList) {
                Playlist.prepare();
                // When the service's list is a different object but the same playlist, the current
                // index is carried over. The service's index is used if its item matches the
                // service's current item; otherwise the current item's position in localList is
                // used, found by equality first and then by uri. A different playlist returns
                // early and leaves the service untouched.
                if (!remoteList.equals(playlist)) {
                    if (!remoteList.isSamePlaylist(localList)) {
                        return;
                    }
                    int currentTrack = remoteList.getCurrentIndex();
                    if ((currentTrack == -1) ||
                            !AudioItem.areSame(
                                    remoteList.getItem(currentTrack),
                                    audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();
                        if (null != current) {
                            currentTrack = localList.indexOf(current);
                            if (currentTrack == -1) {
                                currentTrack = localList.indexOfUri(
                                        current.uri
                                );
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // An index that is not valid in localList, such as -1, leaves localList's
                    // current index as it was.
                    if (localList.isValidIndex(currentTrack)) {
                        localList.setCurrentIndex(currentTrack);
                    }
                }
                // The playback state is copied whenever the service had a list. Unless the method
                // returned early, the service then receives localList with start position 0.
                localList.playbackState = audioService.getState();
            }
            audioService.setPlaylist(localList);
            audioService.startPosition = 0;
        }
    }

    /**
     * Shows pause and hides play only when playing and the service holds this playlist; in every
     * other case play is shown and pause hidden. Missing buttons are looked up again on each call.
     */
    private void updatePlayPauseButtons(boolean isPlaying)  {
        boolean showPause = isPlaying && isCurrentPlaylistPlaying();

        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and any other mode reload the shuffle icon and tint it with accentColor; SHUFFLE
     * only re-tints the current drawable with primaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageView = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (null != imageView) {
            switch (mode) {
                case SEQUENTIAL: {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    imageView.setImageDrawable(icon);
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    imageView.setImageDrawable(icon);
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * OFF and any unknown mode use the repeat icon in accentColor; ONE_TRACK uses the repeat-one
     * icon and ALL_TRACKS the repeat icon, both ending up tinted with primaryColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != imageView) {
            switch (mode) {
                case OFF: {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    imageView.setImageDrawable(icon);
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    imageView.setImageDrawable(icon);
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    imageView.setImageDrawable(icon);
                    int colorPrimary = ThemeUtils.getColor(this, R.attr.colorPrimary);
                    imageView.setColorFilter(colorPrimary);
                    imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    Drawable icon = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    imageView.setImageDrawable(icon);
                    imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Shows a message, reusing a single Toast object.
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void showToast
    (
        String message
    ) {
        // A null or empty message shows nothing, and the toast is created only on first use.
        if ((null != message) && (message.length() > 0)) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Looks the view up once and caches it; if the view does not exist the text is simply dropped.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (null != totalTimeView) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (null != currentTimeView) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so saved state and the no_track
        // checks still see the latest title.
        statusText = title;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (null != titleView) {
            titleView.setText(title);
        }
    }

    /**
     * Does nothing until setCurrentTime has cached currentTimeView; the label is made visible as
     * blinking starts, so the cycle begins from a shown state.
     */
    private void startBlinking() {
        if (null != blinkTimer && null != currentTimeView) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Toggles the visibility of the current time.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (null != currentTimeView) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Updates the progress of the audio being played once per second while it plays.
    //////////////////////////////////////////////////////////////////////////////////////////////
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reads the service position directly; the seek bar's maximum was set from the
            // duration in refreshPlaybackUi.
            if (audioService != null) {
                if (null != seekBar) {
                    int value = audioService.getCurrentPosition();
                    if (-1 != value) {
                        seekBar.setProgress(value);
                        setCurrentTime(TimeFormatter.format(value));
                    } else {
                        seekBar.setProgress(value);
                        setCurrentTime("0:00");
                    }
                    // Posts itself again only while playing, so pausing or stopping ends the loop
                    // at the next tick.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    //////////////////////////////////////////////////////////
    // RECEIVERS
    //////////////////////////////////////////////////////////

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Updates the controls from AudioService broadcasts, and only while the service holds this
         * playlist.
         */
        @Override
        public void onReceive(Context context, Intent data) {
            String action;
            action = data.getAction();

            // Only process notifications here if the service is playing the same playlist.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = data.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                data.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name, since valueOf throws for a null
                // or unknown value.
                switch (AudioService.PlaybackState.valueOf(stateText)) {
                    // While preparing, pause is shown, the seek bar and time reset to 0:00, and
                    // the time label blinks.
                    case Preparing: {
                        if (null != audioService) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startBlinking();
                        if (null != seekBar) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }

                    // refreshPlaybackUi sets the maximum, title and progress loop; blinking then
                    // stops with the label left visible.
                    case Playing: {
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        if (null != blinkTimer) {
                            blinkTimer.stop();
                        }
                        if (null != currentTimeView) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    // Paused shows the play button and stops blinking, leaving the label in
                    // whatever phase it was in.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (null != blinkTimer) {
                            blinkTimer.stop();
                        }
                        break;
                    }

                    // Stopped resets progress and time and starts blinking; a real title is
                    // replaced by empty text, while no_track is kept.
                    case Stopped: {
                        if (null == seekBar) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (null != seekBar) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        startBlinking();
                        if ((null != statusText) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every state change starts a fresh cache sync so that row play and download
                // states follow it, then the list is redrawn.
                startCacheSync();

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (null != seekBar) {
                    // The broadcast's SEEK_POSITION, default 0, moves the seek bar and the
                    // current-time label together.
                    int sought = data.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(sought);
                    setCurrentTime(TimeFormatter.format(sought));
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = data.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. With a stopped service, non-empty text is blanked
                // when the current title is set and is not no_track.
                if ((null == nowPlayingText) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (null != audioService)
                {
                    if (audioService.getState() == AudioService.PlaybackState.Stopped)
                    {
                        if ((null != statusText)
                                && !statusText.equals(getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here.
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                // Error messages are shown in the title line; a broadcast without a message
                // changes nothing.
                String error = data.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (null != error) {
                    setTrackTitle(error);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Installs playlists delivered by the playlist manager and reacts to its errors.
         */
        @Override
        public void onReceive(Context context, Intent data) {
            String action;
            action = data.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // syncNeeded is computed before playlist is replaced: it is true when the bound
                // service has no list or holds the same playlist as the old local one.
                boolean syncNeeded = (audioService != null)
                                     ? ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist))
                                     : false;
                // The modes are read before the swap, so the incoming list takes the current
                // preferences rather than the modes it was saved with.
                final Playlist.RepeatMode currentRepeat = getRepeatMode();
                final Playlist.ShuffleMode currentShuffle = getShuffleMode();
                final Playlist incoming = Audioplayer_1612903590_432c066cf8_PlaylistManager.getCurrentPlaylist();
                if (null != incoming) {
                    playlist = incoming;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;

                    syncServicePlaylist(playlist);

                    // Load the new list into the adapter.
                    setupTrackList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // A loaded list is written back to the file. An expanded list is not, because
                    // the EXPAND request already set SAVE_AFTER_EXPANDING.
                    savePlaylistToFile();

                    // Fix the service.
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // Update the UI.
                    refreshPlaybackUi();

                    // Stop blinking if there is a paused track loaded.
                    if ((null != audioService) && isCurrentPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (null != blinkTimer) {
                                blinkTimer.stop();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // no playlist was saved yet
                expandPlaylist();
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncNeeded = (audioService != null)
                                     ? ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSamePlaylist(playlist))
                                     : false;
                final Playlist.RepeatMode currentRepeat = getRepeatMode();
                final Playlist.ShuffleMode currentShuffle = getShuffleMode();
                final Playlist incoming = Audioplayer_1612903590_432c066cf8_PlaylistManager.getCurrentPlaylist();
                if (null != incoming) {
                    playlist = incoming;
                    playlist.repeatMode = currentRepeat;
                    playlist.shuffleMode = currentShuffle;

                    syncServicePlaylist(playlist);

                    // Load the new list into the adapter.
                    setupTrackList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Fix the service.
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The spinner stops even when the manager has no current playlist to give.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do here.
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903590_432c066cf8.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must name a PlaylistStatus. Only ERROR_EXPANDING has an effect, stopping
                // the spinner; loading and saving errors are ignored.
                String stateText = data.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (null != stateText) {
                    PlaylistStatus status;
                    status = PlaylistStatus.valueOf(
                            stateText
                    );
                    switch (status) {
                        case ERROR_EXPANDING:
                        {
                            stopRefreshSpinner();
                            break;
                        }

                        case ERROR_LOADING:
                        {
                            break;
                        }

                        case ERROR_SAVING:
                        {
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Background pass that reconciles each track's cache entry with the files on disk and with the
     * service's playback. It reports whether any entry changed, so onPostExecute knows whether to
     * redraw the list.
     */
    final class CacheUpdateTask
        extends AsyncTask<
                        Void,
                        Boolean,
                        Boolean
                        >
    {
        /**
         * Set by startCacheSync before execute; the playlist and both services are read through
         * it.
         */
        Audioplayer_1612903590_432c066cf8 host;

        @Override
        protected final void
        onCancelled
        (
        ) {
        }

        @Override
        protected final void
        onPostExecute
        (
                Boolean refresh
        ) {
            // A cancelled pass never redraws, and refresh is true only when doInBackground changed
            // an entry.
            if (!isCancelled() && refresh && (null != host.trackList)) {
                RecyclerView.Adapter adapter = host.trackList.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Brings the cache states of the playlist's tracks up to date.
        @Override
        protected final Boolean
        doInBackground
        (
                Void ... params
        ) {
            boolean updated = false;
            // The playlist and the audio service are read once at the start; the cache service is
            // read through host at each use.
            Playlist tracks = host.playlist;
            AudioService service = host.audioService;
            if ((null != tracks) && (null != host.cacheService)) {
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean downloadTracks = CachePrefs.isAutoDownloadEnabled();

                if ((null != service)) {
                    boolean inProgress = tracks
                        .isSamePlaylist(service.getPlaylist());
                    AudioItem current = inProgress
                                        ? service.getCurrentItem()
                                        : AudioItem.empty();
                    int listSize = tracks.size();
                    // isCancelled is checked before each track, so onStop's cancel ends the loop
                    // early.
                    for (int item = 0; (item < listSize) && !isCancelled(); item++) {
                        AudioItem currentTrack = tracks.getItem(item);
                        if (null != currentTrack) {
                            String itemUri = currentTrack.uri;
                            boolean isCurrentItem = currentTrack.isSameAs(current);

                            // start with existing cached or offline items
                            if (host.cacheService.isCached(itemUri)) {
                                CacheItem meta = host.cacheService
                                                                    .getItem(itemUri);
                                // An entry marked downloaded whose file is gone, or any such entry
                                // while caching is disabled, is marked unavailable. For example,
                                // with caching off, fileStored is false and setAvailable(false)
                                // runs.
                                if (meta.downloaded) {
                                    boolean fileStored = cacheEnabled
                                                         && (host.cacheService != null)
                                                            && (null != meta.fileName)
                                                            && (meta.fileName.length() > 0)
                                                            && new File(host.cacheService
                                                                               .getPath(meta.fileName))
                                                                   .exists();
                                    if (!fileStored) {
                                        host.cacheService
                                            .setAvailable(itemUri, false);
                                        updated = true;
                                    }
                                } else if (meta.state
                                                   == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean fileStored = cacheEnabled
                                                         && (host.cacheService != null)
                                                            && (null != meta.fileName)
                                                            && (meta.fileName.length() > 0)
                                                            && new File(host.cacheService
                                                                               .getPath(meta.fileName))
                                                                   .exists();
                                    if (fileStored) {
                                        host.cacheService
                                            .setAvailable(itemUri, true);
                                    } else {
                                        host.cacheService
                                            .setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }

                                CacheItem.CacheState status = meta.state;
                                // With auto-download on, QUEUED tracks that are cacheable and not
                                // live start downloading. A PLAYING or STREAMING entry that is not
                                // the service's current track of this playlist is set to STOPPED.
                                if (downloadTracks
                                    && (status == CacheItem.CacheState.QUEUED))
                                {
                                    if (currentTrack.isCacheable()
                                        && !currentTrack.type.isLiveStream())
                                    {
                                        host.cacheService.download(currentTrack.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING)
                                           || (status == CacheItem.CacheState.STREAMING))
                                {
                                    if (!inProgress || !isCurrentItem) {
                                        host.cacheService.setState(itemUri,
                                                                   CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }

                            // Capture the current track's streaming or playing state.
                            if (inProgress && isCurrentItem) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        host.cacheService.setState(itemUri,
                                                                   CacheItem.CacheState.STREAMING);
                                    } else {
                                        host.cacheService.setState(itemUri,
                                                                   CacheItem.CacheState.PLAYING);
                                    }
                                } else if (service.isPaused()) {
                                    host.cacheService.setState(itemUri,
                                                               CacheItem.CacheState.PAUSED);
                                } else {
                                    continue; // next track in the list
                                }
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run, and no play state is
                    // touched.
                    int listSize = tracks.size();
                    for (int item = 0; (item < listSize) && !isCancelled(); item++) {
                        AudioItem currentTrack = tracks.getItem(item);
                        if (null != currentTrack) {
                            String itemUri = currentTrack.uri;

                            // start with existing cached or offline items
                            if (host.cacheService.isCached(itemUri)) {
                                CacheItem metadata = host.cacheService
                                                                      .getItem(
                                                                              itemUri
                                                                      );
                                if (metadata.downloaded) {
                                    boolean fileStored = cacheEnabled
                                                         && (host.cacheService != null)
                                                            && (null != metadata.fileName)
                                                            && (metadata.fileName.length() > 0)
                                                            && new File(host.cacheService
                                                                                .getPath(metadata.fileName))
                                                                    .exists();
                                    // A downloaded entry whose file is present needs no change, so
                                    // the loop moves to the next track without marking an update.
                                    if (fileStored) {
                                        continue; // next track in the list
                                    }
                                    host.cacheService.setAvailable(itemUri, false);
                                } else if (metadata.state
                                                   == CacheItem.CacheState.DOWNLOADED)
                                {
                                    boolean fileStored = cacheEnabled
                                                         && (host.cacheService != null)
                                                            && (null != metadata.fileName)
                                                            && (metadata.fileName.length() > 0)
                                                            && new File(host.cacheService
                                                                               .getPath(metadata.fileName))
                                                                   .exists();
                                    if (fileStored) {
                                        host.cacheService
                                            .setAvailable(itemUri, true);
                                    } else {
                                        host.cacheService
                                            .setState(itemUri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;   // next track in the list
                                }
                                updated = true;
                            }
                        }
                    }
                }
            }
            return updated;
        }
    }

}
