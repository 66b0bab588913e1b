/*
 * Drives AudioService under Robolectric as a created and bound service, feeding it start intents
 * and checking its state, the playlist's fields and the local broadcasts it sends. setUp registers
 * media info for two asset tracks, builds a two-track playlist, attaches a receiver that records
 * each broadcast as a short string, creates the service and hands it the playlist through the
 * binder. Each test then calls send, which delivers a start command and drains the main looper, so
 * the service's posted work and broadcasts have finished before the assertions run.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Length in milliseconds given to every registered media item; the end-of-track test idles 100
     * ms past it so that completion fires.
     */
    private static final int DURATION = 5000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts in arrival order, each reduced to a string such as "STATE_CHANGED Playing", so a
     * test can compare the whole sequence through one toString.
     */
    private final List<String> heard = new ArrayList<String>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    /**
     * Rises by one per start command, so each command gets its own start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The host's part: MediaPlayer media info for each asset, keyed by the asset's offset in the app.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The shadow player rejects a data source it has no media info for, so each asset must be
        // registered before the service opens it.
        for (String file : new String[]{"chime_low.mp3", "chime_mid.mp3"}) {
            AssetFileDescriptor fd = app.getAssets().openFd(file);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                    fd.getLength()), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
            // Only the offset and length were needed, so the descriptor is closed before the
            // service opens the same asset itself.
            fd.close();
        }
        // Builds the playlist from parallel per-track arrays; tracks 0 and 1 are titled A and B,
        // which the assertions use to tell them apart.
        playlist = new Playlist.PlaylistBuilder("list", "list")
                .addTracks(new String[]{"chime_low.mp3", "chime_mid.mp3"}, new String[]{"A", "B"}, new String[]{"", ""},
                        new String[]{"asset", "asset"})
                .build();
        // The foreground notification's content intent targets this class, as the first test
        // checks.
        playlist.activityClassName = "android.app.Activity";
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Keeps the part after the last dot, so an action ending in
                // ".broadcast.STATE_CHANGED" is recorded as STATE_CHANGED.
                String name = action.substring(action.lastIndexOf('.') + 1);
                String state = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.STATE");
                String text = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.NOW_PLAYING_TEXT");
                String error = intent.getStringExtra("com.ixlerel.dev1001397.app1177653.extra.ERROR_MESSAGE");
                // Appends at most one extra, preferring state, then text, then error; a broadcast
                // without any of them, such as TRACK_CHANGED, is recorded by name alone.
                heard.add(name + (state != null ? " " + state : text != null ? " " + text : error != null ? " " + error : ""));
            }
        }, filter());
        // The host's part: the screen binds the service and hands it its playlist through the binder.
        Intent bind = new Intent("com.ixlerel.dev1001397.app1177653.audio.action.START", null, app, AudioService.class);
        // Only create runs here; every onStartCommand call comes later through send.
        controller = Robolectric.buildService(AudioService.class, bind).create();
        service = (AudioService) ((ServiceBinder<?>) controller.get().onBind(bind)).serviceRef.get();
        service.setPlaylist(playlist);
    }

    /**
     * Accepts the five broadcast actions the receiver records.
     */
    private static IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction("com.ixlerel.dev1001397.app1177653.broadcast." + name);
        }
        // A broadcast carrying the default category matches only if the filter lists that category
        // too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** The host's part: a started intent reaches the service; then the main thread runs. */
    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index sends no TRACK_INDEX extra, as pause and stop do.
        if (trackIndex >= 0) {
            intent.putExtra("com.ixlerel.dev1001397.app1177653.extra.TRACK_INDEX", trackIndex);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        // idle runs the tasks already posted without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheTappedTrackAndTellsTheScreens() {
        send(service.getPlayAction(), 1);

        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
        assertEquals("B", service.getCurrentItem().title);
        assertEquals(DURATION, service.getDuration());
        // The track change and its title are announced before preparing begins, and Playing comes
        // only once preparation completes.
        assertEquals("[TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED B, STATE_CHANGED Preparing, STATE_CHANGED Playing]",
                heard.toString());
        // The notification's content intent is a PendingIntent; its saved intent shows which
        // screen it opens and with which extras.
        Intent screen = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals("android.app.Activity", screen.getComponent().getClassName());
        assertTrue(screen.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void pausesAndResumesTheSameTrack() {
        send(service.getPlayAction(), 0);
        // Advancing the clock by 1000 ms moves the shadow player's position forward, so the pause
        // below must report at least 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        send(service.getPauseAction(), -1);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        int position = service.getCurrentPosition();
        assertTrue(position >= 1000);

        // Playing the current index again resumes the paused track instead of reopening it.
        send(service.getPlayAction(), playlist.getCurrentIndex());

        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertTrue(Math.abs(service.getCurrentPosition() - position) < 100); // resumed where it paused
        // A single TRACK_CHANGED shows that the resume announced no new track.
        assertEquals(1, heard.stream().filter(s -> s.equals("TRACK_CHANGED")).count());
    }

    @Test
    public void afterTheLastTrackPlayStopsUnlessAllTracksRepeat() {
        playlist.setCurrentIndex(1);
        send(service.getPlayAction(), 1);
        // 5100 ms runs past the end of the last track; with no repeat the service stops and the
        // index becomes -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals(-1, playlist.getCurrentIndex());

        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, the end of track 1 wraps round to track 0, titled A.
        send(service.getPlayAction(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 100));
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("A", service.getCurrentItem().title);
    }

    @Test
    public void aTrackThatCannotBeOpenedGivesAnError() {
        // Pointing the playlist at another folder leaves the asset unopenable, so the play ends
        // Stopped with an ERROR broadcast naming the track.
        playlist.folder = "nowhere";
        send(service.getPlayAction(), 0);

        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
        assertEquals("ERROR Unable to play A", heard.get(heard.size() - 1));
    }

    @Test
    public void aDownloadedFilePlaysFromTheCacheElseItStreams() throws Exception {
        String uri = "http://127.0.0.1/tone.mp3";
        String path = File.createTempFile("tone", ".mp3").getAbsolutePath();
        // Both the remote address and the local file are registered, since the service opens one
        // or the other depending on the cache.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Playlist remote = new Playlist.PlaylistBuilder("remote", "remote")
                .addTracks(new String[]{uri}, new String[]{"T"}, new String[]{""}, new String[]{"remote"}).build();
        remote.activityClassName = "android.app.Activity";
        service.setPlaylist(remote);
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying() && service.isStreaming());

        // Marks the remote address as cached at the temporary file, so the next play uses the
        // local path and isStreaming turns false.
        AudioCacheMap cache = new AudioCacheMap();
        cache.setPath(uri, path);
        cache.setAvailable(uri, true);
        AudioCacheService.registerMap("Activity_cache.dat", cache);
        // Stopping first makes the following play reopen the track, which lets it pick the cached
        // source.
        send(service.getStopAction(), -1);
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying() && !service.isStreaming());
    }

    @Test
    public void aPlayForAPlaylistItDoesNotHoldLoadsThatPlaylistFirst() throws Exception {
        // Saves the playlist to a file, then clears the service's playlist, so the play below can
        // only succeed by loading it again.
        String file = "Audioplayer_1612903692_9f0fe4fce6_playlist.json";
        new Playlist.PlaylistLoader(playlist).save(app, file);
        service.setPlaylist(null);
        String extra = "com.ixlerel.dev1001397.app1177653.extra.";
        Intent load = Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.createLoadIntent(app, file);
        // The play intent names the playlist it needs and carries a PendingIntent that loads it.
        Intent play = new Intent(service.getPlayAction(), null, app, AudioService.class)
                .putExtra(extra + "TRACK_INDEX", 1)
                .putExtra(extra + "PLAYLIST_ID", "list")
                .putExtra(extra + "PLAYLIST_MANAGER_PREFIX", Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.getActionPrefix())
                .putExtra(extra + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, IdGenerator.next(), load, 0));
        // No looper drain here: the service must first send the load intent, which the next lines
        // hand to the playlist manager.
        controller.withIntent(play).startCommand(0, ++startId);
        // The host's part: the load intent the service sent reaches the playlist manager.
        Robolectric.buildIntentService(Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.class,
                shadowOf(app).getNextStartedService()).create().handleIntent();
        // Draining the looper lets the service take the loaded playlist and start track 1, titled
        // B.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("list", service.getPlaylist().id);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("B", service.getCurrentItem().title);
    }
}
