/*
 * Drives one audio playlist screen: it builds or loads the track list, shows it in a RecyclerView,
 * and steers playback through a bound AudioService while a bound AudioCacheService keeps per-track
 * download state. Commands go out as action intents started on the services, and answers come back
 * through LocalBroadcastManager receivers for player state, playlist manager results and ringtone
 * results, registered in onStart and removed in onStop. The playlist field is shared by all of
 * these paths and is handed to the service whenever playback starts, so screen and player agree on
 * one list. Track info dialogs, permission round-trips and a background cache sync task hang off
 * the same state.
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
 * Activity for one playlist screen. It is its own click listener for the control bar and the
 * adapter's item-click and context-menu listener, so every row tap, long-press menu choice and
 * button press ends up in a method of this class.
 */
public class Audioplayer_1612900006_8b012e3b64
        extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * -1 means not looked up yet. onCreate fills it once through AppInfo, and both share paths
     * pass it to AppInfo.getAppName when no track text is available.
     */
    int appNameResId = -1;

    /**
     * These keys go to three places. LISTINDEX, PLAYER_STATE and CURRENT_TRACK go to the
     * activity's own getPreferences file in saveListPosition. The two mode keys go to
     * getAudioPrefs. Every other key belongs to the instance-state Bundle written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String LISTINDEX_KEY = "listIndex";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String START_PROGRESS_READY_KEY = "StartProgressWhenActionReady";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String SHOWING_TRACKINFO_KEY = "ShowingTrackInfo";
    private static final String TRACKINFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACKINFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACKINFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACKINFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACKINFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACKINFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACKINFO_SCROLLY_KEY = "TrackInfoScrollY";
    private static final String GETTING_TRACKINFO_KEY = "GettingTrackInfo";
    private static final String LAST_7INVALID_HTML_KEY = "LastBad7Html";
    private static final String STATUS_TEXT_KEY = "StatusText";
    /**
     * Shared prefix for the analytics type name and for getEventName.
     */
    private static final String EVENT_PREFIX = "Audio";
    /**
     * Last toolbar swatch colour. It is kept only when onToolbarSwatchReady gets an rgb other than
     * -1, and it is painted onto the music_controls bar.
     */
    private int toolbarColor;

    private static boolean enabledByDefault = true;

    /**
     * Builds the event name from the prefix: "Audio" lowercased plus "_event" gives "audio_event".
     */
    private static String getEventName() {
        return EVENT_PREFIX.toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return EVENT_PREFIX;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1612900006_8b012e3b64_activity_title);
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

    /**
     * Static, so one helper serves every instance of this activity.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        // Delegates the up-navigation check to the shared helper, passing the "material" variant
        // name.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        // The layout must contain the recycler, because onCreate uses it without a null check. The
        // other control ids that onCreate and the update methods look up are each null-checked.
        setContentView(R.layout.audio_main);
    }

    // context menu groups
    private static final int RINGTONE_MENU_OPTION = 1;
    /**
     * Group ids for the row context menu. The first three also serve as permission request codes,
     * so requestWriteStorage and onRequestPermissionsResult can tell which sound type a grant was
     * for.
     */
    private static final int NOTIFICATION_MENU_OPTION = 2;
    private static final int ALARM_MENU_OPTION = 3;
    private static final int SHARE_MENU_OPTION = 4;
    /**
     * Group id of the track info entry. onContextItemSelected answers it by opening the metadata
     * progress dialog.
     */
    private static final int GETINFO_MENU_OPTION = 6;
    /**
     * Both hold -1 when nothing is waiting. They carry the chosen sound action and row across the
     * write-settings screen, the permission dialog and the permission result, and every end of
     * that chain sets them back to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Name of the JSON file that the playlist manager loads, saves and expands into for this
     * screen.
     */
    private static final String FILENAME = "Audioplayer_1612900006_8b012e3b64_playlist.json";
    /**
     * Name given to every list this screen builds, both in the fallback path of onCreate and in
     * expandPlaylist.
     */
    private static final String PLAYLIST_ID = "Audioplayer_1612900006_8b012e3b64/playlist_6";

    // current playlist
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences at every onStart; STREAM is its value before the first
     * start.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    // perform a cache sync on demand
    private Audioplayer_1612900006_8b012e3b64.CacheSyncTask cacheSyncTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            // cancel(false) does not interrupt the old pass. Its loop checks isCancelled before
            // each track and stops, and a cancelled AsyncTask reports to onCancelled instead of
            // onPostExecute, so the old pass's adapter refresh is dropped.
            cacheSyncTask.cancel(false);
        }
        cacheSyncTask = new CacheSyncTask();
        // The reference must be set before execute, because doInBackground reads activity at once.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    // asset metadata
    MetadataTask metadataTask;
    /**
     * Track whose info is being fetched. It is set by the track info menu entry, saved as a
     * Parcelable across recreation, and cleared once onMetadataLoaded runs or the progress dialog
     * is cancelled. metadataTask holds the running fetch for the same span.
     */
    AudioItem pendingItem;
    /**
     * Uri of the last live stream whose status query failed; onPrepareDialog does not query that
     * uri again. It is volatile, so a write made on one thread is visible to the others.
     */
    volatile String lastBadHtml;
    /**
     * True from onMetadataLoaded until the info dialog's OK button or cancel. onPrepareDialog
     * fills the dialog only while it is true, and onCreate uses it to load the playlist with a max
     * age of 0 instead of a day.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view. It is captured in onSaveInstanceState
     * while the dialog shows, reapplied in onPrepareDialog, and reset to 0 for every freshly
     * loaded track.
     */
    int trackInfoScrollY;
    /**
     * Text for the info dialog's sections, filled by fillTrackInfo and saved across recreation. A
     * null or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set when showRefreshAction runs before the menu has a refresh item. onCreateOptionsMenu then
     * starts the spinner itself, and hideRefreshAction clears the flag.
     */
    private boolean startProgressWhenReady;

    // playlist feature
    private boolean playlistExpandable;
    /**
     * playlistExpandable says the track list comes from the playlist manager rather than straight
     * from resources. needRefreshAction then keeps the refresh entry in the options menu, and that
     * entry's MenuItem is held in refreshItem so it can carry the spinner.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;

    // show playback status when title area "recreated" ...
    String statusText;

    // display
    protected RecyclerView recycler;
    /**
     * Gives the first fully visible row when the position is saved, and scrolls back to that row
     * on restore.
     */
    protected LinearLayoutManager layoutManager;

    // toast most recent message
    private Toast toast = null;

    // color scheme
    private int accentColor = -536870913;
    /**
     * Both start from the same constant and are replaced by applyColorScheme. accentColor tints
     * the main controls and the active mode icons; dimColor tints the inactive shuffle and repeat
     * icons.
     */
    private int dimColor = -536870913;

    // audio service
    private AudioService audioService;
    /**
     * onStart binds only when both flags are false. onStop unbinds when either is true and then
     * clears both, so onStart issues at most one bind per start. bindPending stays true after the
     * connection is made, until the next stop.
     */
    private boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Each receiver field is non-null while its receiver is registered. onStart creates and
     * registers a receiver only when its field is null, and onStop unregisters it and sets the
     * field to null.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;

    // settings
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Set true when a configuration change retains state, and set back to false at every onPause.
     */
    private boolean wasRetained;

    // cache service
    private AudioCacheService cacheService;
    /**
     * Holds bindService's return value, so a failed bind leaves it false, onStop skips the unbind,
     * and the next onStart tries again.
     */
    private boolean cacheBound;
    private CacheSession cacheSession;

    /**
     * Created with the activity, so it posts to the main thread's looper. Metadata results pass
     * through it before they touch dialogs.
     */
    private final Handler handler = new Handler();

    // total time textview
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86400000, used as the max age when the saved
     * playlist is loaded.
     */
    private static final long DAY_MILLIS = 86400000L;
    private boolean blinkVisible = false;
    /**
     * Each tick flips the elapsed time between visible and invisible. blinkVisible starts false,
     * so the first tick hides the text, the second shows it, and so on. startTimeBlink runs the
     * timer on pause; resetTimeBlink stops it and forces the text visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {
                public final void run() {
                    // currentTimeView is looked up lazily by setCurrentTime, so it may still be
                    // null on an early tick.
                    if (currentTimeView != null) {
                        if (blinkVisible) currentTimeView.setVisibility(View.VISIBLE);
                        else currentTimeView.setVisibility(View.INVISIBLE);
                        blinkVisible = !blinkVisible;
                    }
                }
            }
    );

    /**
     * Refreshes the seek bar and elapsed time once a second while the service plays. It reposts
     * itself only while isPlaying is true, so pausing or stopping ends the loop. onStop sets
     * seekBar to null, which makes a pending run do nothing.
     */
    private Runnable progressUpdater =
            new Runnable() {
                public final void run() {
                    if (audioService != null) {
                        if (seekBar != null) {
                            int curr = audioService.getCurrentPosition();
                            // A position of -1 means the service has none, and the label falls
                            // back to 0:00.
                            if (curr != -1) {
                                seekBar.setProgress(curr);
                                setCurrentTime(TimeFormatter.format(curr));
                            }
                            else {
                                seekBar.setProgress(curr);
                                setCurrentTime("0:00");
                            }
                            // The 1000 ms delay sets how often the label and bar refresh.
                            if (audioService.isPlaying()) {
                                seekBar.postDelayed(progressUpdater, 1000);
                            }
                        }
                    }
                }
            };

    //**********************************************
    // AudioServiceReceiver : BroadcastReceiver
    //**********************************************
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Turns the service broadcasts registered in onStart into UI changes.
         * LocalBroadcastManager delivers them on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless this screen's list is the one the service holds, so
            // playback started from another screen does not overwrite this screen's bar.
            String action = intent.getAction();
            // perform UI updates only when currently-playing-list is in the adapter view
            if (!isPlayingPlaylist()) return;
            if ("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must be the name of a PlaybackState constant, because valueOf
                // throws on any other string and on null.
                String state = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Stopped:
                        resetProgress();
                        updatePlayButtons(false);
                        resetTimeBlink();
                        // Clears the title after a stop, unless the title already shows the
                        // no-track text; that placeholder stays in place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        if (audioService != null) {
                            // While the service prepares, the title shows what it will play and
                            // the bar is rewound to 0.
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        resetTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        // On Playing, updatePlayerUi rereads duration and position and restarts
                        // the once-a-second updater.
                        updatePlayerUi();
                        updatePlayButtons(true);
                        resetTimeBlink();
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        // Pausing makes the elapsed time blink until the next state change resets
                        // it.
                        startTimeBlink();
                        break;

                    default:
                        break;
                }
                // Every state change starts a fresh cache sync and redraws the rows, so each row's
                // play and cache state follows the player.
                startCacheSync();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position comes from the SEEK_POSITION extra, 0 when it is missing, and
                    // moves both the bar and the label.
                    int position = intent.getIntExtra("com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A real text that arrives
                // while the service is stopped and a title is shown clears the title instead.
                // Example: text "Song", service Stopped and title "Intro" give an empty title.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it is.
                if (null != errorMessage) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    //**********************************************
    // SetRingtoneReceiver : BroadcastReceiver
    //**********************************************
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    //**********************************************
    // PlaylistManagerReceiver : BroadcastReceiver
    //**********************************************
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's broadcasts. Both success actions swap the freshly built
         * list into the screen and into the player.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it tests the list this screen had. It
                // is true when the service has no list or is playing that same list, which means
                // the service should take the new one.
                boolean syncNeeded = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap so the loaded list takes the user's current
                // shuffle and repeat choices rather than the ones stored with it. getRepeatMode
                // can fall back to the old list's fields.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                // The manager hands back its result through a static holder rather than in the
                // intent. savePlaylist and expandPlaylist write the same holder before they start
                // the manager.
                Playlist loaded = Audioplayer_1612900006_8b012e3b64_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // When the service is bound, the list is passed to it after taking over the
                    // service's current track index and playback state. refreshAdapter then shows
                    // the list and restores the scroll position.
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIcons();
                    // Writes the list back so the file holds the current modes.
                    savePlaylist();
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlayerUi();
                    // If the player is paused on this list, the elapsed time blinks again, just as
                    // onServiceConnected does.
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            }
            else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // playlist does not exist; expand it
                expandPlaylist();
            }
            else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as PLAYLIST_LOADED, but without the save, because expandPlaylist
                // already asked the manager to save after expanding.
                boolean syncNeeded = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist loaded = Audioplayer_1612900006_8b012e3b64_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIcons();
                    if (syncNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when the manager's holder is empty, so the refresh action
                // does not keep spinning after an expand answer.
                hideRefreshAction();
            }
            else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant. Only an expand failure
                // changes the screen, by stopping the refresh spinner.
                String status = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    //**********************************************
    // AudioCacheServiceReceiver : BroadcastReceiver
    //**********************************************
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Builds the screen in a fixed order: controls, list view, restored state, launch intent, then
     * the playlist. The playlist is either built from resources right away or requested from the
     * playlist manager and delivered later by broadcast. Playback is not started here; the service
     * connection or refreshAdapter does that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched first, because onStart registers the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1612900006_8b012e3b64_activity_title);

        // access inline controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // View.NO_ID keeps the id the inflated root has in its own layout.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            // If inflate returns no root, the stub is hidden so no empty space is left.
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Play and pause are kept in fields for updatePlayButtons. The other buttons are looked up
        // only to send their clicks to onClick.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) prev.setOnClickListener(this);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) next.setOnClickListener(this);

        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) shuffle.setOnClickListener(this);
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) repeat.setOnClickListener(this);

        // recycler
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Row changes never resize the list view itself, so RecyclerView can skip relaying out its
        // parent.
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // resource info
        if (appNameResId == -1) {
            appNameResId = AppInfo.getAppNameResId(this);
        }

        // status variables
        boolean triggeredByMetadataDlg = false;
        // Restored values replace the defaults. triggeredByMetadataDlg records that a track info
        // fetch was running when the state was saved.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_7INVALID_HTML_KEY);
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACKINFO_KEY);
            triggeredByMetadataDlg = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLLY_KEY, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // Shows the last status at once, before the service has connected.
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        // intent
        boolean fromNotification = false;
        Intent intent = getIntent();
        // The AutoPlayTrack extra names a row to play at launch; -1 means none. fromNotification
        // marks a launch from the notification.
        if (intent != null) {
            // auto-play?
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Only a fresh launch that did not come from the notification plays the first track.
        // Recreation after a rotation, or a notification tap, leaves playback as it is. Whichever
        // of onServiceConnected and refreshAdapter first sees both the list and the service
        // consumes the flag.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // manage what's loaded and kept from prev session
        if (!Audioplayer_1612900006_8b012e3b64_PlaylistManager.isLoadingOrExpanding(this)) {
            // With the manager idle, this screen chooses the source of its list here. When the
            // manager is busy (the else branch), its result will arrive by broadcast.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1612900006_8b012e3b64_track_types,
                    R.array.Audioplayer_1612900006_8b012e3b64_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // playlist-based version : make sure saved list exists; activity will now listen for outcome
                // load with a day's max age only if not showing track info modal
                final long maxAge = showingTrackInfo || triggeredByMetadataDlg ? 0 : DAY_MILLIS;
                loadPlaylist(maxAge);
            } else {
                // simple fallback version
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // Builds the list straight from the four parallel resource arrays, with modes from
                // the saved preferences, and shows it at once.
                builder.name = PLAYLIST_ID;
                Playlist.PlaylistBuilder resBuilder = builder.fromResources(this,
                        R.array.Audioplayer_1612900006_8b012e3b64_track_files,
                        R.array.Audioplayer_1612900006_8b012e3b64_track_titles,
                        R.array.Audioplayer_1612900006_8b012e3b64_track_descriptions,
                        R.array.Audioplayer_1612900006_8b012e3b64_track_types);
                resBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resBuilder.shuffleMode = getShuffleMode();
                resBuilder.repeatMode = getRepeatMode();
                resBuilder.activityClassName = getClass().getName();
                playlist = resBuilder.build();
                refreshAdapter();
            }
        }
        else {
            // On a fresh create the flags are recomputed; after recreation the restored values are
            // kept. An expand that is already running gets its spinner back.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1612900006_8b012e3b64_track_types,
                        R.array.Audioplayer_1612900006_8b012e3b64_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1612900006_8b012e3b64_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // maintain orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The current display rotation is kept in lastRotation.
            lastRotation = display.getRotation();
        }

        // -1 asks for theme colours. onToolbarSwatchReady calls this again once a swatch exists.
        applyColorScheme(-1);
    }

    /**
     * Sets accentColor, derives dimColor from it, and tints the control views. -1 means take the
     * primary text colour of the toolbar theme; if that theme is absent, accentColor keeps its
     * previous value. Prev, next, play, pause, the title and both times get accentColor. Shuffle
     * and repeat start dimmed until updateShuffleIcon and updateRepeatIcon apply the mode colours.
     */
    private void applyColorScheme(int neutralColor) {
        // toolbar
        if (neutralColor == -1) {
            int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                accentColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemedContext(this, themeId));
            }
        }
        else {
            accentColor = neutralColor;
        }

        // message box uses accent color
        dimColor = accentColor;
        // we may wish to blend it with tint color
        int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            // dimColor is the theme's secondary colour for the accent. Without a toolbar theme it
            // stays equal to accentColor.
            dimColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), accentColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null) {
            time.setTextColor(accentColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }

    /**
     * An rgb of -1 means no swatch, so the bar background stays as it is. arbg is passed on to
     * applyColorScheme, where -1 again falls back to theme colours.
     */
    @Override
    protected void onToolbarSwatchReady(int rgb, int arbg) {
        if (rgb != -1) {
            toolbarColor = rgb;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyColorScheme(arbg);
    }

    /**
     * Binds both services and registers the three local receivers. onStop undoes each step, and
     * the field checks skip any step that is already done.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The player type preference is read again at every start.
        sourceType = PodcastPreferences.getPlayerType(this);

        // bind
        if (!serviceBound && !bindPending) {
            bindPending = true;
            // The START action with PLAYER_TYPE 0 is bound with BIND_AUTO_CREATE, so the service
            // is created if it is not running; onServiceConnected then receives it.
            Intent startIntent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, this,
                    AudioService.class);
            startIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if (!cacheBound) {
            // The return value of bindService is kept, so a failed bind is tried again at the next
            // start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // broadcast receivers
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) broadcastManager.registerReceiver(audioReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) broadcastManager.registerReceiver(playlistReceiver, intentFilter);
        }

        // Shows whatever state the fields hold now. onServiceConnected calls it again once the
        // service is attached.
        updatePlayerUi();
    }

    /**
     * Runs only when the screen returns from a stop, before onStart. An expandable list is
     * expanded again when the manager last expanded it, or reloaded with a day's max age when the
     * manager last saved it. Any other status leaves the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1612900006_8b012e3b64_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DAY_MILLIS);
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

    /**
     * Saves the first visible row and the list's playback state at every pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // persist list
        saveListPosition();

        wasRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves only when the manager is not already saving or expanding, so its work does not
        // overlap.
        if (playlistExpandable && !Audioplayer_1612900006_8b012e3b64_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            // cancel(true) may interrupt the running pass. The field is cleared so that
            // startCacheSync begins a new task.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // unbind
        if (serviceBound || bindPending) {
            // bindPending also covers a bind still waiting for its connection, which needs the
            // same unbind.
            unbindService(serviceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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

        // Dropping the cached views makes updatePlayerUi and setTrackTitle look them up again, and
        // ends the progress loop. Hiding the refresh action also clears startProgressWhenReady.
        titleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    /**
     * Cancels the metadata fetch and drops the pending item, stops the blinking, and releases the
     * service reference.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingItem = null;
        if (blinkTimer != null) blinkTimer.stop();
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that this instance is being kept across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        wasRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Everything written here is read back in onCreate. The scroll offset is written only while
     * the info dialog shows; otherwise the key is absent and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACKINFO_KEY, pendingItem);
        }
        outState.putString(LAST_7INVALID_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACKINFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACKINFO_SCROLLY_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACKINFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACKINFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACKINFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACKINFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACKINFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACKINFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    //********************************************
    // serviceConnection : android.os.ServiceConnection
    //********************************************
    private ServiceConnection serviceConnection =
            new ServiceConnection() {
                // Takes the service from the binder's reference and refreshes the bar. It then
                // reconciles the two lists and handles autoplay, all on the main thread.
                @Override
                public final void onServiceConnected(ComponentName className, IBinder service) {
                    audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
                    serviceBound = true;
                    updatePlayerUi();
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                    // compare current playlist with audio service's; update list
                    if (playlist != null && audioService != null) {
                        Playlist srvcList = audioService.getPlaylist();
                        // A missing or empty service list is replaced by this screen's list. If
                        // the service holds another playlist, the service keeps its list and this
                        // screen keeps its own.
                        if (srvcList != null && srvcList.size() != 0) {
                            // The service holds the same playlist, so the screen adopts the
                            // service's instance and both share one object, including its current
                            // index and order.
                            if (playlist.isSamePlaylist(srvcList)) {
                                playlist = srvcList;
                                audioService.startPosition = 0;
                                audioService.setAutoResume(false);
                                PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                                if (adapter != null) {
                                    adapter.setPlaylist(srvcList);
                                }
                            }
                        }
                        else {
                            // push our current to svc list
                            audioService.setPlaylist(playlist);
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                        }
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Playback may start only when the service is stopped, or is paused on
                        // another list. Example: autoPlayIndex 3 with a stopped service plays row
                        // 3. With the service playing, nothing starts, yet both autoplay flags are
                        // cleared.
                        boolean canStart = audioService.isStopped() || (audioService.isPaused() && !sameList);
                        if (autoPlayIndex >= 0) {
                            if (canStart) playTrack(autoPlayIndex);
                            autoPlayIndex = -1;
                            autoPlayPending = false;
                        }
                        else if (autoPlayPending) {
                            if (canStart) playTrack(0);
                            autoPlayPending = false;
                        }
                    }
                    // The mode icons are redrawn after any change to the lists.
                    updateModeIcons();
                }

                @Override
                public final void onServiceDisconnected(ComponentName className) {
                    // Only the flag changes; audioService keeps its reference until onDestroy.
                    serviceBound = false;
                }
            };

    //********************************************
    // cacheConnection : android.os.ServiceConnection
    //********************************************
    private ServiceConnection cacheConnection =
            new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName className, IBinder service) {
                    // Loads and merges the shared audio_cache.dat, switches to this screen's own
                    // cache file, then starts a sync pass. Passes started earlier did nothing,
                    // because cacheService was still null.
                    cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
                    cacheBound = true;
                    cacheService.loadAndMerge("audio_cache.dat");
                    cacheService.switchFile("Audioplayer_1612900006_8b012e3b64_cache.dat");
                    startCacheSync();
                }

                @Override
                public final void onServiceDisconnected(ComponentName className) {
                    cacheBound = false;
                    cacheSession = null;
                }
            };

    //**********************************************
    // restoreListPosition : restore list position from preferences
    //**********************************************
    private void restoreListPosition() {
        // Scrolls to the row saved by saveListPosition, or to row 0 if none was saved.
        int index = 0;
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            index = pref.getInt(LISTINDEX_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    //**********************************************
    // saveListPosition : save list position to preferences
    //**********************************************
    private void saveListPosition() {
        int index;
        if (layoutManager != null) {
            // NO_POSITION comes back when no row is fully visible, for example on an empty list;
            // row 0 is saved instead.
            index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt(LISTINDEX_KEY, index);
                    // With a list present, its playback state is stored by name and its current
                    // index next to the scroll row.
                    if (playlist != null) {
                        // save playlist state
                        editor.putString(PLAYER_STATE_KEY, playlist.playbackState.name());
                        editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, before the pause completes.
                    editor.commit();
                }
            }
        }
    }

    //********************************************
    // EVENTS
    //********************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When sharing is on, the share entry is pinned to the toolbar with its icon; otherwise
        // the entry is removed.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        // The refresh entry exists only for lists built by the manager. Its MenuItem is kept so
        // that showRefreshAction can put a spinner on it, and a spinner requested before the menu
        // existed is started now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    //**********************************************
    // onPrepareOptionsMenu
    //**********************************************
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the sub-menu entries that match the current modes each time the menu opens. Any
        // shuffle mode other than SEQUENTIAL checks the on entry, and an unknown repeat mode
        // checks off.
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu subMenu = shuffle.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode modeShuffle = getShuffleMode();
                MenuItem item = subMenu.findItem(modeShuffle == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu subMenu = repeat.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode loop = getRepeatMode();
                int itemId;
                switch (loop) {
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case OFF:
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    //**********************************************
    // onOptionsItemSelected : android.app.Activity : android.view.Menu.Item
    //**********************************************
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;

        switch (menuItem.getItemId()) {

            case R.id.shuffle_mode_off:
                // The shuffle entries report unhandled, so the superclass still sees the selection
                // after the mode is set.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // A repeat entry changes the mode only when a list exists; otherwise the
                // superclass gets the item.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.refresh:
                // The scroll row is saved before the list is rebuilt, so refreshAdapter can return
                // to it.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            case R.id.share:
                String playText = "";
                    // The service's text is used only once the service has prepared a track. The
                    // no-track placeholder is skipped, and a remote item's uri is added after the
                    // wrapped title. Example: title "Song" with a remote uri gives the
                    // listening_to text for "Song", a space, then the uri.
                    if (audioService != null && audioService.isPrepared()) {
                        String title = audioService.getNowPlayingText();
                        if (title != null && title.length() > 0) {
                            if (!title.equals(getString(R.string.no_track))) {
                                playText = getString(R.string.listening_to, title);
                            }
                        }
                        AudioItem curr = audioService.getCurrentItem();
                        if (curr != null) {
                            if (curr.isRemote()) {
                                if (playText.length() > 0)
                                    playText += " ";
                                playText += curr.uri;
                            }
                        }
                    }
                    else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        // Without a prepared service, the list's current item is described by
                        // getNowPlayingText.
                        playText = getNowPlayingText(playlist.getCurrentItem());
                    }
                    if (playText.length() == 0) {
                        // When nothing is known about the track, the share text names the app.
                        playText = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                    }
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", playText);
                    startActivity(intent);

                handled = true;
                break;

            case R.id.goto_current_track:
                // This entry only shows a message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent as the service's own stop action, started as a command.
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        // Items not handled here fall through to the superclass.
        return handled || super.onOptionsItemSelected(menuItem);
    }

    //**********************************************
    // onItemClick : PlaylistAdapter.ItemClickListener
    //**********************************************
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Selects the row in this list. Then, if the adapter has an item at that row and the service
     * is bound, it hands the whole list to the service and starts it with the track index. Without
     * a service, only the current index moves.
     */
    private void playTrack(int index) {
        if (playlist != null) {
                    playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            // recast our playlist to the service
            audioService.setPlaylist(playlist);
            // Starts fresh from the track's beginning with no auto resume, like every other
            // hand-over.
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent startIntent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", index);
            startService(startIntent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            titleView = null;
            // When the service is not bound, the same play intent is also used to bind, so
            // onServiceConnected will refresh the screen.
            if (!serviceBound) {
                bindPending = true;
                bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlayerUi();
            }
        }
    }

    /**
     * A preferences file for the repeat and shuffle modes, separate from the activity's
     * getPreferences file.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev1001397.app1177653.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the repeat mode to the service, the list, the icon and the saved preference, in that
     * order. A null or empty message, as the menu entries pass, skips the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode loop, final String toastMessage) {
        // pipe chosen value into player
        if (audioService != null) {
            audioService.setRepeatMode(loop);
        }
        if (playlist != null) {
            playlist.repeatMode = loop;
        }
        updateRepeatIcon(loop);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, loop.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * The lists do their own shuffling. Turning shuffle on reshuffles this screen's list, and the
     * service's list too unless hasSameOrder reports that it already matches ours, which keeps a
     * shared instance from being shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, final String toastMessage) {
        // track shuffling is handled by playlist
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // update service
        Playlist srvcList = audioService != null ? audioService.getPlaylist() : null;
        if (srvcList != null) {
            srvcList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !srvcList.hasSameOrder(playlist) : true)) {
                srvcList.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
    }

    /**
     * The saved preference comes first. The list's mode and then the service's mode are used only
     * when the preferences are unavailable, with OFF as the last default.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) mode = playlist.repeatMode;
            else if (audioService != null) mode = audioService.getRepeatMode();
            else mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) mode = playlist.shuffleMode;
            else if (audioService != null) mode = audioService.getShuffleMode();
            else mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Returns OFF when nothing is saved, and null only when there is no preferences object. The
     * stored string must be a RepeatMode name, which is what setRepeatMode writes.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ?
                Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY,
                        Playlist.RepeatMode.OFF.name()))
                : null;
    }

    /**
     * Same rules as for repeat, with SEQUENTIAL as the default shuffle mode.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ?
                Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY,
                        Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    //*****************************************************
    // onContextItemSelected : android.app.Activity
    //*****************************************************
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // populateContextMenu stores the track index as the item id and the action as the group id.
        // An item id of -1 goes to the superclass.
        int indexClicked = menuItem.getItemId();
        if (indexClicked == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Each branch reads the row's track from this screen's list, using the index carried in
        // the item id.
        int groupId = menuItem.getGroupId();
        switch (groupId) {
            case GETINFO_MENU_OPTION:
                // The fetch itself starts in onPrepareDialog, which showDialog calls.
                if (playlist != null) {
                    AudioItem item = playlist.getItem(indexClicked);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(METADATA_TASK_ID);
                    }
                }
                break;

            // download, then play
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(indexClicked);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        // A fresh request code from IdGenerator keeps this PendingIntent distinct.
                        // With flags 0, a PendingIntent that matches by intent and request code is
                        // returned with its old extras, which would carry a stale track index.
                        int reqCode = IdGenerator.next();
                        Playlist currentList = playlist;
                        String title = item.title;
                        // The play intent is wrapped so the cache service can fire it after the
                        // download. It carries the index, list id, manager prefix, title and a
                        // second PendingIntent that reloads the playlist file.
                        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.PLAY",
                                null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", indexClicked);
                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                        if (currentList != null) {
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", currentList.id);
                        }
                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1612900006_8b012e3b64_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1612900006_8b012e3b64_PlaylistManager.createLoadIntent(this, FILENAME);
                        intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        final PendingIntent pendingIntent = PendingIntent.getService(this, reqCode, intent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service is called directly. Otherwise the DOWNLOAD
                            // action is started as a service command with the same autoplay
                            // intent.
                            if (cacheService != null) {
                                cacheService.startDownload(item.uri, false, true, pendingIntent);
                            }
                            else {
                                // use service
                                Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", item.uri);
                                cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // download
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(indexClicked);
                    if (item != null && item.isCacheable() && !item.type.isLiveStream()) {
                        // Downloads without playing: a direct call when the cache service is
                        // bound, otherwise the DOWNLOAD command with AUTOPLAY false.
                        if (cacheService != null) {
                            cacheService.download(item.uri);
                        }
                        else {
                            // use service
                            Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", item.uri);
                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            // uncache
            case 13:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem item = playlist.getItem(indexClicked);
                    if (item != null) {
                        cacheService.cancelDownload(item.uri);
                    }
                }
                break;

            case 14:
                playTrack(indexClicked);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            case 15:
                playTrack(indexClicked);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // pause if current
            case 16:
                if (audioService != null && playlist != null) {
                    // Acts only on the row that the service is playing from this same list.
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(indexClicked);
                    if (isCurrent) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            // stop if current
            case 17:
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(indexClicked);
                    if (isCurrent) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

            // rewind
            case 18:
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(indexClicked);
                    // For the playing row, the player seeks to 0 and the stored progress is reset.
                    // For any other row, only the stored progress is reset, which needs the cache
                    // service. Rows redraw only when something changed.
                    if (isCurrent) {
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            String uri = playlist.getUri(indexClicked);
                            cacheService.setProgress(uri, 0);
                        }
                        handled = true;
                    }
                    else if (cacheService != null) {
                        String uri = playlist.getUri(indexClicked);
                        cacheService.setProgress(uri, 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;

            // delete cached file
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(indexClicked);
                    if (item != null) {
                        if (cacheService != null) {
                            // Deletion uses a direct call when the cache service is bound,
                            // otherwise the DELETE command.
                            cacheService.deleteCached(item.uri);
                        }
                        else {
                            // use service
                            Intent cacheIntent = new Intent("com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.FROM_URI", item.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;

            case RINGTONE_MENU_OPTION:
                // Write-settings access comes first. With it, the flow moves on to the storage
                // permission. Without it, the flow goes to the settings screen, whose result comes
                // back through onActivityResult.
                if (ringtoneEnabled && canWriteSettings()) {
                    requestWriteStorage(RINGTONE_MENU_OPTION, indexClicked);
                } else if (ringtoneEnabled) {
                    requestWriteSettings(RINGTONE_MENU_OPTION, indexClicked);
                }
                break;

            case NOTIFICATION_MENU_OPTION:
                if (notificationEnabled && canWriteSettings()) {
                    requestWriteStorage(NOTIFICATION_MENU_OPTION, indexClicked);
                } else if (notificationEnabled) {
                    requestWriteSettings(NOTIFICATION_MENU_OPTION, indexClicked);
                }
                break;

            case ALARM_MENU_OPTION:
                if (alarmEnabled && canWriteSettings()) {
                    requestWriteStorage(ALARM_MENU_OPTION, indexClicked);
                } else if (alarmEnabled) {
                    requestWriteSettings(ALARM_MENU_OPTION, indexClicked);
                }
                break;

            case SHARE_MENU_OPTION:
                if (shareEnabled) {
                    Intent intent = null;
                    // Builds share text for the chosen row, falling back to the app name when the
                    // track gives no text.
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    else {
                        AudioItem item = playlist.getItem(indexClicked);
                        if (item != null) {
                            String text = getNowPlayingText(item);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, appNameResId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(menuItem);
        }
        // Every group listed above counts as handled, even when its conditions kept it from
        // acting.
        return true;
    }

    /**
     * Remembers the action and row. It acts at once when storage writes are already granted;
     * otherwise it asks for the permission, first showing a rationale dialog when the system asks
     * for one. The answer arrives in onRequestPermissionsResult, with the action as the request
     * code.
     */
    private void requestWriteStorage(int requestCode, int indexClicked) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = indexClicked;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Reads the field at click time, when it still holds the code
                                // recorded above.
                                ActivityCompat.requestPermissions(Audioplayer_1612900006_8b012e3b64.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;

                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
            }
        } else {
            // The permission is already held, so the sound is applied now and the pending pair is
            // cleared.
            switch (requestCode) {
                case RINGTONE_MENU_OPTION:
                    setAsSound(indexClicked, RingtoneManager.TYPE_RINGTONE);
                    break;
                case NOTIFICATION_MENU_OPTION:
                    setAsSound(indexClicked, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case ALARM_MENU_OPTION:
                    setAsSound(indexClicked, RingtoneManager.TYPE_ALARM);
                    break;
                default: break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. Dismissing
     * the dialog goes to the cancel listener.
     */
    private void showPermissionDialog(final String message,
            final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because exactly one permission is requested, and the
        // row comes from pendingTrackIndex. Unknown codes go to the superclass. The pending pair
        // is cleared in every case.
        switch (requestCode) {
            case RINGTONE_MENU_OPTION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case NOTIFICATION_MENU_OPTION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case ALARM_MENU_OPTION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Request code for the settings screen, kept apart from the menu group codes so
     * onActivityResult can tell them apart.
     */
    private static final int WRITE_SETTINGS_REQ_CODE = 50;

    /**
     * Explains the need, then opens the system write-settings screen for this package. The flow
     * continues in onActivityResult.
     */
    private void requestWriteSettings(int requestCode, int indexClicked) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = indexClicked;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: uri limits the settings screen to this app.
                        intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQ_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Before Android M there is no runtime grant, so the result is always true. From M on, it asks
     * Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * True only when the service is bound and holds this same playlist, as judged by
     * isSamePlaylist. Most UI updates depend on it.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    //**********************************************
    // populateContextMenu : PlaylistAdapter.ContextMenuListener
    //**********************************************
    @Override
    public final void populateContextMenu(ContextMenu menu, int index) {
        // Item ids carry the row index and group ids carry the action, and onContextItemSelected
        // reads both back. An invalid index adds no entries. The info entry needs a track, and the
        // ringtone entry needs telephony.
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem track = playlist.getItem(index);

                // set title
                if (track != null) {
                    menu.setHeaderTitle(track.title);
                    menu.add(GETINFO_MENU_OPTION, index, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(RINGTONE_MENU_OPTION, index, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(NOTIFICATION_MENU_OPTION, index, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(ALARM_MENU_OPTION, index, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(SHARE_MENU_OPTION, index, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE, as on
     * Wi-Fi-only devices, counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null
                || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order: external storage mounted, list present, a valid non-null item, not a live
     * stream, and telephony for ringtones. Each failure shows its own toast. On success the item,
     * folder and type are handed to SetRingtoneService.
     */
    private void setAsSound(int position, int type) {
        if (isStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    // index error or not a track entry
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers pass only the three RingtoneManager types; any other value throws.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount does not.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    //**********************************************
    // getNowPlayingText : share text for a track
    //**********************************************
    private String getNowPlayingText(AudioItem item) {
        // Builds the title followed by the artist, album and year in brackets, adds a remote
        // item's uri, and wraps the result in listening_to. Example: title "Song", artist "A",
        // year "1999" and no album give "Song (A, 1999)". Without a title the uri alone is used,
        // and with neither the result is an empty string.
        String playText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist|| hasAlbum || hasYear) {
                    playText += (title + " (");
                    if (hasArtist) playText += artist;
                    if (hasAlbum) {
                        if (hasArtist) playText += ", ";
                        playText += album;
                    }
                    if (hasYear) {
                        if (hasArtist || hasAlbum) playText += ", ";
                        playText += year;
                    }
                    playText += ")";
                }
                else {
                    playText += title;
                }
                if (item.isRemote()) {
                    if (playText.length() > 0)
                        playText += " ";
                    playText += item.uri;
                }
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    playText = item.uri;
                }
            }
        }
        return playText.length() > 0 ? getString(R.string.listening_to, playText) : "";
    }

    //**********************************************
    // onClick : View.OnClickListener
    //**********************************************
    @Override
    public void onClick(View view) {
        // All control buttons arrive here and are told apart by view id. Transport actions go to
        // the service as commands; the mode buttons change the saved modes.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands over this list and starts its current row, or row 0 when there is
                    // no list.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent startIntent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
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
            }
            else if (id == R.id.prev) {
                // While the service plays this list, prev and next are sent as service commands.
                // Otherwise only the list's own index moves and the rows redraw, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent startIntent =
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                    // update the playlist directly
                    playlist.previous();
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent startIntent =
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                // The shuffle button toggles the mode and shows a toast with the new state.
                Playlist.ShuffleMode currMode = getShuffleMode();
                if (currMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode currMode = getRepeatMode();
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a
                // toast at each step.
                switch (currMode) {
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
     * Puts a spinning ProgressBar on the refresh item. Before the menu exists, it only sets
     * startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Removes the spinner if the item exists, and always clears the deferred flag.
     */
    private void hideRefreshAction() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Rebuilds the control bar from the service. When the service plays this list, the bar is
     * enabled with duration, position, title and buttons; otherwise it is disabled and reset to
     * zeros and the no-track title. The seek bar is looked up again on every call, because onStop
     * drops it.
     */
    private void updatePlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean enable = audioService != null && isPlayingPlaylist();
            if (enable) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view is cached yet,
                    // or the title is empty or the placeholder; any other status text stays.
                    if (titleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int curr = audioService.getCurrentPosition();
                    // A value of -1 from either the position or the duration shows 0:00.
                    if (curr != -1) {
                        seekBar.setProgress(curr);
                        setCurrentTime(TimeFormatter.format(curr));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second loop when the service is already playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on every call. A user drag seeks only while this list
                // plays, but the elapsed label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                if (fromUser && audioService != null) {
                                    if (isPlayingPlaylist()) {
                                        audioService.seekTo(progress);
                                    }
                                    setCurrentTime(TimeFormatter.format(progress));
                                }
                            }
                            @Override
                            public final void onStartTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public final void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        }
                );
                updatePlayButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetTimeBlink();
                // The rows redraw so none stays marked as playing.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * lastRotation holds the rotation read in onCreate. autoPlayIndex and autoPlayPending hold the
     * launch autoplay request until both a list and a service are present.
     */
    private int lastRotation = -1;
    private int autoPlayIndex = -1;
    private boolean autoPlayPending;

    /**
     * Creates the adapter on first use, with this activity as its click and menu listener, or
     * hands the existing adapter the new list. It then restores the scroll row and runs any
     * pending autoplay under the same rules as onServiceConnected, clearing the flags whether or
     * not playback starts.
     */
    private void refreshAdapter() {
        if (recycler == null) return;
        if (recycler.getAdapter() == null) {
            recycler.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1612900006_8b012e3b64));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else {
                // With no index and no pending autoplay, there is nothing more to do.
                if (!autoPlayPending) return;
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
            }
            autoPlayPending = false;
        }
    }

    /**
     * Asks the manager to load the saved file with the given max age. The answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1612900006_8b012e3b64_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1612900006_8b012e3b64_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", FILENAME);
        // The holder must be set before the service starts, because the list travels through it
        // and not through the intent.
        Audioplayer_1612900006_8b012e3b64_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1001397.app1177653.Audioplayer_1612900006_8b012e3b64.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1612900006_8b012e3b64_PlaylistManager.class);
        // The list built here carries only the name, source, modes and class name. The manager
        // fills in the tracks from the four resource arrays named in the intent and saves
        // afterwards, answering with PLAYLIST_EXPANDED or an ERROR broadcast.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.name = PLAYLIST_ID;
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        Audioplayer_1612900006_8b012e3b64_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1612900006_8b012e3b64_track_files);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1612900006_8b012e3b64_track_titles);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1612900006_8b012e3b64_track_descriptions);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1612900006_8b012e3b64_track_types);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", FILENAME);
        intent.putExtra("com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner runs until hideRefreshAction is called on the expand answer, on an expand
        // error or in onStop.
        showRefreshAction();
    }

    /**
     * Gives the service a new list instance while keeping its place. Example: the service holds an
     * older instance of the same playlist at index 4, but its current item is not the item at 4.
     * The service's current item is then looked up in the new list by equality, else by uri, and
     * that index is set when valid. A service list of another playlist ends the method with
     * nothing handed over. With no service list, the new list is handed over directly.
     */
    private void syncServicePlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist srvcList = audioService.getPlaylist();
            if (srvcList != null) {
                Playlist.prepare();
                // When the service already holds a list equal to this screen's list field, the
                // index reconciliation is skipped.
                if (!srvcList.equals(playlist)) {
                    if (!srvcList.isSamePlaylist(list)) {
                        return;
                    }
                    // get current track index
                    int curr = srvcList.getCurrentIndex();
                    if (curr == -1 || !AudioItem.areSame(srvcList.getItem(curr), audioService.getCurrentItem())) {
                        AudioItem currItem = audioService.getCurrentItem();
                        if (currItem != null) {
                            curr = list.indexOf(currItem);
                            if (curr == -1) {
                                curr = list.indexOfUri(currItem.uri);
                            }
                        } else {
                            curr = -1;
                        }
                    }
                    // if index is valid; set on new playlist
                    if (list.isValidIndex(curr)) {
                        list.setCurrentIndex(curr);
                    }
                }
                // The new list also takes over the player's state.
                list.playbackState = audioService.getState();
            }
            // startPosition goes back to 0 each time a list is handed to the service, as at every
            // other hand-over in this class.
            audioService.setPlaylist(list);
            audioService.startPosition = 0;
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Pause shows only while the service is playing this list; otherwise play shows. Example: if
     * the service is playing another screen's list, play stays visible here.
     */
    private void updatePlayButtons(boolean isPlaying) {
        boolean enable = isPlaying && isPlayingPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (enable) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (enable) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * SEQUENTIAL draws the plain icon dimmed. SHUFFLE keeps the current drawable and tints it with
     * accentColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF is dimmed. ONE_TRACK uses the repeat-one icon and ALL_TRACKS the plain icon, both ending
     * in accentColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    //***********************************************
    // PRIVATE METHODS
    //***********************************************
    private void showToast(String message) {
        // One Toast is reused, so quick taps replace its text instead of queueing new toasts.
        // Empty messages show nothing.
        if (message != null && message.length() > 0) {
            // reuse a single toast
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up on first use and cached; if it is missing, the call does nothing.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(time);
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(time);
    }

    /**
     * statusText is updated even when there is no view, so saved state keeps the latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(title);
    }

    /**
     * Stops the blink and forces the time visible, since a tick may have left it hidden. This
     * needs the time view to be known already.
     */
    private void resetTimeBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startTimeBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Rewinds the bar and the label, looking the bar up again if onStop dropped it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Runs on the sync task's thread. It is true only when the cache service is bound and a file
     * exists at the path it gives.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getPath(fileName)).exists();
    }

    @Override
    protected void onUserLeaveHint() { }

    /**
     * Ends a fetch. It clears the task and the pending item, then, on the main thread, replaces
     * the progress dialog with the info dialog filled by fillTrackInfo, starting at scroll 0.
     */
    void onMetadataLoaded(final AudioItem item, final ShoutcastInfo info) {
        metadataTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 // removeDialog discards the progress dialog, so a later request
                                 // builds a new one.
                                 removeDialog(METADATA_TASK_ID);
                                 fillTrackInfo(item, info);
                                 trackInfoScrollY = 0;
                                 showingTrackInfo = true;
                                 showDialog(TRACK_INFO_MODAL_ID);
                                 hasNewHtml(item.uri);
                             }
                         }
            );
        }
    }

    /**
     * Sets the info dialog's fields. Live stream info adds a block of five lines joined by the
     * line separator: online or offline depending on whether status is non-zero, then listeners,
     * peak, max and bitrate. Artist, album and year are cleared here, so those sections stay
     * hidden, and the description comes from the item.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastInfo info) {
        // ShoutcastInfo.empty() is compared by identity, so only that instance counts as no info. The
        // title is the item title, two line breaks, then the stream's song title: "Radio" and
        // "Tune" give "Radio", an empty line, "Tune".
        if (info != null && info != ShoutcastInfo.empty()) {
            String eol = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title
                        + eol + eol
                        + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            trackInfoShoutcast = getString((info.status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + eol
                    + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                    + eol
                    + getString(R.string.metadata_peak_listeners, info.peakListeners)
                    + eol
                    + getString(R.string.metadata_max_listeners, info.maxListeners)
                    + eol
                    + getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True for a non-null uri other than the last failing one. Example: when lastBadHtml equals
     * the uri, the stream is not queried again.
     */
    private boolean hasNewHtml(final String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    //**********************************************
    // Dialog methods
    //**********************************************
    private static final int TRACK_INFO_MODAL_ID = 2;
    /**
     * Managed dialog ids used by showDialog, removeDialog and the two callbacks below; the two
     * values must differ.
     */
    private static final int METADATA_TASK_ID   = 3;

    /**
     * Builds the two managed dialogs. Their contents are filled in later by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_MODAL_ID:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Both ways of closing clear showingTrackInfo, so a later
                                        // prepare leaves the view unfilled until new info arrives.
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                break;

            case METADATA_TASK_ID:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling stops the fetch and discards the dialog. When no task
                                // is running, the dialog simply closes.
                                if (metadataTask != null) {
                                    metadataTask.cancel(true);
                                    metadataTask = null;
                                    pendingItem = null;
                                    removeDialog(METADATA_TASK_ID);
                                }
                            }
                        }
                );
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Called each time a managed dialog is shown. For the info dialog it fills the sections. For
     * the progress dialog it starts the fetch that fits the pending item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_MODAL_ID) {
            // Each section is shown with its heading and rule only when its text is non-empty. The
            // title falls back to track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text has been laid out.
                        final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            scroll.scrollTo(0, trackInfoScrollY);
                                        }
                                    }
                            );
                        }
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
            }
        }
        else if (id == METADATA_TASK_ID) {
            // There are three routes: live streams query their status page, assets are read from
            // the app's assets, and everything else goes through HttpInfoTask. When no item is
            // pending, the dialog just closes.
            final AudioItem pending = pendingItem;
            if (pending != null) {
                // A live stream is queried only when its uri differs from lastBadHtml. Otherwise
                // the dialog opens with ShoutcastInfo.empty() and shows only what the item itself
                // holds.
                if (pending.type.isLiveStream()) {
                    if (hasNewHtml(pending.uri)) {
                        pendingItem = pending;
                        MetadataTask.Callback<ShoutcastInfo> callback = new MetadataTask.Callback<ShoutcastInfo>() {
                            @Override
                            public void onInfoReady(String url, ShoutcastInfo info) {
                                onMetadataLoaded(pending, info);
                            }

                            @Override
                            public void onError(String url, Throwable e) {
                                // The stream's status page failed: it is not asked again.
                                lastBadHtml = url;
                                onMetadataLoaded(pending, ShoutcastInfo.empty());
                            }
                        };
                        // The running task is kept in metadataTask, so cancelling the dialog and
                        // onDestroy can stop it.
                        ShoutcastInfoTask task = new ShoutcastInfoTask(callback);
                        metadataTask = task;
                        task.execute(new String[] { pending.uri });
                        return;
                    }
                    // For a stream whose status query already failed, the dialog opens straight
                    // away with no stream details.
                    onMetadataLoaded(pending, ShoutcastInfo.empty());
                    return;
                }
                pendingItem = pending;
                MetadataTask.Callback<TrackInfo> callback = new MetadataTask.Callback<TrackInfo>() {
                    @Override
                    public void onInfoReady(String url, TrackInfo info) {
                        // Track tags go to TrackInfoCallbackListener along with this activity and
                        // the item.
                        new TrackInfoCallbackListener(Audioplayer_1612900006_8b012e3b64.this, pending).onTrackInfo(info);
                    }

                    @Override
                    public void onError(String url, Throwable e) {
                        // Without tags the dialog shows the item's title and description.
                        onInfoReady(url, null);
                    }
                };
                if (pending.isAsset()) {
                    // try asset folder
                    AssetInfoTask task = new AssetInfoTask(callback);
                    metadataTask = task;
                    try {
                        String embeddedFolder = playlist != null ? playlist.folder : null;
                        String filename;
                        // The asset path is the list's folder plus the uri when a folder is set.
                        // Example: folder "tracks" and uri "a.mp3" open "tracks/a.mp3".
                        if (embeddedFolder != null && !"".equals(embeddedFolder)) {
                            filename = embeddedFolder + "/" + pending.uri;
                        }
                        else {
                            filename = pending.uri;
                        }
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // When the asset cannot be opened, the dialog still opens on the main
                        // thread, showing the item's own fields.
                        metadataTask = null;
                        // no longer pending
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // cannot read; show what is known
                                            onMetadataLoaded(pending, null);
                                        }
                                    }
                            );
                        }
                        return;
                    }
                }
                // execute icy data fetch to fetch metadata
                HttpInfoTask task = new HttpInfoTask(callback);
                // Items that are neither live nor assets are queried through HttpInfoTask.
                metadataTask = task;
                task.execute(new String[] { pending.uri });
                return;
            }
            // With no pending item to fetch, the progress dialog is dropped on the next turn of
            // the main thread.
            if (handler != null) {
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(METADATA_TASK_ID);
                            }
                        }
                );
            }
        }
    }

    /**
     * On return from the write-settings screen, a granted access moves the saved action on to the
     * storage permission step. Otherwise the pending pair is cleared.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == WRITE_SETTINGS_REQ_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestWriteStorage(pendingRequestCode, pendingTrackIndex);
                }
            }
            else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reconciles the cache states of the playlist's tracks in the background.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Set by startCacheSync before execute. The task reads the list, the services and the
         * recycler through it.
         */
        Audioplayer_1612900006_8b012e3b64 activity;

        /**
         * Runs on the main thread with the Boolean from doInBackground, and redraws the rows only
         * when a record changed and the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object flag) {
            Boolean refresh = (Boolean) flag;
            if (!isCancelled() && refresh && activity.recycler != null) {
                RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs off the main thread on the list and audio service read once at the start. It brings the
            // cache service's records in line with the files and the player. A cached entry whose
            // file is missing is marked uncached. A DOWNLOADED entry becomes cached, or goes back
            // to NONE. QUEUED entries start downloading when auto-download is on.
            Playlist list = activity.playlist;
            AudioService svc = activity.audioService;
            boolean changed = false;

            if (list != null && activity.cacheService != null) {
                // Both cache settings are read once per pass.
                boolean checkCache = CachePrefs.isCacheEnabled();
                boolean autoDownload = CachePrefs.isAutoDownloadEnabled();
                if (svc != null) {
                    // When the service plays another list, currItem is AudioItem.empty() and
                    // fromSvcList is false, so every row still marked PLAYING or STREAMING is set
                    // to STOPPED below.
                    boolean fromSvcList = list.isSamePlaylist(svc.getPlaylist());
                    AudioItem currItem = fromSvcList ? svc.getCurrentItem()
                                                                : AudioItem.empty();
                    // check if currently playing
                    int count = list.size();
                    for (int ii = 0; ii < count; ii++) {
                        if (isCancelled()) break;

                        AudioItem item = list.getItem(ii);
                        if (item != null) {
                            String cacheKey = item.uri;
                            boolean isNow = item.isSameAs(currItem);
                            if (activity.cacheService.isCached(cacheKey)) {
                                CacheItem cacheItem = activity.cacheService.getItem(cacheKey);
                                if (cacheItem.downloaded) {
                                    // With cache checks off, fileExists is false, so downloaded
                                    // entries are marked unavailable.
                                    boolean fileExists = checkCache && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setAvailable(cacheKey, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = checkCache && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setAvailable(cacheKey, true);
                                    }
                                    else {
                                        activity.cacheService.setState(cacheKey, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // QUEUED entries start only when auto-download is on, and only for
                                // cacheable items that are not live streams.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!fromSvcList || !isNow) {
                                        // manually update to stopped
                                        activity.cacheService.setState(cacheKey, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                        // continue skips the live-state update below for this row.
                                        continue;
                                    }
                                }
                            }
                            // The service's current row takes the player's live state: STREAMING
                            // or PLAYING while playing, PAUSED while paused. A stopped player
                            // leaves the record alone.
                            if (fromSvcList && isNow) {
                                if (svc.isPlaying()) {
                                    if (svc.isStreaming()) {
                                        // manually update service stream state
                                        activity.cacheService.setState(cacheKey, CacheItem.CacheState.STREAMING);
                                    }
                                    else {
                                        // manually update service play state
                                        activity.cacheService.setState(cacheKey, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                }
                                else if (svc.isPaused()) {
                                    // manually update service play state
                                    activity.cacheService.setState(cacheKey, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // check offline stores
                    int count = list.size();
                    // Without a service, only file availability is checked; play states stay as
                    // they are.
                    for (int ii = 0; ii < count; ii++) {
                        if (isCancelled()) break;

                        AudioItem item = list.getItem(ii);
                        if (item != null) {
                            String cacheKey = item.uri;
                            if (activity.cacheService.isCached(cacheKey)) {
                                CacheItem cacheItem = activity.cacheService.getItem(cacheKey);
                                if (cacheItem.downloaded) {
                                    boolean fileExists = checkCache && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setAvailable(cacheKey, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = checkCache && activity.isCachedFileAvailable(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setAvailable(cacheKey, true);
                                    }
                                    else {
                                        activity.cacheService.setState(cacheKey, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // The flag is autoboxed to a Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
