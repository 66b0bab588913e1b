/*
 * Launches the player screen through AppHost and checks it as a user would: the track list, the
 * now-playing panel, the options and context menus, the shuffle indicator, the ringtone permission
 * flow and state kept across recreation. Every interaction goes through click, menu or
 * contextMenu, each of which calls host.settle so service work and view updates finish before the
 * assertions. Rows are read through AppStart.texts, and the host is closed after each test.
 */
package com.ixlerel.dev1001397.app1177653;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen as the app starts it, through its own classes and services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Audioplayer_1612903692_9f0fe4fce6Test {

    private AppHost host;
    private Activity screen;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        // Starts the screen by its class name and keeps the activity; recreate later replaces it,
        // so tests reassign screen.
        screen = host.launch("Audioplayer_1612903692_9f0fe4fce6");
    }

    @After
    public void close() {
        // host stays null if the AppHost constructor threw, so close skips it then.
        if (host != null) {
            host.close();
        }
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
        // Builds the menu from the row view itself, so it holds exactly the entries the screen
        // adds for that row.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        list().getChildAt(row).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Entries are matched by their displayed title, taken from the same string resource
            // the screen uses.
            if (item.getTitle().toString().equals(screen.getString(titleRes))) {
                screen.onContextItemSelected(item);
                host.settle();
                return;
            }
        }
        // Lists the row's texts so a failure shows which row was asked.
        throw new AssertionError("no entry " + screen.getString(titleRes) + " in " + AppStart.texts(list().getChildAt(row)));
    }

    @Test
    public void rowsAppearAndATappedRowPlaysWithPauseAndNext() {
        assertEquals("Chimes and Streams", screen.getTitle().toString());
        // At the 640dp height all five rows are laid out at once.
        assertEquals(5, list().getChildCount());
        // A fresh start plays the first track.
        assertEquals("Low Chime | A low tone, from the app | Playing", AppStart.texts(list().getChildAt(0)));

        click(list().getChildAt(2));
        assertEquals("High Chime", text(R.id.track_title));
        // The panel shows the total length of the tapped track, three minutes.
        assertEquals("3:00", text(R.id.time_total));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("High Chime | A high tone, from the app | Playing", AppStart.texts(list().getChildAt(2)));

        click(screen.findViewById(R.id.pause));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(AppStart.texts(list().getChildAt(2)).endsWith("Paused"));
        click(screen.findViewById(R.id.next));
        assertEquals("Remote Track", text(R.id.track_title));
        // Next moves on to row 3, whose row is activated as the current one.
        assertTrue(list().getChildAt(3).isActivated());
    }

    @Test
    public void shuffleIndicatorTogglesAndIsRemembered() {
        assertFalse(AppStart.isLit(screen, R.id.indicator_shuffle));
        click(screen.findViewById(R.id.indicator_shuffle));
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertTrue(AppStart.isLit(screen, R.id.indicator_shuffle));
        // The shuffle setting survives recreating the screen.
        screen = host.recreate();
        assertTrue(AppStart.isLit(screen, R.id.indicator_shuffle));
    }

    @Test
    public void menuStopsGoesToTheCurrentTrackSharesAndRefreshes() {
        click(list().getChildAt(2));
        menu(R.id.stop);
        // Stopping leaves no current track, so the goto-current-track entry below shows a toast.
        assertTrue(host.service(AudioService.class).isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        menu(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to "));

        // Uses clickMenuItem directly so the started service can be inspected before settle runs
        // it.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(shadowOf(host.app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
        host.settle();
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1612903692_9f0fe4fce6_PlaylistManager.getStatus(screen));
        assertEquals(5, list().getChildCount());
    }

    /** The user's switch for this app on the system's write-settings screen. */
    private void writeSettings(int mode) {
        ((AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), host.app.getPackageName(), mode);
    }

    @Test
    public void ringtoneGoesThroughWriteSettingsAndStorageToTheService() {
        // With the write-settings switch off, choosing ringtone first shows a dialog leading to
        // the system settings screen.
        writeSettings(AppOpsManager.MODE_ERRORED);
        contextMenu(0, R.string.audio_context_menu_ringtone);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        // The switch is turned on before the result comes back, so the screen goes on to ask for
        // storage.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle();
        // Once both grants are in, the ringtone ends up set through the service.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aTrackDownloadedFromItsRowPlaysFromTheCache() {
        // Downloading from the row marks it as downloaded in its third text.
        contextMenu(3, R.string.audio_context_menu_download);
        assertEquals("Remote Track | A file on the server | " + screen.getString(R.string.row_downloaded),
                AppStart.texts(list().getChildAt(3)));

        contextMenu(3, R.string.audio_context_menu_play_cached);
        assertEquals("Remote Track", text(R.id.track_title));
        assertTrue(host.service(AudioService.class).isPlaying());
        assertFalse(host.service(AudioService.class).isStreaming());

        // The cache sync marks the playing row, whose menu then offers pause.
        contextMenu(3, R.string.audio_context_menu_pause);
        assertTrue(host.service(AudioService.class).isPaused());
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void rotationKeepsTheListPositionAndTheCurrentTrack() {
        click(list().getChildAt(1));
        list().scrollToPosition(4);
        host.settle();
        int first = ((LinearLayoutManager) list().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        // The scroll must have moved the list, else the check after recreation proves nothing.
        assertTrue(first > 0);

        // Recreation must restore both the scroll position and the current track, Middle Chime
        // from row 1.
        screen = host.recreate();
        assertEquals(first, ((LinearLayoutManager) list().getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        assertEquals("Middle Chime", text(R.id.track_title));
    }
}
