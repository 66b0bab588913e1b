package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612900259_00b57061a6_TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1612900259_00b57061a6 activity;

    Audioplayer_1612900259_00b57061a6_TrackInfoErrorRunnable(Audioplayer_1612900259_00b57061a6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first, so it does not stay up behind the message.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
