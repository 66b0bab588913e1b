/*
 * Takes a track info lookup result for one item, removes dialog 3, clears the activity's
 * metadataTask and pendingTrackItem, fills its track info fields from the item and the info, and
 * shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

/**
 * This class updates the track info panel on demand.
 */
class Audioplayer_1612903039_f800f21cbf_TrackInfoReceiver implements InfoCallback {

	final AudioItem item;
	final Audioplayer_1612903039_f800f21cbf activity;
	
	Audioplayer_1612903039_f800f21cbf_TrackInfoReceiver(Audioplayer_1612903039_f800f21cbf activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.metadataTask = null;
		
		// update fields	
		activity.trackInfoTitle = item.title;
		// A null info still shows the panel, with artist, album and year set to empty strings
		// instead.
		if (info != null) {
			activity.trackInfoArtist = info.artist;
			activity.trackInfoAlbum = info.album;
			activity.trackInfoYear = info.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		
		activity.showingTrackInfo = true;
		
		activity.pendingTrackItem = null;

		// show it
		activity.showDialog(2);
	}
}
