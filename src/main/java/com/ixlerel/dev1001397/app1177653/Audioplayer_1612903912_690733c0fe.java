/*
 * Shows a playlist of audio tracks built from resource arrays and drives playback by sending
 * intents to a bound playback service. A second bound service tracks cached copies of tracks, and
 * a background task reconciles its entries with the files on disk and with what is playing. When
 * the playlist can be expanded, a playlist manager service loads or builds it and reports back
 * through local broadcasts. The receivers then swap in the new playlist, hand it to the playback
 * service and redraw the list. Playback state comes back through broadcasts and a one-second
 * polling runnable that update the seek bar, times, title and play/pause buttons. The context menu
 * sets tracks as ringtone, notification or alarm sounds after a chain of permission steps, shares
 * track text, and fetches track metadata into dialogs.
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
 * The activity is its own click listener for the player buttons and its own item-click and
 * context-menu listener for PlaylistAdapter. Each of those callbacks dispatches on a view id, a
 * position or a menu group id.
 */
public class Audioplayer_1612903912_690733c0fe
        extends AndromoActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Shared by every instance because it is static. It is only consulted to decide whether the
     * parent screen can be reached under the "material" key.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    /**
     * -1 means not yet resolved. onCreate fills it from AppInfo.getAppNameResId, and the share
     * actions later pass it to AppInfo.getAppName to build the fallback share text.
     */
    int themeIndex = -1;

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource rather than from code, so
        // changing navigation parents means editing that array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612903912_690733c0fe_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false;}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Runs doInBackground off the UI thread and reads the owner's playlist, audioService and
     * audioCacheService fields directly. It reports through a Boolean whether any cache entry was
     * changed. The owner must be assigned before execute() is called; startCacheSync does this.
     * Its two loops share the same disk checks, and only the first loop, used when a playback
     * service is connected, also mirrors playback state and starts queued downloads.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Object> {
        Audioplayer_1612903912_690733c0fe owner;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Playlist and service are read once at the start of the pass, but
            // owner.audioCacheService is read again at every use. A service disconnect during the
            // pass is therefore seen by later calls.
            Playlist playlist = owner.playlist;
            AudioService audioService = owner.audioService;
            // With no playlist or no cache service bound, the pass changes nothing and returns
            // false, so onPostExecute does not redraw.
            if (playlist != null && owner.audioCacheService != null) {
                // cacheEnabled gates every file-on-disk check below. When it is false, exists
                // stays false, so each entry marked available is switched to unavailable and each
                // DOWNLOADED entry falls back to NONE.
                boolean cacheEnabled = CachePrefs.isCacheEnabled();
                boolean auto_download = CachePrefs.isAutoDownloadEnabled();
                if (audioService != null) {
                    // When the service is playing some other playlist, AudioItem.empty() takes the
                    // place of the playing item. Only a match with the service's real current item
                    // counts as isPlayingItem.
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    AudioItem playingItem;
                    if (playingThisPlaylist)
                        playingItem = audioService.getCurrentItem();
                    else
                        playingItem = AudioItem.empty();

                    // The cancellation check comes before each item. cancel(false) from
                    // startCacheSync and cancel(true) from onStop both end the pass at the next
                    // item, and changes already made to the cache service stay in place.
                    int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isPlayingItem = item.isSameAs(playingItem);
                            // Only URIs the cache service already knows are reconciled. Other
                            // playlist entries are skipped here but can still be marked as playing
                            // below.
                            if (owner.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                                // Two cases are handled. An entry flagged downloaded whose file is
                                // gone is marked unavailable. An entry in DOWNLOADED state without
                                // the downloaded flag becomes available if the file exists, or
                                // falls back to NONE if not; that second case always counts as a
                                // change.
                                if (cacheItem.downloaded) {
                                    // The file counts as present only when caching is enabled, the
                                    // entry has a non-empty fileName, and the path that getPath
                                    // builds from that name exists on disk.
                                    boolean exists = false;
                                    if (cacheEnabled) {
                                        if (owner.audioCacheService != null) {
                                            if (cacheItem.fileName != null) {
                                                if (cacheItem.fileName.length() > 0) {
                                                    exists = new File(owner.audioCacheService.getPath(cacheItem.fileName)).exists();
                                                }
                                            }
                                        }
                                    }

                                    if (!exists) {
                                        owner.audioCacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = false;
                                    if (cacheEnabled) {
                                        if (owner.audioCacheService != null) {
                                            if (cacheItem.fileName != null) {
                                                if (cacheItem.fileName.length() > 0) {
                                                    exists = new File(owner.audioCacheService.getPath(cacheItem.fileName)).exists();
                                                }
                                            }
                                        }
                                    }

                                    if (exists) {
                                        owner.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                // The state is read from the same cacheItem object fetched above,
                                // after any setAvailable or setState calls on the service for this
                                // URI.
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are started here only when auto download is on,
                                // only for items that report isCacheable(), and never for live
                                // streams.
                                if (auto_download && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable()) {
                                        if (!item.type.isLiveStream()) {
                                            owner.audioCacheService.download(item.uri);
                                        }
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark left on an item the service is
                                    // not currently playing becomes STOPPED. This happens, for
                                    // example, after the service moved to another track or another
                                    // playlist.
                                    if (!playingThisPlaylist || !isPlayingItem) {
                                        owner.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // For the item being played, the cache state follows the service.
                            // Playing over the network gives STREAMING, playing otherwise gives
                            // PLAYING, and paused gives PAUSED. In any other service state the
                            // entry is left as it is.
                            if (playingThisPlaylist) {
                                if (isPlayingItem) {
                                    if (audioService.isPlaying()) {
                                        if (audioService.isStreaming()) {
                                            owner.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        } else {
                                            owner.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else if (audioService.isPaused()) {
                                        owner.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int count = playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;

                        AudioItem item = playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (owner.audioCacheService.isCached(uri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    boolean exists = false;
                                    if (cacheEnabled) {
                                        if (owner.audioCacheService != null) {
                                            if (cacheItem.fileName != null) {
                                                if (cacheItem.fileName.length() > 0) {
                                                    exists = new File(owner.audioCacheService.getPath(cacheItem.fileName)).exists();
                                                }
                                            }
                                        }
                                    }

                                    if (!exists) {
                                        owner.audioCacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = false;
                                    if (cacheEnabled) {
                                        if (owner.audioCacheService != null) {
                                            if (cacheItem.fileName != null) {
                                                if (cacheItem.fileName.length() > 0) {
                                                    exists = new File(owner.audioCacheService.getPath(cacheItem.fileName)).exists();
                                                }
                                            }
                                        }
                                    }

                                    if (exists) {
                                        owner.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        owner.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService service = owner.audioCacheService;
            }

            // Returned as an Object to fit the AsyncTask<Object, Void, Object> signature.
            // onPostExecute casts it back to Boolean.
            return changed;
        }

        /**
         * onPostExecute runs on the UI thread
         */
        @Override
        protected final void onPostExecute(Object result) {
            // The cast holds because doInBackground only ever returns the boolean changed, boxed.
            boolean changed = (Boolean) result;
            // The list is redrawn only when something changed and the task was not cancelled,
            // since the adapter reads cache states when it binds rows.
            if (!isCancelled() && changed) {
                if (owner.recyclerView != null) {
                    final RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Obtained in onCreate. Every receiver in this class is registered through it in onStart and
     * unregistered in onStop, so only in-process broadcasts reach them.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the sync pass most recently started. onStop cancels it and sets it to null.
     */
    private CacheSyncTask cacheTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        // cancel(false) does not interrupt the running pass. The old loop stops at its next
        // isCancelled check, and AsyncTask skips onPostExecute for a cancelled task, so only the
        // newest pass can redraw the list.
        if (cacheTask != null) {
            cacheTask.cancel(false);
        }
        cacheTask = new CacheSyncTask();
        // owner must be set before execute(), because doInBackground dereferences it straight
        // away.
        cacheTask.owner = this;
        cacheTask.execute();
    }
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The playlist shown in the list. It is replaced by the service's copy when the service
     * already holds the same playlist, and by the manager's playlist on PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED.
     */
    private Playlist playlist;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Each of these three receivers is non-null exactly while it is registered with
     * localBroadcastManager. onStart creates and registers them, and onStop unregisters them and
     * sets them to null.
     */
    private AudioServiceReceiver stateReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * The last text given to setTrackTitleText. It is saved across recreation and compared with
     * the no_track string to decide whether the title may be overwritten.
     */
    private String statusText;
    private boolean playlistExpandable;
    /**
     * True on a fresh launch that did not come from a notification. The first point where both the
     * playlist and the service are available plays track 0 if allowed and clears this flag.
     */
    private boolean autoPlayPending;
    /**
     * Set by onRetainCustomNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainedInstance;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu starts the spinner once the item is created.
     */
    private boolean pendingRefreshStart;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved in the instance
     * state.
     */
    private boolean needRefreshAction;
    /**
     * A single Toast is reused, so a quick second message replaces the text of the first instead
     * of queueing another toast.
     */
    private Toast toast = null;
    private int playColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    /**
     * Background color given to the music controls when the toolbar swatch arrives.
     */
    private int toolbarSwatchColor;
    /**
     * Receives the playback service. Playback UI, playlist ownership and pending auto play are all
     * settled here, because they need both the service and the playlist.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service, and the later null checks on
            // audioService guard against it yielding nothing.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // The UI is refreshed before the playlist is reconciled. A paused track of this
            // playlist then starts the time blink so the pause is visible.
            refreshPlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null)
                        blinkController.start();
                }
            }

            // Three outcomes. If the service has an empty playlist, ours is given to it. If it
            // holds the same playlist, we adopt the service's copy so the current index and states
            // match. If it holds a different non-empty playlist, both are left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // copy our loaded playlist to the service
                    audioService.setPlaylist(playlist);
                    // reset
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // use the service's copy of the playlist
                        playlist = servicePlaylist;
                        // reset
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        // update the playlist view
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }

                // auto play loaded playlist, if requested.
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canPlay = audioService.isStopped() || (audioService.isPaused() && !isSame);
                // An explicit AutoPlayTrack index takes precedence over autoPlayPending. Both are
                // cleared after this first chance whether or not playback started, so returning to
                // the service later does not replay.
                if (autoPlayTrackIndex >= 0) {
                    if (canPlay)
                        playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canPlay)
                        playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // The icons are redrawn from the stored modes now that the service is present.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared. audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }

    };
    /**
     * serviceBound is set when the connection arrives. bindRequested covers the gap between
     * bindService and that callback, which stops onStart from binding twice. onStop unbinds if
     * either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Receives the cache service and prepares the per-playlist cache file before the first sync
     * pass runs.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The shared cache file is merged in first, and the service then switches to this
            // screen's own file. The sync pass started next therefore works on the merged entries.
            audioCacheService.loadAndMerge("audio_cache.dat");
            audioCacheService.switchFile("Audioplayer_1612903912_690733c0fe_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // The session listener is dropped because the service it belonged to is gone.
            cacheListener = null;
        }

    };
    /**
     * Set from the return value of bindService, so it is true as soon as the bind request is
     * accepted, before onServiceConnected. onStop relies on it to call unbindService exactly once.
     */
    private boolean cacheBound;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * These feature switches gate both which context-menu entries populateContextMenu adds and
     * whether onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * -1 means no pending action. These two fields carry a ringtone, notification or alarm
     * request, together with its list position, across the settings screen and the permission
     * dialogs. The action type doubles as the permission request code.
     */
    private int pendingActionType = -1;
    private int pendingItemId = -1;

    private static boolean sFirstRun = true;
    private boolean blinkState = false;
    /**
     * Each tick flips the current-time view between visible and invisible. It is started while
     * playback is paused, and stopTimeBlink stops it and leaves the time visible.
     */
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkState) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // blinkState starts false, so the first tick hides the time and the next shows it
                // again.
                blinkState = !blinkState;
            }
        }
    });
    /**
     * Created during field initialisation on the UI thread, so it posts to the main looper. The
     * metadata callbacks use it to move dialog work onto the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Updates the seek bar and the current time, then reschedules itself every 1000 ms only while
     * the service reports playing. A pause or stop therefore ends the polling after at most one
     * more tick.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int pos = audioService.getCurrentPosition();
                    // -1 means the service has no position; the time text then shows "0:00".
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }

        }
    };
    private CacheSession cacheListener;
    /**
     * Track index from the launching intent's AutoPlayTrack extra; -1 means none. It is consumed
     * once by onServiceConnected or refreshPlaylistView.
     */
    private int autoPlayTrackIndex = -1;
    private static final int DIALOG_SHOUTCAST_INFO = 2;
    private static final int DIALOG_WAITING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen. It differs from the permission request
     * codes 1 to 3, which onRequestPermissionsResult uses for the three sound types.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;
    /**
     * The track whose metadata is being fetched. It is non-null from the context-menu choice until
     * the fetch ends or is cancelled, and it is saved so a recreated activity can fetch again.
     */
    AudioItem pendingTrackItem;
    /**
     * URI of the last live stream whose statistics fetch failed. It is volatile because the task's
     * error callback writes it. isNewBadHtml compares against it so the same failing URI is not
     * fetched again.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * The contents of the track info dialog. They are saved and restored with the instance state
     * and read by onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The metadata fetch in progress, if any. It is cancelled by the waiting dialog's cancel and
     * by onDestroy.
     */
    MetadataTask trackInfoTask;
    boolean showingTrackInfo;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int displayRotation = -1;

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate inflates the controls, restores saved state, then either builds the playlist at
        // once from resources or asks the playlist manager for it. The playlist view is filled
        // immediately only in the direct case; otherwise the manager's broadcast fills it.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1612903912_690733c0fe_activity_title);

        // The music controls live in a ViewStub and must be inflated before the button lookups
        // below can find them. With setInflatedId(View.NO_ID) the inflated root keeps the id given
        // in its own layout.
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            if (musicControls.inflate() == null) {
                // can't find view
                musicControls.setVisibility(View.GONE);
            }
        }

        // Every control button routes to this activity's onClick, which dispatches on the view id.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null)
            previousButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        // The recycler view is assumed present from here on; several methods call
        // recyclerView.getAdapter() without checking it for null.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Load the style theme
        if (themeIndex == -1)
            themeIndex = AppInfo.getAppNameResId(this);

        // Auto play is wanted only on a fresh launch. After recreation, for example rotation,
        // playback is left as it was.
        final boolean autoPlay;
        // true when track info was showing or being fetched before the restart
        boolean trackInfoPending = false;
        if (savedInstanceState == null) {
            autoPlay = true;
        } else {
            autoPlay = false;
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A track info dialog that was showing, or a fetch that was in progress, counts as
            // pending. That makes the playlist load below use a max age of 0.
            trackInfoPending = showingTrackInfo;
            // The key matches the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                trackInfoPending = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The saved status text is shown right away, before the service connects.
            if (statusText != null)
                setTrackTitleText(statusText);

            pendingRefreshStart = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        final Intent intent = getIntent();
        if (intent != null) {
            // The track index is read whether or not state was restored. For example, a
            // notification launch with AutoPlayTrack 3 leaves autoPlayPending false but still
            // plays track 3 once the service is free.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = autoPlay && !fromNotification;
        // The manager is only asked again when it is not already loading or expanding. A load
        // already in flight reports through the same broadcasts.
        if (!Audioplayer_1612903912_690733c0fe_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612903912_690733c0fe_track_types, R.array.Audioplayer_1612903912_690733c0fe_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The max age is 86,400,000 ms, that is 24 hours, in the normal case, and 0 when
                // track info was showing or pending.
                requestPlaylistLoad(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
                // refreshPlaylistView() will be called on PLAYLIST_EXPANDED or
                // PLAYLIST_LOADED
            } else {
                // A playlist that cannot be expanded is built in place from the four resource
                // arrays, with the shuffle and repeat modes taken from preferences.
                final Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
                playlistBuilder.name = "Audioplayer_1612903912_690733c0fe/playlist_19";
                final Playlist.PlaylistBuilder resourceBuilder = playlistBuilder.fromResources(this,
                        R.array.Audioplayer_1612903912_690733c0fe_track_files, R.array.Audioplayer_1612903912_690733c0fe_track_titles,
                        R.array.Audioplayer_1612903912_690733c0fe_track_descriptions, R.array.Audioplayer_1612903912_690733c0fe_track_types);
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.activityClassName = getClass().getName();
                playlist = resourceBuilder.build();

                // refresh view to show content
                refreshPlaylistView();
            }
        } else {
            // On a fresh start the flags are recomputed so the refresh menu item matches. On
            // recreation the restored flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1612903912_690733c0fe_track_types, R.array.Audioplayer_1612903912_690733c0fe_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1612903912_690733c0fe_PlaylistManager.isExpanding(this)) {
                // already expanding
                startRefreshAnimation();
            }

            // refreshPlaylistView() will be called on PLAYLIST_EXPANDED or
            // PLAYLIST_LOADED
        }

        // Volume buttons should adjust media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The content ad is loaded into its layout here and again in onDelayedAdLoad.
        AdManager.loadContentAd(this, adLayout);

        final WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        // The rotation is recorded once at creation.
        if (display != null)
            displayRotation = display.getRotation();

        // apply color filters to views
        applyColorFilters(-1);
    }

    /**
     * Apply color filters to views.
     */
    private void applyColorFilters(int swatchTitleColor) {
        // -1 means no swatch color was given. In that case playColor becomes the toolbar theme's
        // primary text color, or keeps its current value when no toolbar theme attribute resolves.
        // A color of exactly 0xFFFFFFFF equals -1 and takes this same path.
        if (swatchTitleColor == -1) {
            int tbarThemeAttrId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (tbarThemeAttrId != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this, tbarThemeAttrId);
                playColor = ThemeUtils.getPrimaryTextColor(themedContext);
            }
        } else {
            playColor = swatchTitleColor;
        }

        // The accent defaults to playColor and is replaced by the theme's secondary color when a
        // toolbar theme exists. Shuffle and repeat use the accent, and every other control uses
        // playColor.
        accentColor = playColor;
        int tbarThemeAttrId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (tbarThemeAttrId != 0) {
            Context themedContext = ThemeUtils.getThemedContext(this, tbarThemeAttrId);
            accentColor = ThemeUtils.getSecondaryColor(themedContext, playColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);

        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null)
            titleText.setTextColor(playColor);

        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null)
            currentTimeText.setTextColor(playColor);

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null)
            totalTimeText.setTextColor(playColor);
    }

    /**
     * Handle notification that toolbar swatch is ready.
     */
    @Override
    protected void onToolbarSwatchReady(int overlayColor, int bodyTextColor) {
        // -1 means no overlay color, so the controls' background is left as it is. The text and
        // icon tints are reapplied from the body text color in either case.
        if (overlayColor != -1) {
            toolbarSwatchColor = overlayColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null)
                musicControls.setBackgroundColor(toolbarSwatchColor);
        }

        applyColorFilters(bodyTextColor);
    }

    @Override
    public void onStart() {
        // onStart binds both services and registers the three receivers. onStop undoes all of it,
        // so each start and stop pair balances.
        super.onStart();
        // get player type
        playerType = PodcastPreferences.getPlayerType(this);

        // bind to Service
        if (!serviceBound && !bindRequested) {
            // The flag is set before bindService so a quick second onStart cannot bind again. The
            // START action and PLAYER_TYPE 0 travel with the bind intent, and BIND_AUTO_CREATE
            // creates the service if it is not running.
            bindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Registered only when null. onStop sets it back to null after unregistering, so there is
        // one registration per start.
        if (stateReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            stateReceiver = new AudioServiceReceiver();
            if (stateReceiver != null)
                localBroadcastManager.registerReceiver(stateReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // This runs even before the service connects, and then shows the no_track state until
        // onServiceConnected refreshes again.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        // After returning from the background, an expandable playlist is re-synced. Status
        // EXPANDED expands again, SAVED reloads with a 24-hour max age, and any other status does
        // nothing here.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus playlistStatus = Audioplayer_1612903912_690733c0fe_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                // refreshPlaylistView() will be called on PLAYLIST_EXPANDED or
                // PLAYLIST_LOADED
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // refreshPlaylistView() will be called on PLAYLIST_EXPANDED or
                // PLAYLIST_LOADED
                requestPlaylistLoad(86400000L);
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
        // The scroll position and playback info are saved on every pause; refreshPlaylistView
        // restores the scroll position.
        super.onPause();
        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop() {
        // The playlist is saved before the services are unbound, and only when the manager is not
        // already saving or expanding. That avoids sending it a second job.
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1612903912_690733c0fe_PlaylistManager.isSavingOrExpanding(this)) {
                // save playlist
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            // cancel(true) may interrupt the pass. Setting cacheTask to null means the next
            // startCacheSync does not cancel it again.
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound || bindRequested) {
            // The service is unbound even if only bindRequested is set, because bindService was
            // already called for that connection.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (stateReceiver != null) {
            localBroadcastManager.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped so they are looked up again. A null trackTitleView also
        // lets refreshPlaybackUi rewrite the title from the service after the next start.
        trackTitleView = null;
        seekBar = null;

        // This also clears pendingRefreshStart, so a spinner does not reappear when the menu is
        // rebuilt.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // The metadata fetch is cancelled and the pending item dropped. The blink is stopped and
        // the service reference released before the base class is destroyed.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        if (blinkController != null)
            blinkController.stop();

        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change. onPause clears the
        // mark again.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Written only when a fetch is pending. onCreate treats its presence as a pending info
        // request.
        if (pendingTrackItem != null)
            state.putParcelable("GettingTrackInfo", pendingTrackItem);
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is saved only while the info dialog is showing and its view exists.
        // Otherwise the restored value falls back to getInt's default of 0.
        if (showingTrackInfo) {
            // save existing scroll position
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", pendingRefreshStart);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

    }

    /**
     * Builds a playlist with only id, source, modes and owner set, and passes it to the manager
     * through the static setCurrentPlaylist. The manager service is then asked to expand it from
     * the four resource arrays and save the result. The outcome arrives as a PLAYLIST_EXPANDED or
     * ERROR broadcast.
     */
    private void expandPlaylist() {
        // The intent is bound to the application context so the manager's work does not depend on
        // this activity instance.
        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audioplayer_1612903912_690733c0fe_PlaylistManager.class);
        final Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
        pb.name = "Audioplayer_1612903912_690733c0fe/playlist_19";
        pb.source = Playlist.PlaylistSource.AUTOMATIC;
        pb.shuffleMode = getShuffleMode();
        pb.repeatMode = getRepeatMode();
        pb.activityClassName = getClass().getName();
        Audioplayer_1612903912_690733c0fe_PlaylistManager.setCurrentPlaylist(pb.build());

        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612903912_690733c0fe_track_files);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612903912_690733c0fe_track_titles);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612903912_690733c0fe_track_descriptions);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612903912_690733c0fe_track_types);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903912_690733c0fe_playlist.json");
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner stops when PLAYLIST_EXPANDED arrives, on an ERROR broadcast with status
        // ERROR_EXPANDING, or in onStop.
        startRefreshAnimation();
    }

    private void refreshPlaylistView() {
        // The adapter is created once, with this activity as context and as both listeners. Later
        // calls only swap its playlist, so scroll position and view holders survive a reload.
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1612903912_690733c0fe);
            recyclerView.setAdapter(adapter);
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(this.playlist);
        }
        // Restored after the adapter is set so that scrollToPosition has rows to move to.
        restoreListPosition();

        // Handles auto play when the playlist arrives after the service has connected. The canPlay
        // rule is the same as in onServiceConnected, and the pending flags are cleared after the
        // first attempt.
        if (playlist != null && audioService != null) {
            // auto play loaded playlist, if requested.
            if (autoPlayTrackIndex >= 0) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSame))
                    playTrackAt(autoPlayTrackIndex);
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSame))
                    playTrackAt(0);
                autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0)
            return;

        playTrackAt(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    private void playTrackAt(int position) {
        // The index is set on our playlist first. The item is then fetched through the adapter, so
        // the position is in adapter order. Without an adapter item or a connected service nothing
        // is sent, but the index change remains.
        final Playlist currentPlaylist = playlist;
        if (currentPlaylist != null)
            currentPlaylist.setCurrentIndex(position);

        final RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        final PlaylistAdapter adapter = recyclerAdapter != null ? (PlaylistAdapter) recyclerAdapter : null;
        final AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            // The service gets our playlist and starts from the beginning: startPosition is 0 and
            // auto resume is off. The play intent then names the track by TRACK_INDEX.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

            final Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Clearing the title view lets the next refreshPlaybackUi write the service's
            // now-playing text.
            trackTitleView = null;

            // When the service is not bound yet, the play intent doubles as the bind intent, and
            // onServiceConnected refreshes the UI. Otherwise the UI is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private SharedPreferences getAudioPrefs() {
        // This preferences file holds REPEAT_MODE and PLAYLIST_MODE. It is separate from
        // getPreferences, which holds the list position.
        return getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The new repeat mode goes to the service and to our playlist, then to the icon and to
     * preferences. A non-empty toastText is shown; null or "" shows nothing.
     */
    private void applyRepeatMode(Playlist.RepeatMode newMode, String toastText) {
        // Tell the service and the playlist what the repeat mode is
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }

        updateRepeatIcon(newMode);

        // Save the repeat mode to the shared preferences
        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                // commit() writes synchronously, so a getRepeatMode call straight after already
                // reads the new value.
                editor.commit();
            }
        }

        // Show the mode that has been set as text
        if (toastText != null) {
            if (toastText.length() > 0)
                showToast(toastText);
        }
    }

    private void applyShuffleMode(Playlist.ShuffleMode newMode, String toastText) {
        // Choosing SHUFFLE reorders our playlist at once. Choosing SEQUENTIAL only changes the
        // mode field, and no reordering happens here.
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            // shuffle playlist
            if (newMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled only when its order differs from ours, or
                // when we have no playlist. If it already has our order, for example because it is
                // the same playlist, it is not shuffled a second time.
                boolean reshuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
                if (reshuffle)
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(newMode);

        // Save the shuffle mode to the shared preferences
        final SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // Show the mode that has been set as text
        if (toastText != null) {
            if (toastText.length() > 0)
                showToast(toastText);
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // A stored preference always wins. The playlist, service or OFF fallbacks are used only
        // when no preferences object is available.
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same precedence as getRepeatMode, with SEQUENTIAL as the final fallback.
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences prefs = getAudioPrefs();
        // When the key is missing the stored default is "OFF", so a mode is returned whenever
        // preferences exist. A stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return prefs != null ?
                Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                        Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        final SharedPreferences prefs = getAudioPrefs();
        // The default is "SEQUENTIAL". A stored name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return prefs != null ?
                Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                        Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void restoreListPosition() {
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // 0 when nothing has been saved, which scrolls to the top.
            final int idx = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(idx);
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is saved. NO_POSITION, for example with an empty list,
            // is stored as 0.
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION)
                first = 0;
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", first);
                    // The playlist's playback state name and current index are stored next to the
                    // scroll index.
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
        // Share is kept as an always-visible action with its icon when enabled, and removed
        // otherwise. Refresh is kept only when needRefreshAction is set.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            final MenuItem share = menu.findItem(R.id.share);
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is started now that refreshMenuItem is
            // set.
            if (pendingRefreshStart)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu entry matching the current mode is checked each time the menu opens. Any
        // shuffle mode other than SEQUENTIAL checks "on", and any repeat mode other than ONE_TRACK
        // or ALL_TRACKS checks "off".
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                final MenuItem checkedItem = submenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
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
                final MenuItem checkedItem = submenu.findItem(resId);
                if (checkedItem != null)
                    checkedItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays false for choices it does not fully consume, and those also go to the base
        // class. This includes the two shuffle choices and repeat choices made while no playlist
        // is loaded.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.shuffle_mode_on:
                applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                result = true;
                break;

            case R.id.goto_current_track:
                // This choice only shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            case R.id.refresh:
                // save index
                saveListPosition();
                // start over; ignore any current status
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;

            case R.id.share: {
                String share = "";
                // With a prepared service, the text is its now-playing text wrapped in
                // listening_to, unless that text is empty or equals no_track. The URI is appended
                // for remote items. For example, now playing "Song" from remote URI u gives
                // listening_to("Song") + " " + u.
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null) {
                        if (nowPlaying.length() > 0) {
                            if (!nowPlaying.equals(getString(R.string.no_track)))
                                share = getString(R.string.listening_to, nowPlaying);
                        }
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null) {
                        if (audioItem.isRemote()) {
                            if (share.length() > 0)
                                share += " ";
                            share += audioItem.uri;
                        }
                    }
                } else {
                    // Without a prepared service, the playlist's current item is described
                    // instead. describeNowPlaying already wraps its text in listening_to.
                    if (playlist != null) {
                        int index = playlist.getCurrentIndex();
                        if (index != -1)
                            share = describeNowPlaying(playlist.getCurrentItem());
                    }
                }

                // If nothing could be described, the text names the app instead.
                if (share.length() == 0)
                    share = getString(R.string.listening_to, AppInfo.getAppName(this,
                            themeIndex));

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(intent);
                result = true;
                break;
            }

            default:
                break;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private boolean isPlayingThisPlaylist() {
        // False whenever the service or the playlist is missing; otherwise the two playlists are
        // compared with isSamePlaylist.
        return audioService != null && playlist != null ?
                playlist.isSamePlaylist(audioService.getPlaylist()) : false;
    }

    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                final AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);

                    final int group = 6;
                    menu.add(group, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                final int group = 1;
                if (ringtoneEnabled && hasPhoneService())
                    menu.add(group, position, 0, R.string.audio_context_menu_ringtone);
                if (notificationEnabled)
                    menu.add(group + 1, position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmEnabled)
                    menu.add(group + 2, position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareEnabled)
                    menu.add(group + 3, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The position comes back as the item id. -1 is left to the base class.
        final int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            // Groups 1 to 3 need two permissions in turn. The system write-settings permission is
            // asked for first; onActivityResult then continues to the storage permission. When
            // settings can already be written, the storage request starts directly.
            case 1: {
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        requestStoragePermission(1, position);
                    else
                        requestWriteSettingsPermission(1, position);
                }
                break;
            }

            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings())
                        requestStoragePermission(2, position);
                    else
                        requestWriteSettingsPermission(2, position);
                }
                break;
            }

            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings())
                        requestStoragePermission(3, position);
                    else
                        requestWriteSettingsPermission(3, position);
                }
                break;
            }

            case 4: {
                // The share text describes the chosen item, or names the app when no description
                // can be built. A missing item or playlist shows an error message instead.
                if (shareEnabled) {
                    final Intent intent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String share = describeNowPlaying(audioItem);

                            if (share.length() == 0)
                                share = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, themeIndex));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, share);
                        } else {
                            intent = null;
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        intent = null;
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            }

            case 6: {
                // Only the pending item is stored here. Showing the waiting dialog runs
                // onPrepareDialog, which starts the actual fetch.
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(DIALOG_WAITING_TRACK_INFO);
                    }
                }
                break;
            }

            case 13: {
                // Cancels a cache download for the item through the bound cache service. Nothing
                // happens when it is not bound.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            }

            case 12: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    // Downloads are started only for cacheable items that are not live streams.
                    // The bound service is used when available; otherwise a DOWNLOAD intent with
                    // AUTOPLAY false is sent.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService != null)
                            audioCacheService.download(audioItem.uri);
                        else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }

            case 19: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deletes the cached copy, through the bound service or a DELETE intent.
                        if (audioCacheService != null)
                            audioCacheService.deleteCached(audioItem.uri);
                        else {
                            final Intent deleteIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }

            case 18: {
                // Resets the saved progress to 0. If the item is the service's current track of
                // this playlist, playback also seeks to 0. The list is redrawn so rows show the
                // reset.
                if (audioService != null && playlist != null) {
                    boolean needRefresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        needRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        needRefresh = true;
                    }
                    if (needRefresh) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }

            case 14: {
                // Both of these groups simply play the chosen track.
                playTrackAt(position);

                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 15: {
                playTrackAt(position);

                getEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case 16: {
                if (audioService != null && playlist != null) {
                    // Pause, and in the next group stop, are sent only when the chosen row is the
                    // service's current track of this playlist.
                    final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playing) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;
            }

            case 17: {
                if (audioService != null && playlist != null) {
                    final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (playing) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;
            }

            case 11: {
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    // Downloads the item and then plays it. The play request travels as a
                    // PendingIntent that the cache service fires when the download is ready.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // A fresh request code keeps this PendingIntent distinct from earlier
                        // ones. PendingIntents with an equal intent and the same request code are
                        // shared, and their extras are not part of that comparison.
                        final int reqId = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        // load and play
                        final Intent streamIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY",
                                null, this, AudioService.class);
                        streamIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
                        streamIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            streamIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", currentPlaylist.id);
                        streamIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1612903912_690733c0fe_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            streamIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);

                        // The load intent lets the service reload this playlist's file before
                        // playing the track by TRACK_INDEX and PLAYLIST_ID.
                        final Intent loadIntent = Audioplayer_1612903912_690733c0fe_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1612903912_690733c0fe_playlist.json");
                        streamIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                        PendingIntent playPendingIntent = PendingIntent.getService(this,
                                reqId, streamIntent, 0);
                        if (playPendingIntent != null) {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(audioItem.uri, false, true, playPendingIntent);
                            else {
                                final Intent downloadIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(downloadIntent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group reports the selection as consumed, even when its checks led to no
        // action.
        return true;
    }

    private void requestStoragePermission(final int actionType, final int itemId) {
        // The pending action is stored first, because the dialog and permission callbacks only
        // know it through these fields.
        pendingActionType = actionType;
        pendingItemId = itemId;
        // check for permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is the action type, 1 to 3.
                                // onRequestPermissionsResult maps it back to the ringtone type.
                                ActivityCompat.requestPermissions(Audioplayer_1612903912_690733c0fe.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingActionType);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingActionType = -1;
                                pendingItemId = -1;
                                break;

                            default:
                                pendingActionType = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingActionType = -1;
                        pendingItemId = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        actionType);
            }
        } else {
            // When permission is already granted, the action runs at once and the pending fields
            // are cleared.
            switch (actionType) {
                case 1:
                    setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            pendingActionType = -1;
            pendingItemId = -1;
        }
    }

    private void showPermissionDialog(String msg, DialogInterface.OnClickListener onClick,
                                      DialogInterface.OnCancelListener onCancel) {
        // The same listener serves both buttons, and the which argument tells OK from Cancel.
        // Cancelling by back or outside touch goes to onCancel.
        new AlertDialog.Builder(Audioplayer_1612903912_690733c0fe.this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 correspond to the ringtone, notification and alarm actions. The pending
        // fields are reset after every result, including codes handled by the base class.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // reset marker
        pendingActionType = -1;
        pendingItemId = -1;
    }

    private void requestWriteSettingsPermission(final int actionType, final int itemId) {
        // Opens the system screen for this package's write-settings permission. The user's choice
        // comes back to onActivityResult under REQUEST_WRITE_SETTINGS.
        pendingActionType = actionType;
        pendingItemId = itemId;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        permissionIntent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                        startActivityForResult(permissionIntent, REQUEST_WRITE_SETTINGS);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingActionType = -1;
                        pendingItemId = -1;
                        break;

                    default:
                        pendingActionType = -1;
                        pendingItemId = -1;
                        break;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingActionType = -1;
                pendingItemId = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before API 23 writing settings needs no runtime grant, so this returns true there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    void applyTrackInfo(final AudioItem item, final ShoutcastInfo info) {
        // Task and pending item are cleared at once on the calling thread. The dialog work is
        // posted to the handler because the callback may run on another thread.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_WAITING_TRACK_INFO);

                    // ShoutcastInfo.empty() is compared by reference as the "no stats" value. A
                    // song title, when present, follows the stream title after two line
                    // separators.
                    if (info != null && info != ShoutcastInfo.empty()) {
                        final String newLine = System.getProperty("line.separator");

                        // The song title goes under the stream title. For example, item "Radio"
                        // with song "Track" gives "Radio", two line separators, then "Track".
                        if (info.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + newLine + newLine + info.getSongTitle();
                        else
                            trackInfoTitle = item.title;

                        StringBuilder sb = new StringBuilder();
                        // A non-zero status reads as online; each following statistic goes on its
                        // own line.
                        sb.append(getString(info.status != 0 ? R.string.metadata_status_online : R
                                .string.metadata_status_offline));
                        sb.append(newLine).append(getString(R.string.metadata_current_listeners,
                                info.currentListeners, info.uniqueListeners));
                        sb.append(newLine).append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                        sb.append(newLine).append(getString(R.string.metadata_max_listeners, info.maxListeners));
                        sb.append(newLine).append(getString(R.string.metadata_bitrate, info.bitrate));

                        trackInfoShoutcast = sb.toString();
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Stream statistics carry no artist, album or year, so those sections of the
                    // dialog are hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOUTCAST_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewBadHtml(String uri) {
        // True when the URI is non-null and differs from the last failed one. For example, after
        // "s1" failed, "s1" gives false and "s2" gives true.
        return uri != null && !uri.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // These are managed dialogs, created once per id and reused. removeDialog throws one away
        // so the next showDialog creates it again, and onPrepareDialog runs on every show.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_SHOUTCAST_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog by OK or by cancel clears the flag, so saved
                                // state no longer counts the dialog as open.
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
                break;

            case DIALOG_WAITING_TRACK_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the waiting dialog stops the fetch only when one is running.
                        // The dialog is removed so a later request starts from a new one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_WAITING_TRACK_INFO);
                        }
                    }
                });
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
        // SHOUTCAST_INFO fills the info dialog from the trackInfo fields. WAITING_TRACK_INFO
        // starts the fetch for pendingTrackItem.
        switch (id) {
            case DIALOG_SHOUTCAST_INFO: {
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText;
                        titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            // An empty title shows the track_has_no_title text instead of a blank
                            // line.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            } else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        View view;

                        view = trackInfoView.findViewById(R.id.artist_heading);
                        View divider = trackInfoView.findViewById(R.id.artist_line);
                        TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // Each section shows its heading, divider and text together when the value
                        // is non-empty, and hides all three otherwise.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (divider != null)
                                divider.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (divider != null)
                                divider.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        view = trackInfoView.findViewById(R.id.album_heading);
                        divider = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (divider != null)
                                divider.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (divider != null)
                                divider.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        view = trackInfoView.findViewById(R.id.year_heading);
                        divider = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (divider != null)
                                divider.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (divider != null)
                                divider.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        view = trackInfoView.findViewById(R.id.shoutcast_heading);
                        divider = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (divider != null)
                                divider.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (divider != null)
                                divider.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }

                        view = trackInfoView.findViewById(R.id.description_heading);
                        divider = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (view != null)
                                view.setVisibility(View.VISIBLE);
                            if (divider != null)
                                divider.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                // need to scroll to last position now
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R
                                        .id.scrollview);
                                if (scrollView != null) {
                                    // The scroll is posted so it runs after layout has measured
                                    // the new text; scrolling earlier would be clamped to the old
                                    // height.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (view != null)
                                view.setVisibility(View.GONE);
                            if (divider != null)
                                divider.setVisibility(View.GONE);
                            if (textView != null)
                                textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            case DIALOG_WAITING_TRACK_INFO: {
                final AudioItem pendingItem = pendingTrackItem;
                if (pendingItem != null) {
                    // For a live stream whose URI has not just failed, statistics are fetched. For
                    // the URI that failed last time, the dialog opens at once with empty
                    // statistics.
                    if (pendingItem.type.isLiveStream()) {
                        if (isNewBadHtml(pendingItem.uri)) {
                            pendingTrackItem = pendingItem;

                            final MetadataTask.Callback<ShoutcastInfo> shoutcastCallback = new
                                    MetadataTask.Callback<ShoutcastInfo>() {

                                        @Override
                                        public void onInfoReady(final String url, final ShoutcastInfo info) {
                                            applyTrackInfo(pendingItem, info);
                                        }

                                        @Override
                                        public void onError(final String url, final Throwable e) {
                                            // The failing URI is recorded before the dialog is
                                            // filled, so the next request for the same stream
                                            // skips the network call.
                                            lastBadHtml = url;
                                            applyTrackInfo(pendingItem, ShoutcastInfo.empty());
                                        }
                                    };
                            final ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(shoutcastCallback);
                            trackInfoTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{pendingItem.uri});
                        } else {
                            applyTrackInfo(pendingItem, ShoutcastInfo.empty());
                        }
                    } else {
                        pendingTrackItem = pendingItem;

                        // The initializer seeds the dialog fields from the playlist item when the
                        // callback is built, before any task starts. Metadata that arrives later
                        // only overwrites those seeds.
                        final MetadataTask.Callback<TrackInfo> metadataCallback = new MetadataTask.Callback<TrackInfo>() {

                            {
                                // start from the playlist's own info for this track
                                trackInfoTitle = pendingItem.title;
                                trackInfoArtist = "";
                                trackInfoAlbum = "";
                                trackInfoYear = "";
                                trackInfoShoutcast = "";
                                trackInfoDescription = pendingItem.description;
                            }

                            @Override
                            public void onInfoReady(String url, TrackInfo info) {
                                // Null artist, album or year keep the empty seeds. The title falls
                                // back to the playlist title when empty, and a comment replaces
                                // the description only when non-empty.
                                onTitle(info.title);
                                if (info.artist != null) onArtist(info.artist);
                                if (info.album != null) onAlbum(info.album);
                                if (info.year != null) onYear(info.year);
                                onComment(info.getComment());
                                onTaskCompleted();
                            }

                            @Override
                            public void onError(String url, Throwable e) {
                                onTaskFailed(e);
                            }

                            public void onTaskFailed(Throwable e) {
                                // On failure the dialog still opens, showing the playlist's own
                                // title and description.
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_WAITING_TRACK_INFO);

                                        trackInfoTitle = pendingItem.title;
                                        trackInfoArtist = "";
                                        trackInfoAlbum = "";
                                        trackInfoYear = "";
                                        trackInfoScrollY = 0;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = pendingItem.description;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_SHOUTCAST_INFO);
                                    }
                                });
                            }

                            public void onArtist(String value) {
                                trackInfoArtist = value;
                            }

                            public void onAlbum(String value) {
                                trackInfoAlbum = value;
                            }

                            public void onYear(String value) {
                                trackInfoYear = value;
                            }

                            public void onTitle(final String value) {
                                if (value != null) {
                                    if (value.length() > 0)
                                        trackInfoTitle = value;
                                    else
                                        trackInfoTitle = pendingItem.title;
                                } else
                                    trackInfoTitle = pendingItem.title;
                            }

                            public void onComment(String value) {
                                if (value != null && value.length() > 0)
                                    trackInfoDescription = value;
                            }

                            public void onTaskCompleted() {
                                // Task and pending item are cleared before posting, so a save
                                // during the post does not record a fetch that is already
                                // finished.
                                trackInfoTask = null;
                                pendingTrackItem = null;

                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_WAITING_TRACK_INFO);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_SHOUTCAST_INFO);
                                    }
                                });
                            }

                            public void onTaskCancelled() {
                            }
                        };
                        // Asset tracks are read from the app's assets through a file descriptor.
                        // Any other URI is fetched over HTTP.
                        if (pendingItem.isAsset()) {
                            // the track file is in the local assets folder
                            final AssetInfoTask assetTask = new AssetInfoTask(metadataCallback);
                            trackInfoTask = assetTask;
                            try {
                                String file = pendingItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // A non-empty playlist folder is prefixed. For example, folder
                                // "music" and URI "a.mp3" open "music/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    file = folder + "/" + file;
                                }
                                final AssetFileDescriptor afd = getAssets().
                                        openFd(file);
                                assetTask.execute(new AssetFileDescriptor[]{afd});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the dialog opens with the
                                // playlist's own title and description.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_WAITING_TRACK_INFO);
                                            trackInfoTitle = pendingItem.title;
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoScrollY = 0;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = pendingItem.description;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_SHOUTCAST_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            // extracts metadata from remote websites
                            final HttpInfoTask httpTask = new HttpInfoTask(metadataCallback);
                            trackInfoTask = httpTask;
                            httpTask.execute(new String[]{pendingItem.uri});
                        }
                    }
                } else {
                    // With no pending item the info dialog opens with every field empty, so the
                    // title reads track_has_no_title.
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                removeDialog(DIALOG_WAITING_TRACK_INFO);
                                trackInfoTitle = "";
                                trackInfoArtist = "";
                                trackInfoAlbum = "";
                                trackInfoYear = "";
                                trackInfoScrollY = 0;
                                trackInfoShoutcast = "";
                                trackInfoDescription = "";
                                showingTrackInfo = true;
                                showDialog(DIALOG_SHOUTCAST_INFO);
                            }
                        });
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        // The resultCode is not consulted. canWriteSettings is checked directly, and if it now
        // passes with an action pending, the flow continues to the storage permission; otherwise
        // the pending action is dropped.
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingActionType != -1 && pendingItemId != -1) {
                        // ask again for storage permission
                        requestStoragePermission(pendingActionType, pendingItemId);
                    }
                } else {
                    pendingActionType = -1;
                    pendingItemId = -1;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneService() {
        // When there is no TelephonyManager the device is assumed to have a phone.
        boolean hasPhone = true;
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhone;
    }

    private void setAsRingtone(int position, int type) {
        // The request needs mounted external storage, a playlist, a valid index and an item that
        // is not a live stream. The ringtone type also needs a phone radio, while notification and
        // alarm sounds do not. The item, folder and type go to SetRingtoneService.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem item = playlist.isValidIndex(position) ?
                        playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast
                                .LENGTH_LONG).show();
                    } else {
                        if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.folder);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE",
                                    type);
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
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(int type) {
        String name;
        // Only the three RingtoneManager types have names. Any other value throws, and the callers
        // in this class pass only those three.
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

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts, then adds a space and the URI
     * for web items. Title "Intro", artist "Band", album "Live" gives "Intro (Band, Live)". With
     * no title the URI is used alone. A non-empty result is wrapped in the listening_to string.
     */
    private String describeNowPlaying(AudioItem item) {
        // An empty result becomes "" rather than listening_to(""), so callers can detect it and
        // fall back to the app name.
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                boolean hasArtist = item.artist != null ? item.artist.length() > 0 : false;
                boolean hasAlbum = item.album != null ? item.album.length() > 0 : false;
                boolean hasYear = item.year != null ? item.year.length() > 0 : false;

                String description = title;
                // Only non-empty parts are joined. For example, a year alone gives "Intro (1999)",
                // and album plus year give "Intro (Live, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";

                    if (hasArtist) {
                        description += item.artist;
                        if (hasAlbum)
                            description += ", " + item.album;
                        if (hasYear)
                            description += ", " + item.year;
                    } else if (hasAlbum) {
                        description += item.album;
                        if (hasYear)
                            description += ", " + item.year;
                    } else if (hasYear)
                        description += item.year;

                    description += ")";
                }

                // Remote items get their URI after a space.
                if (item.isRemote()) {
                    if (description.length() > 0)
                        description += " ";

                    description += item.uri;
                }

                result = description;
            } else {
                if (item.uri != null) {
                    if (item.uri.length() > 0)
                        result = item.uri;
                }
            }
        }
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    @Override
    public void onClick(View view) {
        // Play starts the playlist's current index, or 0 with no playlist. Unlike playTrackAt it
        // leaves auto resume as it is. Previous and next go to the service only when it plays this
        // playlist; otherwise they move our playlist's index and redraw.
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over first so the TRACK_INDEX in the intent refers to
                    // this playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    final Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // SEQUENTIAL switches to SHUFFLE, and any other mode switches back to SEQUENTIAL.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string
                            .audio_shuffle_is_on));
                else
                    applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing
                // a toast for each new mode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string
                                .repeating_current_song));
                        break;

                    case ONE_TRACK:
                        applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string
                                .repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void startRefreshAnimation() {
        // The spinner is shown as the menu item's action view. With no menu item yet, the request
        // is remembered for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, new android.widget.ProgressBar(this));
            pendingRefreshStart = false;
        } else
            pendingRefreshStart = true;
    }

    private void stopRefreshAnimation() {
        // Passing null restores the item's normal icon. The remembered request is dropped either
        // way.
        if (refreshMenuItem != null)
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);

        pendingRefreshStart = false;
    }

    private void refreshPlaybackUi() {
        // The seek bar is looked up on every call because onStop clears it. Without a service, or
        // when the service plays another playlist, all controls reset to the no_track state.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopTimeBlink();

                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                seekBar.setEnabled(true);

                // Max, position and total time are set only once the service is prepared. Before
                // that the bar stays enabled at 0.
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);

                    // The title is replaced only when it has not been shown yet or reads no_track.
                    // A status such as an error message survives a refresh.
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track)))
                        setTrackTitleText(audioService.getNowPlayingText());

                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    duration = audioService.getDuration();
                    // -1 means the duration is unknown and shows as "0:00".
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // Polling starts one second from now. progressRunnable keeps it going while
                    // playback continues.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only changes made by the user are handled. They seek only when the service plays
                // this playlist, but the time text follows the thumb in every case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });

                setPlayPauseVisible(audioService.isPlaying());
            }
        }
    }

    private void requestPlaylistLoad(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
        // receiver expand the playlist instead. The max age is passed through unchanged.
        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1612903912_690733c0fe_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903912_690733c0fe_playlist.json");
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1612903912_690733c0fe_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903912_690733c0fe_playlist.json");
        // The playlist goes to the manager through the static setCurrentPlaylist, not in the
        // intent.
        Audioplayer_1612903912_690733c0fe_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void setPlayPauseVisible(boolean playing) {
        // "playing" counts only when the service plays this playlist, and exactly one of the two
        // buttons is visible. For example, playing another playlist shows Play here.
        playing = playing && isPlayingThisPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        // SHUFFLE only changes the tint to playColor and keeps the current drawable. Every other
        // mode resets the shuffle drawable and uses the accent color.
        final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleButton.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        // ONE_TRACK uses the repeat-one drawable. ALL_TRACKS keeps the plain repeat drawable, and
        // its second setColorFilter call replaces the first, so playColor is what shows. OFF and
        // other modes use the accent color.
        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable
                            .ic_repeat_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String msg) {
        // null and "" are ignored. The Toast is made once with empty text and then reused with
        // setText, so a new message replaces one still showing.
        if (msg != null) {
            if (msg.length() > 0) {
                // Show a toast that briefly shows the message
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    private void setTotalTimeText(String text) {
        // These setters look the view up on first use and keep it. A missing view is skipped
        // without error.
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    private void setTrackTitleText(String text) {
        // statusText is updated even when the view is missing, so saved state and later
        // comparisons see the latest text.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Stops the blink and leaves the time visible. It does nothing until
     * the time view has been looked up.
     */
    private void stopTimeBlink() {
        // When the time view has not been looked up yet, the blink keeps running.
        if (blinkController != null) {
            if (currentTimeView != null) {
                blinkController.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resetSeekBar() {
        // Also used after onStop has cleared the field, hence the fresh lookup.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track selected.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // The service's current track is kept selected in the new playlist. When the service holds
        // a different playlist than the one being replaced and that also differs from the new one,
        // the method returns and the service is left untouched.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepare();
                if (!current.equals(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current item is found in the new playlist by identity first,
                    // then by URI. If it cannot be found, the index is left unchanged.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state before it is handed to
                // the service.
                newPlaylist.playbackState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the manager's results. LOADED and EXPANDED both adopt the manager's playlist,
         * but only LOADED saves it again and refreshes playback, while EXPANDED stops the spinner.
         * NOT_LOADED falls back to expanding, and ERROR with status ERROR_EXPANDING stops the
         * spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before the playlist is replaced. The service receives the new playlist
                // unless there is no service, or the service holds a playlist different from our
                // previous one. For example, a service with no playlist gets it.
                boolean updateService = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))
                    updateService = false;
                // The stored modes override whatever the loaded playlist carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1612903912_690733c0fe_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist is saved back through the manager.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkController != null)
                            blinkController.start();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean updateService = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))
                    updateService = false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1612903912_690733c0fe_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager had no playlist to hand over.
                stopRefreshAnimation();
                return;
            }
            // This branch runs for ERROR broadcasts. Only ERROR_EXPANDING has a visible effect,
            // and saving and loading errors return without one.
            if (!"com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903912_690733c0fe.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                final String status = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException when the status names no
                    // PlaylistStatus constant.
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

    /**
     * Defines no handling for any action.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Every broadcast is ignored unless the service plays this playlist. STATE_CHANGED updates the
     * controls for each state, starts a cache sync pass and redraws the list. The other actions
     * update the position, the title or an error text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant. A missing extra makes
                // valueOf throw NullPointerException, and an unknown name throws
                // IllegalArgumentException.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        // During preparation the Pause button is shown and the position is reset,
                        // so the control stays usable before audio starts.
                        setPlayPauseVisible(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        setPlayPauseVisible(false);
                        stopTimeBlink();
                        // On stop a real track title is cleared to "", while a no_track title
                        // stays as it is.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        setPlayPauseVisible(true);
                        stopTimeBlink();
                        break;
                    // While paused, Play is shown and the time blinks.
                    case Paused:
                        setPlayPauseVisible(false);
                        if (blinkController != null)
                            blinkController.start();
                        break;
                    default:
                        break;
                }
                // Cache states follow playback state, so each state change starts a new reconcile
                // pass. startCacheSync cancels any pass still running.
                startCacheSync();
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // 0 is used when the extra is missing.
                    final int position = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes no_track. A non-empty text is blanked when the
                // service is stopped and the title is not no_track.
                if (text != null && text.length() != 0) {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitleText(text);
                return;
            }
            // For ERROR broadcasts, the error message, when present, replaces the title.
            if (!"com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitleText(message);
                }
            }
        }
    }

}
