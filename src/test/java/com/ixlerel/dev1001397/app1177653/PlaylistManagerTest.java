/*
 * Exercises one screen's playlist manager service and the Playlist class it works on. listen
 * records the short name of each broadcast the manager sends. run builds the service under
 * Robolectric, passes any earlier intents through onStartCommand, handles the main intent directly
 * and idles the main looper, then reads the status. The current playlist is set and read on the
 * manager class, not on an instance, so it carries over between runs within a test. The last test
 * drives next and previous directly through the repeat and shuffle modes.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The playlist jobs of a screen, through the playlist manager of 1612903692 as the screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * The screen name is part of every action and broadcast prefix and of the file name, so every
     * intent here belongs to this one screen.
     */
    private static final String SCREEN = "Audioplayer_1612903692_9f0fe4fce6";
    private static final String PREFIX = "com.ixlerel.dev1001397.app1177653." + SCREEN + ".PlaylistManager.";
    /**
     * Extra keys use a prefix without the screen name, unlike the actions and broadcasts.
     */
    private static final String EXTRA = "com.ixlerel.dev1001397.app1177653.PlaylistManager.extra.";
    /**
     * The manager saves to and loads from this file. The unreadable-file test writes into it
     * directly.
     */
    private static final String FILE = SCREEN + "_playlist.json";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tests compare its toString, so both the order and the number of broadcasts matter, e.g.
     * "[PLAYLIST_EXPANDED, PLAYLIST_SAVED]".
     */
    private final List<String> broadcasts = new ArrayList<String>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String b : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + b);
        }
        // An intent that carries the default category matches only a filter that lists it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Removes the prefix and "broadcast.", leaving a bare name such as PLAYLIST_SAVED.
                broadcasts.add(i.getAction().substring(PREFIX.length() + "broadcast.".length()));
            }
        }, filter);
    }

    /** Hands the intents to the manager as the host would; returns the manager's status. */
    private PlaylistStatus run(Intent intent, Intent... before) {
        // A new service is built for each call, so a status is never carried over from an earlier
        // run.
        Audioplayer_1612903692_9f0fe4fce6_PlaylistManager manager =
                Robolectric.buildIntentService(Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.class).create().get();
        for (Intent b : before) {
            // Intents passed here are known to the service before the main one is handled, which
            // is how the CANCEL in the cancel tests takes effect.
            manager.onStartCommand(b, 0, 1);
        }
        // The main intent runs on the test thread and finishes before the looper is idled.
        manager.onHandleIntent(intent);
        // Broadcasts posted to the main looper are delivered only when it is idled. Without this,
        // the list would still be empty when asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.getStatus(manager);
    }

    private Intent action(String name) {
        return new Intent(PREFIX + "action." + name, null, context, Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE);
    }

    /** The EXPAND request of startPlaylistExpansion, with its prebuilt playlist. */
    private Intent expandIntent() {
        // The expand job works on the playlist already set as current. The first test checks that
        // this template's name, as the id, and its repeat mode survive expand, save and load.
        Playlist.PlaylistBuilder template = new Playlist.PlaylistBuilder(context);
        template.name = SCREEN + "/playlist_17";
        template.source = Playlist.PlaylistSource.AUTOMATIC;
        template.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.setCurrentPlaylist(template.build());
        // These are four parallel string arrays with one entry per track. SAVE_AFTER_EXPANDING
        // makes the job go on to SAVED and a PLAYLIST_SAVED broadcast.
        return action("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1612903692_9f0fe4fce6_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1612903692_9f0fe4fce6_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1612903692_9f0fe4fce6_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1612903692_9f0fe4fce6_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void expandsTheScreensArraysSavesAndLoadsThemBack() {
        // The screen's types and files arrays must themselves pass isExpandable.
        assertTrue(Playlist.isExpandable(context, R.array.Audioplayer_1612903692_9f0fe4fce6_track_types,
                R.array.Audioplayer_1612903692_9f0fe4fce6_track_files));
        assertEquals(PlaylistStatus.SAVED, run(expandIntent()));
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts.toString());
        Playlist expanded = Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.getCurrentPlaylist();
        // Five tracks, covering an asset at index 0, a cacheable item at 3 and a live stream at 4.
        assertEquals(5, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        assertTrue(expanded.getItem(3).isCacheable());
        assertTrue(expanded.getItem(4).type.isLiveStream());
        assertEquals(SCREEN + "/playlist_17", expanded.id);

        // Clearing the current playlist means the load below can only get its result from the
        // saved file.
        Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.setCurrentPlaylist(null);
        // A file that was just written loads as FRESH.
        assertEquals(PlaylistStatus.FRESH, run(Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.createLoadIntent(context, FILE)));
        Playlist loaded = Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.getCurrentPlaylist();
        // Both checks must hold, so the track order survives the file round trip, along with the
        // title and repeat mode checked next.
        assertTrue(loaded.isSamePlaylist(expanded) && loaded.hasSameOrder(expanded));
        assertEquals("Middle Chime", loaded.getItem(1).title);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        // The index is 2 because the two broadcasts from the expand run are still in the list.
        assertEquals("PLAYLIST_LOADED", broadcasts.get(2));
    }

    @Test
    public void missingOldAndCancelledPlaylistsAreNotLoaded() throws Exception {
        // There is no file yet, which gives NOT_FOUND and a PLAYLIST_NOT_LOADED broadcast.
        assertEquals(PlaylistStatus.NOT_FOUND, run(action("LOAD")));
        run(expandIntent());
        // Sleeping makes the saved file at least 5 ms old, so a MAX_AGE_MILLISECS of 1 turns it
        // STALE. That load also broadcasts PLAYLIST_NOT_LOADED.
        Thread.sleep(5);
        assertEquals(PlaylistStatus.STALE, run(action("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L)));
        // A CANCEL that is seen before the LOAD runs gives CANCELLED_LOADING and the ERROR
        // broadcast at the end of the list.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, run(action("LOAD"), action("CANCEL")));
        assertEquals("[PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_NOT_LOADED, ERROR]", broadcasts.toString());
    }

    @Test
    public void aCancelledExpandIsReportedOnceAndAnUnreadableFileIsAnError() throws Exception {
        // Text that is not a playlist, written where the LOAD reads.
        java.io.FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write("not a playlist".getBytes("UTF-8"));
        out.close();
        // An unreadable file broadcasts PLAYLIST_NOT_LOADED, just as a missing one does.
        assertEquals(PlaylistStatus.ERROR_LOADING, run(action("LOAD")));
        // Across both runs only one ERROR is heard, and the cancelled expand sends neither
        // PLAYLIST_EXPANDED nor PLAYLIST_SAVED.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, run(expandIntent(), action("CANCEL")));
        assertEquals("[PLAYLIST_NOT_LOADED, ERROR]", broadcasts.toString());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatAndShuffleModes() {
        // Built straight from the four arrays with the builder's default modes. A MANUAL next from
        // the start lands on index 0.
        Playlist playlist = new Playlist.PlaylistBuilder(context).fromResources(context,
                R.array.Audioplayer_1612903692_9f0fe4fce6_track_files, R.array.Audioplayer_1612903692_9f0fe4fce6_track_titles,
                R.array.Audioplayer_1612903692_9f0fe4fce6_track_descriptions, R.array.Audioplayer_1612903692_9f0fe4fce6_track_types).build();
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        // previous from index 0 wraps to the last index, 4, even with repeat OFF.
        playlist.previous();
        assertEquals(4, playlist.getCurrentIndex());
        playlist.next(Playlist.AdvanceReason.COMPLETED);
        assertEquals(-1, playlist.getCurrentIndex());           // OFF: play ends after the last
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        playlist.setCurrentIndex(2);
        // ONE_TRACK repeats only on COMPLETED. A MANUAL next still moves on, from 2 to 3.
        playlist.next(Playlist.AdvanceReason.COMPLETED);
        assertEquals(2, playlist.getCurrentIndex());
        playlist.next(Playlist.AdvanceReason.MANUAL);
        assertEquals(3, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.setCurrentIndex(4);
        // ALL_TRACKS wraps a completed last track from index 4 back to 0.
        playlist.next(Playlist.AdvanceReason.COMPLETED);
        assertEquals(0, playlist.getCurrentIndex());

        // Left in file order, only to compare with the shuffled playlist.
        Playlist sequential = new Playlist.PlaylistBuilder(context).fromResources(context,
                R.array.Audioplayer_1612903692_9f0fe4fce6_track_files, R.array.Audioplayer_1612903692_9f0fe4fce6_track_titles,
                R.array.Audioplayer_1612903692_9f0fe4fce6_track_descriptions, R.array.Audioplayer_1612903692_9f0fe4fce6_track_types).build();
        // Repeat is still ALL_TRACKS, so the shuffled order wraps instead of ending. The loop's
        // final check expects the starting index 2 again.
        playlist.setCurrentIndex(2);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        assertFalse(playlist.hasSameOrder(sequential));
        boolean[] played = new boolean[5];
        for (int i = 0; i < 5; i++) {
            playlist.next(Playlist.AdvanceReason.COMPLETED);
            played[playlist.getCurrentIndex()] = true;
        }
        assertEquals(2, playlist.getCurrentIndex());           // all five once, then the first again
        assertEquals("[true, true, true, true, true]", java.util.Arrays.toString(played));
        int last = playlist.getCurrentIndex();
        // A MANUAL next followed by previous returns to the same index in shuffled order.
        playlist.next(Playlist.AdvanceReason.MANUAL);
        playlist.previous();
        assertEquals(last, playlist.getCurrentIndex());
    }
}
