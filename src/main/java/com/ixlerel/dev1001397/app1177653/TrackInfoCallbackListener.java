/*
 * Handles track info for one item: closes dialog 3, clears the owner's task and pending item,
 * fills its track info fields and opens dialog 2. A null result still opens the dialog, with
 * artist, album and year left blank.
 */
package com.ixlerel.dev1001397.app1177653;

final class TrackInfoCallbackListener implements InfoCallback {
	final Audioplayer_1612900006_8b012e3b64 owner;
	final AudioItem item;

	TrackInfoCallbackListener(Audioplayer_1612900006_8b012e3b64 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		owner.removeDialog(3);
		owner.metadataTask = null;
		if(result != null) {
			// Title and description always come from the item, never from the result; the
			// Shoutcast field is always cleared and scrolling starts at 0.
			owner.trackInfoTitle = item.title;
			owner.trackInfoArtist = result.artist;
			owner.trackInfoAlbum = result.album;
			owner.trackInfoYear = result.year;
		}
		else {
			owner.trackInfoTitle = item.title;
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.pendingItem = null;
		owner.showDialog(2);
	}
}
