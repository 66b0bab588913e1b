/*
 * Shows a playlist of audio tracks with play, pause, seek, skip, shuffle and repeat controls, and
 * drives an audio service and an audio cache service that it binds to while started. onCreate
 * either builds the playlist straight from resource arrays or asks the playlist manager service to
 * load or expand it. The manager's answers come back as local broadcasts to
 * PlaylistManagerReceiver, which installs the result as currentPlaylist and passes it to the audio
 * service through syncServicePlaylist. AudioServiceReceiver turns playback broadcasts into seek
 * bar, time, title and button updates, and PlaylistCacheTask brings cache entry states back in
 * line with files on disk and with the playing track. Shuffle and repeat modes are kept in shared
 * preferences, and onStop undoes what onStart set up: it unbinds both services, unregisters the
 * receivers and drops cached view references.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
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

import com.ixlerel.dev1001397.app1177653.AudioService.PlaybackState;
import com.ixlerel.dev1001397.app1177653.CacheItem.CacheState;
import com.ixlerel.dev1001397.app1177653.Playlist.AdvanceReason;
import com.ixlerel.dev1001397.app1177653.Playlist.PlaylistBuilder;
import com.ixlerel.dev1001397.app1177653.Playlist.PlaylistSource;
import com.ixlerel.dev1001397.app1177653.Playlist.RepeatMode;
import com.ixlerel.dev1001397.app1177653.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The adapter is built with this activity passed three times, once per interface: media button
 * clicks arrive in onClick, row taps in onItemClick, and row long-press menus in
 * populateContextMenu and onContextItemSelected.
 */
