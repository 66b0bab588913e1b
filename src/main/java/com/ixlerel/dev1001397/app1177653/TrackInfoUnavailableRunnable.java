/*
 * Closes dialog 3 on the player and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's context.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class TrackInfoUnavailableRunnable implements Runnable {
	final Audioplayer_1612903306_edbbd996ac player;
	
	TrackInfoUnavailableRunnable(Audioplayer_1612903306_edbbd996ac player) {
		this.player = player;
	}

	public final void run() {
		player.removeDialog(3);
		
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
