/*
 * Closes dialog 3 on the owner and shows a long toast saying track info could not be fetched; it
 * touches a dialog, so it must run on the UI thread.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

final class Audioplayer_1612900006_8b012e3b64_TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1612900006_8b012e3b64 owner;

	Audioplayer_1612900006_8b012e3b64_TrackInfoErrorRunnable(Audioplayer_1612900006_8b012e3b64 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