public class Audioplayer_1612899676_baa6bd2bb7 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean sEnabled = true;

    /**
     * A single static helper shared by every instance of this activity; isParentReachable is the
     * only method here that reads it.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612899676_baa6bd2bb7_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The same word, lowercased, forms the "audio_event" name that getEventName builds.
        return "Audio";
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        // onCreate looks up the controls stub, media buttons and recycler in this layout.
        // recyclerView is used later without a null check, so the layout must contain
        // R.id.recycler.
        setContentView(R.layout.audio_main);
    }

    /**
     * Background colour of the music controls bar, taken from the toolbar swatch when the base
     * class reports one.
     */
    private int toolbarColor;
    /**
     * The last text passed to setTrackTitle. It is saved and restored with the instance state, and
     * it is compared with the no_track string to decide whether a new now-playing text may replace
     * the title.
     */
    private String statusText;

    /**
     * Set only in onServiceConnected, from the binder's serviceRef, so it stays null until the
     * first bind completes and is cleared again in onDestroy. Every use below checks it for null
     * or is guarded by isPlayingCurrentPlaylist.
     */
    private AudioService audioService;
    /**
     * Non-null once the cache binding has connected. When it is null, the context-menu cache
     * actions send startService intents to AudioCacheService instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    /**
     * In-process broadcast manager. The three receivers below are registered with it in onStart
     * and unregistered in onStop.
     */
    private LocalBroadcastManager localBroadcast;
    /**
     * Each receiver field is non-null exactly while that receiver is registered. onStart checks
     * for null so that a second start cannot register a duplicate.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * True once bindService for the cache service returns true or the connection reports in, and
     * cleared by onStop and onServiceDisconnected. onStop unbinds only when it is set.
     */
    private boolean cacheBound;

    /**
     * The current background cache sync pass, or null. startCacheSync replaces it, and onStop
     * cancels it with interruption allowed.
     */
    private PlaylistCacheTask cacheTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        if (cacheTask != null) {
            cacheTask.cancel(false);
        }
        cacheTask = new PlaylistCacheTask();
        cacheTask.activity = this;
        cacheTask.execute();
    }
    /**
     * The playlist shown in the list. It is replaced by the playlist manager's result, or by the
     * audio service's own instance when onServiceConnected finds that both describe the same
     * playlist.
     */
    private Playlist currentPlaylist;
    private CacheSession cacheSession;

    /**
     * Root view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it,
     * and onSaveInstanceState reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * These six strings are the sections of the track info dialog. They are filled by
     * onTrackInfoLoaded or the tag callback, saved across recreation, and each section is hidden
     * when its string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched. Saving it as a parcelable lets a recreated
     * activity know a fetch was under way; onCreate then loads the playlist with a zero max age.
     */
    AudioItem pendingItem;
    /**
     * The running metadata fetch. It is cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and set back to null when a result arrives.
     */
    MetadataTask metadataTask;
    /**
     * The uri of the last stream whose status fetch failed, so that onPrepareDialog does not ask
     * that same uri again. It is volatile so that a write from another thread is seen by later
     * reads.
     */
    volatile String lastBadHtml;
    /**
     * -1 means the id has not been fetched yet. onCreate fills it once.
     */
    int appNameResId = -1;

    /**
     * True when the track resource arrays need expanding by the playlist manager. Only then is the
     * playlist loaded, saved and refreshed through that service, and only then does onRestart poll
     * its status.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch that did not come from a notification. The first track, or
     * autoPlayTrack, is then played once, as soon as both the playlist and the audio service are
     * available.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    // Options menu.
    boolean showingTrackInfo;
    /**
     * The refresh menu item, non-null only when the menu kept it. showRefresh and stopRefresh
     * attach a progress bar to it or remove one.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that the refresh spinner was asked for before the menu existed, so that
     * onCreateOptionsMenu can start it once the item is found. It is also saved with the instance
     * state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and restored from the saved state.
     */
    private boolean needRefreshAction;

    /**
     * Ids for showDialog and onCreateDialog. Id 3 is the indeterminate progress dialog shown while
     * track info is fetched, and id 2 is the dialog that then shows the result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must be set before onStart registers the receivers with it.
        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1612899676_baa6bd2bb7_activity_title);

        // Optional controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is optional in the layout. With NO_ID as the inflated id, the inflated
        // root keeps whatever id its own layout declares rather than taking one from the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Media buttons.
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
        // Prev, next, shuffle and repeat are not cached in fields. applyColors and the indicator
        // update methods look them up again each time they need them.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Fixed size lets the RecyclerView skip a relayout when only item contents change; the
        // adapter is attached later by updateAdapter.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The id is looked up once per instance. It supplies the app name in the share text used
        // when no track text is available.
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        boolean trackInfo = false;
        // Every key read here must match the key written in onSaveInstanceState, including
        // "LastBad7Html" exactly as spelled.
        if (savedInstanceState != null) {
            trackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track info fetch was under way. It counts as showing
            // track info, which forces the playlist load below to use a max age of 0.
            if (pendingItem != null) {
                trackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restoring the title here keeps statusText non-null, so refreshPlaybackUi will not
            // replace the restored text unless it equals no_track.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Example: a fresh launch with AutoPlayTrack 3 keeps autoPlayTrack at 3 and
        // autoPlayPending true. A launch from the notification, or any recreation with saved
        // state, clears both, so the current playback is left alone.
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
        // When the manager is idle, an expandable playlist is requested from the saved file and
        // the result arrives in PlaylistManagerReceiver. Otherwise the playlist is built directly
        // from the resource arrays here.
        if (!Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612899676_baa6bd2bb7_track_types, R.array.Audioplayer_1612899676_baa6bd2bb7_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is one day (86,400,000 ms) normally, and 0 when the track info
                // dialog was showing or being fetched at recreation.
                loadPlaylist(!showingTrackInfo && !trackInfo ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                // This is the same playlist name that expandPlaylist gives its builder.
                builder.name = "Audioplayer_1612899676_baa6bd2bb7/playlist_3";
                builder = builder.fromResources(this, R.array.Audioplayer_1612899676_baa6bd2bb7_track_files, R.array.Audioplayer_1612899676_baa6bd2bb7_track_titles, R.array.Audioplayer_1612899676_baa6bd2bb7_track_descriptions, R.array.Audioplayer_1612899676_baa6bd2bb7_track_types);
                builder.source = PlaylistSource.AUTOMATIC;
                // getShuffleMode and getRepeatMode read the persisted choices first, so a newly
                // built playlist starts with the modes the user last chose.
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.activityClassName = getClass().getName();
                currentPlaylist = builder.build();
                // On a fresh instance audioService is still null here, because binding starts only
                // in onStart. updateAdapter therefore only shows the list, and any auto-play
                // happens later in onServiceConnected.
                updateAdapter();
            }
        } else {
            // The manager is still busy, for example after a rotation in mid-load. The flags are
            // recomputed only when there is no saved state; the result will reach
            // PlaylistManagerReceiver after onStart registers it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612899676_baa6bd2bb7_track_types, R.array.Audioplayer_1612899676_baa6bd2bb7_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.isExpanding(this)) {
                showRefresh();
            }
        }

        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adContainer);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Passing -1 makes applyColors take its colours from the toolbar theme.
        applyColors(-1);

    }

    /**
     * With primaryColor -1 the colour comes from the toolbar theme's primary text colour. Any
     * other value is used as given, so opaque white (0xFFFFFFFF, which is -1 as an int) is also
     * read as a request for the theme colour. If the theme attribute resolves to 0, the field
     * keeps its previous value.
     */
    private void applyColors(int primaryColor) {

        if (primaryColor == -1) {
            int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                this.primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, toolbarThemeResId));
            }
        } else {
            this.primaryColor = primaryColor;
        }
        // The secondary colour falls back to the primary colour and is replaced only when a
        // toolbar theme exists. The shuffle and repeat indicators use it for their inactive look.
        secondaryColor = this.primaryColor;
        int toolbarThemeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeResId), this.primaryColor);
        }

        // Transport controls and time labels get the primary colour, and the two indicators get
        // the secondary colour. updateShuffleIndicator and updateRepeatIndicator later retint
        // those two according to the current mode.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(this.primaryColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.primaryColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.primaryColor);
        }

    }

    @Override
    protected void onToolbarSwatchReady(int bodyColor, int primaryColor) {
        // A bodyColor of -1 means no swatch colour, so the controls background is left unchanged
        // while the icon colours are still reapplied.
        if (bodyColor != -1) {
            toolbarColor = bodyColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyColors(primaryColor);
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStart() {

        super.onStart();

        // The player type is reread from the podcast preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service unless already bound or binding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheBound) {
            // If bindService returns false the flag stays false, so onStop does not call
            // unbindService for a binding that never happened.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a receiver to handle messages from the audio service.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcast.registerReceiver(audioReceiver, filter);
            }
        }

        // Register a receiver to handle messages from the ringtone service.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Used to check status of playlist manager throughout its lifecycle.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }

        // Refresh local state to match audio service.
        refreshPlaybackUi();

    }

    int lastRotation = -1;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are managed by the manager service. On returning from the
        // background, an EXPANDED status starts a fresh expansion and a SAVED status reloads the
        // file with a one-day max age.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
        // The first fully visible row is stored, so restoreListPosition can scroll back to it when
        // the adapter is next set.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adContainer);
    }

    @Override
    public void onStop() {

        super.onStop();

        // The playlist is saved unless the manager is already saving or expanding, so that a
        // second write cannot start while the first is under way.
        if (playlistExpandable && !Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the audio service.
        if (serviceBound || bindRequested) {
            // unbindService is called whenever a bind was requested, including one whose
            // connection never arrived. Both flags are then cleared so that the next onStart binds
            // again.
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        // Unregister the broadcast receivers.
        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clear view references.
        trackTitleView = null;
        seekBar = null;

        stopRefresh();

    }

    @Override
    public void onDestroy() {
        // A running fetch is cancelled before the activity goes away, and blinking is stopped so
        // the timer no longer toggles the time label.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is saved only when a fetch is in progress; onCreate treats its presence
        // as a sign that track info is being shown.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's scroll view only while the dialog is
        // showing, and onPrepareDialog restores it after recreation.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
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
     * The empty playlist is passed to the manager through setCurrentPlaylist and filled there from
     * the resource arrays. The receiver later takes it with getCurrentPlaylist when
     * PLAYLIST_EXPANDED arrives. The refresh progress stays on until EXPANDED or ERROR_EXPANDING.
     */
    private void expandPlaylist() {
        // The application context is used, so the intent does not hold on to this activity.
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.name = "Audioplayer_1612899676_baa6bd2bb7/playlist_3";
        builder.source = PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        // The empty playlist is passed through a static setter rather than as an intent extra; the
        // manager fills it from the resource ids set below.
        Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612899676_baa6bd2bb7_track_files);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612899676_baa6bd2bb7_track_titles);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612899676_baa6bd2bb7_track_descriptions);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612899676_baa6bd2bb7_track_types);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612899676_baa6bd2bb7_playlist.json");
        // The manager is asked to save after expanding, so that a later LOAD of the same file
        // finds the expanded list.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefresh();
    }

    /**
     * Sets or updates the list adapter and plays any pending track.
     */
    private void updateAdapter() {
        // This can run from a broadcast before onCreate's view setup has finished, hence the
        // guard.
        if (recyclerView == null) {
            return;
        }
        // The adapter is created once and afterwards only given the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1612899676_baa6bd2bb7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }
        restoreListPosition();
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                // Java reads this as stopped, or paused on a different playlist. Example: when the
                // service is paused on this same playlist, nothing plays, so the user's paused
                // track is not replaced.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                // The requested track is used at most once, even when the check above declined to
                // play it.
                autoPlayTrack = -1;
            } else {
                // With no explicit track and no pending auto-play there is nothing to start.
                if (!autoPlayPending) {
                    return;
                }
                boolean samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // This is reached only after an auto-play decision was made, so auto-play never fires
            // twice.
            autoPlayPending = false;
        }
    }

    /**
     * Called when connection to audio service is made.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to an AudioService, cast the IBinder and get the AudioService instance.
            ServiceBinder binder = (ServiceBinder) service;
            // The binder holds the service through serviceRef. The result is checked for null
            // before use below.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();
            // The time label blinks when the service is paused on this playlist.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }
            if (currentPlaylist != null && audioService != null) {
                Playlist playlist = audioService.getPlaylist();
                if (playlist != null && playlist.size() != 0) {
                    // When the service already holds this playlist, its instance is adopted so
                    // that the list shows the service's current index and state. The start
                    // position is reset and auto-resume is turned off.
                    if (currentPlaylist.isSamePlaylist(playlist)) {
                        currentPlaylist = playlist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // When the service holds no playlist, or an empty one, this activity's
                    // playlist is given to it.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                }
                // As in updateAdapter, the pending track plays only when the service is stopped, or
                // paused on a different playlist. Both flags are cleared so that updateAdapter does
                // not play it a second time.
                boolean canAutoPlay = audioService.isStopped()
                        || audioService.isPaused() && !currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else {
                    if (autoPlayPending) {
                        if (canAutoPlay) {
                            playTrack(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }
            // The indicators show the persisted modes, which may differ from the modes of the
            // service's adopted playlist.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bindRequested stays true, so onStop still calls unbindService for this connection.
            serviceBound = false;
        }
    };

    /**
     * Called when connection to cache service is made.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to an AudioCacheService, cast the IBinder and get the AudioCacheService instance.
            ServiceBinder binder = (ServiceBinder) service;
            // The binder's serviceRef gives the service instance; it is dereferenced without a
            // null check.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // The shared audio_cache.dat is passed to loadAndMerge before the service switches to
            // this activity's own cache file. The sync pass can start only here, because it needs
            // audioCacheService.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile("Audioplayer_1612899676_baa6bd2bb7_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The playlist's current index is set first. The item is then looked up through the adapter,
     * and only when both the item and the service exist is playback started with TRACK_INDEX set
     * to the position.
     */
    private void playTrack(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(currentPlaylist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next refreshPlaybackUi look it up again and
            // write the new now-playing text.
            trackTitleView = null;
            // When the service is not bound yet, the play intent also binds it; onServiceConnected
            // will then refresh the UI.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * These shared preferences hold the shuffle and repeat modes. They are separate from the
     * activity's own getPreferences file, which holds the list position.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev1001397.app1177653.AudioActivity";

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * The new mode is pushed to the service, the current playlist, the indicator and the
     * preferences in that order. commit writes it synchronously, and the toast appears only for a
     * non-empty message, so menu selections, which pass null, stay silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A SHUFFLE choice reshuffles currentPlaylist at once. The service's playlist is shuffled
     * separately only when there is no currentPlaylist or when hasSameOrder reports that its order
     * differs from currentPlaylist.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                if (currentPlaylist != null ? !playlist.hasSameOrder(currentPlaylist) : true) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The shuffle mode is stored under the key "PLAYLIST_MODE", which
                // getSavedShuffleMode reads back.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved value wins. Because getSavedRepeatMode defaults to OFF when the key is absent, the
     * playlist and service fallbacks apply only when getPrefs returns null.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (currentPlaylist != null) {
                repeatMode = currentPlaylist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same order of sources as getRepeatMode: the saved value defaults to SEQUENTIAL, so the later
     * fallbacks run only without preferences.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (currentPlaylist != null) {
                shuffleMode = currentPlaylist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    private RepeatMode getSavedRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String value = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored text is not an enum constant
            // name, so only values written by setRepeatMode belong under this key.
            repeatMode = RepeatMode.valueOf(value);
        }
        return repeatMode;
    }

    private ShuffleMode getSavedShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String value = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            shuffleMode = ShuffleMode.valueOf(value);
        }
        return shuffleMode;
    }

    /**
     * Jumps to the last item scrolled to by the user.
     */
    private void restoreListPosition() {
        // The activity-private preferences default to row 0, so a first visit starts at the top.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the position of the first visible item in the recycler view.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // NO_POSITION (-1) appears when no row is fully visible, for example for an empty list
            // or a row taller than the screen. It is stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (currentPlaylist != null) {
                        // The playlist's playback state name and current index are written to the
                        // same preferences next to the list position.
                        editor.putString("playerState", currentPlaylist.playbackState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Called when the menu options are created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When share is visible it is forced into the action bar with its icon; otherwise it is
        // removed from the menu.
        if (shareVisible) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only while needRefreshAction is set. A spinner asked for before
        // the menu existed is started now that the item can be found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefresh();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Called just before the menu options appear.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Update shuffle options.
        MenuItem shuffle_mode = menu.findItem(R.id.shuffle_mode);
        if (shuffle_mode != null) {
            SubMenu subMenu = shuffle_mode.getSubMenu();
            if (subMenu != null) {
                ShuffleMode mode = getShuffleMode();
                // SEQUENTIAL checks the "off" entry, and any other shuffle mode checks "on".
                int id = mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        // Update repeat options.
        MenuItem repeat_mode = menu.findItem(R.id.repeat_mode);
        if (repeat_mode != null) {
            SubMenu subMenu = repeat_mode.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                // OFF, or any mode the switch does not list, checks the "off" entry.
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK: id = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: id = R.id.repeat_mode_all; break;
                }
                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when a menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This entry always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // The shuffle entries leave handled false, so the selection is also passed to
            // super.onOptionsItemSelected.
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            // The repeat entries apply only when a playlist exists; otherwise the item falls
            // through to super.
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.share:
                {
                    String content = "";
                    // A prepared service supplies the text, unless it is empty or equals no_track.
                    // Example: "Song" becomes the listening_to text for "Song", and for a remote
                    // track the uri is added after a space.
                    if (audioService != null && audioService.isPrepared()) {
                        String title = audioService.getNowPlayingText();
                        if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                            content = getString(R.string.listening_to, title);
                        }
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null && track.isRemote()) {
                            if (content.length() > 0) {
                                content += " ";
                            }
                            content += track.uri;
                        }
                    } else {
                        // Without a prepared service, the playlist's current item is described by
                        // getNowPlayingText, which returns an empty string when there is nothing
                        // to say.
                        if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
                            content = getNowPlayingText(currentPlaylist.getCurrentItem());
                        }
                    }
                    // getNowPlayingText wraps a non-empty result in listening_to. When nothing is
                    // found, the app info value is shared instead.
                    if (content.length() == 0) {
                        content = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(shareIntent);
                    handled = true;
                }
                break;
            case R.id.refresh:
                {
                    // The list position is saved before expanding, so that updateAdapter can
                    // scroll back to it once PLAYLIST_EXPANDED arrives.
                    saveListPosition();
                    expandPlaylist();
                    getEventName();
                    getActivityTitleForAnalytics();
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);

    }

    /**
     * True only when the service is bound and holds the same playlist as this activity. The
     * receivers, the seek bar and the prev and next buttons use this to decide whether to act on
     * the service.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        // Each entry's item id is the row position and its group id is the action from GroupKey;
        // onContextItemSelected reads both back.
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {
            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title); // Set title for the context menu.
                menu.add(GroupKey.TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a device with a phone radio.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(GroupKey.RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GroupKey.NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GroupKey.ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(GroupKey.SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called when an item of the playlist's context menu is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in populateContextMenu.
        int position = item.getItemId();
        if (position != -1) {
            Intent intent;
            Intent loadIntent;
            PendingIntent pendingIntent;
            switch (item.getGroupId()) {
                // The play intent is wrapped in a PendingIntent and handed to the cache service to
                // send once the download finishes. A load intent for the playlist manager goes
                // with it, and the playlist id and manager prefix travel as extras.
                case GroupKey.QUEUE_DOWNLOAD_AND_PLAY:
                    {
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                // Only cacheable items that are not live streams can be
                                // downloaded.
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    // Each PendingIntent gets a fresh request code from
                                    // IdGenerator. Two PendingIntents with the same component,
                                    // action and request code match, and with flags 0 the existing
                                    // one would be reused with its old extras.
                                    int requestCode = IdGenerator.next();
                                    Playlist playlist = currentPlaylist;
                                    String title = audioItem.title;
                                    intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null, this, AudioService.class);
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                                    if (playlist != null) {
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", playlist.id);
                                    }
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.getActionPrefix());
                                    if (title != null && !title.isEmpty()) {
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                                    }
                                    loadIntent = Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.createLoadIntent(this, "Audioplayer_1612899676_baa6bd2bb7_playlist.json");
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                    pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                                    if (pendingIntent != null) {
                                        // When the cache service is bound it is called directly;
                                        // otherwise the same request goes out as a DOWNLOAD intent
                                        // with AUTOPLAY true and the PendingIntent.
                                        if (audioCacheService != null) {
                                            audioCacheService.startDownload(audioItem.uri, false, true, pendingIntent);
                                        } else {
                                            intent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pendingIntent);
                                            startService(intent);
                                        }
                                        getEventName();
                                        getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case GroupKey.QUEUE_DOWNLOAD_ONLY:
                    {
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                    // Same fallback as above, with AUTOPLAY false and no intent to
                                    // send afterwards.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri);
                                    } else {
                                        intent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case GroupKey.DELETE_FROM_CACHE:
                    {
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                // A bound cache service deletes the file directly; otherwise a
                                // DELETE intent carries the uri.
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCached(audioItem.uri);
                                } else {
                                    intent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GroupKey.CANCEL_DOWNLOAD:
                    {
                        // Cancelling needs the bound service; there is no intent fallback.
                        if (currentPlaylist != null && audioCacheService != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.uri);
                            }
                        }
                    }
                    break;
                case GroupKey.DOWNLOAD_AND_PLAY:
                    {
                        playTrack(position);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case GroupKey.PLAY:
                    {
                        playTrack(position);
                        getEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                case GroupKey.PAUSE:
                    {
                        // Pause applies only when this row is the service's current track on this
                        // same playlist.
                        boolean isAvailable = audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position);
                        if (isAvailable) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case GroupKey.STOP:
                    {
                        boolean isAvailable = audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position);
                        if (isAvailable) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case GroupKey.RESET_AND_STOP:
                    {
                        // If the row is the playing track, playback is rewound to 0 as well. In
                        // both cases the stored progress for the uri becomes 0 and the list is
                        // redrawn.
                        if (audioService != null && currentPlaylist != null) {
                            boolean changed = false;
                            if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {
                                audioService.startPosition = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                                }
                                changed = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                                changed = true;
                            }
                            if (changed) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case GroupKey.RINGTONE:
                    // WRITE_SETTINGS is checked first. With it, the storage permission step
                    // follows directly; without it, the settings screen is offered and
                    // onActivityResult resumes the flow.
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAndSet(GroupKey.RINGTONE, position);
                        } else {
                            requestWriteSettingsAndSet(GroupKey.RINGTONE, position);
                        }
                    }
                    break;
                case GroupKey.NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAndSet(GroupKey.NOTIFICATION_SOUND, position);
                        } else {
                            requestWriteSettingsAndSet(GroupKey.NOTIFICATION_SOUND, position);
                        }
                    }
                    break;
                case GroupKey.ALARM_SOUND:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStorageAndSet(GroupKey.ALARM_SOUND, position);
                        } else {
                            requestWriteSettingsAndSet(GroupKey.ALARM_SOUND, position);
                        }
                    }
                    break;
                case GroupKey.SHARE:
                    if (shareEnabled) {
                        if (currentPlaylist != null) {
                            AudioItem audioItem = currentPlaylist.getItem(position);
                            if (audioItem != null) {
                                String content = getNowPlayingText(audioItem);
                                // An empty description falls back to the listening_to text with
                                // the app name.
                                if (content.length() == 0) {
                                    content = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, content);
                            } else {
                                intent = null;
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            intent = null;
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case GroupKey.TRACK_INFO:
                    if (currentPlaylist != null) {
                        AudioItem playlistItem = currentPlaylist.getItem(position);
                        if (playlistItem != null) {
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // pendingItem to start the fetch.
                            pendingItem = playlistItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    // Unknown groups go to super; every group handled above returns true.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * -1 means no request is pending. The type doubles as the permission request code (1, 2 or 3),
     * so onRequestPermissionsResult can tell what to set.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;

    private void requestStorageAndSet(int type, int index) {
        pendingRingtoneType = type;
        pendingTrackIndex = index;
        // When the permission is already granted the sound is set at once. Otherwise a rationale
        // dialog is shown first if the system says to, and the request code is the group type.
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType is the request code here, so
                                // onRequestPermissionsResult maps it back to the right
                                // RingtoneManager type.
                                ActivityCompat.requestPermissions(Audioplayer_1612899676_baa6bd2bb7.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showPermissionRationale(rationale, clickListener, cancelListener);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            return;
        }
        // The group keys map to RingtoneManager types: RINGTONE to TYPE_RINGTONE,
        // NOTIFICATION_SOUND to TYPE_NOTIFICATION, ALARM_SOUND to TYPE_ALARM.
        switch (type) {
            case GroupKey.RINGTONE:
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case GroupKey.NOTIFICATION_SOUND:
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case GroupKey.ALARM_SOUND:
                setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    private void showPermissionRationale(String rationale,
                                         DialogInterface.OnClickListener clickListener,
                                         DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart with the which argument.
        // Cancelling by back or an outside touch goes to the cancel listener.
        new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 1 to 3 are the GroupKey types used as request codes; anything else goes to super.
        switch (requestCode) {
            case GroupKey.RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case GroupKey.NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case GroupKey.ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending request is cleared whatever the result, so a later grant cannot reuse an old
        // index.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * A request code kept apart from the permission codes 1 to 3; it marks the return from the
     * write-settings screen in onActivityResult.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    private void requestWriteSettingsAndSet(int type, int index) {
        pendingRingtoneType = type;
        pendingTrackIndex = index;
        String rationale = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        {
                            // Opens the system screen where the user allows this package to modify
                            // system settings. The result comes back to onActivityResult.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };
        showPermissionRationale(rationale, clickListener, cancelListener);
    }

    private boolean canWriteSettings() {
        // Before API 23 there is no runtime check, so writing settings is treated as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Called when a fetch finishes or fails. The UI work is posted to handler, which was created
     * when the activity was constructed, so the dialog calls run on that thread.
     */
    void onTrackInfoLoaded(final AudioItem item, final ShoutcastInfo info) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    // ShoutcastInfo.empty() is compared by reference, as the marker for no
                    // information.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        String br = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            // Example: item title "Radio" and song title "Song" give "Radio", two
                            // line separators, then "Song".
                            trackInfoTitle = item.title + br + br + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The status section has five lines: online when status is non-zero and
                        // offline when it is 0, then current and unique listeners, peak, max and
                        // bitrate.
                        trackInfoShoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + br +
                                getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + br +
                                getString(R.string.metadata_peak_listeners, info.peakListeners) + br +
                                getString(R.string.metadata_max_listeners, info.maxListeners) + br +
                                getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are blanked for this path, so onPrepareDialog hides
                    // those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null uri other than the last one whose status fetch failed. onPrepareDialog
     * uses it to skip asking a failing stream again.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Various modal dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs created here are reused by showDialog until removeDialog drops them, and
        // onPrepareDialog refreshes their contents each time they are shown.
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and forgets the item; the dialog
                // is removed only when a task was running.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            case DIALOG_TRACK_INFO:
                final LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in a field, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Clearing the flag on OK or cancel keeps a later recreation from
                                // reopening the dialog.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section below shows its heading, divider and text when its string is
                // non-empty, and hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) heading.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the text has been laid
                                // out; trackInfoScrollY is 0 for new info and the saved offset
                                // after recreation.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) heading.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Every display of the progress dialog, including one restored after recreation,
                // starts a fetch for pendingItem: stream status for live streams, and tag data
                // read from an asset or over HTTP for the rest.
                AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A stream whose status fetch failed last time is not asked again and
                        // shows only its title and description.
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            final AudioItem finalItem = item;
                            MetadataTask.Callback<ShoutcastInfo> callback = new MetadataTask.Callback<ShoutcastInfo>() {
                                public void onInfoReady(final String url, final ShoutcastInfo info) {
                                    Audioplayer_1612899676_baa6bd2bb7.this.onTrackInfoLoaded(finalItem, info);
                                }

                                public void onError(final String url, final Throwable e) {
                                    // The stream's status page failed: it is not asked again.
                                    lastBadHtml = url;
                                    Audioplayer_1612899676_baa6bd2bb7.this.onTrackInfoLoaded(finalItem, ShoutcastInfo.empty());
                                }
                            };
                            ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                            metadataTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            onTrackInfoLoaded(item, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingItem = item;
                        final AudioItem finalItem = item;
                        MetadataTask.Callback<TrackInfo> callback = new MetadataTask.Callback<TrackInfo>() {
                            public void onError(final String url, final Throwable e) {
                                // Without tags the dialog shows the item's title and description.
                                onInfoReady(url, null);
                            }

                            // Tag title wins over the item's title; missing artist, album, year or
                            // comment become empty strings, so their sections hide.
                            public void onInfoReady(final String url, final TrackInfo info) {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                if (info != null) {
                                    String br = System.getProperty("line.separator");
                                    if (info.getTitle() != null && info.getTitle().length() > 0) {
                                        trackInfoTitle = info.getTitle();
                                    } else {
                                        trackInfoTitle = finalItem.title;
                                    }
                                    trackInfoArtist = info.getArtist() == null ? "" : info.getArtist();
                                    trackInfoAlbum = info.getAlbum() == null ? "" : info.getAlbum();
                                    trackInfoYear = info.getYear() == null ? "" : info.getYear();
                                    trackInfoShoutcast = getString(R.string.metadata_status_offline) + br +
                                            getString(R.string.metadata_duration, TimeFormatter.format(info.getDuration())) + br +
                                            getString(R.string.metadata_type, info.getMimeType()) + br +
                                            getString(R.string.metadata_bitrate, info.getBitrate());
                                    // The size line is added only for a positive size. Example:
                                    // 5,242,880 bytes gives 5120 KB by integer division.
                                    if (info.getSize() > 0) {
                                        trackInfoShoutcast += br + getString(R.string.metadata_size, info.getSize() / 1024, info.getSize());
                                    }
                                    trackInfoDescription = info.getComment() == null ? "" : info.getComment();
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                    isNewBadHtml(finalItem.uri);
                                } else {
                                    Audioplayer_1612899676_baa6bd2bb7.this.onTrackInfoLoaded(finalItem, ShoutcastInfo.empty());
                                }
                            }
                        };
                        // Asset items are read through a file descriptor and other items over HTTP
                        // by their uri.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            metadataTask = task;
                            try {
                                String uri = item.uri;
                                String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                                // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a
                                // null or empty folder leaves the uri as it is.
                                if (folder != null && !"".equals(folder)) {
                                    uri = folder + "/" + uri;
                                }
                                // openFd throws IOException when the asset is missing or cannot be
                                // opened as a descriptor, such as a compressed asset.
                                AssetFileDescriptor fd = getAssets().openFd(uri);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                            onTrackInfoLoaded(finalItem, ShoutcastInfo.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            HttpInfoTask task = new HttpInfoTask(callback);
                            metadataTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending item there is nothing to fetch, so only the progress dialog
                    // is closed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
        }
    }

    int trackInfoScrollY;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from the settings screen the permission is checked again. If it was
        // granted and a request is still pending, the storage step runs next; otherwise the
        // request is dropped.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    requestStorageAndSet(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        // Without a TelephonyManager the device is assumed to be a phone.
        boolean isPhone = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            isPhone = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return isPhone;
    }

    /**
     * The sound is set only with mounted external storage, a playlist, a valid item that is not a
     * live stream, and a phone radio for ringtones. SetRingtoneService receives the item, folder
     * and type.
     */
    private void setRingtone(int position, int ringtoneType) {
        boolean externalStorageMounted = isExternalStorageMounted();
        if (externalStorageMounted) {
            if (currentPlaylist != null) {
                boolean isAvailable = currentPlaylist.isValidIndex(position);
                AudioItem audioItem = isAvailable ? currentPlaylist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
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
        }
        // Only the three RingtoneManager types used in this file are accepted; any other value
        // throws.
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Example: title "Song", album "LP", no artist, year "1999" gives "Song (LP, 1999)". With no
     * album it gives "Song (Artist, 1999)". Without a title, the uri is used. A non-empty result is
     * wrapped in listening_to, an empty one is returned as it is.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                nowPlaying = title;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String details = " (";
                    if (hasAlbum) {
                        details += album + (hasArtist ? ", " + artist : "") + (hasYear ? ", " + year : "");
                    } else if (hasArtist) {
                        details += artist + (hasYear ? ", " + year : "");
                    } else if (hasYear) {
                        details += year;
                    }
                    nowPlaying += details + ")";
                }
                // For a remote item, the uri follows after a space.
                nowPlaying += (item.isRemote() ? (nowPlaying.length() > 0 ? " " : "") + item.uri : "");
            } else {
                // Without a title the uri alone is used, and a missing uri leaves the text empty.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        nowPlaying = nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
        return nowPlaying;
    }

    /**
     * Hands the loaded playlist to the audio service, keeping the current track when it plays the same list.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // Callers assign currentPlaylist to the new list first, so this asks whether the
                // service holds a different object. A different playlist makes the method return
                // without handing anything over.
                if (!servicePlaylist.equals(currentPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's current index is kept when it still points at the playing
                    // item. Otherwise the playing item is looked up in the new list, first as an
                    // item and then by uri.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            trackIndex = playlist.indexOf(trackItem);
                            if (trackIndex == -1) {
                                trackIndex = playlist.indexOfUri(trackItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes the service's playback state, so rows can show what is
                // playing.
                playlist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before currentPlaylist changes. Example: with no service it is false; a
                // service with no playlist gives true; a service on a different playlist gives
                // false.
                boolean syncNeeded = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                // The loaded playlist arrives through the manager's static getter, not in the
                // intent.
                Playlist playlist = Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncServicePlaylist(currentPlaylist);
                    updateAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded list is written back with the current modes.
                    savePlaylist();
                    if (syncNeeded) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A missing or too old file leads to a full expansion from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncNeeded = !(audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(currentPlaylist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    currentPlaylist = playlist;
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;
                    syncServicePlaylist(currentPlaylist);
                    updateAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (syncNeeded) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the expanded playlist is null.
                stopRefresh();
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // Of the error statuses, only ERROR_EXPANDING changes the UI here, by stopping
                    // the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefresh();
                            break;
                    }
                }
            }
        }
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

    /**
     * Shows the pause button while the current playlist is playing, otherwise the play button.
     *
     * @param playing whether the audio service is playing
     */
    private void setPlayButtonState(boolean playing) {
        // Pause is shown only when the service plays this playlist; while it plays another one,
        // this screen still shows play.
        boolean isPlaying = playing && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * Updates the shuffle indicator for the given mode.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            // SHUFFLE keeps the drawable already on the button and tints it with the primary
            // colour. Every other mode sets the default shuffle icon with the secondary tint.
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {

            // ONE_TRACK uses its own icon. OFF and ALL_TRACKS share the repeat icon and differ
            // only in tint, secondary for OFF and primary for ALL_TRACKS.
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }

        }
    }

    /**
     * Click event handler for the media and indicator buttons.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service and starts at its current index;
                    // with no playlist, the index is 0.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentIndex = currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, the command goes to the service; otherwise
                // only the list's current row moves and the rows are redrawn.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.next(AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The toggle reads the saved mode, so it always flips what the indicator shows.
                ShuffleMode mode = getShuffleMode();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                RepeatMode mode = getRepeatMode();
                // Each tap moves through OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }

        }

    }

    /**
     * Before the menu exists there is no item to attach the spinner to, so the flag asks
     * onCreateOptionsMenu to start it.
     */
    private void showRefresh() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefresh() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up on every call because onStop clears the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when the view is not cached, the text is null or
                    // it shows no_track. A title already set by a broadcast therefore stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position or duration of -1 is shown as "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the once-per-second progress loop; progressUpdater keeps posting
                        // itself while the service plays.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are handled. The service seeks only while it plays this
                        // playlist, but the time label follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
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
                setPlayButtonState(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonState(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes one day or
     * 0 as the max age, and onRestart passes one day.
     */
    private void loadPlaylist(long playlistMaxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.LOAD", null, this, Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612899676_baa6bd2bb7_playlist.json");
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", playlistMaxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612899676_baa6bd2bb7.PlaylistManager.action.SAVE", null, this, Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612899676_baa6bd2bb7_playlist.json");
        // The playlist must be handed over before the intent starts the service, since the SAVE
        // intent carries only the file name.
        Audioplayer_1612899676_baa6bd2bb7_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    /**
     * One sync pass. startCacheSync sets activity before execute, and doInBackground reads that
     * activity's playlist and services.
     */
    final class PlaylistCacheTask extends AsyncTask {

        Audioplayer_1612899676_baa6bd2bb7 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Set whenever a cache entry changes, so onPostExecute redraws the list only when
            // something changed.
            boolean dirty = false;
            Playlist playlist = activity.currentPlaylist;
            AudioService audioService = activity.audioService;
            if (playlist != null && activity.audioCacheService != null) {
                // With caching disabled, every downloaded entry counts as having no file, so it is
                // marked unavailable.
                boolean keepCachedItems = CachePrefs.isCacheEnabled();
                boolean downloadNewItems = CachePrefs.isAutoDownloadEnabled();
                if (audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Outside the service's playlist, the empty item stands in for the current
                    // track when isSameAs is called.
                    AudioItem trackItem = isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty();
                    int size = playlist.size();
                    for (int i = 0; i < size; ++i) {
                        // Cancellation is checked before each item, so onStop or a new pass stops
                        // the loop between items.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(trackItem);
                            if (activity.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A downloaded entry whose file is gone becomes unavailable. An
                                // entry not marked downloaded but in state DOWNLOADED becomes
                                // available if its file exists, and otherwise goes back to NONE.
                                if (cacheItem.downloaded) {
                                    boolean cachedFileExists = keepCachedItems && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getPath(cacheItem.fileName))).exists();
                                    if (!cachedFileExists) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        dirty = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheState.DOWNLOADED) {
                                        boolean cachedFileExists = keepCachedItems && activity.audioCacheService != null &&
                                                cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                                (new File(activity.audioCacheService.getPath(cacheItem.fileName))).exists();
                                        if (cachedFileExists) {
                                            activity.audioCacheService.setAvailable(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheState.NONE);
                                        }
                                        dirty = true;
                                    }
                                }
                                CacheState downloadState = cacheItem.state;
                                // A queued entry starts downloading only with auto-download on and
                                // a cacheable, non-live item.
                                if (downloadNewItems && downloadState == CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else {
                                    // PLAYING or STREAMING left on any row other than the
                                    // service's current track is reset to STOPPED.
                                    if (downloadState == CacheState.PLAYING || downloadState == CacheState.STREAMING) {
                                        if (!(isCurrentPlaylist && isCurrentTrack)) {
                                            activity.audioCacheService.setState(uri, CacheState.STOPPED);
                                            dirty = true;
                                        }
                                    }

                                }
                            }
                            // The current track's entry takes the live state: STREAMING or PLAYING
                            // while playing, PAUSED while paused.
                            if (isCurrentPlaylist) {
                                if (isCurrentTrack) {
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            activity.audioCacheService.setState(uri, CacheState.STREAMING);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheState.PLAYING);
                                        }
                                        dirty = true;
                                    } else if (audioService.isPaused()) {
                                        activity.audioCacheService.setState(uri, CacheState.PAUSED);
                                        dirty = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Service not initialized.
                    int size = playlist.size();
                    for (int i = 0; i < size; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                boolean exists = false;
                                if (cacheItem.downloaded) {
                                    exists = keepCachedItems && activity.audioCacheService != null &&
                                            cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                            (new File(activity.audioCacheService.getPath(cacheItem.fileName))).exists();
                                    if (!exists) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        dirty = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheState.DOWNLOADED) {
                                        exists = keepCachedItems && activity.audioCacheService != null &&
                                                cacheItem.fileName != null && cacheItem.fileName.length() > 0 &&
                                                (new File(activity.audioCacheService.getPath(cacheItem.fileName))).exists();
                                        if (exists) {
                                            activity.audioCacheService.setAvailable(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheState.NONE);
                                        }
                                        dirty = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService cache = activity.audioCacheService;
            }
            return dirty;
        }

        @Override
        protected void onPostExecute(Object result) {
            // doInBackground always returns a Boolean.
            boolean dirty = ((Boolean) result).booleanValue();
            if (isCancelled() || !dirty) {
                return;
            }
            if (activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing this activity's playlist.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // valueOf throws if the extra is missing or not a PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(value);
                switch (state) {
                    // Preparing shows the new title, the pause button and zero progress. Playing
                    // runs a full refresh, which starts the progress loop. Paused starts the
                    // blink. Stopped resets progress and time and clears the title unless it shows
                    // no_track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonState(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        setPlayButtonState(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayButtonState(false);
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
                        setCurrentTime("0:00");
                        setPlayButtonState(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                }
                // Every state change starts a new cache sync pass, so row cache states follow
                // playback.
                startCacheSync();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. Example: if the service is stopped and the title
                // shows a real track, new text is replaced by an empty title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (!(audioService == null || audioService.getState() != PlaybackState.Stopped || statusText == null || statusText.equals(getString(R.string.no_track)))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                // Errors appear in the title line in place of the track name.
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * View caches filled lazily by the setters and setPlayButtonState; onStop clears
     * trackTitleView and seekBar.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    /**
     * Start values used until applyColors sets the theme colours.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so rapid toggles replace its text rather than stacking
            // messages.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is recorded even when the view is missing, so the text is still saved with
        // the instance state.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private boolean bindRequested = false;
    private boolean serviceBound = false;

    private Runnable progressUpdater = new Runnable() {
        // While the service plays, this reposts itself every 1000 ms; once playback stops the loop
        // ends until refreshPlaybackUi starts it again.
        void progressUpdate() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }

        @Override
        public void run() {
            progressUpdate();
        }
    };

    // Toggles the current time's visibility while paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick shows the time label when blinkOn is true and hides it otherwise, then
            // flips the flag.
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    private void stopBlinking() {
        // Blinking is stopped only when the time view is cached, and the label is left visible.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean blinkOn = false;
    /**
     * Created during construction of the activity; onTrackInfoLoaded and the asset error path post
     * their dialog work to it.
     */
    private final Handler handler = new Handler();

    /**
     * These flags decide which context-menu entries populateContextMenu adds and whether their
     * actions run; all of them start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;

    /**
     * Group ids for context-menu entries. RINGTONE, NOTIFICATION_SOUND and ALARM_SOUND (1, 2 and
     * 3) are also used as permission request codes, so all values must stay distinct.
     */
    private static class GroupKey {

        public static final int QUEUE_DOWNLOAD_ONLY = 12;
        public static final int QUEUE_DOWNLOAD_AND_PLAY = 11;
        public static final int DELETE_FROM_CACHE = 19;
        public static final int DOWNLOAD_AND_PLAY = 14;
        public static final int PLAY = 15;
        public static final int PAUSE = 16;
        public static final int STOP = 17;
        public static final int RESET_AND_STOP = 18;
        public static final int SHARE = 4;
        public static final int RINGTONE = 1;
        public static final int NOTIFICATION_SOUND = 2;
        public static final int ALARM_SOUND = 3;

        public static final int TRACK_INFO = 6;

        public static final int CANCEL_DOWNLOAD = 13;
    }

    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * The track index asked for by the launching intent, or -1 for none; it is cleared once it has
     * been used.
     */
    private int autoPlayTrack = -1;

}
