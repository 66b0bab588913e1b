/*
 * Unlike the track-info callback, run leaves infoTask and pendingAudioItem set and fills no
 * track-info field, so dialog 2 is not shown.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info could not be loaded.
 */
final class Audioplayer_1612903692_9f0fe4fce6_TrackInfoErrorRunnable implements Runnable
{
    /**
     * Owner whose dialog is removed; also the Context for the toast.
     */
    final Audioplayer_1612903692_9f0fe4fce6 activity;

    Audioplayer_1612903692_9f0fe4fce6_TrackInfoErrorRunnable(Audioplayer_1612903692_9f0fe4fce6 audioplayer)
    {
        super();
        activity = audioplayer;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
