package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The track-info tasks, run as the screens run them. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[2];

    private <T> MetadataTask.Callback<T> callback() {
        return new MetadataTask.Callback<T>() {
            @Override
            public void onInfoReady(String url, T info) {
                result[0] = info;
            }

            @Override
            public void onError(String url, Throwable e) {
                result[1] = e;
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
        task.execute(new AssetFileDescriptor[]{context.getAssets().openFd("chime_low.mp3")});
        finish(task);
        TrackInfo info = (TrackInfo) result[0];
        if (result[1] != null) ((Throwable) result[1]).printStackTrace(System.out);
        assertEquals("x", info.artist + "|" + info.album + "|" + info.year + "|" + info.title + "|" + info.getBitrate() + "|" + info.getDuration()+ "|" + info.getMimeType()+ "|" + info.getSize());
    }
}
