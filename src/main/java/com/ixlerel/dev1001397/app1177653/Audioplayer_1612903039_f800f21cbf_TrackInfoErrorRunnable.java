package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * This class removes the dialog and reports that the track info could not be fetched.
 */
class Audioplayer_1612903039_f800f21cbf_TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1612903039_f800f21cbf activity;
	
	Audioplayer_1612903039_f800f21cbf_TrackInfoErrorRunnable(Audioplayer_1612903039_f800f21cbf activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Touches a dialog and shows a Toast, so it must run on the UI thread.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
