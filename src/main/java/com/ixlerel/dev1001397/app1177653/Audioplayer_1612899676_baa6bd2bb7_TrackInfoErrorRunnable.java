/*
 * Failure path for the track-info fetch: it dismisses dialog 3 and shows a long toast, leaving the
 * track-info fields and dialog 2 unchanged.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612899676_baa6bd2bb7_TrackInfoErrorRunnable
implements Runnable {
    final Audioplayer_1612899676_baa6bd2bb7 activity;

    Audioplayer_1612899676_baa6bd2bb7_TrackInfoErrorRunnable(Audioplayer_1612899676_baa6bd2bb7 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is dismissed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
