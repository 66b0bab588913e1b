/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612902923_177ce48a7a_TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1612902923_177ce48a7a player;


    Audioplayer_1612902923_177ce48a7a_TrackInfoErrorRunnable(Audioplayer_1612902923_177ce48a7a player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The dialog and Toast calls need this runnable to run on the main thread.
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
