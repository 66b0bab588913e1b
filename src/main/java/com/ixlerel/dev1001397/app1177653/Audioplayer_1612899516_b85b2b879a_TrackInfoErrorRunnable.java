/*
 * Closes dialog 3 on the owning screen and shows a long toast saying the track info could not be
 * fetched, for use when the lookup fails.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612899516_b85b2b879a_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1612899516_b85b2b879a outer;

    Audioplayer_1612899516_b85b2b879a_TrackInfoErrorRunnable(final Audioplayer_1612899516_b85b2b879a outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
