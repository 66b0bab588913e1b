package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The player screen as the app starts it, through its own classes and services. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1612903692_9f0fe4fce6Test {

    private AppHost host;
    private Activity screen;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        screen = host.launch(null);
    }

    private RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        host.settle();
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        host.settle();
    }

    /** Opens a row's context menu and picks the entry with the given title. */
    private void contextMenu(int row, int titleRes) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        list().getChildAt(row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(screen.getString(titleRes))) {
                screen.onContextItemSelected(item);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + screen.getString(titleRes) + " in " + AppStart.texts(list().getChildAt(row)));
    }

    @Test
    public void rowsAppearAndATappedRowPlaysWithPauseAndNext() {
        assertEquals("Chimes and Streams", screen.getTitle().toString());
        assertEquals(5, list().getChildCount());
        assertEquals("Low Chime | A low tone, from the app", AppStart.texts(list().getChildAt(0)));

        click(list().getChildAt(0));
        assertTrue(text(R.id.track_title).contains("Low Chime"));
        assertEquals("3:00", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertTrue(AppStart.texts(list().getChildAt(0)).endsWith(screen.getString(R.string.row_playing)));

        click(screen.findViewById(R.id.pause));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(screen.findViewById(R.id.next));
        assertTrue(text(R.id.track_title).contains("Middle Chime"));
        assertTrue(list().getChildAt(1).isActivated());
    }

    @Test
    public void shuffleIndicatorTogglesAndIsRemembered() {
        assertFalse(AppStart.isLit(screen, R.id.indicator_shuffle));
        click(screen.findViewById(R.id.indicator_shuffle));
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.isLit(screen, R.id.indicator_shuffle));
        screen = host.recreate();
        assertTrue(AppStart.isLit(screen, R.id.indicator_shuffle));
    }

    @Test
    public void menuStopsGoesToTheCurrentTrackSharesAndRefreshes() {
        click(list().getChildAt(2));
        menu(R.id.stop);
        assertTrue(host.service(AudioService.class).isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        menu(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));

        menu(R.id.refresh);
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.getStatus(screen));
        assertEquals(5, list().getChildCount());
    }

    @Test
    public void ringtoneGoesThroughWriteSettingsAndStorageToTheService() {
        ShadowSettings.setCanWrite(false);
        contextMenu(0, R.string.audio_context_menu_ringtone);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        ShadowSettings.setCanWrite(true);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        Intent set = shadowOf(host.app).peekNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
        host.settle();
    }

    @Test
    public void rotationKeepsTheListPositionAndTheCurrentTrack() {
        click(list().getChildAt(2));
        screen = host.recreate();
        assertTrue(list().getChildAt(2).isActivated());
        assertTrue(text(R.id.track_title).contains("High Chime"));
    }
}
