/*
 * Drives SetRingtoneService once per test under Robolectric. setSound listens locally for the
 * service's RINGTONE_SET and ERROR broadcasts and runs the service with an asset item, a folder
 * and a ringtone type. It returns the broadcast names it heard. The first test reads the result
 * back through the default ringtone setting and the media row it points to. The second checks that
 * a failure leaves the alarm unset.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    private static final String PREFIX = "com.ixlerel.dev1001397.app1177653.SetRingtoneService.";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: the screen's intent reaches the service; returns the broadcasts it sent. */
    private List<String> setSound(String folder, int type) {
        // A new list and receiver for each call, so each test sees only its own service run.
        final List<String> heard = new ArrayList<String>();
        IntentFilter filter = new IntentFilter(PREFIX + "RINGTONE_SET");
        filter.addAction(PREFIX + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action minus PREFIX, e.g. RINGTONE_SET.
                heard.add(intent.getAction().substring(PREFIX.length()));
            }
        }, filter);
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(PREFIX + "AUDIO_ITEM", new AudioItem("chime_high.mp3", "A", "", AudioItem.Type.ASSET))
                .putExtra(PREFIX + "AUDIO_FOLDER", folder)
                .putExtra(PREFIX + "RINGTONE_TYPE", type);
        // The job runs to its end on the test thread before the heard list is returned.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        return heard;
    }

    @Test
    public void setsAnAssetAsTheRingtone() throws Exception {
        // With a null folder the asset track is set. The checks below do not rely on the broadcast
        // alone.
        assertEquals("[RINGTONE_SET]", setSound(null, RingtoneManager.TYPE_RINGTONE).toString());

        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The media row behind the new default must be flagged as a ringtone and filed under
        // Ringtones.
        Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.AudioColumns.IS_RINGTONE,
                MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null);
        row.moveToFirst();
        assertEquals(1, row.getInt(0));
        assertEquals("Ringtones", row.getString(1));
        byte[] expected = app.getAssets().open("chime_high.mp3").readAllBytes();
        // Only lengths are compared, so the stored copy must be exactly as long as the asset.
        assertEquals(expected.length, app.getContentResolver().openInputStream(uri).readAllBytes().length);
    }

    @Test
    public void anUnreadableTrackGivesAnError() {
        // The folder "nowhere" makes the track unreadable. The alarm default stays null, so
        // nothing is set when the service fails.
        assertEquals("[ERROR]", setSound("nowhere", RingtoneManager.TYPE_ALARM).toString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
