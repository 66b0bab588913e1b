/*
 * Fills the activity's track info fields from the item alone, with artist, album, year and
 * shoutcast left empty, then removes dialog 3 and shows dialog 2, the same end state as a null
 * lookup result.
 */
package com.ixlerel.dev1001397.app1177653;

/**
 * This class updates the track info panel with empty information.
 */
class EmptyTrackInfoRunnable implements Runnable {

	final AudioItem item;
	final Audioplayer_1612903039_f800f21cbf activity;
	
	EmptyTrackInfoRunnable(Audioplayer_1612903039_f800f21cbf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		activity.metadataTask = null;
		activity.pendingTrackItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;

		// show it
		activity.showDialog(2);
	}
}
