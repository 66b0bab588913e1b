package com.ixlerel.dev1001397.app1177653;

/**
 * Hands looked-up stream info for an item to the activity and keeps the reason of some errors.
 */
class TrackInfoLoadCallback implements ShoutcastInfoTask.LoadCallback {

	final AudioItem item;
	final Audioplayer_1612903039_f800f21cbf activity;
	
	TrackInfoLoadCallback(Audioplayer_1612903039_f800f21cbf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onLoaded(ShoutcastInfo info) {
		// The item is passed along so the activity knows which entry the info belongs to.
		activity.loadTrackInfo(item, info);
	}

	@Override
	public void onError(String reason, int errorCode) {
		// only error codes -3 and -1 keep their reason
		if (errorCode == -3 || errorCode == -1) {
			// Any other code is ignored, and lastBadHtml keeps its previous value.
			activity.lastBadHtml = reason;
		}
	}
}
