package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * This is the failure path: it closes dialog 3 and reports the failure with a long toast.
 */
final class Audioplayer_1612903463_b1254d1b02$19
   implements Runnable
{
   final Audioplayer_1612903463_b1254d1b02 this$0;

   Audioplayer_1612903463_b1254d1b02$19(Audioplayer_1612903463_b1254d1b02 this$0) {
      this.this$0 = this$0;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
