/*
 * Failure path of a track-info request: it drops dialog 3 and shows a long toast saying the track
 * info could not be read, changing no track-info field.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612903590_432c066cf8_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1612903590_432c066cf8 outer;

    Audioplayer_1612903590_432c066cf8_TrackInfoErrorRunnable(Audioplayer_1612903590_432c066cf8 player)
    {
        outer = player;
    }


    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
