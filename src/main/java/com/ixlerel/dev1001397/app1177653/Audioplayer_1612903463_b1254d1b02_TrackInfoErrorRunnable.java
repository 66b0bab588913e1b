/*
 * When run, dismisses dialog 3 on the stored activity and shows a long toast saying the track info
 * could not be fetched.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612903463_b1254d1b02_TrackInfoErrorRunnable
   implements Runnable
{
   final Audioplayer_1612903463_b1254d1b02 activity;

   Audioplayer_1612903463_b1254d1b02_TrackInfoErrorRunnable(Audioplayer_1612903463_b1254d1b02 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
