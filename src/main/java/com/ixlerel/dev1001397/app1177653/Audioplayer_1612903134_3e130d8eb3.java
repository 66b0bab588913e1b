/*
 * Drives an audio playlist screen. It builds or loads a playlist, shows it in a RecyclerView, and
 * controls an AudioService bound through playerConnection, while an AudioCacheService bound
 * through cacheConnection handles downloads, cached files and saved progress. Commands go to the
 * service as intents through startService. State comes back as local broadcasts, which
 * AudioServiceReceiver turns into updates of the control bar, seek bar, title and list rows.
 * Expandable playlists are loaded, expanded and saved by a separate playlist manager service,
 * whose broadcasts PlaylistManagerReceiver turns into a new playlist for the adapter and the audio
 * service. Bindings and receivers are created in onStart and released in onStop, and pending work
 * such as autoplay, track info dialogs and permission requests is carried in fields and in the
 * saved-instance bundle.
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
 * Acts as the click listener for every control-bar button, where onClick dispatches on the view
 * id. It is also the item-click and context-menu listener for its own PlaylistAdapter, which it
 * creates in setupAdapter by passing itself three times.
 */
public class Audioplayer_1612903134_3e130d8eb3 extends AndromoActivity
     implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	int appNameResId = -1;

    /**
     * The sound request kind (1 ringtone, 2 notification, 3 alarm) and the row position still
     * waiting for a permission step; -1 means none. Both fields survive the trip to the system
     * settings screen and the permission prompt, because the dialogs and callbacks read them back,
     * and every resolved, declined or cancelled request resets both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingItemId = -1;
    // let them have default visibility
    AudioItem pendingItem;
    /**
     * URL of the last live stream whose info fetch failed; it is saved under the LastBad7Html key.
     * While a stream's uri equals it, isNewErrorHtml returns false and the track info dialog opens
     * at once with empty stream info instead of fetching again.
     */
    volatile String lastErrorHtml;
	/**
	 * Set only when cacheConnection connects. While it is null, context actions that need the
	 * cache fall back to sending intents to AudioCacheService, except cancel and progress reset,
	 * which then do nothing.
	 */
	private AudioCacheService cacheService;
    /**
     * The one cache sync pass in flight. startCacheSync replaces it, and onStop cancels and clears
     * it so no pass outlives the bindings it reads.
     */
    private PlaylistCacheSyncTask cacheSyncTask;

    /** Starts a fresh cache sync pass, cancelling one still running; onStop cancels it. */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            // cancel(false) lets a running pass finish the track it is on. The loop checks
            // isCancelled before each track, and a cancelled AsyncTask does not run onPostExecute,
            // so only the newest pass redraws the list.
            cacheSyncTask.cancel(false);
        }
        cacheSyncTask = new PlaylistCacheSyncTask();
        // The task reads playlist, audioService, cacheService and recyclerView through this
        // reference, so it must be set before execute.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }
    
    // let it have default visibility
    MetadataTask itemTask;
    // let them have default visibility
    String trackInfoTitle;
    /**
     * Texts for track info dialog 2. The metadata callbacks and applyTrackInfo fill them,
     * onSaveInstanceState saves them so a recreated activity shows the same dialog, and in
     * onPrepareDialog a null or empty field hides its heading, divider and text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoYear;
    String trackInfoShoutcast;
    
    /**
     * Cached title view. playTrackAt and onStop set it to null, which makes refreshPlaybackUi
     * reload the now-playing text and setTrackTitle look the view up again.
     */
    private TextView titleView;

    // let them have default visibility
    int trackInfoScrollY;
    
	private CacheSession cacheSession;

    /**
     * The playlist this screen lists. It is built from resource arrays in onCreate or replaced by
     * the playlist manager broadcasts, and it may be a different object from the service's
     * playlist; isPlaylistActive compares the two with isSamePlaylist.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    
    // let it have default visibility
    boolean showingTrackInfo;
    /**
     * Whether the refresh menu item is kept. It is set true only for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Refresh menu item, or null before the menu exists or after the item was removed. The refresh
     * spinner is installed as its action view.
     */
    private MenuItem refreshItem;
    /**
     * Set when the spinner is asked for before refreshItem exists; onCreateOptionsMenu starts the
     * spinner once it finds the item, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause clears it.
     */
    private boolean retainedInstance;
    
    /**
     * Control-bar tint colours. onCreate calls applyThemeColors, which replaces the initial
     * values: the primary colour tints the buttons and text, and the secondary colour tints the
     * shuffle and repeat indicators while they are off.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Swatch colour that onToolbarSwatchReady applies as the control-bar background.
     */
    private int toolbarColor;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one already
     * shown instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Set when playerConnection connects and cleared in onDestroy. Most commands check it and do
     * nothing while it is null.
     */
    private AudioService audioService;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * serviceBound is true while connected. bindRequested marks a bind already requested, so
     * onStart and playTrackAt do not bind twice before the connection callback arrives. onStop
     * unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
	/**
	 * Holds the bindService result from onStart, so it turns true as soon as the bind is accepted,
	 * before cacheConnection has connected.
	 */
	private boolean cacheBound;
    
    private TextView totalTimeView;
    private TextView currentTimeView;
    
    /**
     * Last text passed to setTrackTitle, saved across recreation. Comparisons with the no_track
     * string decide when the title is reloaded or cleared.
     */
    private String statusText;
    /**
     * Switches for the ringtone, notification, alarm and share entries of the context menu and for
     * the toolbar share action. All start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Layout inflated for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
     * scroll offset.
     */
    private View trackInfoView;
	/**
	 * Whether the track resources describe a playlist the manager expands. It decides whether the
	 * playlist is loaded, expanded and saved through that service, and it is saved across
	 * recreation.
	 */
	private boolean playlistExpandable;
    /**
     * True only on a first creation not opened with the fromNotification extra. Whichever of
     * setupAdapter and playerConnection first has both a playlist and the service plays track 0
     * and clears the flag.
     */
    private boolean autoPlayPending;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Blink phase: the next blinker tick shows the current-time label when this is true and hides
	 * it when false.
	 */
	private boolean progressVisible = false;
	
    /**
     * Created with the activity on the main thread, so runnables that metadata callbacks post here
     * run on the UI thread and may touch views and dialogs.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;
	
	/**
	 * Track index from the AutoPlayTrack intent extra, or -1 when it is absent or already used. It
	 * takes precedence over autoPlayPending.
	 */
	private int autoPlayTrack = -1;
    
    /**
     * Shared helper that isParentReachable asks.
     */
    private static AndromoActivity.ActivityHelper parentChecker;

	private static boolean initialLoad = true;
    
    static {
        parentChecker = new AndromoActivity.ActivityHelper();
    }

    /**
     * Connection to AudioService. On connect it refreshes the bar, adopts the service's playlist
     * or hands over its own, runs any pending autoplay and recolours the shuffle and repeat
     * indicators.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName className,
                                        IBinder service )
        {
            // The binder carries a reference to the service. get() can return null, which is why
            // the later steps test audioService again.
            audioService = (AudioService) ( (ServiceBinder) service ).serviceRef.get();
            serviceBound = true;
            // Runs before the playlist handover, so the bar first reflects whatever the service is
            // playing.
            refreshPlaybackUi();

            // A paused service on this playlist shows the blinking current time, the same as a
            // Paused broadcast would.
            if ( audioService != null && isPlaylistActive()
                    && audioService.getState() == AudioService.PlaybackState.Paused )
            {
                startBlinking();
            }
            
            if (playlist != null && audioService != null) {
            	Playlist servicePlaylist = audioService.getPlaylist();
            	
				// A service holding a non-empty playlist keeps it. When that is the same playlist,
				// this activity adopts the service's instance, so both share one current index and
				// state. A service with no playlist or an empty one gets this activity's playlist
				// instead.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						// Every playlist handover in this class sets startPosition to 0 and turns
						// auto resume off.
						audioService.startPosition = 0;
						audioService.setAutoResume(false);

						// The adapter may not exist yet while the playlist is still loading;
						// setupAdapter installs it later with the current playlist.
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

				// An explicit AutoPlayTrack index from the intent wins over the first-track
				// autoplay. Both are cleared so autoplay happens at most once. As in
				// setupAdapter, playback starts only when the service is stopped, or paused on a
				// different playlist.
				boolean canAutoPlay = audioService.isStopped()
						|| (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (canAutoPlay) {
						playTrackAt(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canAutoPlay) {
						playTrackAt(0);
					}
					autoPlayPending = false;
				}
			}
            
            // Modes come from preferences first, so the indicators show the user's last choice
            // rather than the service's.
            updateShuffleIndicator( getShuffleMode() );
            updateRepeatIndicator( getRepeatMode() );
        }

        @Override
        public void onServiceDisconnected( ComponentName className )
        {
            // Only serviceBound is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    
    /**
     * Connection to AudioCacheService, which keeps download state and saved progress per track
     * uri.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName className,
                                        IBinder service )
        {
            cacheService = (AudioCacheService) ( (ServiceBinder) service ).serviceRef.get();
            cacheBound = true;
            
            // Merges the shared cache file into the service first, then switches to this
            // activity's own file, and only after both does the sync pass compare the playlist
            // with the cache.
            cacheService.loadAndMerge( "audio_cache.dat" );
            cacheService.switchFile( "Audioplayer_1612903134_3e130d8eb3_cache.dat" );
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected( ComponentName className )
        {
        	// Clearing cacheBound lets the next onStart bind again.
        	cacheBound = false;
        	cacheSession = null;
        }
    };
    
    // Called when the activity is first created.
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        localBroadcastManager = LocalBroadcastManager.getInstance( this );

        setToolbarTitle( R.string.Audioplayer_1612903134_3e130d8eb3_activity_title );
        
        // The control bar is a ViewStub inflated with the music_controls layout, so the button
        // lookups below only work after inflation.
        final ViewStub viewStub = (ViewStub) findViewById( R.id.music_controls );

        if ( viewStub != null )
        {
            // View.NO_ID below makes the inflated view keep the id set in its own layout
            // instead of taking the stub's id.
            viewStub.setLayoutResource( R.layout.music_controls );
            // Must use the same id that is in the layout, otherwise, it will not
            // work.
            viewStub.setInflatedId( View.NO_ID );

            if ( viewStub.inflate() == null )
            {
                // hide control bar
                viewStub.setVisibility( View.GONE );
            }
        }
        
        // Play and pause are cached in fields because setPlayButtonsVisible toggles them often.
        // Prev, next, shuffle and repeat are only wired to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById( R.id.play );
        }

        if ( playButton != null )
        {
            playButton.setOnClickListener( this );
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById( R.id.pause);
        }

        if ( pauseButton != null )
        {
            pauseButton.setOnClickListener( this );
        }

        // Set up click listener.
        final ImageButton prevButton = (ImageButton) findViewById( R.id.prev );

        if ( prevButton != null )
        {
            prevButton.setOnClickListener( this );
        }

        // Set up click listener.
        final ImageButton nextButton = (ImageButton) findViewById( R.id.next );

        if ( nextButton != null )
        {
            nextButton.setOnClickListener( this );
        }
        
        final ImageButton shuffleButton = (ImageButton) findViewById( R.id.indicator_shuffle );

        if ( shuffleButton != null )
        {
            shuffleButton.setOnClickListener( this );
        }
        
        final ImageButton repeatButton = (ImageButton) findViewById( R.id.indicator_repeat );

        if ( repeatButton != null )
        {
            repeatButton.setOnClickListener( this );
        }

        // The layout must contain R.id.recycler, because the next line uses it without a null
        // check.
        recyclerView = (RecyclerView) findViewById( R.id.recycler );
        // improve performance if you know that changes in content do not
        // change the layout size of the RecyclerView
        recyclerView.setHasFixedSize( true );
        // use a linear layout manager
        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );
        
        // -1 means unset. It is filled once with AppInfo.getAppNameResId and later passed to
        // AppInfo.getAppName for the share text fallback.
        if (appNameResId == -1) {
        	appNameResId = AppInfo.getAppNameResId(this);
        }
        
		// A non-null bundle means the activity is being recreated. The restored fields bring back
		// the track info dialog, its scroll offset, the title text and the menu flags.
		boolean recreated = (savedInstanceState != null);
		boolean trackInfoRequested = false;

		if (recreated) {
			// trackInfoRequested becomes true when the dialog was showing or a fetch was still
			// pending. Later it lowers the playlist load's max age to 0.
			trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = trackInfoRequested;
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (pendingItem != null) {
				trackInfoRequested = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		
			// statusText is pushed back through setTrackTitle so the title view shows it at once.
			statusText = savedInstanceState.getString("StatusText");
				
			if (statusText != null) {
				setTrackTitle(statusText);
			}
            
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
    	
		boolean startedFromNotification = false;
        Intent intent = getIntent();
        
        if (intent != null) {
        	// -1 when the intent has no AutoPlayTrack extra.
        	autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        	startedFromNotification = intent.getBooleanExtra("fromNotification", false);
		}
        
		// Autoplay is armed only on a first creation. A recreated activity, or one whose intent
		// has fromNotification set, leaves playback as it is.
		autoPlayPending = (savedInstanceState == null && !startedFromNotification);

        // When the playlist manager is idle, the playlist is set up here. Otherwise the manager's
        // broadcasts deliver it later through PlaylistManagerReceiver.
        if(!Audioplayer_1612903134_3e130d8eb3_PlaylistManager.isLoadingOrExpanding( this ))
        {
            // Whether the playlist is expandable is decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable( this, 
                                             R.array.Audioplayer_1612903134_3e130d8eb3_track_types, 
                                             R.array.Audioplayer_1612903134_3e130d8eb3_track_files );
            
            if (playlistExpandable) {
            	// On orientation change, don't force refreshing from network (background).
            	// However, on first entering the activity, check if the playlist is stale and possibly refresh automatically.
            	needRefreshAction = true;
            	
            	long maxAgeMillis = 24 * (60 * 60 * 1000); // 24 hours in millis
            	
            	// With track info showing or requested, the max age drops from 86,400,000 ms to 0
            	// before the load request goes out.
            	if(showingTrackInfo || trackInfoRequested) {
            		maxAgeMillis = 0;
            	}
            	
            	// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
            	// makes the receiver call expandPlaylist.
            	loadPlaylist(maxAgeMillis);
            } else {
            	// Do some defaults.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder( this );
                // expandPlaylist uses the same name; keep the two equal.
                builder.name = "Audioplayer_1612903134_3e130d8eb3/playlist_13";
                // Builds the playlist directly from the four resource arrays; the shuffle and
                // repeat modes come from saved preferences.
                Playlist.PlaylistBuilder resourceBuilder = builder.fromResources( this, 
                        R.array.Audioplayer_1612903134_3e130d8eb3_track_files,
                        R.array.Audioplayer_1612903134_3e130d8eb3_track_titles,
                        R.array.Audioplayer_1612903134_3e130d8eb3_track_descriptions,
                        R.array.Audioplayer_1612903134_3e130d8eb3_track_types );
                resourceBuilder.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                // Records which activity class owns the playlist.
                resourceBuilder.activityClassName = getClass().getName();
                playlist = resourceBuilder.build();
                
                // setupAdapter also restores the saved scroll position and starts autoplay if the
                // service is already bound.
                setupAdapter();
            }
        } else {
            // On a first creation while the manager is busy, the flags are recomputed here; a
            // recreated activity already restored them from the bundle.
            if(!recreated) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable( this, 
                                                                     R.array.Audioplayer_1612903134_3e130d8eb3_track_types, 
                                                                     R.array.Audioplayer_1612903134_3e130d8eb3_track_files );
            }
            
            // Shows the spinner while an expansion is running. PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status stops it.
            if(Audioplayer_1612903134_3e130d8eb3_PlaylistManager.isExpanding( this ))
            {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // --- load ads ---
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
        // --- load ads ---

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }
		
		// -1 means no dominant colour, so the toolbar theme's text colour is used.
		applyThemeColors(-1);
    }
    
    /**
     * Takes the primary colour from dominantColor, or from the toolbar theme's primary text colour
     * when dominantColor is -1. It derives the secondary colour from the primary, then tints the
     * control-bar views. Without a toolbar theme the primary colour keeps its previous value and
     * the secondary colour equals the primary.
     */
    private void applyThemeColors(int dominantColor) {
		if (dominantColor == -1) {
	        final int toolbarTheme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
	        
	        if( toolbarTheme != 0 ) {
	            Context themedContext = ThemeUtils.getThemedContext( this, toolbarTheme );
	            primaryColor = ThemeUtils.getPrimaryTextColor(themedContext);
	        }
		} else {
			primaryColor = dominantColor;
		}
        
		// find a good secondary color
        secondaryColor = primaryColor;

        final int toolbarTheme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
        
        if( toolbarTheme != 0 ) {
            Context themedContext = ThemeUtils.getThemedContext( this, toolbarTheme );
            secondaryColor = ThemeUtils.getSecondaryColor(themedContext, primaryColor);
        }
        
        // Play, pause, prev, next, the title and both time labels take the primary colour. Shuffle
        // and repeat take the secondary colour until updateShuffleIndicator or
        // updateRepeatIndicator recolours them.
        ImageView play = (ImageView) findViewById( R.id.play );

        if ( play != null )
        {
            play.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }
        
        ImageView pause = (ImageView) findViewById( R.id.pause );

        if ( pause != null )
        {
            pause.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }
        
        TextView title = (TextView) findViewById( R.id.track_title );

        if ( title != null )
        {
            title.setTextColor( primaryColor );
        }
        
        TextView currentTime = (TextView) findViewById( R.id.time_current );

        if ( currentTime != null )
        {
            currentTime.setTextColor( primaryColor );
        }
        
        ImageView prev = (ImageView) findViewById( R.id.prev );

        if ( prev != null )
        {
            prev.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }
        
        ImageView next = (ImageView) findViewById( R.id.next );

        if ( next != null )
        {
            next.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }
        
        ImageView shuffle = (ImageView) findViewById( R.id.indicator_shuffle );

        if ( shuffle != null )
        {
            shuffle.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
        }
        
        ImageView repeat = (ImageView) findViewById( R.id.indicator_repeat );
        
        if ( repeat != null )
        {
            repeat.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
        }
        
        TextView totalTime = (TextView) findViewById( R.id.time_total );

        if ( totalTime != null )
        {
            totalTime.setTextColor( primaryColor );
        }
    }
    
	/**
	 * Called by the base activity with palette colours. A swatch of -1 leaves the control-bar
	 * background as it is, while the dominant colour is passed to applyThemeColors in every case.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int dominantColor) {
		if (swatchColor != -1) {
			this.toolbarColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            
            if (controls != null) {
            	controls.setBackgroundColor(this.toolbarColor);
            }
		}
		
		applyThemeColors(dominantColor);
	}
    
    /**
     * Returns the fixed string "audio_event".
     */
    private static String buildEventName() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Binds both services and registers the three local receivers. Each step is guarded by a flag
     * or a null field, so a repeated onStart without onStop does nothing twice.
     */
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	playerType = PodcastPreferences.getPlayerType(this);
    	
        if ( !serviceBound && !bindRequested )
        {
            bindRequested = true;

            // With BIND_AUTO_CREATE the service is created if needed. Binding does not deliver
            // this intent to onStartCommand, so it only identifies the service; playback commands
            // go through startService elsewhere.
            Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.audio.action.START", null, this, AudioService.class );
            intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0 );

            bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
        }
        // Bind the cache service, which keeps this playlist's cache file.
        if ( !cacheBound )
        {
            // bindService returns false when the service cannot be bound, which leaves cacheBound
            // false so the next onStart tries again.
            cacheBound = bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
        }

        // The receivers are registered with LocalBroadcastManager, so only broadcasts sent inside
        // this process reach them.
        if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter( "com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.broadcast.ERROR" );
	        filter.addCategory( Intent.CATEGORY_DEFAULT );

	        audioServiceReceiver = new AudioServiceReceiver();
	        
	        if (audioServiceReceiver != null) {
	        	localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
	        }
        }

        if (ringtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter( "com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR" );
	        filter.addCategory( Intent.CATEGORY_DEFAULT );

	        ringtoneReceiver = new SetRingtoneReceiver();
	        
	        if (ringtoneReceiver != null) {
	        	localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
	        }
        }
        
        if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_LOADED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_SAVED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
	        filter.addAction( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.ERROR" );
	        filter.addCategory( Intent.CATEGORY_DEFAULT );

	        playlistReceiver = new PlaylistManagerReceiver();
	        
	        if (playlistReceiver != null) {
	        	localBroadcastManager.registerReceiver(playlistReceiver, filter);
	        }
        }
        
        // Before playerConnection connects, audioService is null and this resets the bar to the
        // no-track state; the connection callback refreshes it again.
        refreshPlaybackUi();
    }
    
    /**
     * When an expandable playlist comes back from being stopped, the ad manager is reset. The
     * playlist is expanded again if the manager reports EXPANDED, and reloaded with a 24-hour max
     * age if it reports SAVED; other statuses leave it alone.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1612903134_3e130d8eb3_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
    			long maxAgeMillis = 24 * (60 * 60 * 1000); // 24 hours in millis
                loadPlaylist(maxAgeMillis);
            }
        }
    }
	
    @Override
    public void onResume()
    {
    	super.onResume();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Persists the scroll position and playback state each time the activity leaves the
	 * foreground. It also clears retainedInstance, which onRetainCustomNonConfigurationInstance
	 * sets again during a configuration change.
	 */
	@Override
    public void onPause()
    {
        super.onPause();
        
        savePlaybackState();
        
        retainedInstance = false;
    }
	
	/**
	 * Loads the content ad into the same layout as onCreate when the base activity asks for a
	 * delayed load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
	}

    /**
     * Undoes onStart: it saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, unbinds both services, unregisters the receivers and
     * drops cached views.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1612903134_3e130d8eb3_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }

        if (cacheSyncTask != null) {
            // cancel(true) may interrupt the background pass, and clearing the field lets the next
            // startCacheSync begin without a cancel.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        if ( serviceBound || bindRequested )
        {
            // bindRequested is included so a bind still waiting for its callback is released too.
            unbindService( playerConnection );
            serviceBound = false;
            bindRequested = false;
        }
        if ( cacheBound )
        {
            unbindService( cacheConnection );
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
        	localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
        	localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
        	localBroadcastManager.unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        
        // With seekBar null, progressUpdater stops reposting itself. Both views are looked up
        // again when they are next needed.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

	@Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Cancels a metadata fetch still running and stops the blink timer before the base class tears
     * the activity down.
     */
    @Override
    public void onDestroy()
    {
    	if (itemTask != null) {
    		itemTask.cancel(true);
    		itemTask = null;
    	}
    	
    	pendingItem = null;
    	if (blinker != null) {
    		blinker.stop();
    	}
    	audioService = null;
        super.onDestroy();
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves every value onCreate reads back: the pending info item, the last failed stream URL,
     * the dialog flag and texts, the title and the menu flags.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
        if ( pendingItem != null )
        {
            savedInstanceState.putParcelable( "GettingTrackInfo", pendingItem );
        }
        
        savedInstanceState.putString( "LastBad7Html", lastErrorHtml );
        savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

        // The scroll offset is read from the live dialog only while it shows. Otherwise no
        // TrackInfoScrollY entry is written, and onCreate restores 0.
        if ( showingTrackInfo && trackInfoView != null )
        {
            View scroller = trackInfoView.findViewById( R.id.scrollview );

            if ( scroller != null )
            {
                trackInfoScrollY = scroller.getScrollY();
                savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString( "TrackInfoTitle", trackInfoTitle );
        savedInstanceState.putString( "TrackInfoAlbum", trackInfoAlbum );
        savedInstanceState.putString( "TrackInfoArtist", trackInfoArtist );
        savedInstanceState.putString( "TrackInfoYear", trackInfoYear );
        savedInstanceState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        savedInstanceState.putString( "TrackInfoDescription", trackInfoDescription );
        savedInstanceState.putBoolean( "StartProgressWhenActionReady", startProgressWhenReady );
        savedInstanceState.putBoolean( "NeedRefreshAction", needRefreshAction );
        savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
        savedInstanceState.putString( "StatusText", statusText );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
    }
    
    /**
     * Asks the playlist manager service to expand the resource playlist. setCurrentPlaylist
     * receives a playlist with only this screen's name, source, modes and activity class set,
     * while the resource array ids and the JSON file name go in the intent, and the manager is
     * told to save after expanding. The answer arrives as PLAYLIST_EXPANDED or an ERROR broadcast,
     * and the refresh spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.EXPAND",
                                    null, getApplicationContext(), Audioplayer_1612903134_3e130d8eb3_PlaylistManager.class );

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder( this );
        builder.name = "Audioplayer_1612903134_3e130d8eb3/playlist_13";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();
        
        Audioplayer_1612903134_3e130d8eb3_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1612903134_3e130d8eb3_track_files );
        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1612903134_3e130d8eb3_track_titles );
        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612903134_3e130d8eb3_track_descriptions );
        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1612903134_3e130d8eb3_track_types );
        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903134_3e130d8eb3_playlist.json" );
        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );

        startService( intent );
        startRefreshAnimation();
    }
    
    /**
     * Creates the PlaylistAdapter on first use or gives the existing one the current playlist,
     * restores the saved scroll position, then uses up any pending autoplay if the service is
     * known. Called from onCreate and after each playlist broadcast.
     */
    private void setupAdapter() {
    	if (recyclerView == null) return;
    	
        if ( recyclerView.getAdapter() == null )
        {
            recyclerView.setAdapter( new PlaylistAdapter( this, this, this, playlist, R.layout.audio_list_row_audioplayer_1612903134_3e130d8eb3 ) );
        }
        else
        {
        	PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if ( adapter != null )
            {
                adapter.setPlaylist(playlist);
            }
        }
        
		restoreScrollPosition();
		
		// Without a bound service, the autoplay flags stay set for playerConnection to handle.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Example: with the service paused on another playlist and autoPlayTrack 2, track
				// 2 starts. With the service paused on this playlist, the flag is dropped and
				// nothing plays.
				if (audioService.isStopped() || (audioService.isPaused() && !matchingPlaylist)) {
					playTrackAt(autoPlayTrack);
				} 

				autoPlayTrack = -1;
				autoPlayPending = false;
			} else if (autoPlayPending) {
				boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !matchingPlaylist)) {
					playTrackAt(0);
				}

				autoPlayPending = false;
			}
		}
    }
    
    /**
     * A row tap plays that row. Negative positions, such as NO_POSITION for a row no longer bound,
     * are ignored.
     */
    @Override
    public final void onItemClick( int position )
    {
        if ( position < 0 )
        {
            return;
        }

        playTrackAt( position );
        
        buildEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the position as current in the local playlist. Only when the adapter has an item there
     * and the service is known does it hand the playlist to the service and start playback with a
     * TRACK_INDEX extra. Without a service only the local index moves.
     */
    private void playTrackAt( int position )
    {
        if ( playlist != null ) {
            playlist.setCurrentIndex(position);
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        
        AudioItem item = adapter != null ? adapter.getItem(position) : null;

        if ( item != null && audioService != null )
        {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);

        	// The action and class come from the running service, so the command reaches it
        	// through onStartCommand.
        	final Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
            intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position);
            startService( intent );
            
            // Dropping titleView makes refreshPlaybackUi fetch the new now-playing text.
            titleView = null;
            
            // If the connection was lost, the same play intent is used to bind again; otherwise
            // the bar is refreshed at once.
            if ( !serviceBound )
            {
                bindRequested = true;
                bindService( intent, playerConnection, Context.BIND_AUTO_CREATE );
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }
    
    /**
     * A named preferences file that holds the repeat and shuffle modes, so any activity opening
     * the same name sees them. Scroll and playback state use getPreferences instead, which is
     * private to this activity class.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences( "com.ixlerel.dev1001397.app1177653.AudioActivity", MODE_PRIVATE );
    }
    
    /**
     * Returns OFF when nothing is stored. A stored name that is not a RepeatMode constant makes
     * valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode loadRepeatMode()
    {
        SharedPreferences sp = getPrefs();
        
        if ( sp == null )
        {
            return null;
        }

        String repeatStr = sp.getString( "REPEAT_MODE", Playlist.RepeatMode.OFF.name() );
        return Playlist.RepeatMode.valueOf( repeatStr );
    }
    
    /**
     * Returns SEQUENTIAL when nothing is stored. A stored name that is not a ShuffleMode constant
     * makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode loadShuffleMode()
    {
        SharedPreferences sp = getPrefs();

        if ( sp == null )
        {
            return null;
        }

        String shuffleStr = sp.getString( "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() );
        return Playlist.ShuffleMode.valueOf( shuffleStr );
    }
    
    /**
     * Applies the mode to the service and the local playlist, updates the indicator and persists
     * the mode for getRepeatMode. The toast appears only when text is given; menu choices pass
     * null and stay silent.
     */
    private void setRepeatMode( Playlist.RepeatMode repeatMode,
                                String toastText )
    {
        if ( audioService != null )
        {
        	audioService.setRepeatMode(repeatMode);
        }
        
        if ( playlist != null )
        {
            playlist.repeatMode = repeatMode;
        }
        
        updateRepeatIndicator( repeatMode );
        
        SharedPreferences sp = getPrefs();

        if ( sp != null )
        {
            final SharedPreferences.Editor editor = sp.edit();

            if ( editor != null )
            {
                // persist the selected repeat mode
                editor.putString( "REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }

        if ( toastText != null && toastText.length() > 0 )
        {
            showToast( toastText );
        }
    }

    /**
     * Sets the mode on both the local playlist and the service's playlist. Choosing SHUFFLE
     * reorders the local playlist, and reorders the service playlist too unless hasSameOrder says
     * it already matches the local order. The mode is then shown on the indicator and persisted.
     */
    private void setShuffleMode( Playlist.ShuffleMode mode,
                                 String toastText )
    {
        if ( playlist != null )
        {
            playlist.shuffleMode = mode;
            
            if(mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        
        Playlist servicePl = null;
        
		if (audioService != null) {
			servicePl = audioService.getPlaylist();
		}
        
        if(servicePl != null)
        {
            servicePl.shuffleMode = mode;
            
            // With no local playlist the condition is true, so choosing SHUFFLE reorders the
            // service playlist.
            if(mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePl.hasSameOrder(playlist) : true))
            {
                servicePl.shuffle();
            }
        }
        
        updateShuffleIndicator( mode );
        
        SharedPreferences sp = getPrefs();

        if ( sp != null )
        {
            final SharedPreferences.Editor editor = sp.edit();

            if ( editor != null )
            {
                // persist the selected shuffle mode
                editor.putString( "PLAYLIST_MODE", mode.name() );
                editor.commit();
            }
        }

        if ( toastText != null && toastText.length() > 0 )
        {
            showToast( toastText );
        }
    }

    /**
     * The saved preference wins. The playlist, then the service, then SEQUENTIAL are consulted
     * only when loadShuffleMode returns null, which happens only if getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode playlistMode = loadShuffleMode();

        if ( playlistMode == null )
        {
            if ( playlist != null )
            {
                playlistMode = playlist.shuffleMode;
            }
            else if ( audioService != null )
            {
                playlistMode = audioService.getShuffleMode();
            }
            else
            {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }
    
    /**
     * Same order as getShuffleMode: the saved preference, then the playlist, the service and OFF,
     * with the later ones reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = loadRepeatMode();

        if ( repeatMode == null )
        {
            if ( playlist != null )
            {
                repeatMode = playlist.repeatMode;
            }
            else if ( audioService != null )
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }
    
    /**
     * Scrolls to the row index savePlaybackState stored, or to row 0 when none is stored.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences sp = getPreferences( MODE_PRIVATE );

        if ( sp != null )
        {
            int playlistIndex = sp.getInt( "listIndex", 0 );
            if (layoutManager != null) {
                layoutManager.scrollToPosition(playlistIndex);
            }
        }
    }
    
    /**
     * Stores the first fully visible row in this activity's preferences, plus the playlist's
     * playback state name and current index when a playlist exists. NO_POSITION, returned when no
     * row is fully visible, for example on an empty list, is stored as 0.
     */
    private void savePlaybackState()
    {
        if (layoutManager != null) {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (firstVisible == RecyclerView.NO_POSITION) {
                firstVisible = 0;
            }

            SharedPreferences sp = getPreferences(MODE_PRIVATE);

            if (sp != null) {
                final SharedPreferences.Editor editor = sp.edit();

                if (editor != null) {
                    // persist the list position and the playback state
                    editor.putInt("listIndex", firstVisible);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }
	
    /**
     * Pins the share action to the toolbar or removes it. The refresh item is kept and remembered
     * only for refreshable playlists, and a spinner requested earlier is started now that the item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.audio_list_options_menu, menu );

        // For "Share" action button.
        if (shareActionEnabled) {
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

        if ( needRefreshAction )
        {
            refreshItem = menu.findItem( R.id.refresh );

            if ( startProgressWhenReady )
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshItem = null;

            menu.removeItem( R.id.refresh );
        }
        
        return super.onCreateOptionsMenu( inflater, menu, false );
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens, so they
     * follow changes made with the indicator buttons. Any repeat mode other than ONE_TRACK and
     * ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        MenuItem shuffleOption = menu.findItem( R.id.shuffle_mode );

        if ( shuffleOption != null )
        {
            SubMenu subMenu = shuffleOption.getSubMenu();

            if ( subMenu != null )
            {
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem( id );

                if (item != null)
                {
                    item.setChecked( true );
                }
            }
        }

        MenuItem repeatOption = menu.findItem( R.id.repeat_mode );

        if ( repeatOption != null )
        {
            SubMenu subMenu = repeatOption.getSubMenu();

            if ( subMenu != null )
            {
                int id;
                Playlist.RepeatMode repeat = getRepeatMode();

                switch ( repeat )
                {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                }

                MenuItem item = subMenu.findItem( id );
                
                if ( item != null )
                {
                    item.setChecked( true );
                }
            }
        }
        
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean handled = false;
        
        switch ( item.getItemId() )
        {
        	case R.id.goto_current_track:
        	{
                handled = true;
        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		break;
        	}
            case R.id.refresh:
            {
            	// Saves the scroll position first, because the expansion replaces the playlist and
            	// setupAdapter then restores this position.
            	savePlaybackState();
                expandPlaylist();
                
                buildEventName();
                getActivityTitleForAnalytics();
                
                handled = true;
                break;
            }
            case R.id.share:
            {
                // The share text comes from the service's now-playing text plus the remote link
                // when the service is prepared, from buildShareText when only a local current
                // track exists, and from the app name when both give nothing.
                String message = "";
                
                if(audioService != null && audioService.isPrepared()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    
                    // The no_track placeholder is not shared. Example: now-playing text "Song"
                    // with a remote uri gives listening_to for "Song", then a space and the uri.
                    if ( nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString( R.string.no_track)) )
                    {
                    	message = getString( R.string.listening_to, nowPlayingText );
                    }
                    
                    AudioItem currentItem = audioService.getCurrentItem();
                    
                    if(currentItem != null && currentItem.isRemote())
                    {
                        String link = currentItem.uri;
                        
                        if(message.length() > 0)
                        {
                            message += " ";
                        }
                        
                        message += link;
                    }
                }
                else if(playlist != null && playlist.getCurrentIndex() != -1)
                {
                    // nothing is playing - get current track
                    AudioItem currentItem = playlist.getCurrentItem();
                    
                    message = buildShareText( currentItem );
                }

                if ( message.length() == 0 )
                {
                	String appName = AppInfo.getAppName(this, appNameResId);
                    message = getString( R.string.listening_to, appName );
                }

                Intent intent = new Intent( Intent.ACTION_SEND );
                intent.setType( "text/plain" );
                intent.putExtra( Intent.EXTRA_TEXT, message );

                startActivity( intent );
                
                handled = true;
                break;
            }
            case R.id.stop:
            {
                if(audioService != null)
                {
                	Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass());
                    startService( stopIntent );
                }
                
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
                setShuffleMode( Playlist.ShuffleMode.SHUFFLE, null );
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, null );
                break;
            case R.id.repeat_mode_single:
                // Repeat choices need a playlist; without one, handled stays false and the base
                // class sees the item.
                if ( playlist != null )
                {
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if ( playlist != null )
                {
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if ( playlist != null )
                {
                    setRepeatMode( Playlist.RepeatMode.OFF, null );
                    handled = true;
                }
                break;
        }
        
        return handled || super.onOptionsItemSelected( item );
    }

    /**
     * True only when the service is known and is on the same playlist as this screen. Seeking,
     * service-side prev and next, and all audio broadcast handling depend on it.
     */
    private boolean isPlaylistActive() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Each entry uses the row position as its item id and the action as its group id (6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share), which onContextItemSelected reads back. An
     * invalid position or a missing playlist adds nothing.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);

        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        
        // The ringtone entry also needs telephony; setSystemSound checks again before acting.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        
		if (shareEnabled) {
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        // The item id is the row position that populateContextMenu stored; the group id picks the
        // action.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
        	return super.onContextItemSelected(item);
        }

        switch ( item.getGroupId() )
        {
        	// Stores the track and opens progress dialog 3, whose onPrepareDialog starts the
        	// metadata fetch.
        	case 6:
        	{
        		if (playlist != null) {
        			AudioItem track = playlist.getItem(position);

        			if (track != null) {
        				pendingItem = track;
        				showDialog(3);
        			}
        		}

        		return true;
        	}
            case 1:
            {
                // Sound entries first need permission to write system settings. Once that is
                // granted, requestStoragePermission asks for storage access and then sets the
                // sound. The group id doubles as the request code through the whole chain.
                if ( ringtoneEnabled )
                {
                    if ( canWriteSettings() )
                    {
                        requestStoragePermission( 1, position );
                    }
                    else
                    {
                        requestWriteSettings( 1, position );
                    }
                }
                
                return true;
            }
            case 2:
            {
                if ( notificationEnabled )
                {
                    if ( canWriteSettings() )
                    {
                        requestStoragePermission( 2, position );
                    }
                    else
                    {
                        requestWriteSettings( 2, position );
                    }
                }
                
                return true;
            }
            case 3:
            {
                if ( alarmEnabled )
                {
                    if ( canWriteSettings() )
                    {
                        requestStoragePermission( 3, position );
                    }
                    else
                    {
                        requestWriteSettings( 3, position );
                    }
                }
                return true;
            }

            case 4:
            {
                if (shareEnabled) {
                    Intent intent = null;
                    
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        
                        if (track != null) {
	                        String message = buildShareText( track );
	
	                        // buildShareText returns an empty string for a track with neither
	                        // title nor uri, so the app name is shared instead.
	                        if ( message.length() == 0 )
	                        {
	                        	String appName = AppInfo.getAppName(this, appNameResId);
	                            message = getString( R.string.listening_to, appName );
	                        }
	                        
	                        intent = new Intent( Intent.ACTION_SEND );
	                        intent.setType( "text/plain" );
	                        intent.putExtra( Intent.EXTRA_TEXT, message );
                        } else {
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
                    } else {
								Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
						}
                    
                    if (intent != null) {
                    	startActivity( intent );
                    }
                }
                return true;
            }
            
            case 11: // Download file inside app and play it.
            {
                if (playlist != null) {
                	AudioItem track = playlist.getItem(position);
                    
                    if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                    	// Distinct request codes from IdGenerator keep these PendingIntents apart.
                    	// PendingIntents with the same request code and intents equal apart from
                    	// extras would be the same one, and extras are not compared.
                    	int requestCode = IdGenerator.next();
                    	Playlist currentPlaylist = playlist;

        		        String title = track.title;

                        // The play command that runs when the download finishes. It names the
                        // track index, playlist id and manager prefix so the service can find the
                        // right playlist.
                        final Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.audio.action.PLAY", null, this, AudioService.class );
                        intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", position );
                        intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0 );

                        if ( currentPlaylist != null )
                        {
                            intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_ID", currentPlaylist.id );
                        }

                        intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1612903134_3e130d8eb3_PlaylistManager.getActionPrefix() );
                        
                        if ( title != null && !title.isEmpty() )
                        {
                        	intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.TITLE", title);
                        }
                        
                        // A second PendingIntent lets the service have the playlist manager load
                        // this screen's saved playlist file.
                        final Intent loadIntent = Audioplayer_1612903134_3e130d8eb3_PlaylistManager.createLoadIntent(this, "Audioplayer_1612903134_3e130d8eb3_playlist.json");

                        PendingIntent pLoadIntent = PendingIntent.getService( this, 
                        		IdGenerator.next(),
                        		loadIntent, 0 );
                        intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYLIST_LOAD_INTENT", pLoadIntent );

                        PendingIntent pendingIntent = PendingIntent.getService( this, requestCode, intent, 0 );
                        
                        if(pendingIntent != null) {
                            // Uses the bound cache service directly; when it is not bound, the
                            // same download goes out as an intent with AUTOPLAY set.
                            if (cacheService != null) {
                            	cacheService.startDownload(track.uri, false, true, pendingIntent);
                            } else {
                        		final Intent downloadIntent = new Intent( "com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", 
                        				null, getApplicationContext(), AudioCacheService.class );

                        		downloadIntent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.FROM_URI", track.uri );
                        		downloadIntent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", true );
                        		downloadIntent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY_INTENT", pendingIntent );
                        		startService( downloadIntent );
                            }

                            buildEventName();
                            getActivityTitleForAnalytics();
                        } else {
							Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();
                        }
                    }
                }
                return true;
            }
            case 12: // Download file to device.
            {
                if (playlist != null) {
                	AudioItem track = playlist.getItem(position);
                    
                    // Live streams and tracks that are not cacheable are not downloaded.
                    if (track != null && track.isCacheable() && !track.type.isLiveStream()) {
                    	if (cacheService != null) {
                    		cacheService.download(track.uri);
                    	} else {
                    		final Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.AudioCache.action.DOWNLOAD", 
                    				null, getApplicationContext(), AudioCacheService.class );

                    		intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.FROM_URI", track.uri );
                    		intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.AUTOPLAY", false );
                    		startService( intent );
                    	}
                    }
                }
                return true;
            }
            case 13:
            {
                // Cancelling needs the bound cache service; unlike download and delete, there is
                // no intent route here.
                if (playlist != null && cacheService != null) {
                	AudioItem track = playlist.getItem(position);
                    
                    if (track != null) {
                    	cacheService.cancelDownload(track.uri);
                    }
                }
                return true;
            }
            
            case 14: // Play track
            {
            	// Groups 14 and 15 both play the row, exactly like a tap.
            	playTrackAt( position );
                
            	buildEventName();
            	getActivityTitleForAnalytics();
                return true;
            }

            case 15:
            {
            	playTrackAt( position );
                
            	buildEventName();
            	getActivityTitleForAnalytics();
                return true;
            }

            case 16: // Pause track
            {
            	// Pause and stop act only when the row is the current track of the playlist the
            	// service is on.
            	if (audioService != null && playlist != null
            	        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            		audioService.startPosition = 0;
            		audioService.setAutoResume(false);

                    Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                    startService( intent );
            	}
            	
                return true;
            }

            case 17: // Stop track
            {
            	if (audioService != null && playlist != null
            	        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            		audioService.startPosition = 0;
            		audioService.setAutoResume(false);
                	
                    Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass());
                    startService( stopIntent );
            	}
            	
                return true;
            }

            case 18: // Reset playback position
            {
                // For the playing track, the service seeks to 0 and the saved progress is cleared.
                // For any other track, only the cache service's saved progress is cleared, which
                // needs a bound cache service. The list is redrawn only if something changed.
                if (audioService != null && playlist != null) {
                	boolean shouldUpdate = false;

            		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
            			audioService.startPosition = 0;
            			audioService.setAutoResume(false);
            			audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }

                        shouldUpdate = true;
                	} else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                        shouldUpdate = true;
                	}

                	if (shouldUpdate) {
                		RecyclerView.Adapter adapter = recyclerView.getAdapter();

                		if (adapter != null) {
                			adapter.notifyDataSetChanged();
                		}
                	}
                }
                return true;
            }

            case 19: // Delete cached file.
            {
                if (playlist != null) {
                	AudioItem track = playlist.getItem(position);

                    if (track != null) {
                    	// Without a bound cache service, the delete request goes to
                    	// AudioCacheService as an intent.
                    	if (cacheService != null) {
                    		cacheService.deleteCached(track.uri);
                    	} else {
                    		final Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.AudioCache.action.DELETE",
                    				null, getApplicationContext(), AudioCacheService.class );

                    		intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.FROM_URI", track.uri );
                    		startService( intent );
                    	}
                    }
                }
                return true;
            }
            
            default:
                return super.onContextItemSelected( item );
        }
    }

    /**
     * Remembers the request, then sets the sound at once if storage access is already granted.
     * Otherwise it asks the system, first showing a rationale dialog when the platform says one is
     * due. The answer arrives in onRequestPermissionsResult with the same request code.
     */
    private void requestStoragePermission( int requestCode, int itemId )
    {
    	pendingRequestCode = requestCode;
    	pendingItemId = itemId;
    	
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
        {
            // Should we show an explanation?
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
            {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        switch ( which )
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions( Audioplayer_1612903134_3e130d8eb3.this,
                                                               new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                               pendingRequestCode );
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                        	pendingRequestCode = -1;
                        	pendingItemId = -1;
                            break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        pendingRequestCode = -1;
                        pendingItemId = -1;
                    }
                };
                
                showConfirmDialog( getString( R.string.file_save_permission_request ), listener, cancelListener );
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions( this,
                                                   new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                   requestCode );
            }
        }
        else
        {
            // Request codes 1 to 3 map to the ringtone, notification and alarm types, matching the
            // context menu groups.
            switch ( requestCode )
            {
            case 1:
            	setSystemSound( itemId, RingtoneManager.TYPE_RINGTONE );
            	break;
            case 2:
            	setSystemSound( itemId, RingtoneManager.TYPE_NOTIFICATION );
            	break;
            case 3:
            	setSystemSound( itemId, RingtoneManager.TYPE_ALARM );
            	break;
            }
            
            pendingRequestCode = -1;
            pendingItemId = -1;
        }
    }
    
    /**
     * OK and Cancel share one listener, which tells them apart by the button value. Dismissing
     * without a button reaches only cancelListener.
     */
    private void showConfirmDialog( String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener ) {
        new AlertDialog.Builder(this)
        .setMessage( message )
        .setPositiveButton( android.R.string.ok, listener )
        .setNegativeButton( android.R.string.cancel, listener )
        .setOnCancelListener( cancelListener )
        .create()
        .show();
    }
    
    /**
     * pendingItemId still holds the row position from requestStoragePermission. Both pending
     * fields are reset after every result, granted or not, including codes passed on to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            String permissions[], int[] grantResults )
    {
        switch ( requestCode )
        {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                {
                    setSystemSound( pendingItemId, RingtoneManager.TYPE_RINGTONE );
                }
                
                break;
            }
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                {
                    setSystemSound( pendingItemId, RingtoneManager.TYPE_NOTIFICATION );
                }
                
                break;
            }
            case 3:
            {
                // If request is cancelled, the result arrays are empty.
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
                {
                    setSystemSound( pendingItemId, RingtoneManager.TYPE_ALARM );
                }
                
                break;
            }
            default:
            {
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            }
        }
        
        pendingRequestCode = -1;
        pendingItemId = -1;
    }
    
    /**
     * Explains the need, then on OK opens the system screen for this package's write-settings
     * permission with request code 50, and onActivityResult continues the chain. Declining or
     * cancelling clears the pending request.
     */
    private void requestWriteSettings( int requestCode, int itemId )
    {
    	pendingRequestCode = requestCode;
    	pendingItemId = itemId;

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog,
                                 int which )
            {
                switch ( which )
                {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
                    intent.setData(Uri.parse("package:com.ixlerel.dev1001397.app1177653"));
                    startActivityForResult( intent, 50 );
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                	pendingRequestCode = -1;
                	pendingItemId = -1;
                    break;

                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel( DialogInterface dialog )
            {
                pendingRequestCode = -1;
                pendingItemId = -1;
            }
        };
        
        showConfirmDialog( getString( R.string.write_settings_permission_request ), listener, cancelListener );
    }
    
    /**
     * Before API 23, writing system settings needs no runtime grant, so the answer is true; from
     * API 23, Settings.System.canWrite decides.
     */
    private boolean canWriteSettings()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            return Settings.System.canWrite( this );
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Receives stream info, or ShoutcastInfo.empty() when there is none, and then on the UI thread
     * closes progress dialog 3, fills the track info fields and opens dialog 2. The task fields
     * are cleared first, so the progress dialog's cancel listener finds no task to cancel.
     */
    void applyTrackInfo( final AudioItem item, final ShoutcastInfo info ) {
    	itemTask = null;
        pendingItem = null;
        
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
        			// Cancel the ProgressDialog.
        			removeDialog(3);
                    
                    // The test uses reference equality with ShoutcastInfo.empty(), so only that
                    // instance or null counts as having no info.
                    if (info == null || info == ShoutcastInfo.empty())
                    {
                    	trackInfoTitle = item.title;

                    	trackInfoShoutcast = "";
                    } 
                    else 
                    {
                    	String nl = System.getProperty( "line.separator" );

                        // Example: item title "Radio" and song title "Tune" give "Radio", two line
                        // separators, then "Tune".
                        if ( info.getSongTitle().length() > 0 )
                        {
                        	trackInfoTitle = item.title + nl + nl + info.getSongTitle(); 
                        }
                        else
                        {
                        	trackInfoTitle = item.title;
                        }

                        // A status of 0 reads as offline and any other value as online; the
                        // listener counts and the bitrate are formatted by their string resources,
                        // one per line.
                        trackInfoShoutcast = 
                                getString( info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline ) + nl
                                + getString( R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners ) + nl
                                + getString( R.string.metadata_peak_listeners, info.peakListeners ) + nl
                                + getString( R.string.metadata_max_listeners, info.maxListeners ) + nl
                                + getString( R.string.metadata_bitrate, info.bitrate );
                    }

                    // Stream info carries no artist, album or year, so those rows are hidden in
                    // the dialog.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    
                    showingTrackInfo = true;
                    showDialog( 2 );

                    isNewErrorHtml(item.uri);
                }
            });
        }
    }
    
    /**
     * True when uri is non-null and differs from lastErrorHtml; a null argument always gives
     * false.
     */
    private boolean isNewErrorHtml( String uri )
    {
        return uri != null && !uri.equals( lastErrorHtml );
    }
    
    /**
     * Managed dialogs: id 2 is the track info dialog and id 3 the indeterminate progress dialog
     * shown while info is fetched. Each is created once and reused until removeDialog drops it,
     * while onPrepareDialog fills it every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog( int id )
    {
        switch ( id )
        {
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from( this );
            	// Kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
            	trackInfoView = inflater.inflate( R.layout.audio_track_info, null );
                Dialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setView( trackInfoView )
                    .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog,
                                             int whichButton )
                        {
                        	// Both closing paths clear showingTrackInfo, so a later save does not
                        	// restore the dialog.
                        	showingTrackInfo = false;
                        }
                    } )
                    .setOnCancelListener( new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel( DialogInterface dialog )
                        {
                        	showingTrackInfo = false;
                        }
                    } )
                    .create();

                return dialog;
            }

        	case 3:
        	{
        		final ProgressDialog dialog = new ProgressDialog( this );
        		dialog.setMessage( getString( R.string.getting_track_info ) );
        		dialog.setIndeterminate( true );

        		// While a fetch runs, cancelling stops it and removes the dialog, so the next
        		// showDialog(3) builds a fresh one.
        		dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
        			@Override
        			public void onCancel( DialogInterface dlgInterface ) {
        				if (itemTask != null)
        				{
        					itemTask.cancel(true);
        					itemTask = null;
        					pendingItem = null;

        					removeDialog(3);
        				}
        			}
        		} );
        		return dialog;
        	}
            
            default:
            {
                return super.onCreateDialog( id );
            }
        }
    }

    /**
     * For id 2, copies the trackInfo fields into the view, showing each heading, divider and text
     * only when its field is non-empty. For id 3, starts the fetch for pendingItem: stream info
     * for live streams, tag info from the asset or over HTTP for other tracks, with each path
     * ending in dialog 2.
     */
    @Override
    protected void onPrepareDialog( int id, Dialog dialog )
    {
        super.onPrepareDialog( id, dialog );
        
        switch ( id )
        {
        case 2: 
        	{
        		// The view is filled only while the dialog is meant to be showing.
        		if (showingTrackInfo && trackInfoView != null)
        		{
        			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        				
        			if (titleText != null)
        			{
        				// A missing title falls back to the track_has_no_title text instead of
        				// hiding the row.
        				if(trackInfoTitle != null && trackInfoTitle.length() > 0)
        				{
        					titleText.setText(trackInfoTitle);
        				}
        				else
        				{
        					titleText.setText(getString(R.string.track_has_no_title));
        				}
        			}
        				
        			View labelArtist = trackInfoView.findViewById(R.id.artist_heading);
        			View lineArtist = trackInfoView.findViewById(R.id.artist_line);
        			TextView textArtist = (TextView) trackInfoView.findViewById(R.id.artist_text);
        				
        			if(trackInfoArtist != null && trackInfoArtist.length() > 0)
        			{
        				if(labelArtist != null)
        				{
        					labelArtist.setVisibility(View.VISIBLE);
        				}
        				if(lineArtist != null)
        				{
        					lineArtist.setVisibility(View.VISIBLE);
        				}
        				if(textArtist != null)
        				{
        					textArtist.setText(trackInfoArtist);
        					textArtist.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if(labelArtist != null)
        				{
        					labelArtist.setVisibility(View.GONE);
        				}
        				if(lineArtist != null)
        				{
        					lineArtist.setVisibility(View.GONE);
        				}
        				if(textArtist != null)
        				{
        					textArtist.setVisibility(View.GONE);
        				}
        			}

        			View labelAlbum = trackInfoView.findViewById(R.id.album_heading);
        			View lineAlbum = trackInfoView.findViewById(R.id.album_line);
        			TextView textAlbum = (TextView) trackInfoView.findViewById(R.id.album_text);
        			
        			if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        			{
        				if(labelAlbum != null)
        				{
        					labelAlbum.setVisibility(View.VISIBLE);
        				}
        				if(lineAlbum != null)
        				{
        					lineAlbum.setVisibility(View.VISIBLE);
        				}
        				if(textAlbum != null)
        				{
        					textAlbum.setText(trackInfoAlbum);
        					textAlbum.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if(labelAlbum != null)
        				{
        					labelAlbum.setVisibility(View.GONE);
        				}
        				if(lineAlbum != null)
        				{
        					lineAlbum.setVisibility(View.GONE);
        				}
        				if(textAlbum != null)
        				{
        					textAlbum.setVisibility(View.GONE);
        				}
        			}
        			
        			View labelYear = trackInfoView.findViewById(R.id.year_heading);
        			View lineYear = trackInfoView.findViewById(R.id.year_line);
        			TextView textYear = (TextView) trackInfoView.findViewById(R.id.year_text);
        			
        			if(trackInfoYear != null && trackInfoYear.length() > 0)
        			{
        				if(labelYear != null)
        				{
        					labelYear.setVisibility(View.VISIBLE);
        				}
        				if(lineYear != null)
        				{
        					lineYear.setVisibility(View.VISIBLE);
        				}
        				if(textYear != null)
        				{
        					textYear.setText(trackInfoYear);
        					textYear.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if(labelYear != null)
        				{
        					labelYear.setVisibility(View.GONE);
        				}
        				if(lineYear != null)
        				{
        					lineYear.setVisibility(View.GONE);
        				}
        				if(textYear != null)
        				{
        					textYear.setVisibility(View.GONE);
        				}
        			}

        			View labelShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
        			View lineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
        			TextView textShoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        			
        			if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        			{
        				if(labelShoutcast != null)
        				{
        					labelShoutcast.setVisibility(View.VISIBLE);
        				}
        				if(lineShoutcast != null)
        				{
        					lineShoutcast.setVisibility(View.VISIBLE);
        				}
        				if(textShoutcast != null)
        				{
        					textShoutcast.setText(trackInfoShoutcast);
        					textShoutcast.setVisibility(View.VISIBLE);
        				}
        			}
        			else
        			{
        				if(labelShoutcast != null)
        				{
        					labelShoutcast.setVisibility(View.GONE);
        				}
        				if(lineShoutcast != null)
        				{
        					lineShoutcast.setVisibility(View.GONE);
        				}
        				if(textShoutcast != null)
        				{
        					textShoutcast.setVisibility(View.GONE);
        				}
        			}
        				
        			View labelDescription = trackInfoView.findViewById(R.id.description_heading);
        			View lineDescription = trackInfoView.findViewById(R.id.description_line);
        			final TextView textDescription = (TextView) trackInfoView.findViewById(R.id.description_text);
        			
        			if(trackInfoDescription != null && trackInfoDescription.length() > 0)
        			{
        				if(labelDescription != null)
        				{
        					labelDescription.setVisibility(View.VISIBLE);
        				}
        				if(lineDescription != null)
        				{
        					lineDescription.setVisibility(View.VISIBLE);
        				}
        				if(textDescription != null)
        				{
        					textDescription.setText(trackInfoDescription);
        					textDescription.setVisibility(View.VISIBLE);
        					
        					// Restores the offset saved in onSaveInstanceState, or 0 after a fresh
        					// result.
        					final ScrollView scroller = (ScrollView) trackInfoView.findViewById( R.id.scrollview );

        					if ( scroller != null )
        					{
        						// Post in the scroller's message queue so it lays out its children first.
        						scroller.post(new Runnable() {
        							@Override
        							public void run() {
        		        			    scroller.scrollTo(0, trackInfoScrollY);
        							}
        						});
        					}
        				}
        			}
        			else
        			{
        				if(labelDescription != null)
        				{
        					labelDescription.setVisibility(View.GONE);
        				}
        				if(lineDescription != null)
        				{
        					lineDescription.setVisibility(View.GONE);
        				}
        				if(textDescription != null)
        				{
        					textDescription.setVisibility(View.GONE);
        				}
        			}
        		}
        	} break;
        	
        	case 3:
        	{
        		// pendingItem was set by onContextItemSelected or restored from the bundle in
        		// onCreate.
        		final AudioItem item = pendingItem;
            
	            if(item != null)
	            {
	            	// Live streams go to the stream info task, unless the uri matches the last
	            	// failed fetch; then the dialog opens at once with empty stream info.
	            	if (item.type.isLiveStream())
		            {
		            	if ( isNewErrorHtml( item.uri ) )
		            	{
		            		pendingItem = item;
		                	
		                	MetadataTask.Callback<ShoutcastInfo> callback = new MetadataTask.Callback<ShoutcastInfo>() {
		            			@Override
		            			public void onInfoReady(String url, final ShoutcastInfo info) {
		            				applyTrackInfo(item, info);
		            			}

		            			@Override
		            			public void onError(String url, Throwable e) {
		            				// Recording the URL makes the next request for this stream
		            				// skip the network.
		            				lastErrorHtml = url;
		            				applyTrackInfo(item, ShoutcastInfo.empty());
		            			}
		            		};
		                	
		            		ShoutcastInfoTask shoutcastTask = new ShoutcastInfoTask(callback);
		            		// keep track of the task so it can be cancelled
		            		itemTask = shoutcastTask;
		                	shoutcastTask.execute( item.uri );
		            	}
		            	else
		            	{
		            		applyTrackInfo(item, ShoutcastInfo.empty());
		            	}
		            	break;
		            }

		            // Other tracks read tags, and both callback outcomes end in call, which posts
		            // the result to the UI thread.
		            pendingItem = item;

		            MetadataTask.Callback<TrackInfo> callback = new MetadataTask.Callback<TrackInfo>() {
		            	@Override
		            	public void onInfoReady(String url, TrackInfo info) {
		            		call(item, info.title, info.artist, info.album, info.year);
		            	}

		            	@Override
		            	public void onError(String url, Throwable e) {
		            		call(item, null, null, null, null);
		            	}

		            	public void call(final AudioItem item,
		            			final String title,
		            			final String artist, 
		            			final String album, 
		            			final String year) {

		            		itemTask = null;
		            		pendingItem = null;

		            		if (uiHandler != null) {
		            			uiHandler.post(new Runnable() {
		            				@Override
		            				public void run() {
		            					// Cancel the ProgressDialog.
		            					removeDialog(3);

		            					// If any of title, artist or album is null, empty or the
		            					// unknown text, all three show one guess: the unknown
		            					// string, or the description if that string is empty. The
		            					// year then shows as unknown.
		            					if (
		            							title == null || title.isEmpty() || title.equals(getString(R.string.unknown)) ||
		            							artist == null || artist.isEmpty() || artist.equals(getString(R.string.unknown)) ||
		            							album == null || album.isEmpty() || album.equals(getString(R.string.unknown))
		            							) {
		            						String guessInfo = getString(R.string.unknown);

		            						if (guessInfo == null || guessInfo.isEmpty()) {
		            							guessInfo = item.description;
		            						}

		            						trackInfoArtist = guessInfo;
		            						trackInfoAlbum = guessInfo;
		            						trackInfoTitle = guessInfo;
		            						trackInfoYear = getString(R.string.unknown);
		            					} else {
		            						trackInfoArtist = artist;
		            						trackInfoAlbum = album;
		            						trackInfoTitle = title;

		            						// An empty year alone does not trigger the fallback;
		            						// it only shows as unknown.
		            						if (year != null && !year.isEmpty()) {
		            							trackInfoYear = year;
		            						} else {
		            							trackInfoYear = getString(R.string.unknown);
		            						}
		            					}

		            					trackInfoShoutcast = "";
		            					trackInfoDescription = item.description;
		            					trackInfoScrollY = 0;

		            					showingTrackInfo = true;
		            					showDialog( 2 );
		            				}
		            			});
		            		}
		            	}
		            };

		            // Assets are read through an AssetFileDescriptor, everything else by URL.
		            if (item.isAsset()) {
		            	AssetInfoTask assetTask = new AssetInfoTask(callback);
		                // keep track of the task so it can be cancelled
		                itemTask = assetTask;
		                try
		                {
		                	String url = item.uri;
		                    
		                    // playlist may be null here after recreation. Assets are opened relative to the
		                    // playlist folder. Example: folder "music" and uri "a.mp3" open
		                    // "music/a.mp3"; no playlist or a null or empty folder uses the uri as is.
		                    String folder = playlist != null ? playlist.folder : null;
		                    
		                    if(folder != null && !"".equals(folder)) {
		                    	url = folder + "/" +url;
		                    }
		                    
		                    // openFd throws IOException, for example for a missing file or one
		                    // stored compressed in the package. The catch then opens the dialog
		                    // with metadata_unknown in every tag field.
		                    AssetFileDescriptor fd = getAssets().openFd(url);
		                    
		                    assetTask.execute( fd );
		                }
		                catch ( IOException e )
		                {
		                    e.printStackTrace();
		                    
		                    itemTask = null;
		                    pendingItem = null;

		                    if(uiHandler != null)
		                    {
		                        uiHandler.post( new Runnable() {
		                            @Override
		                            public void run()
		                            {
		                            	// Cancel the ProgressDialog.
	                                    removeDialog(3);
		                            	
		                                String info = getString( R.string.metadata_unknown );
		                                trackInfoTitle = info;
		                                trackInfoAlbum = info;
		                                trackInfoArtist = info;
		                                trackInfoYear = info;
		                                
		                                trackInfoShoutcast = "";
		                                
		                                trackInfoDescription = item.description;
		                                trackInfoScrollY = 0;
		                                
		                                showingTrackInfo = true;
		                                showDialog( 2 );
		                            }
		                        });
		                    }
		                }
		            } 
		            else
		            {
		            	HttpInfoTask httpTask = new HttpInfoTask(callback);
		                // keep track of the task so it can be cancelled
		                itemTask = httpTask;
		                
		                httpTask.execute( item.uri );
		            }
	            } else {
					// Without a pending item the dialog still opens, showing
					// error_pending_item_missing and the app name.
					if (uiHandler != null) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Cancel the ProgressDialog.
								removeDialog(3);

								String info = getString(R.string.error_pending_item_missing);
								trackInfoTitle = info;
								trackInfoAlbum = info;
								trackInfoArtist = info;
								trackInfoYear = info;

								trackInfoShoutcast = "";

								trackInfoDescription = getString(R.string.app_name);
								trackInfoScrollY = 0;

								showingTrackInfo = true;
								showDialog(2);
							}
						});
					}
				}
        	} break;
        }
    }

    @Override
    public void onActivityResult( int requestCode,
                                  int resultCode,
                                  Intent data )
    {
        // Request 50 returns from the write-settings screen. The result code is not consulted;
        // canWriteSettings is asked again, and when granted the stored request continues to the
        // storage step. Every result also reaches the base class.
        switch ( requestCode )
        {
            case 50:
                if ( canWriteSettings() )
                {
                    // Settings permission granted, continue with the pending request.
                    if ( pendingRequestCode != -1 && pendingItemId != -1 )
                    {
                        requestStoragePermission( pendingRequestCode, pendingItemId );
                    }
                }
                else
                {
                	pendingRequestCode = -1;
                	pendingItemId = -1;
                }
                break;
        }
        
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * A device with no phone radio cannot take a ringtone. A missing TelephonyManager counts as
     * telephony being present.
     */
    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks storage, playlist, index, stream type and telephony in that order and shows a toast
     * for the first failure. Otherwise it hands the item, the playlist folder and the
     * RingtoneManager type to SetRingtoneService, which reports back through broadcasts to
     * SetRingtoneReceiver.
     */
    private void setSystemSound( int position,
                                  final int type )
    {
        if ( isExternalStorageMounted() )
        {
        	if( playlist != null )
        	{
                AudioItem item = null;
                
                if(playlist.isValidIndex(position)) {
                	item = playlist.getItem(position);
                }
                
                if(item != null)
                {
                	if(item.type.isLiveStream())
                	{
                		// Live streams are refused with a message naming the sound type.
                		String typeName = getSoundTypeName(type);
                		String msg = getString(R.string.unable_to_set_live_stream, typeName);
                		
                		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                	}
                	else
                	{
                		if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE ) {
                    		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                		} else {
	                		// Run Service
	        				Intent setRingtoneIntent = new Intent(this, 
	        						SetRingtoneService.class );
	
	        				setRingtoneIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_ITEM", item);
	        				setRingtoneIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
	        	            setRingtoneIntent.putExtra("com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_TYPE", type);
	        	            
	        	            startService( setRingtoneIntent );
                		}
                	}
                }
                else
                {
                	Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                }
        	}
        	else
        	{
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
        	}
        }
        else
        {
        	String typeName = getSoundTypeName(type);
            String msg = getString( R.string.unable_to_set_no_external_storage, typeName );

            Toast.makeText( this, msg, Toast.LENGTH_LONG ).show();
        }
    }

    /**
     * Maps the three RingtoneManager types used here to display names. Any other type throws
     * IllegalArgumentException, and every caller here passes one of the three.
     */
    private String getSoundTypeName( final int type )
    {
        switch ( type )
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString( R.string.ringtone );
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString( R.string.notification_sound );
            case RingtoneManager.TYPE_ALARM:
                return getString( R.string.alarm_sound );
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    /**
     * True only when external storage is mounted with write access; a read-only mount gives false.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }
    
    /**
     * Builds "title (album, artist, year)" with empty parts left out, adds the uri for remote
     * tracks and wraps the result in listening_to. A track with no title shares its uri alone, and
     * a null item or one with neither title nor uri gives an empty string.
     */
    private String buildShareText(AudioItem item) {
        String message = "";
        
    	if(item != null) {
    		String txt = item.title;
    		
    		if(txt != null && txt.length() > 0) {
        		boolean needsAttach = false;
        		boolean hasAlbum = false;
        		boolean hasArtist = false;
        		
        		boolean hasYear = false;
        		
        		String album = item.album;
        		String artist = item.artist;
        		String year = item.year;
        		
        		if(album != null && album.length() > 0)
        		{
        			hasAlbum = true;
        		}
        		
        		if(artist != null && artist.length() > 0)
        		{
        			hasArtist = true;
        		}
        		
        		if(year != null && year.length() > 0)
        		{
        			hasYear = true;
        		}
        		
        		needsAttach = hasAlbum || hasArtist || hasYear;
        		
        		// Example: title "Song", empty album, artist "Band" and year "Y" give "Song (Band,
        		// Y)"; with album "Live" added the result is "Song (Live, Band, Y)".
        		if(needsAttach)
        		{
        			txt = txt + " (";
        			
        			if(hasAlbum)
        			{
        				txt = txt + album;
        				
        				if(hasArtist)
        				{
        					txt = txt + ", " + artist;
        				}
        				
        				if(hasYear)
        				{
        					txt = txt + ", " + year;
        				}
        			}
        			else if(hasArtist)
        			{
        				txt = txt + artist;
        				
        				if(hasYear)
        				{
        					txt = txt + ", " + year;
        				}
        			}
        			else if(hasYear)
        			{
        				txt = txt + year;
        			}
        			
    				txt = txt + ")";
        		}
        		
        		if(item.isRemote())
        		{
                    String link = item.uri;
                    
                    if(txt.length() > 0)
                    {
                    	txt += " ";
                    }
                    
                    txt += link;
        		}

        		message = txt;
    		}
    		else if(item.uri != null && item.uri.length() > 0)
    		{
    			message = item.uri;
    		}
    	}
        
        message = message.length() > 0 ? getString( R.string.listening_to, message ) : "";
        
        return message;
    }

    /**
     * Dispatches on view id to the play, pause, stop, previous, next, shuffle and repeat controls;
     * a null view is ignored.
     */
    @Override
    public void onClick( View view )
    {
        if ( view == null )
        {
            return;
        }

        int id = view.getId();

        if ( id == R.id.play )
        {
        	// Play hands the local playlist to the service and plays its current index, or index 0
        	// without a playlist.
        	if(audioService != null) {
        		audioService.setPlaylist(playlist);
        		audioService.startPosition = 0;

        		Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
        		intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
        		intent.putExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0 );
        		startService( intent );
                
    	        buildEventName();
    	        getActivityTitleForAnalytics();
        	}
        }
        else if ( id == R.id.pause )
        {
        	if(audioService != null) {
                Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                startService( intent );
        	}
        }
        else if ( id == R.id.stop )
        {
        	if(audioService != null) {
                Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                startService( intent );
        	}
        }
        else if ( id == R.id.prev )
        {
            // While the service plays this playlist, prev and next go to the service. Otherwise
            // they only move the local current index and redraw the list, without starting
            // playback.
            if ( isPlaylistActive() )
            {
                Intent intent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
                startService( intent );
            }
            else if(playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                
                if ( adapter != null )
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else if ( id == R.id.next )
        {
            if ( isPlaylistActive() )
            {
                Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
                startService( intent );
            }
            else if(playlist != null)
            {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                
                if ( adapter != null )
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else if ( id == R.id.indicator_shuffle )
        {
            Playlist.ShuffleMode mode = getShuffleMode();

            // The shuffle button toggles between SEQUENTIAL and SHUFFLE and confirms the new state
            // with a toast.
            if ( mode == Playlist.ShuffleMode.SEQUENTIAL )
            {
                setShuffleMode( Playlist.ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
            }
            else
            {
                setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
            }
        }
        else if ( id == R.id.indicator_repeat )
        {
            Playlist.RepeatMode mode = getRepeatMode();
            
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for each
            // step.
            switch ( mode )
            {
                case OFF:
                    setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                    break;
                case ONE_TRACK:
                    setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                    break;
                case ALL_TRACKS:
                    setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                    break;
            }
        }
    }
    
    /**
     * Replaces the refresh item's icon with a progress bar. Before the menu exists, it only sets
     * startProgressWhenReady for onCreateOptionsMenu to act on.
     */
    private void startRefreshAnimation()
    {
        if ( refreshItem != null )
        {
            MenuItemCompat.setActionView( refreshItem, new android.widget.ProgressBar(this) );
            startProgressWhenReady = false;
        }
        else
        {
            startProgressWhenReady = true;
        }
    }
    
	/**
	 * Removing the action view brings the refresh icon back; the deferred start is cancelled as
	 * well.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, (View) null);
		}

		startProgressWhenReady = false;
	}
    
    /**
     * Rebuilds the control bar from the service. With an active playlist it enables the seek bar,
     * sets its range, position, times and title, and starts progressUpdater while playing.
     * Otherwise it resets everything to the no-track state and redraws the list. A layout without
     * a seek bar skips all of it.
     */
    private void refreshPlaybackUi() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if ( seekBar != null )
        {
            if ( audioService != null && isPlaylistActive() )
            {
                seekBar.setEnabled( true );

                if ( audioService.isPrepared() )
                {
                    // The seek bar's range is the track duration, so progress values and
                    // TimeFormatter use the service's position units.
                    seekBar.setMax( audioService.getDuration() );
                    
                    // The title is reloaded only when the cached view was dropped, no text is set
                    // yet, or it still shows no_track, so an error message set by a broadcast
                    // stays.
                    if(titleView == null || statusText == null || statusText.equals(getString( R.string.no_track))) {
	                    setTrackTitle( audioService.getNowPlayingText() );
                    }
                    
                    int currentPos = audioService.getCurrentPosition();
                    
                    // -1 from the service means the position is unknown, and the bar shows 0:00.
                    if ( currentPos != -1 )
                    {
                        seekBar.setProgress( currentPos );
                        setCurrentTimeText( TimeFormatter.format( currentPos ) );
                    }
                    else
                    {
                        seekBar.setProgress( 0 );
                        
                        setCurrentTimeText( "0:00" );
                    }
                    
                    int totalTime = audioService.getDuration();
                    
                    if ( totalTime != -1 )
                    {
                        setTotalTimeText( TimeFormatter.format( totalTime ) );
                    }
                    else
                    {
                        setTotalTimeText( "0:00" );
                    }
                    
                    // start the progress update runnable if playing
                    if ( audioService.isPlaying() )
                    {
                        // Starts the once-a-second refresh; progressUpdater reposts itself while
                        // playback continues.
                        seekBar.postDelayed( progressUpdater, 1000 );
                    }
                }
                else
                {
                    seekBar.setProgress( 0 );
                }

                seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch( SeekBar seekBar )
                    {
                    }

                    @Override
                    public void onStopTrackingTouch( SeekBar seekBar )
                    {
                    }

                    @Override
                    public void onProgressChanged( SeekBar seekBar,
                                                   int progress,
                                                   boolean fromUser )
                    {
                        // Only user drags seek, and only on this screen's playlist. The time label
                        // follows the thumb as long as the service is known.
                        if ( fromUser )
                        {
                            if ( audioService != null )
                            {
                                if ( isPlaylistActive() )
                                {
                                    audioService.seekTo(progress);
                                }

                                setCurrentTimeText( TimeFormatter.format( progress ) );
                            }
                        }
                    }
                } );

                // With the service on this playlist, the buttons follow isPlaying.
                setPlayButtonsVisible( audioService.isPlaying() );
            }
            else
              // otherwise disable the seekbar
            {
                seekBar.setEnabled( false );
                seekBar.setProgress( 0 );
                
                setPlayButtonsVisible( false );

                setCurrentTimeText( "0:00" );
                setTotalTimeText( "0:00" );
                setTrackTitle( getString( R.string.no_track ) );
                stopBlinking();
                
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if ( adapter != null )
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Copies the service position into the seek bar and time label, then reposts itself 1000 ms
     * later while the service is playing. It stops once playback stops, the service is gone or
     * onStop cleared seekBar.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if ( audioService != null )
            {
                if ( seekBar != null )
                {
                    int currentPos = audioService.getCurrentPosition();
                    
                    if ( currentPos != -1 )
                    {
                        seekBar.setProgress( currentPos );
                        setCurrentTimeText( TimeFormatter.format( currentPos ) );
                    }
                    else
                    {
                        seekBar.setProgress( currentPos );
                        setCurrentTimeText( "0:00" );
                    }
                    
                    if ( audioService.isPlaying() )
                    {
                        seekBar.postDelayed( progressUpdater, 1000 );
                    }
                }
            }
        }
    };
    
    /**
     * Asks the playlist manager to load this screen's JSON playlist file, passing maxAgeMillis as
     * the maximum age. The answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist( long maxAgeMillis )
    {
    	Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.LOAD", 
    			null, 
    			this, 
    			Audioplayer_1612903134_3e130d8eb3_PlaylistManager.class );

        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903134_3e130d8eb3_playlist.json" );
        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis );
        startService( intent );
    }
    
    /**
     * Hands the current playlist to the manager through setCurrentPlaylist, then asks it to write
     * this screen's JSON file. The answer is PLAYLIST_SAVED or an ERROR broadcast.
     */
    private void savePlaylist() {
    	Intent intent = new Intent( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.action.SAVE", 
    			null, 
    			this, 
    			Audioplayer_1612903134_3e130d8eb3_PlaylistManager.class );

        intent.putExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.FILENAME", "Audioplayer_1612903134_3e130d8eb3_playlist.json" );
        Audioplayer_1612903134_3e130d8eb3_PlaylistManager.setCurrentPlaylist(playlist);
        startService( intent );
    }

    // Hands the new playlist to the service, keeping the service's current track and state.
    private void syncServicePlaylist( Playlist newPlaylist )
    {
        // Callers pass the playlist field itself, so equals(playlist) below compares the service's
        // playlist with the new one. A service on an unrelated playlist keeps it, and the method
        // returns without a handover.
        if ( audioService != null && newPlaylist != null )
        {
            Playlist servicePlaylist = audioService.getPlaylist();

            if ( servicePlaylist != null )
            {
                Playlist.prepare();

                if ( !servicePlaylist.equals( playlist ) )
                {
                    if ( !servicePlaylist.isSamePlaylist( newPlaylist ) )
                    {
                        return;
                    }

                    // Keeps the service playlist's index when the item there is the one the
                    // service reports as current; otherwise it searches the new playlist for that
                    // item, then for its uri. Example: a match at index 3 gives 3, an item found
                    // only by uri at 5 gives 5, and no current item gives -1, which leaves the
                    // index unchanged.
                    int index = servicePlaylist.getCurrentIndex();

                    if ( index == -1 || !AudioItem.areSame( servicePlaylist.getItem( index ), audioService.getCurrentItem() ) )
                    {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if ( currentItem != null )
                        {
                            index = newPlaylist.indexOf( currentItem );

                            if ( index == -1 )
                            {
                                index = newPlaylist.indexOfUri( currentItem.uri );
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    if ( newPlaylist.isValidIndex( index ) )
                    {
                        newPlaylist.setCurrentIndex( index );
                    }
                }

                // The new playlist takes the service's playback state, so savePlaybackState
                // records the real state.
                newPlaylist.playbackState = audioService.getState();
            }

            // Also reached when the service has no playlist at all. startPosition is reset to 0
            // on every handover.
            audioService.setPlaylist( newPlaylist );
            audioService.startPosition = 0;
        }
    }
    
    /**
     * Shows pause while playing and play otherwise, where playing counts only when the service is
     * on this playlist. Example: with the service playing another playlist, play is visible and
     * pause hidden.
     */
    private void setPlayButtonsVisible( boolean playing )
    {
    	boolean playlistActive = isPlaylistActive();
        playing = playing && playlistActive;

        if (playButton == null) {
            playButton = (ImageButton) findViewById( R.id.play);
        }

        if ( playButton != null )
        {
            if ( playing )
            {
                playButton.setVisibility( View.GONE );
            }
            else
            {
                playButton.setVisibility( View.VISIBLE );
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById( R.id.pause);
        }

        if ( pauseButton != null )
        {
            if ( playing )
            {
                pauseButton.setVisibility( View.VISIBLE );
            }
            else
            {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }
    
    /**
     * SHUFFLE tints the icon with the primary colour and keeps the current drawable. SEQUENTIAL
     * and any other value reset the drawable and use the secondary colour.
     */
    private void updateShuffleIndicator( Playlist.ShuffleMode mode )
    {
        ImageButton view = (ImageButton) findViewById( R.id.indicator_shuffle );

        if ( view != null )
        {
            switch ( mode )
            {
                case SEQUENTIAL:
                {
                    view.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
                    view.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
                    break;
                }
                case SHUFFLE:
                {
                    view.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
                    break;
                }
                default:
                {
                    view.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
                    view.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
                }
            }
        }
    }
    
    /**
     * ONE_TRACK switches to the repeat-one icon and ALL_TRACKS keeps the plain repeat icon, both
     * in the primary colour. OFF and any other value use the plain icon in the secondary colour.
     */
    private void updateRepeatIndicator( Playlist.RepeatMode mode )
    {
        ImageView view = (ImageView) findViewById( R.id.indicator_repeat );

        if ( view != null )
        {
            switch ( mode )
            {
                case OFF:
                {
                    view.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
                    view.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
                    break;
                }
                case ONE_TRACK:
                {
                    view.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_one_black_24dp ) );
                    view.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
                    break;
                }
                case ALL_TRACKS:
                {
                    view.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
                    view.setColorFilter( ThemeUtils.getColor( this, R.attr.colorPrimary) );
                    view.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
                    break;
                }
                default:
                {
                    view.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
                    view.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
                }
            }
        }
    }
    
    /**
     * Reuses one Toast, so quick indicator taps update the text on screen instead of queueing
     * several toasts. Null or empty text shows nothing.
     */
    private void showToast( String toastText )
    {
        if ( toastText != null && toastText.length() > 0 )
        {
            if ( toast == null )
            {
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }

            if ( toast != null )
            {
                toast.setText( toastText );
                toast.show();
            }
        }
    }

    /**
     * Caches the view after the first lookup. If the layout lacks it, each call looks again and
     * sets nothing.
     */
    private void setTotalTimeText( String text )
    {
        if ( totalTimeView == null )
        {
            totalTimeView = (TextView) findViewById( R.id.time_total );
        }
        
        if ( totalTimeView != null )
        {
            totalTimeView.setText( text );
        }
    }

    /**
     * Same lookup and caching as setTotalTimeText; the blink timer toggles this same view.
     */
    private void setCurrentTimeText( String text )
    {
        if ( currentTimeView == null )
        {
            currentTimeView = (TextView) findViewById( R.id.time_current );
        }
        
        if ( currentTimeView != null )
        {
            currentTimeView.setText( text );
        }
    }

    /**
     * Records the text in statusText even when the view is missing, so onSaveInstanceState and the
     * broadcast checks still see it.
     */
    private void setTrackTitle( String text )
    {
        statusText = text;
        
        if ( titleView == null )
        {
            titleView = (TextView) findViewById( R.id.track_title );
        }
        
        if ( titleView != null )
        {
            titleView.setText( text );
        }
    }
	
    /**
     * Each tick flips the current-time label between visible and invisible, used while playback is
     * paused. Ticks change nothing until the label has been looked up.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if(currentTimeView != null){
                if ( progressVisible ) {
                    currentTimeView.setVisibility( View.VISIBLE );
                } else {
                    currentTimeView.setVisibility( View.INVISIBLE );
                }

                progressVisible = !progressVisible;
            }
        }
    });

    private void startBlinking() {
        if(blinker != null) {
            blinker.start();
        }
    }

    /**
     * Stops the timer and forces the label visible, so it does not stay hidden from the last tick.
     */
    private void stopBlinking() {
        if(blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility( View.VISIBLE );
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();
            
            if ( "com.ixlerel.dev1001397.app1177653.SetRingtoneService.RINGTONE_SET".equals( action ) )
            {
            }
            else if ( "com.ixlerel.dev1001397.app1177653.SetRingtoneService.ERROR".equals( action ) )
            {
            }
        }
    }

	/**
	 * Background pass that reconciles cache records with files on disk and, when this playlist is
	 * the service's, with playback. Entries whose file is gone become unavailable or NONE,
	 * leftover PLAYING or STREAMING marks become STOPPED, queued items start downloading when auto
	 * download is on, and the current track gets PLAYING, STREAMING or PAUSED. It returns whether
	 * anything changed, and onPostExecute then redraws the list.
	 */
	final class PlaylistCacheSyncTask extends AsyncTask {

        /**
         * Set by startCacheSync before execute; every value the pass works on is read through it.
         */
        Audioplayer_1612903134_3e130d8eb3 activity;
        
        @Override
        protected Object doInBackground(Object[] params) {
        	boolean needsUpdate = false;
            
            // Local copies of the playlist and service references, so a swap during the pass does
            // not change which list is walked.
            final Playlist curPL = activity.playlist;
            
            if(curPL != null && activity.cacheService != null) {
                boolean enableFileTest = CachePrefs.isCacheEnabled();
                boolean enableAutoDownload = CachePrefs.isAutoDownloadEnabled();
                
                final AudioService service = activity.audioService;
                if(service != null) {
                    boolean isServicePl = curPL.isSamePlaylist(service.getPlaylist());
                    
                    // When the service plays another playlist, currItem is AudioItem.empty(), so
                    // isSameAs matches no track here.
                    AudioItem currItem = isServicePl ? service.getCurrentItem() : AudioItem.empty();
                    
                    int numTracks = curPL.size();
                    
                    for(int j = 0; j < numTracks; j++) {
                    	if (isCancelled()) {
                    		break;
                    	}
                    	
                        AudioItem item = curPL.getItem(j);
                        
                        if(item != null) {
                            String key = item.uri;
                            boolean isCurrent = item.isSameAs(currItem);
                            
                            // File Item Caching
                            if(activity.cacheService.isCached(key)) {
                                CacheItem cacheItem = activity.cacheService.getItem(key);
                                
                                // A downloaded entry stays available only when the file test is
                                // enabled and the named file exists; otherwise it is marked
                                // unavailable and the list needs a redraw.
                                if(cacheItem.downloaded) {
                                    boolean newFilePresent = false;
                                    
                                    if(enableFileTest && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String fullPath = activity.cacheService.getPath(cacheItem.fileName);
                                        newFilePresent = new File(fullPath).exists();
                                    }

                                    if(!newFilePresent) {
                                        activity.cacheService.setAvailable(key, false);
                                        needsUpdate = true;
                                    }
                                } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean newFilePresent = false;
                                    
                                    if(enableFileTest && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String fullPath = activity.cacheService.getPath(cacheItem.fileName);
                                        newFilePresent = new File(fullPath).exists();
                                    }
                                    
                                    if(newFilePresent) {
                                    	activity.cacheService.setAvailable(key, true);
                                    } else {
                                    	activity.cacheService.setState(key, CacheItem.CacheState.NONE);
                                    }

                                    needsUpdate = true;
                                }
                                
                                CacheItem.CacheState state = cacheItem.state;
                                
                                // Queued entries are downloaded only with auto download on and
                                // only for cacheable tracks that are not live streams.
                                if(enableAutoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if(item.isCacheable()) {
                                        if(!item.type.isLiveStream()) {
                                            activity.cacheService.download(item.uri);
                                        }
                                    }
                                } else if(state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on anything other than the
                                    // service's current track is left over from earlier playback
                                    // and becomes STOPPED.
                                    final boolean currPlay = isServicePl && isCurrent;

                                    if(!currPlay) {
                                    	activity.cacheService.setState(key, CacheItem.CacheState.STOPPED);
                                    	needsUpdate = true;
                                    }
                                }
                            }
                            
                            // Set caching state of the current track
                            if(isServicePl && isCurrent) {
                                CacheItem.CacheState state = CacheItem.CacheState.NONE;
                                
                                if(service.isPlaying()) {
                                    if(service.isStreaming()) {
                                        state = CacheItem.CacheState.STREAMING;
                                    } else {
                                        state = CacheItem.CacheState.PLAYING;
                                    }

                                	activity.cacheService.setState(key, state);
                                	needsUpdate = true;
                                } else if(service.isPaused()) {
                                    state = CacheItem.CacheState.PAUSED;

                                	activity.cacheService.setState(key, state);
                                	needsUpdate = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service only the file checks run; no playback states
                    // are touched.
                    int numTracks = curPL.size();
                    
                    for(int j = 0; j < numTracks; j++) {
                    	if (isCancelled()) {
                    		break;
                    	}
                    	
                        AudioItem item = curPL.getItem(j);
                        
                        if(item != null) {
                            String key = item.uri;
                            
                            // File Item Caching
                            if(activity.cacheService.isCached(key)) {
                                CacheItem cacheItem = activity.cacheService.getItem(key);
                                
                                if(cacheItem.downloaded) {
                                    boolean newFilePresent = false;
                                    
                                    if(enableFileTest && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String fullPath = activity.cacheService.getPath(cacheItem.fileName);
                                        newFilePresent = new File(fullPath).exists();
                                    }

                                    if(!newFilePresent) {
                                    	activity.cacheService.setAvailable(key, false);
                                        needsUpdate = true;
                                    }
                                } else if(cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean newFilePresent = false;
                                    
                                    if(enableFileTest && activity.cacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        String fullPath = activity.cacheService.getPath(cacheItem.fileName);
                                        newFilePresent = new File(fullPath).exists();
                                    }
                                    
                                    if(newFilePresent) {
                                    	activity.cacheService.setAvailable(key, true);
                                    } else {
                                    	activity.cacheService.setState(key, CacheItem.CacheState.NONE);
                                    }

                                    needsUpdate = true;
                                }
                            }
                        }
                    }
                }
            } else if(activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

        	return needsUpdate;
        }
        
        @Override
    	protected void onPostExecute(Object result) {
        	Boolean needsUpdate = (Boolean) result;
        	
        	// The list is redrawn only when the pass changed something and the recycler still
        	// exists.
        	if (!isCancelled() && needsUpdate && activity.recyclerView != null) {
        		RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	}
    	}
	
        @Override
        protected void onCancelled() {
        }
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		// Same string resource as the toolbar title set in onCreate.
		return getString(R.string.Audioplayer_1612903134_3e130d8eb3_activity_title);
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
	protected boolean isParentReachable() {
        // Reachability is decided by the shared helper with the "material" argument.
        return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names, read from a string array resource.
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	/**
	 * @return true, this activity uses a toolbar.
	 */
    @Override
    protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected void setContentView() {
		// The base class inflates this layout; it must provide the recycler that onCreate uses
		// without a null check.
		setContentView(R.layout.audio_main);
	}
	
    /**
     * Handles broadcasts of the audio service.
     */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			
			// Broadcasts for a playlist other than this screen's are ignored, so playback started
			// elsewhere does not change this control bar.
			if(!isPlaylistActive()) return;

			if ( "com.ixlerel.dev1001397.app1177653.broadcast.STATE_CHANGED".equals( action ) )
			{
				String stateText = intent.getStringExtra( "com.ixlerel.dev1001397.app1177653.extra.STATE" );
				intent.getIntExtra( "com.ixlerel.dev1001397.app1177653.extra.PLAYER_TYPE", 0 );

				// valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the extra is missing.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf( stateText );

				switch ( state )
				{
				case Preparing:
					// Preparing already shows the pause button, stops blinking and resets the
					// position to 0:00.
					if (audioService != null) {
						setTrackTitle( audioService.getNowPlayingText() );
					}

					setPlayButtonsVisible( true );
					
					stopBlinking();
					
					if (seekBar != null) {
						seekBar.setProgress( 0 );
					}
					setCurrentTimeText( "0:00" );
					break;
				case Stopped:
					// The seek bar may have been dropped in onStop, so it is looked up again
					// before being reset.
					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) {
						seekBar.setProgress( 0 );
					}
					setCurrentTimeText( "0:00" );
					setPlayButtonsVisible( false );

					stopBlinking();
					
					// A stopped track blanks the title unless it already shows no_track.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle( "" );
					}
					break;

				case Playing:
					// Playing reloads the whole bar, which also starts progressUpdater.
					refreshPlaybackUi();
					setPlayButtonsVisible( true );

					stopBlinking();
					break;

				case Paused:
					setPlayButtonsVisible( false );

					startBlinking();
					break;
				default:
					break;
				}
				// Every state change restarts the cache sync, so list rows show the new playing,
				// streaming, paused or stopped marks.
				startCacheSync();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				
				if ( adapter != null )
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ( "com.ixlerel.dev1001397.app1177653.broadcast.POSITION_CHANGED".equals( action ) )
			{
				// Position broadcasts move the bar and the label; they are dropped while the seek
				// bar is not looked up.
				if ( seekBar != null )
				{
					int seekPos = intent.getIntExtra( "com.ixlerel.dev1001397.app1177653.extra.SEEK_POSITION", 0 );
					seekBar.setProgress( seekPos );
					setCurrentTimeText( TimeFormatter.format( seekPos ) );
				}
			}
			else if ( "com.ixlerel.dev1001397.app1177653.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
			{
				String nowPlayingText = intent.getStringExtra( "com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT" );

				// Empty text shows no_track. While the service is stopped and the title shows
				// something other than no_track, new text is blanked, matching the Stopped
				// handling above.
				if ( nowPlayingText == null || nowPlayingText.length() == 0 )
				{
					nowPlayingText = getString( R.string.no_track );
				}
				else if(audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString( R.string.no_track))) {
					nowPlayingText = "";
				}

				setTrackTitle( nowPlayingText );
			}
			else if ( "com.ixlerel.dev1001397.app1177653.broadcast.TRACK_CHANGED".equals( action ) )
			{

			}
			else if ( "com.ixlerel.dev1001397.app1177653.broadcast.ERROR".equals( action ) )
			{
				String errorMessage = intent.getStringExtra( "com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE" );
				
				// The error text replaces the title, and refreshPlaybackUi keeps it because it
				// reloads the title only over null or no_track.
				if ( errorMessage != null )
				{
					setTrackTitle( errorMessage );
				}
			}
		}
	}

	/**
	 * Handles broadcasts of the playlist manager.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();

			if ( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
			{
            	// Decided before playlist is replaced: the service counts as following this screen
            	// when it has no playlist or the same playlist as the old one.
            	boolean syncNeeded = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // The modes are read before the swap and copied onto the loaded playlist, so the
                // saved choices override whatever the file held.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                final Playlist newPl = Audioplayer_1612903134_3e130d8eb3_PlaylistManager.getCurrentPlaylist();

            	if(newPl != null)
            	{
            		playlist = newPl;
            		
        		    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist( playlist );
                    setupAdapter();
            		
            		updateShuffleIndicator( getShuffleMode() );
            		updateRepeatIndicator( getRepeatMode() );

                    // The loaded playlist is written back at once through the manager.
                    savePlaylist();

                    // A second handover after syncServicePlaylist, which also reaches the service
                    // when that method returned early.
                    if(syncNeeded) {
                    	audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    
            		refreshPlaybackUi();
					
					// A paused service on the new playlist shows the blinking current time.
					if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
						startBlinking();
					}
            	}
			}
			else if ( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
			{
				// No saved playlist could be loaded, so one is expanded from resources instead.
				expandPlaylist();
			}
			else if ( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
			{
				// Same handover as PLAYLIST_LOADED, except the playlist is not saved here
				// (expandPlaylist asks the manager to save after expanding) and the bar is not
				// refreshed.
				boolean syncNeeded = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

            	Playlist.RepeatMode repeat = getRepeatMode();
            	Playlist.ShuffleMode shuffle = getShuffleMode();
				
				final Playlist newPl = Audioplayer_1612903134_3e130d8eb3_PlaylistManager.getCurrentPlaylist();

				if ( newPl != null )
            	{
            		playlist = newPl;

        		    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    syncServicePlaylist( playlist );
                    setupAdapter();
            		
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

                    if(syncNeeded) {
                    	audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
            	}

				// The spinner stops even when the manager delivered no playlist.
				stopRefreshAnimation();
			}
			else if ( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
			{
			}
			else if ( "com.ixlerel.dev1001397.app1177653.Audioplayer_1612903134_3e130d8eb3.PlaylistManager.broadcast.ERROR".equals( action ) )
			{
				String status = intent.getStringExtra( "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.STATUS" );
				
				if ( status != null )
				{
					// valueOf throws IllegalArgumentException for a status name that is not a
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );
				
					switch ( playlistStatus )
					{
						case ERROR_SAVING:
							break;
						case ERROR_LOADING:
							break;
						case ERROR_EXPANDING:
							// Only a failed expansion needs the spinner stopped; load and save
							// failures leave the screen as it is.
							stopRefreshAnimation();
							break;

						default:
							// do nothing
					}
				}
			}
		}
    }
}
