/*
 * Closes the owner's progress dialog 3 and shows the unable_to_get_track_info string in a long
 * toast; no info fields change.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612899391_3a3b965cd7_TrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1612899391_3a3b965cd7 owner;

    Audioplayer_1612899391_3a3b965cd7_TrackInfoErrorRunnable(final Audioplayer_1612899391_3a3b965cd7 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}// class
