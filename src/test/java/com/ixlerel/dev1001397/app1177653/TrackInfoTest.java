/*
 * Opens the Track info dialog of two screens through a row's context menu and checks its texts. It
 * also runs the two info tasks on their own against failing URLs. trackInfo removes dialog 2,
 * fills the row's context menu, selects the Track info item, settles the host and joins the given
 * TextViews of the latest dialog with '|'. Remote URLs come from StandInServer on the loopback
 * address. Its /station/ path answers with a page that is not a status page.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixlerel.dev1001397.app1177653.stubs.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Track info: from a row's context menu of screens 1612903692 and 1612903590, and the tasks' failures. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private AppHost host;
    private Audioplayer_1612903692_9f0fe4fce6 screen;
    private final List<Object> calls = new ArrayList<Object>();

    /** Picks Track info in a row's context menu of a screen, waits for the info task and returns the dialog's texts. */
    private String trackInfo(Activity screen, int row, int... ids) {
        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
        // The screen fills the menu for the given row. The item is then found by its title string
        // resource.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ((PlaylistAdapter.ContextMenuListener) screen).populateContextMenu(menu, row);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(screen.getString(R.string.audio_context_menu_track_info))) {
                screen.onContextItemSelected(item);
            }
        }
        // Gives the info task time to finish and its result time to reach the dialog before the
        // texts are read.
        host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // Every text ends with '|', so an empty view shows up as "||", as in the bad status
            // page case.
            texts.append(((TextView) dialog.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void tagsStatusAndABadStatusPageFromTheContextMenu() throws Exception {
        host = new AppHost();
        screen = (Audioplayer_1612903692_9f0fe4fce6) host.launch("Audioplayer_1612903692_9f0fe4fce6");
        // Row 0 is an asset, and its tags supply artist, album and year.
        assertEquals("Test Tones|Three Chimes|2021|", trackInfo(screen, 0, R.id.artist_text, R.id.album_text, R.id.year_text));
        // Row 4 is the live stream. Its status text is checked piece by piece, for online state,
        // song title and bitrate.
        String stream = trackInfo(screen, 4, R.id.title_text, R.id.shoutcast_text);
        assertTrue(stream, stream.startsWith("Live Stream") && stream.contains("Evening Tones")
                && stream.contains("Stream online") && stream.contains("Bitrate: 8 kbps"));

        // A stream whose server answers with a page that is not a status page: its URL is kept in
        // lastErrorHtml and not asked again.
        String station = StandInServer.start().url("/station/stream");
        ((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(4).uri = station;
        // The title still shows while the status text stays empty.
        assertEquals("Live Stream||", trackInfo(screen, 4, R.id.title_text, R.id.shoutcast_text));
        assertEquals(station, screen.lastErrorHtml);
        screen.removeDialog(2);
        // A second Track info selection for the same stream. A null infoTask means no task was
        // started for a URL already kept in lastErrorHtml.
        screen.onContextItemSelected(new ContextMenuBuilder(screen).add(6, 4, 0, "Track info"));
        assertEquals(null, screen.infoTask);
    }

    /** Screen 1612903590 shows the dialog through its own helpers: an asset's tags, a stream's status. */
    @Test
    public void aScreenWithNamedHelpersShowsTagsAndStreamStatus() throws Exception {
        host = new AppHost();
        Activity other = host.launch("Audioplayer_1612903590_432c066cf8");
        assertEquals("Test Tones|Three Chimes|2021|", trackInfo(other, 0, R.id.artist_text, R.id.album_text, R.id.year_text));
        assertTrue(trackInfo(other, 4, R.id.shoutcast_text).contains("Stream online"));
    }

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private void run(MetadataTask<String> task, String url) throws Exception {
        // get waits for the task's result. Idling the main looper afterwards delivers the
        // callback.
        task.execute(new String[]{url});
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page that is not a status page, and a host that can't be reached (the helpers' codes -1 and -2). */
    @Test
    public void failures() throws Exception {
        String station = StandInServer.start().url("/station/stream");
        int port;
        // Binding port 0 picks a free port, which is closed again at once. Connecting to it
        // afterwards is then expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String nowhere = "http://127.0.0.1:" + port + "/stream";
        for (String url : new String[]{station, nowhere}) {
            run(new ShoutcastInfoTask(new ShoutcastInfoTask.LoadCallback() {
                @Override
                public void onLoaded(ShoutcastInfo info) {
                    calls.add(info);
                }

                @Override
                public void onError(String html, int code) {
                    calls.add(html + " " + code);
                }
            }), url);
        }
        // Each failing URL calls onError and then onLoaded with the shared empty info, so each
        // takes two entries. The HttpInfoTask result therefore lands at index 4.
        assertEquals(station + " -1", calls.get(0));
        assertSame(ShoutcastInfo.empty(), calls.get(1));
        assertEquals(nowhere + " -2", calls.get(2));
        run(new HttpInfoTask(new MetadataTask.Callback<TrackInfo>() {
            @Override
            public void onInfoReady(String url, TrackInfo info) {
                calls.add(info);
            }

            @Override
            public void onError(String url, Throwable e) {
                calls.add(e);
            }
        }), nowhere);
        // The unreachable host reaches HttpInfoTask's onError as an IOException.
        assertTrue(calls.get(4) instanceof IOException);
    }
}
