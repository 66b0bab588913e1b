/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched; no info dialog is
 * opened.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612899896_8df95f775e_TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1612899896_8df95f775e activity;

    Audioplayer_1612899896_8df95f775e_TrackInfoErrorRunnable(Audioplayer_1612899896_8df95f775e activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
