/*
 * Run on failure to close the player's dialog 3 and show a long toast; it leaves the player's
 * track-info fields unchanged.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure. A duration of 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1612900553_5a6245dcf6_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1612900553_5a6245dcf6 player;

    Audioplayer_1612900553_5a6245dcf6_TrackInfoErrorRunnable(Audioplayer_1612900553_5a6245dcf6 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // removeDialog drops the managed dialog, so the next showDialog(3) builds it again through
        // onCreateDialog.
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
