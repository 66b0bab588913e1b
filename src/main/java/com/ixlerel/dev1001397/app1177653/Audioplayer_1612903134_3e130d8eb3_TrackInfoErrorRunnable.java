/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched; it
 * leaves the player's itemTask and pendingItem fields unchanged.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612903134_3e130d8eb3_TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1612903134_3e130d8eb3 player;

    Audioplayer_1612903134_3e130d8eb3_TrackInfoErrorRunnable(Audioplayer_1612903134_3e130d8eb3 player) {
        this.player = player;
    }

    @Override
    public void run() {
        // dialog 3 is the loading dialog
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
