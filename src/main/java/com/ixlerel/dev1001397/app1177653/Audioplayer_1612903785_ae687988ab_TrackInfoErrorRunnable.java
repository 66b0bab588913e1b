/*
 * Unlike the success paths, which set metadataTask and pendingTrackItem to null, this leaves both
 * set and only shows a long toast.
 */
package com.ixlerel.dev1001397.app1177653;

import android.widget.Toast;

/**
 * Failure path that dismisses dialog 3 and shows no info dialog.
 */
final class Audioplayer_1612903785_ae687988ab_TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer_1612903785_ae687988ab owner;

	Audioplayer_1612903785_ae687988ab_TrackInfoErrorRunnable(final Audioplayer_1612903785_ae687988ab owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}
}
