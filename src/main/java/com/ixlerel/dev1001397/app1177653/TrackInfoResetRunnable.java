package com.ixlerel.dev1001397.app1177653;

final class TrackInfoResetRunnable implements Runnable {
	final Audioplayer_1612900006_8b012e3b64 owner;
	final AudioItem item;

	TrackInfoResetRunnable(Audioplayer_1612900006_8b012e3b64 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Shows the item's title and description with every other field cleared. Here
	 * pendingItem is cleared before the fields are reset.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.metadataTask = null;
		owner.pendingItem = null;
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
