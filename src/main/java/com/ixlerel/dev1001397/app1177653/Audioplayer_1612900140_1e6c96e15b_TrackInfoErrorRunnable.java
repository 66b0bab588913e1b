/*
 * Handles a failed track info lookup: it removes the player's dialog 3 and shows a long toast,
 * using the player as the toast's Context.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612900140_1e6c96e15b_TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1612900140_1e6c96e15b player;
  
  Audioplayer_1612900140_1e6c96e15b_TrackInfoErrorRunnable(final Audioplayer_1612900140_1e6c96e15b player) {
    this.player = player;
  }
  
  @Override
  public final void run() {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
