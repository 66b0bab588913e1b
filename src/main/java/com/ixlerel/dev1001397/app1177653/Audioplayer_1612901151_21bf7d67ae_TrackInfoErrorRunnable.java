/*
 * Ends a failed track info lookup on the captured player: run removes dialog 3, then shows the
 * unable_to_get_track_info string as a long toast with the player as context.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612901151_21bf7d67ae_TrackInfoErrorRunnable implements Runnable {

    // synthetic fields
    final Audioplayer_1612901151_21bf7d67ae audioPlayer;

    Audioplayer_1612901151_21bf7d67ae_TrackInfoErrorRunnable(Audioplayer_1612901151_21bf7d67ae activity) {
        audioPlayer = activity;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
