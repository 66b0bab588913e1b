package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_1612899391_3a3b965cd7_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1612899391_3a3b965cd7 owner;

    Audioplayer_1612899391_3a3b965cd7_TrackInfoErrorRunnable(final Audioplayer_1612899391_3a3b965cd7 audioactivityauto) {
        owner = audioactivityauto;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

}// class
