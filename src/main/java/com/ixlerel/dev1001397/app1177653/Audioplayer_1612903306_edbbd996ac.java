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
 * The activity is its own click listener for every control button, the adapter's item click
 * listener and the adapter's context menu populator, so all user input for the list and the
 * controls arrives through onClick, onItemClick, populateContextMenu and onContextItemSelected.
 */
public class Audioplayer_1612903306_edbbd996ac extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean flag;
    /**
     * Shared by every instance; it is created once in the static initializer and only consulted by
     * isParentReachable.
     */
    private static AndromoActivity.ActivityHelper helper;
    /**
     * Holds the last swatch color other than -1 from onToolbarSwatchReady and is painted as the
     * controls background there.
     */
    private int swatchColor;
    /**
     * The text last passed to setTrackTitle. It is saved in instance state, and several paths
     * compare it with the no_track string to decide whether the title may be overwritten or
     * cleared.
     */
    private String statusText;
    /**
     * Set from the binder in onServiceConnected and cleared only in onDestroy;
     * onServiceDisconnected leaves it in place, so a stale reference can outlive the connection.
     * Every use checks it for null.
     */
    private AudioService service;
    private AudioServiceReceiver serviceReceiver;
    /**
     * Set from the bindService return value in onStart and again on connection, cleared on
     * disconnect and in onStop; onStart binds the cache service only while it is false.
     */
    private boolean cacheBound;
    /**
     * The cache service from the binder; PlaylistCacheTask does nothing while it is null, and
     * several context actions fall back to DOWNLOAD or DELETE intents when it is null.
     */
    private AudioCacheService cacheService;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart registers
     * only when the field is null, and onStop unregisters and nulls it, so a second onStart never
     * registers twice.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * The one background cache sync pass that may be running; startCacheSync replaces it,
     * cancelling any earlier pass first.
     */
    private PlaylistCacheTask cacheTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        // cancel(false) does not interrupt the worker, but doInBackground checks isCancelled on
        // every loop step and onPostExecute checks it too, so the old pass stops early and never
        // redraws the list.
        if (this.cacheTask != null) {
            this.cacheTask.cancel(false);
        }
        this.cacheTask = new PlaylistCacheTask();
        // Must be assigned before execute, because doInBackground reads playlist, service and
        // cacheService through this field as soon as it starts.
        this.cacheTask.activity = this;
        this.cacheTask.execute();
    }
    /**
     * The content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog, saved only while the dialog is showing and
     * reset to 0 for each new lookup.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the text of dialog 2's sections; a null or empty value hides that
     * section's heading, line and text. They survive recreation through the instance state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched; while non-null, dialog 3 is pending, and it is saved
     * as a parcelable so onCreate can tell that a lookup was under way.
     */
    AudioItem infoItem;
    /**
     * The running metadata lookup; cancelled when the progress dialog is cancelled and in
     * onDestroy, and cleared when a result arrives.
     */
    MetadataTask infoTask;
    /**
     * URI of the last live stream whose station lookup failed; isNewHtml returns false for it, so
     * dialog 3 shows empty station info without fetching again. It is written from the lookup's
     * error callback.
     */
    volatile String lastBadHtml;
    /**
     * True when the track list comes from the playlist manager (load, expand, save) rather than
     * being built once from resource arrays; it decides whether onRestart reloads and onStop
     * saves.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch not coming from a notification; the first place that sees both a
     * playlist and a connected service consumes it.
     */
    private boolean autoPlayOnStart;
    private boolean retaining;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh menu item that shows a spinner during expansion; null before the menu exists and
     * whenever the refresh action is removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a refresh animation requested while refreshItem was still null;
     * onCreateOptionsMenu starts the spinner once the item exists.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; set whenever the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 is up; the dialog's OK and cancel handlers clear it, and onPrepareDialog
     * fills the view only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Replaced when the manager delivers a loaded or expanded list, and on service connection by
     * the service's own instance when both describe the same playlist, so indices and state match
     * what is playing.
     */
    private Playlist playlist;
    private CacheSession cacheSession;
    /**
     * seekBar and titleView are set to null in onStop, which makes refreshPlaybackUi look them up
     * again and makes progressRunnable stop rescheduling itself.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Resolved once from AppInfo in onCreate and used to name the app in share text when no track
     * text is available.
     */
    int appIndex = -1;
    /**
     * pendingType and pendingIndex remember a context action waiting on permissions: 1 ringtone, 2
     * notification, 3 alarm, with the track index; -1 means nothing pending. The type also serves
     * as the permission request code.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Reassigned from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused so quick mode toggles replace the shown text instead of queuing several
     * toasts.
     */
    private Toast toast = null;
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is set on connection; bindPending marks a bindService call still waiting.
     * Together they stop onStart binding twice and tell onStop whether unbindService is needed.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * These flags gate the ringtone, notification, alarm and share context entries and the share
     * toolbar action; every one is true in this class.
     */
    private boolean showRingtone = true;
    private boolean showNotificationSound = true;
    private boolean showAlarmSound = true;
    private boolean showShare = true;
    private boolean showShareAction = true;
    /**
     * Phase of the blink; each timer tick shows or hides the time label from it and then flips it,
     * so two ticks make one full blink.
     */
    private boolean blinkOn = false;
    /**
     * Created with the activity on its main thread, so runnables posted here, such as the track
     * info and dialog removal steps, run on the main thread.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Track index from the AutoPlayTrack intent extra, -1 for none; whichever of
     * onServiceConnected and setupAdapter can act first consumes it.
     */
    private int autoPlayTrack = -1;
    /**
     * Receives the AudioService binding and reconciles this activity's playlist with whatever the
     * service is already holding before any automatic playback starts.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The binder is expected to be a ServiceBinder whose serviceRef yields the
            // AudioService; the UI refresh and blink checks that follow depend on this field being
            // set first.
            Audioplayer_1612903306_edbbd996ac.this.service = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1612903306_edbbd996ac.this.serviceBound = true;
            Audioplayer_1612903306_edbbd996ac.this.refreshPlaybackUi();
            // A paused service on this same playlist makes the time label blink straight away,
            // matching what the Paused broadcast does later.
            if (Audioplayer_1612903306_edbbd996ac.this.service != null && Audioplayer_1612903306_edbbd996ac.this.isPlayingThisPlaylist()
                    && Audioplayer_1612903306_edbbd996ac.this.service.getState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1612903306_edbbd996ac.this.startBlink();
            }
            if (Audioplayer_1612903306_edbbd996ac.this.playlist != null && Audioplayer_1612903306_edbbd996ac.this.service != null) {
                Playlist serviceList = Audioplayer_1612903306_edbbd996ac.this.service.getPlaylist();
                // If the service already holds a non-empty list that is the same playlist, its
                // instance is adopted so the list shows the service's current track; an empty or
                // null service list receives this activity's playlist instead. A different
                // non-empty list is left untouched.
                if (serviceList != null && serviceList.size() != 0) {
                    if (Audioplayer_1612903306_edbbd996ac.this.playlist.isSamePlaylist(serviceList)) {
                        Audioplayer_1612903306_edbbd996ac.this.playlist = serviceList;
                        Audioplayer_1612903306_edbbd996ac.this.service.startPosition = 0;
                        Audioplayer_1612903306_edbbd996ac.this.service.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1612903306_edbbd996ac.this.recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                }
                else {
                    Audioplayer_1612903306_edbbd996ac.this.service.setPlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist);
                    Audioplayer_1612903306_edbbd996ac.this.service.startPosition = 0;
                    Audioplayer_1612903306_edbbd996ac.this.service.setAutoResume(false);
                }
                // Automatic playback is allowed only if the service is stopped, or paused on a
                // different playlist; it never interrupts a playing service or one paused on this
                // list. Example: paused on another list gives true, paused on this list gives
                // false.
                final boolean canAutoPlay = Audioplayer_1612903306_edbbd996ac.this.service.isStopped() || (Audioplayer_1612903306_edbbd996ac.this.service.isPaused()
                        && !Audioplayer_1612903306_edbbd996ac.this.playlist.isSamePlaylist(Audioplayer_1612903306_edbbd996ac.this.service.getPlaylist()));
                // An explicit AutoPlayTrack wins over autoPlayOnStart. Both flags are cleared even
                // when playback was not allowed, so a later reconnect never starts a track the
                // user did not ask for then.
                if (Audioplayer_1612903306_edbbd996ac.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Audioplayer_1612903306_edbbd996ac.this.playTrack(Audioplayer_1612903306_edbbd996ac.this.autoPlayTrack);
                    }
                    Audioplayer_1612903306_edbbd996ac.this.autoPlayTrack = -1;
                    Audioplayer_1612903306_edbbd996ac.this.autoPlayOnStart = false;
                }
                else if (Audioplayer_1612903306_edbbd996ac.this.autoPlayOnStart) {
                    if (canAutoPlay) {
                        Audioplayer_1612903306_edbbd996ac.this.playTrack(0);
                    }
                    Audioplayer_1612903306_edbbd996ac.this.autoPlayOnStart = false;
                }
            }
            // Runs even when no playlist is loaded yet, so the shuffle and repeat indicators
            // reflect the saved modes from the first connection.
            Audioplayer_1612903306_edbbd996ac.this.updateModeIcons();
        }
        
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; the service reference stays until onDestroy, so null
            // checks elsewhere do not detect a lost connection.
            Audioplayer_1612903306_edbbd996ac.this.serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // loadAndMerge reads audio_cache.dat, then switchFile moves the service to this
            // activity's own cache file, and only after both does the first sync pass start, which
            // needs cacheService to be non-null to do anything.
            Audioplayer_1612903306_edbbd996ac.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1612903306_edbbd996ac.this.cacheBound = true;
            Audioplayer_1612903306_edbbd996ac.this.cacheService.loadAndMerge("audio_cache.dat");
            Audioplayer_1612903306_edbbd996ac.this.cacheService.switchFile("Audioplayer_1612903306_edbbd996ac_cache.dat");
            Audioplayer_1612903306_edbbd996ac.this.startCacheSync();
        }
        
        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            Audioplayer_1612903306_edbbd996ac.this.cacheBound = false;
            // The session field is dropped together with the binding so nothing keeps it past the
            // disconnect.
            Audioplayer_1612903306_edbbd996ac.this.cacheSession = null;
        }
    };
    // Toggles the current time label so that it blinks
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run()
        {
            if (Audioplayer_1612903306_edbbd996ac.this.currentTimeView != null)
            {
                // INVISIBLE rather than GONE keeps the label's space, so the bar does not
                // shift while blinking.
                if (Audioplayer_1612903306_edbbd996ac.this.blinkOn)
                {
                    Audioplayer_1612903306_edbbd996ac.this.currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    Audioplayer_1612903306_edbbd996ac.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                // Each tick uses the current phase and then inverts it, so the label alternates
                // visible and hidden on successive ticks.
                Audioplayer_1612903306_edbbd996ac.this.blinkOn = (!Audioplayer_1612903306_edbbd996ac.this.blinkOn);
            }
        }
    });
    /**
     * A polling loop: while the service is playing it updates the seek bar and current time and
     * posts itself again after 1000 ms on the seek bar. It ends once playback stops, or when
     * onStop has set seekBar or onDestroy has set service to null.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run()
        {
            if (Audioplayer_1612903306_edbbd996ac.this.service == null || Audioplayer_1612903306_edbbd996ac.this.seekBar == null)
            {
                return;
            }
            int position = Audioplayer_1612903306_edbbd996ac.this.service.getCurrentPosition();
            // getCurrentPosition returns -1 when there is no position; the label then reads 0:00
            // instead of a formatted time.
            if (position != -1)
            {
                Audioplayer_1612903306_edbbd996ac.this.seekBar.setProgress(position);
                Audioplayer_1612903306_edbbd996ac.this.setCurrentTime(TimeFormatter.format(position));
            }
            else
            {
                Audioplayer_1612903306_edbbd996ac.this.seekBar.setProgress(position);
                Audioplayer_1612903306_edbbd996ac.this.setCurrentTime("0:00");
            }
            if (Audioplayer_1612903306_edbbd996ac.this.service.isPlaying()) {
                Audioplayer_1612903306_edbbd996ac.this.seekBar.postDelayed(Audioplayer_1612903306_edbbd996ac.this.progressRunnable, 1000L);
            }
        }
    };
    
    static {
        // The helper is shared by every instance and is only used by isParentReachable.
        Audioplayer_1612903306_edbbd996ac.helper = new AndromoActivity.ActivityHelper();
        Audioplayer_1612903306_edbbd996ac.flag = true;
    }
    
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper, passing this activity and the "material" key.
        return Audioplayer_1612903306_edbbd996ac.helper.isReachable(this, "material");
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // The class names come from the activity_000_classes string array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1612903306_edbbd996ac_activity_title);
    }
    
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Obtained before anything else because onStart registers all three receivers through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1612903306_edbbd996ac_activity_title);
        // The music controls layout is inflated into this stub at runtime; every control lookup
        // below runs after the inflate so the buttons can be found.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps whatever id the inflated layout's root declares. If inflation
            // yields nothing, the stub is hidden (GONE).
            viewStub.setInflatedId(View.NO_ID);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are looked up only if still null; setPlayPauseVisible uses
        // the same lazy lookup, so either place may find them first.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The layout manager is kept in a field because saveListState and restoreListPosition read
        // and set the scroll position through it.
        this.recycler = (RecyclerView)this.findViewById(R.id.recycler);
        this.recycler.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recycler.setLayoutManager(this.layoutManager);
        if (this.appIndex == -1) {
            this.appIndex = AppInfo.getAppNameResId(this);
        }
        // True when the track info dialog was showing or a lookup was in progress before
        // recreation; together with showingTrackInfo it makes the playlist load accept no cached
        // age.
        boolean trackInfoPending;
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            // Each key read here must match the key written in onSaveInstanceState; a missing key
            // yields null, false or the given default.
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.infoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.infoItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            // A restored title is pushed to the view at once so the controls show the previous
            // text before the service reconnects.
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoPending = false;
        }
        final Intent intent = this.getIntent();
        boolean fromNotification;
        if (intent != null) {
            // A missing intent or extra leaves -1, so no specific track is queued.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        else {
            fromNotification = false;
        }
        // Example: a fresh launch gives true; a relaunch from the notification or any recreation
        // from a saved bundle gives false, so rotating the screen never restarts playback.
        this.autoPlayOnStart = bundle == null && !fromNotification;
        // When the manager is idle this decides how the list is produced; when it is already
        // loading or expanding, its later broadcast delivers the list instead.
        if (!Audioplayer_1612903306_edbbd996ac_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612903306_edbbd996ac_track_types, R.array.Audioplayer_1612903306_edbbd996ac_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis = 0L;
                if (!this.showingTrackInfo && !trackInfoPending) {
                    // Example: with no info dialog involved the load accepts a saved playlist up
                    // to 86,400,000 ms old, which is 24 × 60 × 60 × 1000, one day; with a dialog
                    // showing or pending the maximum age stays 0.
                    maxAgeMillis = 86400000L;
                }
                this.loadPlaylistRequest(maxAgeMillis);
            }
            else {
                // A list that does not expand is built here from the four resource arrays, with
                // the saved shuffle and repeat modes and this class's name, and shown immediately
                // with no manager round trip.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // expandPlaylist gives its playlist this same name.
                builder.name = "Audioplayer_1612903306_edbbd996ac/playlist_14";
                final Playlist.PlaylistBuilder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1612903306_edbbd996ac_track_files, R.array.Audioplayer_1612903306_edbbd996ac_track_titles, R.array.Audioplayer_1612903306_edbbd996ac_track_descriptions, R.array.Audioplayer_1612903306_edbbd996ac_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = this.getShuffleMode();
                resourceBuilder.repeatMode = this.getRepeatMode();
                resourceBuilder.activityClassName = this.getClass().getName();
                this.playlist = resourceBuilder.build();
                this.setupAdapter();
            }
        }
        else {
            // On recreation the bundle's expandable and refresh values stand; only a fresh create
            // recomputes them from the resource arrays.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612903306_edbbd996ac_track_types, R.array.Audioplayer_1612903306_edbbd996ac_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // startRefreshAnim only records the request here, since the options menu is not built
            // yet; onCreateOptionsMenu then shows the spinner.
            if (Audioplayer_1612903306_edbbd996ac_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnim();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // Display rotation at creation time is stored in rotation.
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
        // -1 asks applyColors to take the primary color from the toolbar theme rather than from a
        // given value.
        this.applyColors(-1);
    }
    
    /**
     * Tints the control icons and time labels. -1 derives the primary color from the toolbar
     * theme's primary text color and leaves the field unchanged when the theme attribute is 0.
     * Secondary starts equal to primary and is then derived from the theme; play, pause, previous,
     * next and the labels get primary, shuffle and repeat get secondary.
     */
    private void applyColors(final int primaryColor) {
        if (primaryColor == -1) {
            final int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                this.primaryColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeAttr));
            }
        }
        else {
            this.primaryColor = primaryColor;
        }
        // Secondary defaults to primary, so with no toolbar theme both indicators match the main
        // controls.
        this.secondaryColor = this.primaryColor;
        final int secondaryThemeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (secondaryThemeAttr != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, secondaryThemeAttr), this.primaryColor);
        }
        final ImageView playImage = (ImageView)this.findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseImage = (ImageView)this.findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView titleText = (TextView)this.findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.primaryColor);
        }
        final TextView currentTimeText = (TextView)this.findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(this.primaryColor);
        }
        final ImageView prevImage = (ImageView)this.findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView nextImage = (ImageView)this.findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleImage = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatImage = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            repeatImage.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalTimeText = (TextView)this.findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(this.primaryColor);
        }
    }
    
    /**
     * swatchColor -1 leaves the controls background as it is; primaryTextColor is passed on to applyColors.
     */
    @Override
    protected void onToolbarSwatchReady(final int swatchColor, final int primaryTextColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.swatchColor);
            }
        }
        // Runs even when the swatch is -1, so the text and icon colors still follow the toolbar's
        // primary text color.
        this.applyColors(primaryTextColor);
    }
    
    /**
     * "Audio" lowercased gives "audio", so the result is "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Binds the playback and cache services and registers the three receivers, each only if not
     * already done, then refreshes the controls; until the service connects, that refresh finds no
     * service and shows the idle state.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindPending blocks a second bind while the first connection is still on its way;
        // onServiceConnected later sets serviceBound.
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            // The START intent carries player type 0 as the PLAYER_TYPE extra.
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!this.cacheBound) {
            // The bindService result is stored directly, so a refused binding leaves cacheBound
            // false and the next onStart tries again.
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.serviceReceiver == null) {
            // The service receiver listens for five service actions, but handles them only while
            // the service is playing this playlist.
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.serviceReceiver = this.new AudioServiceReceiver();
            if (this.serviceReceiver != null) {
                this.broadcastManager.registerReceiver(this.serviceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = this.new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        // Playlist manager results for this activity arrive through these five actions, handled by
        // PlaylistManagerReceiver.
        if (this.playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = this.new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        // Draws the controls from current state at once, without waiting for the service
        // connection or a broadcast.
        this.refreshPlaybackUi();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only manager-driven lists are refreshed on return: EXPANDED asks for a new expansion,
        // SAVED reloads with a one-day maximum age, and other statuses leave the current list.
        if (this.playlistExpandable) {
            AdManager.reset();
            final PlaylistStatus status = Audioplayer_1612903306_edbbd996ac_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylistRequest(86400000L);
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
        // Saves the first fully visible row and the playlist's playback state and index on every
        // pause, so restoreListPosition can return there.
        this.saveListState();
        this.retaining = false;
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Saving is skipped while the manager is already saving or expanding; a list built
        // straight from resources is never saved.
        if (this.playlistExpandable && !Audioplayer_1612903306_edbbd996ac_PlaylistManager.isSavingOrExpanding(this)) {
            this.requestSave();
        }
        if (this.cacheTask != null) {
            // cancel(true) may interrupt the worker, and setting the field to null makes the next
            // startCacheSync create a fresh task.
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // unbindService throws IllegalArgumentException without a live binding, hence the
        // serviceBound and bindPending check.
        if (this.serviceBound || this.bindPending) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.serviceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.serviceReceiver);
            this.serviceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Dropping the cached views forces fresh lookups on the next refresh and ends
        // progressRunnable, which stops once it sees a null seekBar.
        this.titleView = null;
        this.seekBar = null;
        // Also clears any deferred spinner request, so a stopped activity does not show the
        // spinner when the menu is next built.
        this.stopRefreshAnim();
    }
    
    @Override
    public void onDestroy() {
        // Cancelling the lookup stops callbacks from later opening dialogs on a destroyed
        // activity.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.infoItem = null;
        if (this.blinkTimer != null) {
            this.blinkTimer.stop();
        }
        this.service = null;
        super.onDestroy();
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause sets it
        // back to false.
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // infoItem is written only while a lookup is pending, so after recreation onCreate reads
        // null from getParcelable otherwise.
        if (this.infoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.infoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the dialog only while it shows; otherwise the key is
        // absent and onCreate's default of 0 applies.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }
    
    /**
     * Asks the playlist manager to rebuild the list from the four resource arrays and save it. A
     * list with only name, source, modes and class name is handed over through the static
     * setCurrentPlaylist, and the result returns as a PLAYLIST_EXPANDED broadcast. The spinner
     * starts, or is deferred until the menu exists.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1612903306_edbbd996ac_PlaylistManager.class);
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = "Audioplayer_1612903306_edbbd996ac/playlist_14";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.activityClassName = this.getClass().getName();
        // The receiver later reads the expanded list back from the same static getCurrentPlaylist.
        Audioplayer_1612903306_edbbd996ac_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612903306_edbbd996ac_track_files);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612903306_edbbd996ac_track_titles);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612903306_edbbd996ac_track_descriptions);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612903306_edbbd996ac_track_types);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903306_edbbd996ac_playlist.json");
        // Asks the manager to save the expanded list to the given JSON file, which later LOAD
        // requests name as well.
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnim();
    }
    
    /**
     * Attaches the playlist to the list, creating the adapter on first use and swapping its
     * playlist afterwards, restores the saved scroll row, then runs the same auto play rules as
     * onServiceConnected when a service is already connected.
     */
    private void setupAdapter() {
        if (this.recycler == null) {
            return;
        }
        if (this.recycler.getAdapter() == null) {
            // The activity is passed three times; it implements both adapter listener interfaces.
            this.recycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1612903306_edbbd996ac));
        }
        else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recycler.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListPosition();
        // Without a connected service the auto play flags are left set, so onServiceConnected can
        // act on them once it arrives.
        if (this.playlist != null && this.service != null) {
            if (this.autoPlayTrack >= 0) {
                final boolean sameAs = this.playlist.isSamePlaylist(this.service.getPlaylist());
                // Plays only if the service is stopped, or paused on another list; a playing
                // service is never interrupted.
                if (this.service.isStopped() || (this.service.isPaused() && !sameAs)) {
                    this.playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else if (this.autoPlayOnStart) {
                final boolean sameAs = this.playlist.isSamePlaylist(this.service.getPlaylist());
                if (this.service.isStopped() || (this.service.isPaused() && !sameAs)) {
                    this.playTrack(0);
                }
            }
            // Cleared in both branches, so auto play on start happens at most once per launch.
            this.autoPlayOnStart = false;
        }
    }
    
    @Override
    public final void onItemClick(final int position) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is ignored.
        if (position < 0) {
            return;
        }
        this.playTrack(position);
        getEventName();
        this.getActivityTitleForAnalytics();
    }
    
    /**
     * Moves the playlist's current index and, if the adapter has that item and a service is known,
     * hands the whole playlist to the service from position 0 and sends a PLAY intent with the
     * track index. Without a service only the index moves.
     */
    private void playTrack(int currentIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentIndex);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recycler.getAdapter();
        AudioItem audioItem;
        if (playlistAdapter != null) {
            audioItem = playlistAdapter.getItem(currentIndex);
        }
        else {
            audioItem = null;
        }
        if (audioItem != null && this.service != null) {
            this.service.setPlaylist(this.playlist);
            this.service.startPosition = 0;
            this.service.setAutoResume(false);
            final Intent intent = new Intent(this.service.getPlayAction(), null, this, this.service.getClass());
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", currentIndex);
            this.startService(intent);
            // A null titleView makes refreshPlaybackUi write the now-playing text again instead of
            // keeping the old title.
            this.titleView = null;
            // Reached when the service reference survived a disconnect, since
            // onServiceDisconnected clears only the flag; binding again uses the same PLAY intent.
            if (!this.serviceBound) {
                this.bindPending = true;
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.refreshPlaybackUi();
            }
        }
    }
    
    /**
     * A named preferences file holding REPEAT_MODE and PLAYLIST_MODE; list scroll state goes to
     * the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Applies a repeat mode to the service, the local playlist and the indicator, then persists it
     * with commit, which writes synchronously. Menu choices pass null text and so show no toast;
     * the repeat button passes text.
     */
    private void applyRepeatMode(final Playlist.RepeatMode repeatMode, final String text) {
        if (this.service != null) {
            this.service.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIcon(repeatMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (text != null && text.length() > 0) {
            this.showToast(text);
        }
    }
    
    /**
     * Applies a shuffle mode to the local playlist, shuffling it when turning shuffle on, then to
     * the service's playlist, then updates the icon and persists the mode. Turning shuffle off
     * only changes the mode field and does not restore an earlier order.
     */
    private void applyShuffleMode(final Playlist.ShuffleMode shuffleMode, final String text) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist playlist = null;
        if (this.service != null) {
            playlist = this.service.getPlaylist();
        }
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when hasSameOrder reports it does not match
                // the local list just shuffled, or when there is no local list.
                if (this.playlist == null || !playlist.hasSameOrder(this.playlist)) {
                    playlist.shuffle();
                }
            }
        }
        this.updateShuffleIcon(shuffleMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }
        if (text != null && text.length() > 0) {
            this.showToast(text);
        }
    }
    
    /**
     * getSavedRepeatMode returns null only when getPrefs does, because otherwise it falls back to
     * OFF; so the playlist and service fallbacks apply only without preferences. Example: nothing
     * ever saved gives OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            }
            else if (this.service != null) {
                repeatMode = this.service.getRepeatMode();
            }
            else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
    
    /**
     * Same order as getRepeatMode: saved preference, then playlist, then service, then SEQUENTIAL;
     * with preferences available the stored value or SEQUENTIAL always wins.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            }
            else if (this.service != null) {
                shuffleMode = this.service.getShuffleMode();
            }
            else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    private Playlist.RepeatMode getSavedRepeatMode() {
        final SharedPreferences prefs = this.getPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored text is not one of the enum's
            // names.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }
    
    private Playlist.ShuffleMode getSavedShuffleMode() {
        final SharedPreferences prefs = this.getPrefs();
        Playlist.ShuffleMode shuffleMode = null;
        if (prefs != null) {
            // Stored under PLAYLIST_MODE; valueOf throws IllegalArgumentException for text that is
            // not an enum name.
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }
    
    private void restoreListPosition() {
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            // Reads the row saved by saveListState, defaulting to 0, the top of the list.
            final int listIndex = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
    }
    
    private void saveListState() {
        if (this.layoutManager != null) {
            // NO_POSITION (-1) comes back when no row is fully visible, for example an empty list;
            // it is stored as 0.
            int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", listIndex);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playbackState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }
    
    /**
     * Keeps share as an always-visible action when enabled and keeps the refresh item only for
     * manager-driven lists; a spinner requested before the menu existed is started here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            // Picks up a spinner request recorded by startRefreshAnim while refreshItem was still
            // null.
            if (this.startProgressWhenReady) {
                this.startRefreshAnim();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }
    
    /**
     * Checks the submenu entries that match the current shuffle and repeat modes each time the
     * menu opens, so changes made with the indicator buttons show there too.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                MenuItem shuffleChoice;
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleChoice = subMenu.findItem(R.id.shuffle_mode_off);
                }
                else {
                    shuffleChoice = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (shuffleChoice != null) {
                    shuffleChoice.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                final Playlist.RepeatMode repeatMode = this.getRepeatMode();
                MenuItem repeatChoice = null;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        repeatChoice = repeatSubMenu.findItem(R.id.repeat_mode_single);
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatChoice = repeatSubMenu.findItem(R.id.repeat_mode_all);
                        break;
                    }
                    // OFF, and any other value, checks the off entry.
                    default: {
                        repeatChoice = repeatSubMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                }
                if (repeatChoice != null) {
                    repeatChoice.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Starts as handled; cases that cannot act clear it so the superclass gets a chance.
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // The scroll position is saved before expanding so the rebuilt list can return to the
            // same row.
            case R.id.refresh: {
                this.saveListState();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                break;
            }
            // Each repeat choice applies only with a playlist loaded; otherwise the item goes to
            // the superclass.
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.share: {
                // Builds the share text from the service when it is prepared: listening_to around
                // the now-playing text unless empty or equal to no_track, then a space and the URI
                // for a remote item. Otherwise it describes the playlist's current item, and with
                // nothing at all it names the app.
                String listeningToText = "";
                if (this.service != null && this.service.isPrepared()) {
                    final String nowPlaying = this.service.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        listeningToText = this.getString(R.string.listening_to, nowPlaying);
                    }
                    final AudioItem item = this.service.getCurrentItem();
                    if (item != null && item.isRemote()) {
                        if (listeningToText.length() > 0) {
                            listeningToText += " ";
                        }
                        listeningToText += item.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Reached when the service is absent or not prepared but the local playlist
                    // has a current index.
                    listeningToText = this.describeItem(this.playlist.getCurrentItem());
                }
                if (listeningToText.length() == 0) {
                    listeningToText = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.appIndex));
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", listeningToText);
                this.startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.service != null) {
                    this.startService(new Intent(this.service.getStopAction(), null, this, this.service.getClass()));
                }
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * True only when the service and the local playlist exist and isSamePlaylist says the service
     * holds this playlist; prev, next, seeking and every service broadcast depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return this.service != null && this.playlist != null && this.playlist.isSamePlaylist(this.service.getPlaylist());
    }
    
    /**
     * Entries use the track position as item id and a group id for the action: 6 track info, 1
     * ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected reads both back. Positions
     * the playlist rejects add nothing.
     */
    @Override
    public final void populateContextMenu(final ContextMenu contextMenu, final int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is offered only on devices that report a phone type.
            if (this.showRingtone && this.hasPhone()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.showNotificationSound) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.showAlarmSound) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.showShare) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * The item id carries the track position and the group id selects the action; an id of -1, or
     * an inner group it does not know, goes to the superclass, while handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            final int groupId = menuItem.getGroupId();
            // Group 6 only stores the item and shows dialog 3; onPrepareDialog for that dialog
            // starts the actual lookup.
            if (groupId == 6) {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(itemId);
                    if (item != null) {
                        this.infoItem = item;
                        this.showDialog(3);
                    }
                }
            }
            else {
                Intent shareIntent = null;
                switch (groupId) {
                    case 1: {
                        // Groups 1 to 3 first need permission to write system settings; with it
                        // they go on to the storage permission check, without it the settings
                        // screen is offered and onActivityResult resumes.
                        if (this.showRingtone) {
                            if (this.canWriteSettings()) {
                                this.checkStoragePermission(1, itemId);
                            }
                            else {
                                this.requestWriteSettings(1, itemId);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (this.showNotificationSound) {
                            if (this.canWriteSettings()) {
                                this.checkStoragePermission(2, itemId);
                            }
                            else {
                                this.requestWriteSettings(2, itemId);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (this.showAlarmSound) {
                            if (this.canWriteSettings()) {
                                this.checkStoragePermission(3, itemId);
                            }
                            else {
                                this.requestWriteSettings(3, itemId);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (this.showShare) {
                            if (this.playlist != null) {
                                final AudioItem item = this.playlist.getItem(itemId);
                                if (item != null) {
                                    String shareText = this.describeItem(item);
                                    if (shareText.length() == 0) {
                                        shareText = this.getString(R.string.listening_to, AppInfo.getAppName(this, this.appIndex));
                                    }
                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                                }
                                else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                this.startActivity(shareIntent);
                            }
                        }
                        break;
                    }
                    default: {
                        // Groups 11 to 19 act on the cache entry or the playback of the track
                        // whose position is the item id.
                        switch (groupId) {
                            case 11: {
                                if (this.playlist != null) {
                                    final AudioItem item = this.playlist.getItem(itemId);
                                    // Group 11 downloads and then plays: only cacheable tracks
                                    // that are not live streams qualify.
                                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                                        // Each PendingIntent gets its own request code from
                                        // IdGenerator.next(), so the play and load intents stay
                                        // separate PendingIntents.
                                        final int requestCode = IdGenerator.next();
                                        final Playlist playlist = this.playlist;
                                        final String title = item.title;
                                        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null, this, AudioService.class);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", itemId);
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                                        if (playlist != null) {
                                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", playlist.id);
                                        }
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612903306_edbbd996ac_PlaylistManager.getActionPrefix());
                                        if (title != null && !title.isEmpty()) {
                                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                                        }
                                        // A second PendingIntent carries a LOAD request for the
                                        // saved playlist file along with the play request.
                                        final Intent loadIntent = Audioplayer_1612903306_edbbd996ac_PlaylistManager.createLoadIntent(this, "Audioplayer_1612903306_edbbd996ac_playlist.json");
                                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                                        final PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                                        if (playPendingIntent != null) {
                                            // A bound cache service takes the download directly;
                                            // otherwise a DOWNLOAD intent with AUTOPLAY true and
                                            // the play PendingIntent starts the service.
                                            if (this.cacheService != null) {
                                                this.cacheService.startDownload(item.uri, false, true, playPendingIntent);
                                            }
                                            else {
                                                final Intent downloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                                downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", item.uri);
                                                downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                                downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", playPendingIntent);
                                                this.startService(downloadIntent);
                                            }
                                            getEventName();
                                            this.getActivityTitleForAnalytics();
                                        }
                                        else {
                                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                break;
                            }
                            case 12: {
                                if (this.playlist != null) {
                                    final AudioItem item = this.playlist.getItem(itemId);
                                    // Group 12 downloads without playing, under the same
                                    // cacheable, non-live-stream condition.
                                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                                        if (this.cacheService != null) {
                                            this.cacheService.download(item.uri);
                                        }
                                        else {
                                            final Intent downloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", item.uri);
                                            downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                                            this.startService(downloadIntent);
                                        }
                                    }
                                }
                                break;
                            }
                            case 13: {
                                // Cancelling a download needs the bound cache service; without it
                                // the choice does nothing.
                                if (this.playlist != null && this.cacheService != null) {
                                    final AudioItem item = this.playlist.getItem(itemId);
                                    if (item != null) {
                                        this.cacheService.cancelDownload(item.uri);
                                    }
                                }
                                break;
                            }
                            case 14: {
                                this.playTrack(itemId);
                                getEventName();
                                this.getActivityTitleForAnalytics();
                                break;
                            }
                            case 15: {
                                this.playTrack(itemId);
                                getEventName();
                                this.getActivityTitleForAnalytics();
                                break;
                            }
                            case 16: {
                                // Pause (16) and stop (17) act only when the service holds this
                                // playlist and the chosen row is its current track.
                                if (this.service != null && this.playlist != null && this.playlist.isSamePlaylist(this.service.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                    this.service.startPosition = 0;
                                    this.service.setAutoResume(false);
                                    this.startService(new Intent(this.service.getPauseAction(), null, this, this.service.getClass()));
                                }
                                break;
                            }
                            case 17: {
                                if (this.service != null && this.playlist != null && this.playlist.isSamePlaylist(this.service.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                    this.service.startPosition = 0;
                                    this.service.setAutoResume(false);
                                    this.startService(new Intent(this.service.getStopAction(), null, this, this.service.getClass()));
                                }
                                break;
                            }
                            case 18: {
                                if (this.service != null && this.playlist != null) {
                                    boolean needRefresh = false;
                                    // Restart from the beginning: the current track is also sought
                                    // to 0; another track only has its stored cache progress
                                    // reset, and only while the cache service is bound. The list
                                    // is redrawn when anything changed.
                                    if (this.playlist.isSamePlaylist(this.service.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
                                        this.service.startPosition = 0;
                                        this.service.setAutoResume(false);
                                        this.service.seekTo(0);
                                        if (this.cacheService != null) {
                                            this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                        }
                                        needRefresh = true;
                                    }
                                    else if (this.cacheService != null) {
                                        this.cacheService.setProgress(this.playlist.getUri(itemId), 0);
                                        needRefresh = true;
                                    }
                                    if (needRefresh) {
                                        final RecyclerView.Adapter adapter = this.recycler.getAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            }
                            case 19: {
                                if (this.playlist != null) {
                                    // Deleting goes through the bound cache service, or else a
                                    // DELETE intent naming the track's URI.
                                    final AudioItem item = this.playlist.getItem(itemId);
                                    if (item != null) {
                                        if (this.cacheService != null) {
                                            this.cacheService.deleteCached(item.uri);
                                        }
                                        else {
                                            final Intent deleteIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                            deleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", item.uri);
                                            this.startService(deleteIntent);
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                return super.onContextItemSelected(menuItem);
                            }
                        }
                        break;
                    }
                }
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }
    
    /**
     * Records the pending action, then either asks for the storage permission or runs it at once.
     * The request code is the pending type, 1 to 3, so onRequestPermissionsResult can map it back
     * to ringtone, notification or alarm while pendingIndex still names the track.
     */
    private void checkStoragePermission(final int pendingType, final int pendingIndex) {
        this.pendingType = pendingType;
        this.pendingIndex = pendingIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system advises a rationale, an explanation dialog comes first and its OK
            // button makes the request; cancel or back clears the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1612903306_edbbd996ac.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1612903306_edbbd996ac.this.pendingType);
                                return;
                            }
                            default: {
                                Audioplayer_1612903306_edbbd996ac.this.pendingType = -1;
                                Audioplayer_1612903306_edbbd996ac.this.pendingIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1612903306_edbbd996ac.this.pendingType = -1;
                        Audioplayer_1612903306_edbbd996ac.this.pendingIndex = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingType);
            return;
        }
        // Permission already granted: the action runs now and the pending fields are cleared.
        switch (pendingType) {
            case 1: {
                this.setRingtone(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setRingtone(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                break;
            }
        }
        this.pendingType = -1;
        this.pendingIndex = -1;
    }
    
    private void showPermissionDialog(final String text, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument; back or
        // outside touch goes to the cancel listener.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // Runs for every request code, including those passed to the superclass, so any pending
        // ringtone action is dropped once a result arrives.
        this.pendingType = -1;
        this.pendingIndex = -1;
    }
    
    /**
     * Stores the pending action and explains why settings access is needed; OK opens the system
     * write-settings screen for this package with request code 50, which onActivityResult checks.
     */
    private void requestWriteSettings(final int pendingType, final int pendingIndex) {
        this.pendingType = pendingType;
        this.pendingIndex = pendingIndex;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                        Audioplayer_1612903306_edbbd996ac.this.startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        Audioplayer_1612903306_edbbd996ac.this.pendingType = -1;
                        Audioplayer_1612903306_edbbd996ac.this.pendingIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audioplayer_1612903306_edbbd996ac.this.pendingType = -1;
                Audioplayer_1612903306_edbbd996ac.this.pendingIndex = -1;
            }
        });
    }
    
    private boolean canWriteSettings() {
        // Below API 23 the permission is granted at install, so there is nothing to check at
        // runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }
    
    /**
     * Called from the lookup callbacks with station info, or with ShoutcastInfo.empty(). The
     * dialog work is posted to the main-thread handler: it closes the progress dialog, builds the
     * title and station text, blanks artist, album and year, and opens dialog 2 at the top of its
     * scroll.
     */
    void showTrackInfo(final AudioItem audioItem, final ShoutcastInfo shoutcastInfo) {
        this.infoTask = null;
        this.infoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run()
                {
                    Audioplayer_1612903306_edbbd996ac.this.removeDialog(3);
                    if (shoutcastInfo != null && shoutcastInfo != ShoutcastInfo.empty())
                    {
                        final String newLine = System.getProperty("line.separator");
                        // With a station song title the result is the track title, two line
                        // separators, then the song title.
                        if (shoutcastInfo.getSongTitle().length() > 0)
                        {
                            Audioplayer_1612903306_edbbd996ac.this.trackInfoTitle = audioItem.title + newLine + newLine + shoutcastInfo.getSongTitle();
                        }
                        else
                        {
                            Audioplayer_1612903306_edbbd996ac.this.trackInfoTitle = audioItem.title;
                        }
                        // Five lines: online or offline status, current and unique listeners, peak
                        // listeners, maximum listeners and bitrate, joined by the line separator.
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoShoutcast = Audioplayer_1612903306_edbbd996ac.this.getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine + Audioplayer_1612903306_edbbd996ac.this.getString(R.string.metadata_current_listeners, Integer.valueOf(shoutcastInfo.currentListeners), Integer.valueOf(shoutcastInfo.uniqueListeners)) + newLine + Audioplayer_1612903306_edbbd996ac.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(shoutcastInfo.peakListeners)) + newLine + Audioplayer_1612903306_edbbd996ac.this.getString(R.string.metadata_max_listeners, Integer.valueOf(shoutcastInfo.maxListeners)) + newLine + Audioplayer_1612903306_edbbd996ac.this.getString(R.string.metadata_bitrate, Integer.valueOf(shoutcastInfo.bitrate));
                    }
                    else
                    {
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoTitle = audioItem.title;
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoShoutcast = "";
                    }
                    Audioplayer_1612903306_edbbd996ac.this.trackInfoArtist = "";
                    Audioplayer_1612903306_edbbd996ac.this.trackInfoAlbum = "";
                    Audioplayer_1612903306_edbbd996ac.this.trackInfoYear = "";
                    Audioplayer_1612903306_edbbd996ac.this.trackInfoDescription = audioItem.description;
                    Audioplayer_1612903306_edbbd996ac.this.trackInfoScrollY = 0;
                    Audioplayer_1612903306_edbbd996ac.this.showingTrackInfo = true;
                    Audioplayer_1612903306_edbbd996ac.this.showDialog(2);
                    Audioplayer_1612903306_edbbd996ac.this.isNewHtml(audioItem.uri);
                }
            });
        }
    }
    
    /**
     * A null URI gives false. Example: after a failed lookup for one stream URI, that URI gives
     * false and any other URI gives true.
     */
    private boolean isNewHtml(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }
    
    /**
     * Managed dialogs: onCreateDialog builds each id once until removeDialog(id), and
     * onPrepareDialog runs on every show. Dialog 3 is removed after each use so each lookup gets a
     * fresh one, while dialog 2 is reused and refilled.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Both closing paths clear the flag so instance state no longer records an
                        // open dialog.
                        Audioplayer_1612903306_edbbd996ac.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1612903306_edbbd996ac.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling the progress dialog abandons the lookup: the task is
                        // cancelled, the pending item cleared and the dialog removed.
                        if (Audioplayer_1612903306_edbbd996ac.this.infoTask != null) {
                            Audioplayer_1612903306_edbbd996ac.this.infoTask.cancel(true);
                            Audioplayer_1612903306_edbbd996ac.this.infoTask = null;
                            Audioplayer_1612903306_edbbd996ac.this.infoItem = null;
                            Audioplayer_1612903306_edbbd996ac.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * For dialog 2, fills each section and hides sections whose value is empty. For dialog 3,
     * starts the lookup that suits the item: a station query for live streams, an asset read for
     * bundled files, an HTTP read otherwise.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title text.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    }
                    else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // Heading, divider and text of a section are shown or hidden together; the same
                // pattern follows for album, year, station info and description.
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
                }
                else {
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog has laid out its
                            // text; scrolling earlier would be clamped to the unmeasured height.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, Audioplayer_1612903306_edbbd996ac.this.trackInfoScrollY);
                                }
                            });
                        }
                        return;
                    }
                }
                else {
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
                // Without a description the scroll offset is not restored.
                return;
            }
        }
        else if (id == 3) {
            // A null infoItem, as when the dialog is reshown after its lookup ended, only removes
            // the progress dialog, posted to run after this call returns.
            final AudioItem item = this.infoItem;
            if (item != null) {
                // Live streams only get station info; a stream whose last lookup failed skips the
                // query and shows empty station info at once.
                if (item.type.isLiveStream()) {
                    if (this.isNewHtml(item.uri)) {
                        this.infoItem = item;
                        final MetadataTask.Callback<ShoutcastInfo> shoutcastCallback = new MetadataTask.Callback<ShoutcastInfo>() {
                            @Override
                            public void onInfoReady(final String url, final ShoutcastInfo info) {
                                Audioplayer_1612903306_edbbd996ac.this.showTrackInfo(item, info);
                            }

                            @Override
                            public void onError(final String url, final Throwable e) {
                                // The failing URI is stored so later requests for this stream skip
                                // the network query.
                                Audioplayer_1612903306_edbbd996ac.this.lastBadHtml = url;
                                Audioplayer_1612903306_edbbd996ac.this.showTrackInfo(item, ShoutcastInfo.empty());
                            }
                        };
                        final ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(shoutcastCallback);
                        this.infoTask = shoutcastTask;
                        shoutcastTask.execute(new String[] { item.uri });
                        return;
                    }
                    this.showTrackInfo(item, ShoutcastInfo.empty());
                    return;
                }
                this.infoItem = item;
                final MetadataTask.Callback<TrackInfo> metadataCallback = new MetadataTask.Callback<TrackInfo>() {
                    @Override
                    public void onInfoReady(final String url, final TrackInfo info) {
                        // Both outcomes converge on onMetadataLoaded; an error passes nulls, which
                        // hide artist, album and year and fall back to the playlist's title.
                        this.onMetadataLoaded(info.title, info.artist, info.album, info.year);
                    }

                    @Override
                    public void onError(final String url, final Throwable e) {
                        this.onMetadataLoaded(null, null, null, null);
                    }

                    public void onMetadataLoaded(final String title, final String artist, final String album, final String year) {
                        Audioplayer_1612903306_edbbd996ac.this.infoTask = null;
                        Audioplayer_1612903306_edbbd996ac.this.infoItem = null;
                        Audioplayer_1612903306_edbbd996ac.this.removeDialog(3);
                        // Example: a lookup title of null or an empty string uses the item's own
                        // title from the playlist.
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoArtist = artist;
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoAlbum = album;
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoYear = year;
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoShoutcast = "";
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoDescription = item.description;
                        Audioplayer_1612903306_edbbd996ac.this.trackInfoScrollY = 0;
                        Audioplayer_1612903306_edbbd996ac.this.showingTrackInfo = true;
                        Audioplayer_1612903306_edbbd996ac.this.showDialog(2);
                    }
                };
                // Bundled tracks are read from the app's assets; any other track is looked up over
                // HTTP using its URI.
                if (item.isAsset()) {
                    final AssetInfoTask assetTask = new AssetInfoTask(metadataCallback);
                    this.infoTask = assetTask;
                    try {
                        final String uri = item.uri;
                        final String folder = this.playlist != null ? this.playlist.folder : null;
                        // The playlist folder prefixes the asset name: folder music and uri a.mp3
                        // give music/a.mp3. A null or empty folder uses the uri alone.
                        // this.playlist may be null here after recreation.
                        final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        this.infoTask = null;
                        this.infoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1612903306_edbbd996ac.this.showTrackInfo(item, ShoutcastInfo.empty());
                                }
                            });
                        }
                        return;
                    }
                }
                final HttpInfoTask httpTask = new HttpInfoTask(metadataCallback);
                this.infoTask = httpTask;
                httpTask.execute(new String[] { item.uri });
                return;
            }
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1612903306_edbbd996ac.this.removeDialog(3);
                    }
                });
            }
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request 50 comes from requestWriteSettings. The result code is ignored and the
        // permission is checked again; if granted and an action is still pending it continues to
        // the storage check, otherwise the pending action is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingType != -1 && this.pendingIndex != -1) {
                    this.checkStoragePermission(this.pendingType, this.pendingIndex);
                }
            }
            else {
                this.pendingType = -1;
                this.pendingIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    private boolean hasPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for ringtones, that the device has a phone. Each failure
     * shows its own toast; success starts SetRingtoneService with the item, playlist folder and
     * sound type.
     */
    private void setRingtone(final int index, final int type) {
        if (isStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!this.hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getTypeName(type)), Toast.LENGTH_LONG).show();
    }
    
    /**
     * Callers pass only the three RingtoneManager types; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(final int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                name = this.getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                name = this.getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }
    
    private static boolean isStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }
    
    /**
     * Formats a track for sharing. Artist, album and year follow the title in parentheses, in that
     * order and comma-separated, each only when non-empty: title Song, artist A and album B give
     * Song (A, B). The URI follows after a space when the item shows it, and without a title the
     * URI alone is used. A non-empty result is wrapped in the listening_to string; an empty one is
     * returned as it is.
     */
    private String describeItem(final AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Example: no artist, album B and year 1999 give Song (B, 1999); only year 1999
                // gives Song (1999).
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }
                if (audioItem.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + audioItem.uri;
                }
                else {
                    text = title;
                }
            }
            else {
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    text = audioItem.uri;
                }
            }
        }
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }
    
    /**
     * Dispatches the control buttons by view id.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.service != null) {
                    this.service.setPlaylist(this.playlist);
                    this.service.startPosition = 0;
                    final Intent intent = new Intent(this.service.getPlayAction(), null, this, this.service.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                }
            }
            else if (id == R.id.pause) {
                if (this.service != null) {
                    this.startService(new Intent(this.service.getPauseAction(), null, this, this.service.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.service != null) {
                    this.startService(new Intent(this.service.getStopAction(), null, this, this.service.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service only while it plays this playlist; otherwise
                // they just move the local current index and redraw the list, starting nothing.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.service.getPreviousAction(), null, this, this.service.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    final RecyclerView.Adapter adapter = this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.service.getNextAction(), null, this, this.service.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast
                // naming the new state.
                if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    this.applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a
                // toast for each step.
                switch (this.getRepeatMode()) {
                    case OFF: {
                        this.applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.applyRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Shows an indeterminate spinner as the refresh item's action view; before the menu exists it
     * only records the request for onCreateOptionsMenu.
     */
    private void startRefreshAnim() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, new android.widget.ProgressBar(this));
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }
    
    /**
     * Restores the plain refresh item and clears any deferred request.
     */
    private void stopRefreshAnim() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, (View) null);
        }
        this.startProgressWhenReady = false;
    }
    
    /**
     * Redraws the controls from the service. If the service is absent or on another playlist, it
     * shows the idle state: disabled bar, 0:00 times, the no_track title, no blink and a redrawn
     * list. Otherwise it sets range, position and times from the prepared service, starts the
     * progress loop while playing and installs the seek listener.
     */
    private void refreshPlaybackUi() {
        // Looked up on every call, because onStop clears the cached seek bar.
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.service == null || !this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.setPlayPauseVisible(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setTrackTitle(this.getString(R.string.no_track));
                this.stopBlink();
                final RecyclerView.Adapter adapter = this.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                this.seekBar.setEnabled(true);
                if (this.service.isPrepared()) {
                    this.seekBar.setMax(this.service.getDuration());
                    // The title is rewritten only when the view was dropped, no text is stored or
                    // it reads no_track; otherwise the last broadcast text stays.
                    if (this.titleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitle(this.service.getNowPlayingText());
                    }
                    final int position = this.service.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    final int duration = this.service.getDuration();
                    // A duration of -1 shows 0:00 as the total time.
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }
                    if (this.service.isPlaying()) {
                        // Starts the once-per-second poll that progressRunnable then keeps going
                        // while playing.
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Only user drags seek, and only while the service plays this playlist;
                        // the label still follows the thumb otherwise.
                        if (fromUser && Audioplayer_1612903306_edbbd996ac.this.service != null) {
                            if (Audioplayer_1612903306_edbbd996ac.this.isPlayingThisPlaylist()) {
                                Audioplayer_1612903306_edbbd996ac.this.service.seekTo(progress);
                            }
                            Audioplayer_1612903306_edbbd996ac.this.setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                    
                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }
                    
                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                this.setPlayPauseVisible(this.service.isPlaying());
            }
        }
    }
    
    /**
     * maxAgeMillis is the maximum age, in milliseconds, of a saved playlist the manager may use.
     */
    private void loadPlaylistRequest(final long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which the
        // receiver turns into an expansion from the resource arrays.
        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.action.LOAD", null, this, Audioplayer_1612903306_edbbd996ac_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903306_edbbd996ac_playlist.json");
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    private void requestSave() {
        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.action.SAVE", null, this, Audioplayer_1612903306_edbbd996ac_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903306_edbbd996ac_playlist.json");
        // The current list is handed over through the static setter before the SAVE request is
        // started.
        Audioplayer_1612903306_edbbd996ac_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    private void setPlayPauseVisible(final boolean playing) {
        // Pause shows only when playing and the service holds this playlist; exactly one of the
        // two buttons is visible.
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    private void updateShuffleIcon(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            // Shuffle on keeps the drawable and uses the primary color; off, and any other mode,
            // uses the plain drawable in the secondary color.
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                case SHUFFLE: {
                    imageButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                default: {
                    imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }
    
    private void updateRepeatIcon(final Playlist.RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            // OFF and ALL_TRACKS share one drawable and differ only by tint, secondary for off and
            // primary for all; ONE_TRACK uses the repeat-one drawable in the primary color.
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }
    
    /**
     * Empty or null text shows nothing; otherwise the single reused toast shows the new text.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }
    
    private void setTotalTime(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }
    
    /**
     * The same lazily found view is the one the blink timer hides and shows.
     */
    private void setCurrentTime(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }
    
    private void setTrackTitle(final String text) {
        // statusText is stored even when the view cannot be found, so saved state and later
        // comparisons still see it.
        this.statusText = text;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }
    
    private void stopBlink() {
        // Stopping also makes the label visible, so it is not left hidden halfway through a blink.
        if (this.blinkTimer != null && this.currentTimeView != null) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    private boolean isCachedFileAvailable(final String fileName) {
        // An empty or null file name, or no cache service, counts as unavailable; otherwise the
        // file at the service's path for that name must exist.
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getPath(fileName)).exists();
    }
    
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }
    
    private void startBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }
    
    // Carries the service's current track and state over to a freshly loaded playlist
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // Called after this.playlist already holds the new list. A service playlist for a
        // different list leaves the service untouched. For the same list, the service's index is
        // kept if it still points at the playing item, otherwise the item is searched in the new
        // list, first as an item and then by URI. The state is copied and the new list goes to the
        // service.
        if (this.service != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.service.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.equals(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // Example: the old list's index 3 holding the playing item keeps 3; if it no
                    // longer matches, indexOf and then indexOfUri look it up, and -1 leaves the
                    // new list's index unchanged.
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), this.service.getCurrentItem())) {
                        final AudioItem currentItem = this.service.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Runs whenever the service had a playlist, also when it equals this.playlist, so
                // the new list always carries the service's state.
                newPlaylist.playbackState = this.service.getState();
            }
            // Reached with a null service playlist too; the new list then goes to the service
            // directly.
            this.service.setPlaylist(newPlaylist);
            this.service.startPosition = 0;
        }
    }
    
    private void updateModeIcons() {
        // Both indicators are redrawn from the saved modes, for use after connecting and after
        // each new list.
        this.updateShuffleIcon(this.getShuffleMode());
        this.updateRepeatIcon(this.getRepeatMode());
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        // The activity type used for analytics.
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
    
    /**
     * An empty override; the superclass version is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action) && "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action)) {}
        }
    }
    
    /**
     * Applies playlist manager results. Loaded and expanded lists replace this.playlist, take the
     * saved shuffle and repeat modes, are synced with the service and shown; a missing saved list
     * triggers an expansion; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean updateService = true;
                // updateService is computed before the swap, against the list held so far: false
                // without a service or when the service holds another playlist, so a foreign
                // playlist is never replaced.
                if (Audioplayer_1612903306_edbbd996ac.this.service == null || Audioplayer_1612903306_edbbd996ac.this.service.getPlaylist() != null
                        && !Audioplayer_1612903306_edbbd996ac.this.service.getPlaylist().isSamePlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist)) {
                    updateService = false;
                }
                // The saved modes are read before the swap and then overwrite the modes of the
                // loaded list.
                final Playlist.RepeatMode repeatMode = Audioplayer_1612903306_edbbd996ac.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audioplayer_1612903306_edbbd996ac.this.getShuffleMode();
                final Playlist currentPlaylist = Audioplayer_1612903306_edbbd996ac_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Audioplayer_1612903306_edbbd996ac.this.playlist = currentPlaylist;
                    Audioplayer_1612903306_edbbd996ac.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1612903306_edbbd996ac.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1612903306_edbbd996ac.this.syncServicePlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist);
                    Audioplayer_1612903306_edbbd996ac.this.setupAdapter();
                    Audioplayer_1612903306_edbbd996ac.this.updateModeIcons();
                    // A loaded list is saved again at once; after expansion no save is requested,
                    // since the expand request asked the manager to save.
                    Audioplayer_1612903306_edbbd996ac.this.requestSave();
                    if (updateService) {
                        Audioplayer_1612903306_edbbd996ac.this.service.setPlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist);
                        Audioplayer_1612903306_edbbd996ac.this.service.startPosition = 0;
                    }
                    Audioplayer_1612903306_edbbd996ac.this.refreshPlaybackUi();
                    // Same paused-blink check as on service connection, now against the freshly
                    // loaded list.
                    if (Audioplayer_1612903306_edbbd996ac.this.service != null && Audioplayer_1612903306_edbbd996ac.this.isPlayingThisPlaylist() && Audioplayer_1612903306_edbbd996ac.this.service.getState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1612903306_edbbd996ac.this.startBlink();
                    }
                }
            }
            else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1612903306_edbbd996ac.this.expandPlaylist();
            }
            else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = true;
                if (Audioplayer_1612903306_edbbd996ac.this.service == null || Audioplayer_1612903306_edbbd996ac.this.service.getPlaylist() != null
                        && !Audioplayer_1612903306_edbbd996ac.this.service.getPlaylist().isSamePlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist)) {
                    updateService = false;
                }
                final Playlist.RepeatMode repeatMode = Audioplayer_1612903306_edbbd996ac.this.getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = Audioplayer_1612903306_edbbd996ac.this.getShuffleMode();
                final Playlist currentPlaylist = Audioplayer_1612903306_edbbd996ac_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    Audioplayer_1612903306_edbbd996ac.this.playlist = currentPlaylist;
                    Audioplayer_1612903306_edbbd996ac.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1612903306_edbbd996ac.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1612903306_edbbd996ac.this.syncServicePlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist);
                    Audioplayer_1612903306_edbbd996ac.this.setupAdapter();
                    Audioplayer_1612903306_edbbd996ac.this.updateModeIcons();
                    if (updateService) {
                        Audioplayer_1612903306_edbbd996ac.this.service.setPlaylist(Audioplayer_1612903306_edbbd996ac.this.playlist);
                        Audioplayer_1612903306_edbbd996ac.this.service.startPosition = 0;
                    }
                }
                // Runs even when the manager returned no list, so the spinner never stays on after
                // an expansion.
                Audioplayer_1612903306_edbbd996ac.this.stopRefreshAnim();
            }
            else if (!"com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903306_edbbd996ac.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws IllegalArgumentException for status text that is not a
                // PlaylistStatus name; save and load errors change nothing, an expansion error
                // stops the spinner.
                final String status = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_SAVING: {
                            return;
                        }
                        case ERROR_LOADING: {
                            return;
                        }
                        case ERROR_EXPANDING: {
                            Audioplayer_1612903306_edbbd996ac.this.stopRefreshAnim();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Turns service broadcasts into control updates, ignoring every broadcast while the service is
     * not playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!Audioplayer_1612903306_edbbd996ac.this.isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // A missing STATE extra makes valueOf throw NullPointerException, and unknown text
                // throws IllegalArgumentException.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new track's text, switches to the pause button, stops
                    // the blink and resets the bar to 0:00.
                    case Preparing: {
                        if (Audioplayer_1612903306_edbbd996ac.this.service != null) {
                            Audioplayer_1612903306_edbbd996ac.this.setTrackTitle(Audioplayer_1612903306_edbbd996ac.this.service.getNowPlayingText());
                        }
                        Audioplayer_1612903306_edbbd996ac.this.setPlayPauseVisible(true);
                        Audioplayer_1612903306_edbbd996ac.this.stopBlink();
                        if (Audioplayer_1612903306_edbbd996ac.this.seekBar != null) {
                            Audioplayer_1612903306_edbbd996ac.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1612903306_edbbd996ac.this.setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        Audioplayer_1612903306_edbbd996ac.this.resetProgress();
                        Audioplayer_1612903306_edbbd996ac.this.setPlayPauseVisible(false);
                        Audioplayer_1612903306_edbbd996ac.this.stopBlink();
                        // Stopping clears a real track title but leaves the no_track text as it
                        // is.
                        if (Audioplayer_1612903306_edbbd996ac.this.statusText != null && !Audioplayer_1612903306_edbbd996ac.this.statusText.equals(Audioplayer_1612903306_edbbd996ac.this.getString(R.string.no_track))) {
                            Audioplayer_1612903306_edbbd996ac.this.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Audioplayer_1612903306_edbbd996ac.this.refreshPlaybackUi();
                        Audioplayer_1612903306_edbbd996ac.this.setPlayPauseVisible(true);
                        Audioplayer_1612903306_edbbd996ac.this.stopBlink();
                        break;
                    }
                    case Paused: {
                        Audioplayer_1612903306_edbbd996ac.this.setPlayPauseVisible(false);
                        Audioplayer_1612903306_edbbd996ac.this.startBlink();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Every state change also starts a new cache sync pass and redraws the list, so
                // the rows follow the new playing or paused state.
                Audioplayer_1612903306_edbbd996ac.this.startCacheSync();
                final RecyclerView.Adapter adapter = Audioplayer_1612903306_edbbd996ac.this.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1612903306_edbbd996ac.this.seekBar != null) {
                    // A missing SEEK_POSITION extra gives 0.
                    final int position = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    Audioplayer_1612903306_edbbd996ac.this.seekBar.setProgress(position);
                    Audioplayer_1612903306_edbbd996ac.this.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while the service is stopped and a real title is
                // shown, the title is cleared instead.
                if (text == null || text.length() == 0) {
                    text = Audioplayer_1612903306_edbbd996ac.this.getString(R.string.no_track);
                }
                else if (Audioplayer_1612903306_edbbd996ac.this.service != null && Audioplayer_1612903306_edbbd996ac.this.service.getState() == AudioService.PlaybackState.Stopped && Audioplayer_1612903306_edbbd996ac.this.statusText != null && !Audioplayer_1612903306_edbbd996ac.this.statusText.equals(Audioplayer_1612903306_edbbd996ac.this.getString(R.string.no_track))) {
                    text = "";
                }
                Audioplayer_1612903306_edbbd996ac.this.setTrackTitle(text);
            }
            else if (!"com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                // A service error message replaces the title; a missing message leaves it.
                if (message != null) {
                    Audioplayer_1612903306_edbbd996ac.this.setTrackTitle(message);
                }
            }
        }
    }
    
    /**
     * Reconciles the cache records of every track in the playlist with the files on disk and the
     * service's playback, then redraws the list if any record changed. The activity, playlist and
     * service are read at the start of the pass; the loop stops early once the task is cancelled.
     */
    final class PlaylistCacheTask extends AsyncTask<Void, Void, Boolean>
    {
        Audioplayer_1612903306_edbbd996ac activity;
        
        @Override
        protected final void onPostExecute(final Boolean result) {
            // Skipped after cancellation, so a superseded or stopped pass never redraws the list.
            if (!this.isCancelled() && result && this.activity.recycler != null) {
                final RecyclerView.Adapter adapter = this.activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
        @Override
        protected final Boolean doInBackground(final Void... params) {
            final Playlist playlist = this.activity.playlist;
            final AudioService service = this.activity.service;
            boolean changed = false;
            if (playlist != null && this.activity.cacheService != null) {
                // Both settings are read once per pass. Without caching enabled, every downloaded
                // record is marked unavailable even when its file exists.
                final boolean keepLocal = CachePrefs.isCacheEnabled();
                final boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (service != null) {
                    final boolean sameAs = playlist.isSamePlaylist(service.getPlaylist());
                    // For another playlist, AudioItem.empty() stands for the service's current
                    // item, so no row of this list counts as current.
                    final AudioItem current = sameAs ? service.getCurrentItem() : AudioItem.empty();
                    final int size = playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); ++i) {
                        final AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean sameTrack = item.isSameAs(current);
                            if (this.activity.cacheService.isCached(uri)) {
                                final CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // A record flagged as downloaded stays available only with
                                    // caching enabled and its file present; otherwise it becomes
                                    // unavailable.
                                    if (!(keepLocal && this.activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        this.activity.cacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepLocal && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.cacheService.setAvailable(uri, true);
                                    }
                                    else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // With auto download on, queued cacheable tracks that are not live
                                // streams start downloading.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        this.activity.cacheService.download(item.uri);
                                    }
                                }
                                else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!sameAs || !sameTrack)) {
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while playing,
                            // or PAUSED while paused; a stopped service leaves its record
                            // unchanged and does not mark the pass as changed. Example: paused on
                            // the third row gives that row PAUSED and a redraw.
                            if (sameAs && sameTrack) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else {
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    this.activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service only the availability checks run; queued downloads and
                    // playback states are left as they are.
                    final int size = playlist.size();
                    changed = false;
                    for (int j = 0; j < size && !this.isCancelled(); ++j) {
                        final AudioItem item = playlist.getItem(j);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.cacheService.isCached(uri)) {
                                final CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (keepLocal && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    // Reached when caching is off or the file is missing, so the
                                    // downloaded record is marked unavailable.
                                    this.activity.cacheService.setAvailable(uri, false);
                                }
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (keepLocal && this.activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        this.activity.cacheService.setAvailable(uri, true);
                                    }
                                    else {
                                        this.activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Any record that passed the checks above counts as changed, so
                                // the list is redrawn after the pass.
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (this.activity.playlist != null) {
                final AudioCacheService audioCacheService = this.activity.cacheService;
            }
            return changed;
        }
        
        @Override
        protected final void onCancelled() {
        }
    }
}
