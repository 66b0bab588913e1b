package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that track info could not be loaded.
 */
final class Audioplayer_1612903692_9f0fe4fce6$19 implements Runnable
{
    final Audioplayer_1612903692_9f0fe4fce6 this$0;

    Audioplayer_1612903692_9f0fe4fce6$19(Audioplayer_1612903692_9f0fe4fce6 audioplayer)
    {
        super();
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
