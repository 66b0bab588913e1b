/*
 * Runnable that closes dialog 3 on the given player and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612899804_339bd3595d_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1612899804_339bd3595d outer;
	Audioplayer_1612899804_339bd3595d_TrackInfoErrorRunnable(Audioplayer_1612899804_339bd3595d player) {
		super();
		outer = player;
	}


	@Override
	public final void run() {
		outer.removeDialog(3);
		// The player also serves as the Context for the toast.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
