/*
 * Runnable for a failed lookup: it removes dialog 3 from the owning activity and shows a long
 * unable_to_get_track_info toast, changing no other state.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612899597_5c39d514d1_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1612899597_5c39d514d1 outer;

    Audioplayer_1612899597_5c39d514d1_TrackInfoErrorRunnable(final Audioplayer_1612899597_5c39d514d1 activity) {
        this.outer = activity;

    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
