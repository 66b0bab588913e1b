package com.ixlerel.dev1001397.app1177653;

/**
 * Fallback that shows dialog 2 with only the item's title and description. Unlike the track-info
 * callback, it clears pendingTrackItem before filling the fields and setting showingTrackInfo.
 */
final class Audioplayer_1612903785_ae687988ab_ShowTrackInfoRunnable implements Runnable
{
	final Audioplayer_1612903785_ae687988ab owner;
	final AudioItem item;

	Audioplayer_1612903785_ae687988ab_ShowTrackInfoRunnable(final Audioplayer_1612903785_ae687988ab owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		
		this.owner.metadataTask = null;
		
		// Show the dialog even without track info
		this.owner.pendingTrackItem = null;
		this.owner.trackInfoTitle = this.item.title;
		this.owner.trackInfoYear = "";
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		this.owner.trackInfoScrollY = 0;
		
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}
