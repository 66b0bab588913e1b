/*
 * An Android activity that lists a playlist of audio tracks and plays them through a bound
 * AudioService, which it drives by sending it intents. The control bar, seek bar and list are
 * redrawn from the service's state and from its local broadcasts. When the track list is not
 * expandable, the playlist is built at once from resource arrays. Otherwise a playlist manager
 * service loads or expands it, and its broadcast replaces the local playlist. Services are bound
 * and receivers registered in onStart and undone in onStop, while a bound cache service and a
 * background task keep each track's cache state in line with files on disk and the player. The
 * context menu opens track info dialogs, sharing, downloads, and setting a track as ringtone,
 * notification or alarm sound after the needed permission steps.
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
 * The activity listens to its own transport buttons and to the playlist adapter's item clicks and
 * context menu requests. Its state is shared between the UI thread, the two service connections,
 * three local broadcast receivers and the CacheUpdateTask pass. The playlist, audioService and
 * audioCacheService fields are null until set, and almost every method checks them before use.
 */
@SuppressWarnings({"unchecked"})
public class Audioplayer_1612901151_21bf7d67ae
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    // A single helper shared by every instance; isParentReachable asks it whether the parent
    // screen can be reached under the "material" key.
    private static AndromoActivity.ActivityHelper parentChecker =
            new AndromoActivity.ActivityHelper();
    //---------------------------------
    // Views
    //---------------------------------
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    // -1 means not resolved yet; resolveAppNameResId fills it once.
    int appNameResId = -1;
    private int lastRotationValue = -1;
    // Index of a track to start on launch, read from the "AutoPlayTrack" intent extra. -1 means
    // none, and it is reset to -1 once populateList or the player connection has acted on it.
    private int autoPlayTrack = -1;
    // True only on a fresh launch that did not come from a notification; it asks for the first
    // track to start if no explicit track was given.
    private boolean autoPlayPending;
    // Set when the resource track list can be expanded by the playlist manager; it decides whether
    // the playlist is loaded, saved and refreshed through that service.
    private boolean playlistExpandable;
    // Tint for the main controls and time labels until applyToolbarColors replaces it with a theme
    // or swatch color.
    private int primaryColor = -536870913;
    // Tint for the shuffle and repeat indicators in their inactive state; applyToolbarColors
    // derives it from primaryColor.
    private int secondaryColor = -536870913;
    // Options Menu
    private MenuItem refreshMenuItem;
    // Keeps the refresh action in the options menu; it is saved across recreation so the menu can
    // be rebuilt the same way.
    private boolean needRefreshAction;
    // Records that the refresh spinner was asked for before the options menu existed, so
    // onCreateOptionsMenu can start it once the item is there.
    private boolean startProgressWhenReady;
    // Context Menu
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    // Chooses between showing the share action in the toolbar and removing it from the options
    // menu.
    private boolean optionsShareEnabled = true;
    // Views
    private Toast toast = null;
    // Audio player
    private boolean blinkVisible = false;
    // Last toolbar color from the swatch, used as the control bar background.
    private int toolbarColor;
    // Created with the activity, so its posts run on the main thread; metadata callbacks use it to
    // swap dialogs.
    private final Handler handler = new Handler();
    // True between a completed bind and onServiceDisconnected or onStop.
    private boolean serviceBound = false;
    // Set when bindService is called and cleared in onStop; together with serviceBound it keeps
    // onStart from binding twice and lets onStop unbind a bind still pending.
    private boolean bindingInProgress = false;

    /**
     * Overridden AndromoActivity methods.
     */
    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared helper for the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent screens are listed as class names in a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612901151_21bf7d67ae_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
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

    // Overridden with an empty body, so the superclass implementation is not run when the user
    // leaves.
    @Override
    protected void onUserLeaveHint() {
        // Empty
    }

    // Builds the screen in a fixed order: the local broadcast manager is fetched first because
    // onStart registers receivers with it, views are bound before any text or colors are set, and
    // saved state is restored before the playlist path is chosen. If the playlist manager is idle,
    // the playlist is either requested from it or built directly. If the manager is busy, its
    // pending result arrives later as a broadcast. Auto-play flags are read from the intent in
    // between so populateList can use them.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1612901151_21bf7d67ae_activity_title);
        bindViews();
        resolveAppNameResId();
        // True when a track info dialog was open or a metadata fetch was under way before
        // recreation; it changes the max age passed to loadPlaylist.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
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
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        getIntentData(savedInstanceState);
        // Only an idle manager gets a new request here; otherwise a load or expand started earlier
        // is still running and its broadcast will deliver the playlist.
        if (!Audioplayer_1612901151_21bf7d67ae_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1612901151_21bf7d67ae_track_types,
                    R.array.Audioplayer_1612901151_21bf7d67ae_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // With no info dialog pending, the max age is 86400000 ms, 24 hours; with one
                // pending it is 0. For example, a rotation while the track info dialog is up loads
                // with max age 0.
                long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable list is built synchronously from the four parallel resource
                // arrays and shown at once, with the stored shuffle and repeat modes applied.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.name = "Audioplayer_1612901151_21bf7d67ae/playlist_10";
                Playlist.PlaylistBuilder tracks = builder.fromResources(this,
                        R.array.Audioplayer_1612901151_21bf7d67ae_track_files,
                        R.array.Audioplayer_1612901151_21bf7d67ae_track_titles,
                        R.array.Audioplayer_1612901151_21bf7d67ae_track_descriptions,
                        R.array.Audioplayer_1612901151_21bf7d67ae_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = getPlaylistMode();
                tracks.repeatMode = getRepeatMode();
                tracks.activityClassName = getClass().getName();
                this.playlist = tracks.build();
                populateList();
            }
        } else {
            // On recreation the flags restored from the bundle are kept; only a fresh start
            // recomputes them while the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1612901151_21bf7d67ae_track_types,
                        R.array.Audioplayer_1612901151_21bf7d67ae_track_files);
                needRefreshAction = playlistExpandable;
            }
            // While the manager is expanding, the spinner is restarted; it is deferred until the
            // menu exists if needed.
            if (Audioplayer_1612901151_21bf7d67ae_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Records the display rotation in lastRotationValue.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotationValue = display.getRotation();
        }
        // -1 asks applyToolbarColors to take the primary text color of the toolbar theme.
        applyToolbarColors(-1);
    }

    // Picks the control colors and tints the bar's views. accentColor -1 means use the toolbar
    // theme's primary text color, or keep the current primaryColor when the theme attribute is
    // unset; any other value is used as is, so opaque white, whose int value is -1, cannot be
    // passed explicitly. Play, pause, prev, next, the title and both time labels take
    // primaryColor, while the shuffle and repeat indicators take secondaryColor. Each view is
    // looked up by id and skipped when absent.
    private void applyToolbarColors(int accentColor) {
        if (accentColor == -1) {
            int res = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (res != 0) {
                primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, res));
            }
        } else {
            primaryColor = accentColor;
        }
        // secondaryColor equals primaryColor unless the toolbar theme can derive a separate color
        // from it.
        secondaryColor = primaryColor;
        int res = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (res != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, res), primaryColor);
        }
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

    // Receives the toolbar swatch: a primary other than -1 becomes the control bar background, and
    // the secondary is passed to applyToolbarColors, where -1 falls back to the theme color.
    @Override
    protected void onToolbarSwatchReady(int primary, int secondary) {
        if (primary != -1) {
            toolbarColor = primary;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyToolbarColors(secondary);
    }

    // Decides whether launching should start playback. Auto-play is pending only on a fresh start
    // that did not come from a notification. Otherwise autoPlayTrack is reset to -1, so recreating
    // the activity after a rotation, or reopening it from the playback notification, never
    // restarts playback.
    private void getIntentData(Bundle savedInstanceState) {
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = savedInstanceState == null && !fromNotification;
        if (!autoPlayPending) {
            autoPlayTrack = -1;
        }
    }

    // Inflates the control bar stub and wires click listeners to the six control buttons. Play and
    // pause are cached in fields because updatePlayControls toggles them often. The other buttons
    // are only given listeners. The layout must contain the recycler view, because it is used
    // without a null check. Its layout manager is created here, and restoreScrollPosition and
    // saveListPosition rely on that.
    private void bindViews() {
        ImageButton imageButton;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of receiving
            // one from the stub.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The fields may already be set, so the lookup runs only when they are still null.
        if (playButton == null) {
            imageButton = (ImageButton) findViewById(R.id.play);
            playButton = imageButton;
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            imageButton = (ImageButton) findViewById(R.id.pause);
            pauseButton = imageButton;
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    // Private preferences file holding the stored PLAYLIST_MODE and REPEAT_MODE. These are
    // separate from the per-activity preferences that hold the list position.
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", MODE_PRIVATE);
    }

    // Looks the application name resource up only once; the share actions use it as the fallback
    // text.
    private void resolveAppNameResId() {
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }
    }

    // True only when the service is bound, a local playlist exists and the service's playlist
    // isSamePlaylist as ours. Transport buttons, the seek bar and the service receiver all use it
    // to decide whether the service's state belongs to this screen.
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Asks the playlist manager to expand the resource track list and save the result to the
    // playlist JSON file. Before the intent is sent, the manager is handed an empty named playlist
    // carrying the stored shuffle and repeat modes and this activity's class name. The four
    // resource ids tell it where the files, titles, descriptions and track types are. The expanded
    // playlist comes back as a PLAYLIST_EXPANDED broadcast handled by PlaylistManagerReceiver.
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1612901151_21bf7d67ae_PlaylistManager.class);
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        expander.name = "Audioplayer_1612901151_21bf7d67ae/playlist_10";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = getRepeatMode();
        expander.activityClassName = getClass().getName();
        Audioplayer_1612901151_21bf7d67ae_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612901151_21bf7d67ae_track_files);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612901151_21bf7d67ae_track_titles);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612901151_21bf7d67ae_track_descriptions);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612901151_21bf7d67ae_track_types);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612901151_21bf7d67ae_playlist.json");
        // SAVE_AFTER_EXPANDING has the manager write the playlist file itself once expansion
        // finishes.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner runs until the expanded or error broadcast stops it.
        startRefreshSpinner();
    }


    // Shows the current playlist and consumes a pending auto-play. The adapter is created on the
    // first call and given the new playlist on later calls, and the saved scroll position is
    // reapplied each time. Without a playlist or a bound service it returns before touching the
    // auto-play flags, so onServiceConnected can still act on them after the bind completes.
    private void populateList() {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created with this activity as context, item click listener and context
        // menu listener.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1612901151_21bf7d67ae
            ));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if ((playlist == null) || (audioService == null)) {
            return;
        }
        // An explicit track wins over the generic pending flag. Playback starts only when the
        // service is stopped, or paused on another playlist. For example, a launch with
        // AutoPlayTrack 2 while the service is paused on this same playlist starts nothing, but
        // the request is still consumed.
        if (autoPlayTrack >= 0) {
            boolean servicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !servicePlayingThisPlaylist)) {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
        } else if (autoPlayPending) {
            boolean servicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()
                    || (audioService.isPaused() && !servicePlayingThisPlaylist)) {
                playTrack(0);
            }
        } else {
            return;
        }
        // Reached after either auto-play branch, so a pending request is handled at most once.
        autoPlayPending = false;
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    // Starts the given track. The index is moved on the local playlist and the item is fetched
    // from the adapter, and nothing is sent unless both the item and the bound service exist. The
    // service is handed this playlist and told to start from zero without auto-resume, then it
    // receives a PLAY intent carrying the track index.
    private void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(track);
        }
        if (item == null || audioService == null) {
            return;
        }
        // Handing over the playlist before the PLAY intent makes the service play the same list
        // and index that the screen shows.
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", track);
        startService(intent);
        // Clearing the cached title view makes refreshPlayerUi look it up again and take the
        // service's now-playing text.
        trackTitleView = null;
        // If the service is not bound yet, the same intent is used to bind. onServiceConnected
        // then refreshes the UI; otherwise it is refreshed now.
        if (!serviceBound) {
            bindingInProgress = true;
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlayerUi();
        }
    }

    // Returns the stored repeat mode. loadRepeatMode already falls back to OFF for a missing key,
    // so the playlist and then the service are consulted only if no preferences object comes back.
    // OFF is the final default.
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    // Returns the stored shuffle mode, with the same fallback order as getRepeatMode and
    // SEQUENTIAL as the final default.
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = loadPlaylistMode();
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

    // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode constant.
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getAudioPreferences();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(
                "REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    // valueOf throws IllegalArgumentException if the stored name matches no ShuffleMode constant.
    private Playlist.ShuffleMode loadPlaylistMode() {
        SharedPreferences prefs = getAudioPreferences();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(
                "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    // Applies a shuffle mode to both the local and the service playlist, updates the indicator,
    // persists the mode and optionally shows a toast. Choosing SHUFFLE reorders the local
    // playlist, while choosing SEQUENTIAL only sets the field.
    private void setPlaylistMode(Playlist.ShuffleMode mode, String toastMessage) {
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
            // The service's playlist is shuffled only when its order differs from the local
            // playlist's order, or when there is no local playlist.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && ((playlist != null) ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // commit writes synchronously, so the next getPlaylistMode reads the new value.
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    // Sets the repeat mode on the service and the local playlist, updates the indicator, persists
    // the mode with a synchronous commit, and shows the toast if one was given.
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    // Scrolls the list to the index saved by saveListPosition, or to the top when none was saved.
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    // Saves the first fully visible row in the per-activity preferences. If no row is fully
    // visible, the list returns NO_POSITION and 0 is stored instead. The playback state and
    // current index of the local playlist are stored alongside it.
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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

    // Builds the options menu. Share is either forced into the toolbar with its icon or removed.
    // The refresh item is kept only when needRefreshAction is set, and its reference is stored so
    // startRefreshSpinner can put a progress bar on it. A spinner asked for before the menu
    // existed is started here.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (optionsShareEnabled) {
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
        // refreshMenuItem is nulled when the item is removed, so later spinner calls only set the
        // pending flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The three-argument superclass call finishes the menu with this screen's settings.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    // Marks the radio item in the shuffle and repeat submenus that matches the stored modes; this
    // runs each time the menu opens, so changes made with the indicator buttons show up.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                Playlist.ShuffleMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL checks the "on" item.
                int resId = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem subItem = sub.findItem(resId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                // OFF and any unlisted value keep repeat_mode_off; for example ONE_TRACK checks
                // repeat_mode_single.
                switch (mode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem subItem = sub.findItem(resId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // Handles the options menu. Cases that set handled return true. The shuffle items apply their
    // mode without setting it, so their result comes from the superclass, and so does the result
    // of every unknown item. The repeat items count as handled only when a playlist exists.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The list position is saved first so the expanded list can be shown at the same
            // place.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // The stop request goes to the service as an intent; nothing happens without a bound
            // service.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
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
            case R.id.share:
                String trackTitle = "";
                if ((audioService != null) && audioService.isPrepared()) {
                    String serviceTrackTitle = audioService.getNowPlayingText();
                    if ((serviceTrackTitle != null) && (serviceTrackTitle.length() > 0)
                            && !serviceTrackTitle.equals(getString(R.string.no_track))) {
                        trackTitle = getString(R.string.listening_to, serviceTrackTitle);
                    }
                    AudioItem trackItem = audioService.getCurrentItem();
                    // Only remote items add a uri, and a space separates it from any text already
                    // present.
                    if ((trackItem != null) && trackItem.isRemote()) {
                        if (trackTitle.length() > 0) {
                            trackTitle += " ";
                        }
                        trackTitle += trackItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    // formatTrackLabel wraps a non-empty label in listening_to.
                    trackTitle = formatTrackLabel(playlist.getCurrentItem());
                }
                if (trackTitle.length() == 0) {
                    trackTitle = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, trackTitle);
                startActivity(share);
                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Fills the context menu for one row. The group id encodes the action, and the item id carries
    // the playlist index, which onContextItemSelected reads back. Invalid indexes get no menu. A
    // null item gets a generic header and no track info entry. The ringtone entry appears only on
    // phone devices.
    @Override
    public final void populateContextMenu(ContextMenu menu, int index) {
        if ((playlist == null) || !playlist.isValidIndex(index)) {
            return;
        }

        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // Ringtones are offered only where isPhoneDevice holds; setAsSound checks the same
        // condition again.
        if (ringtoneMenuEnabled) {
            if (isPhoneDevice()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
        }
        if (notificationMenuEnabled) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
    }

    // Dispatches context menu choices by group id, using the item id as the playlist index. An
    // item id of -1 and any unknown group go to the superclass. Every listed group returns true,
    // even when a missing playlist or service means nothing was done.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // The chosen item is stored for the dialog. Showing DIALOG_DOWNLOADING_DETAILS runs
            // onPrepareDialog, which starts the metadata fetch.
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        trackInfoItem = trackItem;
                        showDialog(DIALOG_DOWNLOADING_DETAILS);
                    }
                }
                break;
            // Shares formatTrackLabel's text, or the app name fallback when the label is empty; a
            // missing item or playlist shows an error toast instead.
            case 4:
                if (shareMenuEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            String msg = formatTrackLabel(trackItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, appNameResId));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            // Groups 1 to 3 double as permission request codes. When system settings can already
            // be written, the storage permission step runs next; otherwise the write-settings
            // screen is offered first and onActivityResult continues the chain.
            case 1:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            // Pause and stop act only on the track the service is currently playing from this
            // playlist, so choosing them on another row does nothing.
            case 16:
                if ((audioService != null) && (playlist != null) && isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null) && isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Restarts a track from zero. For the playing track the service seeks to 0 and the
            // cached progress is reset. For any other track only the cached progress is reset,
            // which needs the cache service. The list is redrawn when either case ran.
            case 18:
                boolean handled = false;
                if ((audioService != null) && (playlist != null)) {
                    if (isPlayingThisPlaylist() && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        handled = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Downloads a cacheable, non-live track and plays it when the download finishes. A
            // PendingIntent wraps a PLAY intent for the index, playlist id, manager prefix and
            // title. A second PendingIntent lets the service reload the playlist file. Without the
            // bound cache service, the download is sent to it as an intent with AUTOPLAY set.
            case 11:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        String url = trackItem.uri;
                        if (trackItem.isCacheable()) {
                            if (!trackItem.type.isLiveStream()) {
                                // Each PendingIntent gets a fresh request code from IdGenerator,
                                // because the platform reuses an existing PendingIntent when the
                                // request code and intent match.
                                int requestCode = IdGenerator.next();
                                Playlist currentPlaylist = playlist;
                                String title = trackItem.title;
                                Intent playIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", index);
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1612901151_21bf7d67ae_PlaylistManager.getActionPrefix());
                                if ((title != null) && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                                }
                                Intent playlistLoadIntent = Audioplayer_1612901151_21bf7d67ae_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1612901151_21bf7d67ae_playlist.json");
                                playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), playlistLoadIntent, 0));
                                PendingIntent cacheIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (cacheIntent != null) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(url, false, true, cacheIntent);
                                    } else {
                                        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", url);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", cacheIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
            // Queues a download of a cacheable, non-live track without playing it, through the
            // bound cache service or as an intent when unbound.
            case 12:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        String url = trackItem.uri;
                        if (trackItem.isCacheable()) {
                            if (!trackItem.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(url);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", url);
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            // Cancelling a download needs the bound cache service; without it nothing happens.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            // Deletes the cached file for the track, through the bound cache service or as a
            // DELETE intent when it is unbound.
            case 19:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(trackItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Both play entries start the chosen row through playTrack.
            case 14:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    // The write-settings request code is kept apart from the permission codes 1 to 3, which are
    // only used with requestPermissions.
    private static final int REQUEST_MANAGE_WRITE_SETTINGS = 50;
    private static final int DIALOG_SHOWING_DETAILS = 2;
    private static final int DIALOG_DOWNLOADING_DETAILS = 3;
    // Pending sound request: the code 1, 2 or 3 and the playlist index, both -1 when nothing is
    // pending. They survive the system dialogs and screens so the chosen row can be set
    // afterwards, and every exit path resets them.
    private int permissionRequestCode = -1;
    private int pendingPermissionItemId = -1;

    // Runs the storage permission step, then sets the sound. The request is stored first, because
    // the permission result arrives later in onRequestPermissionsResult. If the permission is
    // already granted, setAsSound runs at once and the pending request is cleared.
    private void requestStoragePermission(int requestCode, int itemId) {
        permissionRequestCode = requestCode;
        pendingPermissionItemId = itemId;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale should be shown, a confirm dialog explains why.
            // Only OK goes on to the system request, using the stored code; Cancel or dismissing
            // the dialog drops the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1612901151_21bf7d67ae.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        permissionRequestCode = -1;
                                        pendingPermissionItemId = -1;
                                        break;
                                }
                            }
                        };
                DialogInterface.OnCancelListener onCancel =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                permissionRequestCode = -1;
                                pendingPermissionItemId = -1;
                            }
                        };
                showConfirmDialog(msg, listener, onCancel);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Codes 1, 2 and 3 map to the ringtone, notification and alarm types; any other code
            // only clears the pending request.
            switch (requestCode) {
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
            permissionRequestCode = -1;
            pendingPermissionItemId = -1;
        }
    }


    // OK and Cancel share one listener, which tells them apart by the which argument.
    private void showConfirmDialog(
            String msg,
            DialogInterface.OnClickListener listener,
            DialogInterface.OnCancelListener onCancel
    ) {
        new AlertDialog.Builder(Audioplayer_1612901151_21bf7d67ae.this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    // Completes the storage permission step. A granted result sets the pending row as the sound
    // type matching the request code. An empty grantResults array, which is what a cancelled
    // request returns, does nothing. Other codes go to the superclass. The pending request is
    // cleared in every case.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        pendingPermissionItemId = -1;
    }

    // Asks the user to allow writing system settings. OK opens the system screen for this package
    // with REQUEST_MANAGE_WRITE_SETTINGS, and onActivityResult picks the chain up again. Cancel or
    // dismissing the dialog drops the pending request.
    private void requestWriteSettingsPermission(int requestCode, int itemId) {
        permissionRequestCode = requestCode;
        pendingPermissionItemId = itemId;
        String msg = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                                startActivityForResult(intent, REQUEST_MANAGE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingPermissionItemId = -1;
                                break;
                        }
                    }
                };
        DialogInterface.OnCancelListener onCancel =
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingPermissionItemId = -1;
                    }
                };
        showConfirmDialog(msg, listener, onCancel);
    }

    // Writing system settings needs a runtime grant only from Android M on; earlier versions
    // always return true.
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                || Settings.System.canWrite(this);
    }

    // Back from the write-settings screen, the storage step is run when the grant was given and a
    // request is still pending; otherwise the pending request is dropped.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_MANAGE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if ((permissionRequestCode != -1)
                            && (pendingPermissionItemId != -1)) {
                        requestStoragePermission(permissionRequestCode, pendingPermissionItemId);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingPermissionItemId = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // A device counts as a phone unless it reports no phone type; a missing telephony manager also
    // counts as a phone.
    private boolean isPhoneDevice() {
        TelephonyManager manager
                = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType()
                != TelephonyManager.PHONE_TYPE_NONE);
    }

    // Sets one track as a system sound by handing the work to SetRingtoneService. It needs mounted
    // external storage, a playlist and a valid index. Live streams are refused with a toast naming
    // the sound type. A ringtone is refused on devices without a phone, while notification and
    // alarm sounds are allowed there. The service receives the item, the playlist's folder and the
    // RingtoneManager type.
    private void setAsSound(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (isPhoneDevice() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Only the three RingtoneManager types used here have names; any other type throws
    // IllegalArgumentException.
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    // True only when the external storage state is MEDIA_MOUNTED.
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Builds the share text for an item. A title is followed by any album, artist and year in
    // parentheses, joined by ", ", with a remote item's uri appended after a space. For example,
    // title "T", album "A" and year "Y" give "T (A, Y)". An item without a title uses its uri
    // alone. A non-empty result is wrapped in listening_to; a null item, or one with neither title
    // nor uri, gives an empty string.
    private String formatTrackLabel(AudioItem audioItem) {
        String track = "";
        if (audioItem != null) {
            String title = audioItem.title;
            boolean haveTitle = (title != null) && (title.length() > 0);
            if (haveTitle) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);
                track = title;
                // Parentheses are added only when at least one of album, artist or year is
                // non-empty, so a bare title gives "T".
                if (haveAlbum || haveArtist || haveYear) {
                    track += " (";
                    if (haveAlbum) {
                        track += album;
                        if (haveArtist) {
                            track += ", " + artist;
                        }
                        if (haveYear) {
                            track += ", " + year;
                        }
                    } else if (haveArtist) {
                        track += artist;
                        if (haveYear) {
                            track += ", " + year;
                        }
                    } else if (haveYear) {
                        track += year;
                    }
                    track += ")";
                }
                if (audioItem.isRemote()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += audioItem.uri;
                }
            } else {
                // Without a title only the uri is used, so a local untitled item gives an empty
                // label.
                String url = audioItem.uri;
                if ((url != null) && (url.length() > 0)) {
                    track = audioItem.uri;
                }
            }
        }
        return (track.length() > 0) ? getString(R.string.listening_to, track) : "";
    }

    /*****************************************
     * Public method implementations
     *****************************************/
    @Override
    public void onClick(View v) {
        // Handles the control bar buttons. Play hands the local playlist to the service and starts
        // the current index, or 0 without a playlist. Pause and stop go straight to the service.
        // Prev and next use the service only while it plays this playlist; otherwise they just
        // move the local index and redraw the list. The indicators toggle shuffle and cycle
        // repeat, each with a toast.
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                // A null playlist sends index 0.
                int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", index);
                intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is on another playlist, prev and next change only the highlighted
            // row and never start playback.
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // The toggle reads the stored mode, so it stays correct after the options submenu
            // changed it.
            Playlist.ShuffleMode playlistMode = getPlaylistMode();
            if (playlistMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; for example, tapping while
            // in ONE_TRACK switches to ALL_TRACKS.
            Playlist.RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    // Puts a progress bar on the refresh item when it exists; otherwise it sets
    // startProgressWhenReady so onCreateOptionsMenu starts it later.
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            // Started once the options menu provides the refresh item
            startProgressWhenReady = true;
        }
    }

    // Removes the progress bar and drops a deferred request, so the spinner does not start in a
    // menu built later.
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    // Brings the seek bar, times, title and play/pause buttons in line with the service. The seek
    // bar is looked up on every call because onStop clears the field. While the service plays this
    // playlist and is prepared, the bar's range is the track duration and progress is shown.
    // Otherwise everything is reset to zero with the no_track title, and the list is redrawn.
    private void refreshPlayerUi() {
        // Without a seek bar in the layout nothing is updated.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if ((audioService != null) && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The title is taken from the service only when the title view is not cached yet
                // or the status is empty or no_track; playTrack clears the view so a new track
                // always updates it.
                if ((trackTitleView == null)
                        || (statusText == null)
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int progress = audioService.getCurrentPosition();
                // A position of -1 shows 0:00 and an empty bar; a duration of -1 shows 0:00 as the
                // total.
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTimeText(TimeFormatter.format(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                // While playing, progressUpdater is scheduled to move the bar again after one
                // second.
                if (audioService.isPlaying()) {
                    int delayMillis = 1000; // ms
                    seekBar.postDelayed(progressUpdater, delayMillis);
                }
            } else {
                seekBar.setProgress(0);
            }
            // The listener is installed on every refresh. Only user drags seek the service, and
            // only while it plays this playlist. The time label follows the drag in either case.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && (audioService != null)) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Empty
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Empty
                }
            });
            updatePlayControls(audioService.isPlaying());
        } else {
            // The service is missing or on another playlist, so the bar is disabled and the blink
            // of the time label is stopped.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayControls(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Asks the playlist manager to read the playlist JSON file, passing how old a saved file may
    // be. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1612901151_21bf7d67ae_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612901151_21bf7d67ae_playlist.json");
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    // Asks the playlist manager to write the current playlist to the JSON file.
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1612901151_21bf7d67ae_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME",
                "Audioplayer_1612901151_21bf7d67ae_playlist.json");
        // The manager reads the playlist from its static current-playlist slot, so the slot must
        // be set before the service is started.
        Audioplayer_1612901151_21bf7d67ae_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Shows pause and hides play only when isPlaying is true and the service plays this playlist;
    // in every other case play is shown and pause hidden.
    private void updatePlayControls(boolean isPlaying) {
        boolean servicePlayingThisPlaylist = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            servicePlayingThisPlaylist = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (servicePlayingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (servicePlayingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Tints the shuffle indicator by mode. SHUFFLE only changes the tint to primaryColor and keeps
    // the drawable. SEQUENTIAL, and any other value through the default label, resets the drawable
    // and uses secondaryColor.
    private void updateShuffleIcon(Playlist.ShuffleMode playlistMode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button == null) {
            return;
        }
        switch (playlistMode) {
            case SHUFFLE:
                button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
            case SEQUENTIAL:
                button.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp)
                );
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    // Shows the repeat state: OFF and unknown values use the repeat icon in secondaryColor,
    // ONE_TRACK uses the repeat-one icon in primaryColor, and ALL_TRACKS uses the repeat icon in
    // primaryColor.
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp)
                    );
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp)
                    );
                    view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp)
                    );
                    int color = ThemeUtils.getColor(this, R.attr.colorPrimary);
                    view.setColorFilter(color);
                    view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp)
                    );
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /***************************
     * Views
     ****************************/
    private void showToast(String message) {
        // Null or empty messages are dropped.
        if ((message == null) || (message.length() == 0)) {
            return;
        }
        // One Toast is created on first use and reused, so quick toggles replace the visible text
        // instead of queueing several toasts.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    // The label is looked up lazily and cached; when it is missing from the layout the text is
    // dropped.
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    // The current-time view is cached here, and the blinker and stopBlink use that cached
    // reference.
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText keeps the latest title even when the view is missing. It is saved with the
        // instance state and compared against no_track to decide when to replace or clear the
        // title.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Stopping the blinker can leave the label invisible, so it is made visible again; nothing
    // happens before the current-time view has been cached.
    private void stopBlink() {
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Blinking the current time marks the paused state.
    private void startBlink() {
        if (blinker != null) {
            blinker.start();
        }
    }

    // Each tick shows or hides the current-time label by blinkVisible and flips it, so the label
    // alternates between visible and invisible.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView == null) {
                return;
            }
            if (blinkVisible) {
                currentTimeView.setVisibility(View.VISIBLE);
            } else {
                currentTimeView.setVisibility(View.INVISIBLE);
            }
            blinkVisible = !blinkVisible;
        }
    });

    /**************************
     * Local broadcast receiver
     **************************/
    private LocalBroadcastManager localBroadcastManager;

    /**************************
     * Audio playback
     **************************/
    private AudioService audioService;
    // Read from the podcast preferences on every onStart.
    private PlayerType playerType = PlayerType.STREAM;
    // The local playlist, replaced by broadcasts from the playlist manager and, in
    // onServiceConnected, possibly by the service's own instance.
    private Playlist playlist;
    // On connect, the service is taken from the binder, the UI is refreshed, and a paused track of
    // this playlist starts the blink. Then the local and service playlists are reconciled and any
    // pending auto-play is consumed before the icons are updated. The reconciling comes after
    // refreshPlayerUi, so the first refresh compares the service against the playlist the screen
    // already had.
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder serviceBinder) {
            // The binder must be a ServiceBinder; the service instance is read from its
            // serviceRef.
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            serviceBound = true;
            refreshPlayerUi();
            if ((audioService != null)
                    && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            // If the service already holds a non-empty playlist that isSamePlaylist as ours, its instance
            // replaces the local one, so both sides work on one object. If the service holds
            // nothing, ours is handed to it. A different non-empty playlist in the service is left
            // as it is.
            if ((playlist != null) && (audioService != null)) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if ((servicePlaylist != null) && servicePlaylist.size() != 0) {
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
                // Pending auto-play is consumed here when the bind finishes after populateList has
                // already run. As in populateList, it only starts when the service is stopped, or
                // paused on another playlist.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !isPlayingThisPlaylist());
                // For example, a fresh launch with no AutoPlayTrack and a stopped service plays
                // track 0 here when the bind finishes after populateList already ran.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
            // The icons follow the stored modes, which getPlaylistMode and getRepeatMode read
            // first.
            updateIconsFromServices();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    // Hands a newly loaded playlist to the service without losing the service's current track.
    // When the service holds no playlist, the target is handed over directly. When the service
    // holds the local playlist, only its playback state is copied. When it holds a different
    // playlist that isSamePlaylist as the target, the current track is located in the target
    // first. An unrelated playlist in the service is left alone and the method returns.
    private void applyPlaylist(Playlist targetPlaylist) {
        if ((audioService == null) || (targetPlaylist == null)) {
            return;
        }
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepare();
            // When the service's playlist differs from ours but isSamePlaylist as the target, the current
            // track has to be located again inside the target.
            if (!servicePlaylist.equals(playlist)) {
                if (servicePlaylist.isSamePlaylist(targetPlaylist)) {
                    // If the service's own index does not point at its current item, the item is
                    // searched in the target by identity and then by uri. For example, a current
                    // item whose uri is at position 4 of the target moves the target to 4; if it
                    // is not found, the index becomes -1.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1) || !AudioItem.areSame(
                            servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem serviceAudioItem = audioService.getCurrentItem();
                        trackIndex = -1;
                        if (serviceAudioItem != null) {
                            int targetIndex = targetPlaylist.indexOf(serviceAudioItem);
                            if (targetIndex == -1) {
                                targetIndex = targetPlaylist.indexOfUri(serviceAudioItem.uri);
                            }
                            trackIndex = targetIndex;
                        }
                    }
                    // An invalid index, including -1, leaves the target's current index as it was.
                    if (targetPlaylist.isValidIndex(trackIndex)) {
                        targetPlaylist.setCurrentIndex(trackIndex);
                    }
                } else {
                    return;
                }
            }
            // The service's playback state is copied so the list shows the right state for its
            // current row.
            targetPlaylist.playbackState = audioService.getState();
        }
        audioService.setPlaylist(targetPlaylist);
        audioService.startPosition = 0;
    }

    // Both indicators follow the stored modes, read through the same fallback chain as the menus.
    private void updateIconsFromServices() {
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    // Update the progress
    private Runnable progressUpdater =
            new Runnable() {
                // Moves the seek bar once per second while the service plays, rescheduling itself
                // each time. The loop ends when playback stops, the service is gone, or onStop has
                // cleared seekBar.
                @Override
                public final void run() {
                    if (audioService == null) {
                        return;
                    }
                    if (seekBar == null) {
                        return;
                    }
                    int progress = audioService.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
                    } else {
                        // A position of -1 is passed to the bar as is; the bar clamps it to its
                        // minimum of 0 while the label shows 0:00.
                        seekBar.setProgress(progress);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        int delayMillis = 1000; // ms
                        seekBar.postDelayed(progressUpdater, delayMillis);
                    }
                }
            };

    // Reconciles each track's cache entry with the files on disk and with what the service is
    // playing, in the background. The activity field must be set before execute, which
    // startCacheSync does. The task returns whether any entry changed, and the list is redrawn
    // only when something changed.
    final class CacheUpdateTask
            extends AsyncTask {
        Audioplayer_1612901151_21bf7d67ae activity;

        /**
         * A cancelled task never redraws, even if its pass finished with changes.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * For each cached track: a downloaded entry whose file is gone, or whose cache is
         * disabled, is marked unavailable. A DOWNLOADED entry not yet marked is made available
         * when its file exists, else reset to NONE. Queued entries are downloaded when
         * auto-download is on. PLAYING or STREAMING entries that are not the service's current
         * item become STOPPED. Without a bound service, only the first two checks run.
         */
        @Override
        protected final Object doInBackground(Object[] args) {
            String url;
            CacheItem item;
            CacheItem.CacheState state;
            boolean changed = false;
            Playlist playlist = activity.playlist;
            AudioService audioService = activity.audioService;

            // Without a bound cache service the pass does nothing and reports no change.
            if ((playlist != null) && (activity.audioCacheService != null)) {
                final boolean cacheEnabled = CachePrefs.isCacheEnabled();
                final boolean checkQueue = CachePrefs.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean servicePlayingThisPlaylist
                            = playlist.isSamePlaylist(audioService.getPlaylist());
                    // When the service is on another playlist, AudioItem.empty() is compared
                    // instead of a real item, and the current-item branches below are also gated
                    // on servicePlayingThisPlaylist.
                    final AudioItem currentItem =
                            servicePlayingThisPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    final int count = playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = playlist.getItem(i);
                        if (track == null) {
                            continue;
                        }
                        url = track.uri;
                        // The loop stops early when the task is cancelled, which onStop and
                        // startCacheSync request.
                        boolean isCurrentItem = track.isSameAs(currentItem);
                        if (activity.audioCacheService.isCached(url)) {
                            item = activity.audioCacheService.getItem(url);
                            if (item.downloaded) { // If item is cached
                                if (!(cacheEnabled && isCachedFile(activity, item.fileName))) {
                                    activity.audioCacheService.setAvailable(url, false);
                                    changed = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && isCachedFile(activity, item.fileName)) {
                                    activity.audioCacheService.setAvailable(url, true);
                                } else {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            state = item.state;
                            if (checkQueue && (state == CacheItem.CacheState.QUEUED)) {
                                if (track.isCacheable()
                                        && !track.type.isLiveStream()) {
                                    activity.audioCacheService.download(track.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING)
                                    || (state == CacheItem.CacheState.STREAMING)) {
                                // For example, a track left PLAYING while the service now plays a
                                // different row becomes STOPPED and counts as a change.
                                if (!servicePlayingThisPlaylist || !isCurrentItem) {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The service's current item is tagged STREAMING or PLAYING while playing
                        // and PAUSED while paused; any other state leaves its entry as it is.
                        if (servicePlayingThisPlaylist && isCurrentItem) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (audioService.isPaused()) {
                                activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    final int count = playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem track = playlist.getItem(i);
                        if (track == null) {
                            continue;
                        }
                        url = track.uri;

                        if (activity.audioCacheService.isCached(url)) {
                            item = activity.audioCacheService.getItem(url);
                            if (item.downloaded) { // If item is cached
                                if (!(cacheEnabled && isCachedFile(activity, item.fileName))) {
                                    activity.audioCacheService.setAvailable(url, false);
                                    changed = true;
                                }
                            } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && isCachedFile(activity, item.fileName)) {
                                    activity.audioCacheService.setAvailable(url, true);
                                } else {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }
            return changed;
        }
    }

    // Right after binding, the shared and per-activity cache files are set. On disconnect, only
    // the flag and session are cleared.
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Binding yields the cache service; cacheBound is set again here because bindService's
        // return value may have been false before.
        @Override
        public final void onServiceConnected(ComponentName className,
                                             IBinder serviceBinder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
            cacheBound = true;
            // The cache files are set before startCacheSync, so the first pass runs against this
            // screen's cache file.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile("Audioplayer_1612901151_21bf7d67ae_cache.dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // audioCacheService itself is not cleared, so the cache sync pass keeps checking the
            // last reference.
            cacheBound = false;
            cacheSession = null;
        }
    };

    // The running metadata fetch; it is cancelled from the progress dialog's cancel listener and
    // in onDestroy.
    MetadataTask metadataTask;
    // Track whose info is being fetched. It is saved as a parcelable so that, after recreation,
    // onPrepareDialog restarts the fetch for it.
    AudioItem trackInfoItem;
    // Content of the track info dialog, inflated in onCreateDialog and filled in onPrepareDialog.
    View trackInfoView;
    // The trackInfo fields hold the dialog's text and are saved and restored with the instance
    // state.
    String trackInfoTitle;
    // Holds bindService's return value, so a failed bind is not unbound in onStop.
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private CacheSession cacheSession;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    // The cache sync pass currently running, if any.
    private CacheUpdateTask cacheUpdateTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        // cancel(false) lets a running pass reach its next isCancelled check without interrupting
        // it; a cancelled task calls onCancelled instead of onPostExecute, so its result never
        // redraws the list.
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(false);
        }
        cacheUpdateTask = new CacheUpdateTask();
        cacheUpdateTask.activity = this;
        cacheUpdateTask.execute();
    }

    // Uri of the last stream whose Shoutcast fetch failed; isNewBadHtml skips fetching it again.
    // volatile because the error callback may write it from another thread.
    volatile String lastBadHtml;

    // Scroll offset of the track info dialog, restored after recreation.
    int trackInfoScrollY;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;
    // True while the track info dialog is open; both dialog buttons clear it.
    boolean showingTrackInfo;
    private boolean configChanging;

    // Starts the links to the services and the broadcasts. The player is bound with a START intent
    // unless already bound or binding. The cache service is bound. Receivers are registered for
    // player, ringtone and playlist manager broadcasts, each only when not already registered. The
    // UI is refreshed last, which disables the bar until the bind completes.
    @Override
    public void onStart() {
        super.onStart();
        // Every registration below is undone in onStop, so they are made again on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to AudioService
        if (!serviceBound && !bindingInProgress) {
            // The flag is set before bindService, so a second onStart before the connection
            // arrives does not bind again.
            bindingInProgress = true;
            Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheBound) {
            // bindService reports whether the bind could start; a false return leaves cacheBound
            // false and onStop skips the unbind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Setup local broadcast receiver for playlist player
        if (audioServiceReceiver == null) {
            // Player broadcasts cover state, now-playing text, position, track change and errors.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Setup local broadcast receiver for custom ringtone manager
        // service
        if (setRingtoneReceiver == null) {
            // Results of SetRingtoneService arrive on these two actions.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // Setup local broadcast receiver for custom playlist manager
        // service
        if (playlistManagerReceiver == null) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshing here brings the controls up to date with a service already bound from before
        // the restart.
        refreshPlayerUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When coming back to an expandable playlist, the manager's status decides whether to
        // expand again or reload the saved file with a 24 hour max age; other statuses start
        // nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus playlistStatus =
                    Audioplayer_1612901151_21bf7d67ae_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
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
        // The list position is saved on every pause so restoreScrollPosition can return to it.
        saveListPosition();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    // Releases what onStart set up. An expandable playlist is saved unless the manager is already
    // saving or expanding. The cache pass is cancelled with interruption. Both services are
    // unbound. All receivers are unregistered. The cached title view and seek bar are dropped,
    // which ends the progress loop, and the spinner is removed.
    @Override
    public void onStop() {
        super.onStop();
        // Save current playlist
        if (playlistExpandable) {
            if (!Audioplayer_1612901151_21bf7d67ae_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        // An unbind is needed even when the bind has not completed yet, because bindService
        // registered the connection already.
        if (serviceBound || bindingInProgress) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingInProgress = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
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
        // Clearing these makes refreshPlayerUi and setTrackTitle look the views up again after the
        // next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    // Cancels any metadata fetch, stops the blinker and drops the service reference before the
    // superclass tears the activity down.
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        trackInfoItem = null;
        if (blinker != null) {
            blinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    // Marks that the activity is being recreated for a configuration change; onPause clears the
    // flag again.
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    // Saves the track info and control state under the keys onCreate reads back.
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A fetch still running is saved as its item, so after recreation onCreate treats the
        // track info as pending.
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing and its scroll
        // view exists.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollview = trackInfoView.findViewById(R.id.scrollview);
                if (scrollview != null) {
                    trackInfoScrollY = scrollview.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    // Creates the two managed dialogs. DIALOG_SHOWING_DETAILS inflates the track info layout into
    // trackInfoView and clears showingTrackInfo when dismissed by OK or cancel.
    // DIALOG_DOWNLOADING_DETAILS is an indeterminate progress dialog.
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case DIALOG_SHOWING_DETAILS:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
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
            case DIALOG_DOWNLOADING_DETAILS:
                ProgressDialog d = new ProgressDialog(this);
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes the dialog, so the
                // next request builds a new one and prepares a new fetch.
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_DOWNLOADING_DETAILS);
                        }
                    }
                });
                return d;
            default:
                return super.onCreateDialog(id);
        }
    }

    // Starts the metadata fetch each time the progress dialog is prepared and fills the info
    // dialog each time it is shown. Live streams get Shoutcast info. Other tracks get tag info,
    // over HTTP or from an asset. Every path ends in applyTrackInfo or the TrackInfo callback, or
    // removes the dialog when no item is set.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_DOWNLOADING_DETAILS) {
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                if (trackItem.type.isLiveStream()) {
                    final AudioItem item = trackItem;
                    // A stream whose last fetch failed is not fetched again and shows only its
                    // title and description.
                    if (isNewBadHtml(item.uri)) {
                        trackInfoItem = item;
                        MetadataTask.Callback<ShoutcastInfo> listener =
                                new MetadataTask.Callback<ShoutcastInfo>() {
                                    @Override
                                    public void onInfoReady(String url,
                                            final ShoutcastInfo info
                                    ) {
                                        applyTrackInfo(item, info);
                                    }

                                    @Override
                                    public void onError(String url, Throwable e) {
                                        // The failed uri is remembered before the empty info is
                                        // shown.
                                        lastBadHtml = url;
                                        applyTrackInfo(item, ShoutcastInfo.empty());
                                    }
                                };
                        ShoutcastInfoTask t = new ShoutcastInfoTask(listener);
                        metadataTask = t;
                        t.execute(new String[]{item.uri});
                    } else {
                        applyTrackInfo(item, ShoutcastInfo.empty());
                    }
                } else {
                    final AudioItem item = trackItem;
                    trackInfoItem = item;
                    MetadataTask.Callback<TrackInfo> listener =
                            new MetadataTask.Callback<TrackInfo>() {
                                @Override
                                public void onInfoReady(String url, final TrackInfo info) {
                                    // The screen's tag helper fills the dialog from the tags.
                                    new Audioplayer_1612901151_21bf7d67ae_TrackInfoCallback(Audioplayer_1612901151_21bf7d67ae.this, item).onTrackInfo(info);
                                }

                                @Override
                                public void onError(String url, Throwable e) {
                                    onInfoReady(url, null);
                                }
                            };
                    // Non-asset tracks are read over HTTP; asset tracks are read from a file
                    // descriptor opened here.
                    if (!item.isAsset()) {
                        HttpInfoTask t = new HttpInfoTask(listener);
                        metadataTask = t;
                        t.execute(new String[]{item.uri});
                    } else {
                        AssetInfoTask t = new AssetInfoTask(listener);
                        metadataTask = t;
                        try {
                            String assetFileName = item.uri;
                            String assetFolder = (playlist != null) ? playlist.folder : null;
                            // The asset path is prefixed with the playlist folder when one is set;
                            // for example folder "audio" and uri "a.mp3" open "audio/a.mp3".
                            if ((assetFolder != null) && !"".equals(assetFolder)) {
                                assetFileName = assetFolder + "/" + assetFileName;
                            }
                            t.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFileName)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyTrackInfo(item, ShoutcastInfo.empty());
                                    }
                                });
                            }
                        }
                    }
                }
            } else {
                // With no item to fetch, the progress dialog is removed in a later handler turn
                // instead of being removed while it is being prepared.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_DOWNLOADING_DETAILS);
                        }
                    });
                }
            }
        } else if (id == DIALOG_SHOWING_DETAILS) {
            // Fills the info dialog from the stored fields. The title falls back to
            // track_has_no_title. Each other section's heading, divider and text are shown only
            // when its text is non-empty and hidden otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll position is restored in a posted runnable, after the
                        // description text has been laid out.
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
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
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // Ends a fetch: clears the task and item, then swaps the progress dialog for the info dialog
    // on the main thread through the handler. The info is copied into the fields first, and the
    // scroll offset is reset to the top.
    void applyTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        metadataTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_DOWNLOADING_DETAILS);
                    populateTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOWING_DETAILS);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // True for a non-null uri other than the last failed one.
    private boolean isNewBadHtml(String uri) {
        return (uri != null) && !uri.equals(lastBadHtml);
    }

    // Static and given the activity because CacheUpdateTask calls it from its background pass;
    // true only when the cache service is bound, the name is non-empty and the file exists at the
    // path the service gives for it.
    private static boolean isCachedFile(Audioplayer_1612901151_21bf7d67ae activity, String fileName) {
        boolean exists = false;
        if ((activity.audioCacheService != null) &&
                (fileName != null) && (fileName.length() > 0)) {
            File file = new File(activity.audioCacheService.getPath(fileName));
            exists = file.exists();
        }
        return exists;
    }

    // Fills the dialog fields from Shoutcast info. Missing or empty info keeps just the item's
    // title and clears the stream section. Otherwise a non-empty song title is added after a blank
    // line. Artist, album and year are always cleared, and the description always comes from the
    // item.
    private void populateTrackInfo(AudioItem item, ShoutcastInfo info) {
        // The check compares against ShoutcastInfo.empty() by reference.
        if ((info == null) || (info == ShoutcastInfo.empty())) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // Five lines: online or offline (any non-zero status counts as online), current
            // and unique listeners, peak, maximum, and bitrate.
            trackInfoShoutcast = getString((info.status != 0) ?
                            R.string.metadata_status_online
                            : R.string.metadata_status_offline)
                    + separator
                    + getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners)
                    + separator
                    + getString(R.string.metadata_peak_listeners,
                    info.peakListeners)
                    + separator
                    + getString(R.string.metadata_max_listeners,
                    info.maxListeners)
                    + separator
                    + getString(R.string.metadata_bitrate,
                    info.bitrate);
        }
        // Only the TrackInfo callback path fills artist, album and year.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }


    // Resets the bar and the time label to zero, looking the bar up when the field was cleared by
    // onStop.
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    // Yields "audio_event".
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }


    /**************************
     * Broadcast receiver
     **************************/

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            } else if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(intentAction)) {
            }
        }
    }

    // Applies playlist manager results. A loaded or expanded playlist replaces the local one,
    // takes the stored modes, is reconciled with the service, shown, and handed to the service
    // when the service had none or the same playlist. A playlist that could not be loaded is
    // expanded instead. An expand error stops the spinner.
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(intentAction)) {
                // syncNeeded is decided against the old local playlist, before it is replaced.
                boolean syncNeeded = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist == null) || servicePlaylist.isSamePlaylist(playlist)) {
                        syncNeeded = true;
                    }
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode playlistMode = getPlaylistMode();
                // The result is read from the manager's static slot; a null result changes
                // nothing.
                Playlist newPlaylist = Audioplayer_1612901151_21bf7d67ae_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;
                    // applyPlaylist carries the service's current track and state into the new
                    // playlist before it is shown.
                    applyPlaylist(playlist);
                    populateList();
                    updateIconsFromServices();
                    // Hands the manager this playlist and starts a save; onStop then checks
                    // isSavingOrExpanding before saving again.
                    savePlaylist();
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerUi();
                    if ((audioService != null) && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(intentAction)) {
                // A file that could not be loaded falls back to expanding the resource list.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(intentAction)) {
                // Same handling as loaded, except nothing is saved, since the manager saves after
                // expanding, and the UI is not refreshed; the spinner is stopped whether or not a
                // playlist arrived.
                boolean syncNeeded = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if ((servicePlaylist == null) || servicePlaylist.isSamePlaylist(playlist)) {
                        syncNeeded = true;
                    }
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode playlistMode = getPlaylistMode();
                Playlist newPlaylist = Audioplayer_1612901151_21bf7d67ae_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;
                    applyPlaylist(playlist);
                    populateList();
                    updateIconsFromServices();
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshSpinner();
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(intentAction)) {
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612901151_21bf7d67ae.PlaylistManager.broadcast.ERROR"
                    .equals(intentAction)) {
                String statusName
                        = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException if the status name matches no
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        // Expand errors stop the spinner and then fall through to the shared
                        // break; load and save errors change nothing.
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                        case ERROR_LOADING:
                        case ERROR_SAVING:
                        default:
                            break;
                    }
                }
            }
        }
    }

    // Mirrors player broadcasts in the UI, but only while the service plays this playlist; all
    // broadcasts about another playlist are ignored.
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateName
                        = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to name a PlaybackState constant.
                AudioService.PlaybackState playerState
                        = AudioService.PlaybackState.valueOf(stateName);
                switch (playerState) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayControls(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlayerUi();
                        updatePlayControls(true);
                        stopBlink();
                        break;
                    // A paused track keeps its position on the bar and blinks the time label.
                    case Paused:
                        updatePlayControls(false);
                        startBlink();
                        break;
                    // Stopping resets the bar and clears the title, unless it already shows
                    // no_track.
                    case Stopped:
                        resetSeekBar();
                        updatePlayControls(false);
                        stopBlink();
                        if ((statusText != null)
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change starts a new cache sync pass and redraws the list, so row
                // states follow the player.
                startCacheSync();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text arriving while the service is stopped
                // blanks the title instead, unless the title already shows no_track.
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if ((audioService != null)
                        && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(intentAction)) {
                String message = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (message != null) {
                    // Error messages replace the title; a broadcast without a message changes
                    // nothing.
                    setTrackTitle(message);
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
