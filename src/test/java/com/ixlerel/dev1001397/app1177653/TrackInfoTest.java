package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import com.ixlerel.dev1001397.app1177653.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The track-info tasks, run as the screens run them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private final List<Object> calls = new ArrayList<Object>();

    private <T> MetadataTask.Callback<T> callback() {
        return new MetadataTask.Callback<T>() {
            @Override
            public void onInfoReady(String url, T info) {
                calls.add(info);
            }

            @Override
            public void onError(String url, Throwable e) {
                calls.add(url);
                calls.add(e);
            }
        };
    }

    private void finish(MetadataTask<?> task) throws Exception {
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void assetTags() throws Exception {
        AssetInfoTask task = new AssetInfoTask(this.<TrackInfo>callback());
        task.execute(new AssetFileDescriptor[]{RuntimeEnvironment.getApplication().getAssets().openFd("chime_low.mp3")});
        finish(task);
        TrackInfo info = (TrackInfo) calls.get(0);
        assertEquals("Test Tones|Three Chimes|2021", info.artist + "|" + info.album + "|" + info.year);
    }

    @Test
    public void liveStreamStatus() throws Exception {
        StandInServer server = StandInServer.start();
        HttpURLConnection listener = (HttpURLConnection) new URL(server.url("/stream")).openConnection();
        try {
            assertEquals(200, listener.getResponseCode());
            ShoutcastInfoTask task = new ShoutcastInfoTask(this.<ShoutcastInfo>callback());
            task.execute(new String[]{server.url("/stream")});
            finish(task);
        } finally {
            listener.disconnect();
        }
        ShoutcastInfo info = (ShoutcastInfo) calls.get(0);
        assertEquals("1 1 8 Evening Tones", info.status + " " + info.currentListeners + " " + info.bitrate + " " + info.getSongTitle());
    }

    /** A page that is not a status page, and a host that can't be reached: the helpers' codes -1 and -2. */
    @Test
    public void failures() throws Exception {
        String station = StandInServer.start().url("/station/stream");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String nowhere = "http://127.0.0.1:" + port + "/stream";
        for (String url : new String[]{station, nowhere}) {
            ShoutcastInfoTask task = new ShoutcastInfoTask(new ShoutcastInfoTask.LoadCallback() {
                @Override
                public void onLoaded(ShoutcastInfo info) {
                    calls.add(info);
                }

                @Override
                public void onError(String html, int code) {
                    calls.add(html + " " + code);
                }
            });
            task.execute(new String[]{url});
            finish(task);
        }
        assertEquals(station + " -1", calls.get(0));
        assertSame(ShoutcastInfo.empty(), calls.get(1));
        assertEquals(nowhere + " -2", calls.get(2));
        HttpInfoTask task = new HttpInfoTask(this.<TrackInfo>callback());
        task.execute(new String[]{nowhere});
        finish(task);
        assertEquals(nowhere, calls.get(4));
        assertTrue(calls.get(5) instanceof IOException);
    }
}
