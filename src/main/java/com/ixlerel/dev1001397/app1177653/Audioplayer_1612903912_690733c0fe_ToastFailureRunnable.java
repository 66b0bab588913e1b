/*
 * Removes dialog 3 and shows a long toast built from the unable_to_get_track_info string, with the
 * activity as the toast's context.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612903912_690733c0fe_ToastFailureRunnable
  implements Runnable
{
  final Audioplayer_1612903912_690733c0fe outer;
  
  Audioplayer_1612903912_690733c0fe_ToastFailureRunnable(Audioplayer_1612903912_690733c0fe activity)
  {
    outer = activity;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
