package com.ixlerel.dev1001397.app1177653;

/**
 * Fallback that shows dialog 2 with only the item's title and description. Unlike the track-info
 * callback, it refreshes dialog state before filling the fields and setting trackInfoReady.
 */
final class Audioplayer_1612903785_ae687988ab$18 implements Runnable
{
	final Audioplayer_1612903785_ae687988ab owner;
	final AudioItem item;

	Audioplayer_1612903785_ae687988ab$18(final Audioplayer_1612903785_ae687988ab owner, final AudioItem val$item)
	{
		this.owner = owner;
		this.item = val$item;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		
		Audioplayer_1612903785_ae687988ab.resetTrackInfo(this.owner);
		
		// Show the dialog even without track info
		Audioplayer_1612903785_ae687988ab.refreshDialogState(this.owner);
		this.owner.infoItemTitle = this.item.title;
		this.owner.infoTrackTitle = "";
		this.owner.infoTrackArtist = "";
		this.owner.infoTrackAlbum = "";
		this.owner.infoTrackComment = "";
		this.owner.infoItemDescription = this.item.description;
		Audioplayer_1612903785_ae687988ab.refreshTrackInfoViews(this.owner);
		
		this.owner.trackInfoReady = true;
		this.owner.showDialog(2);
	}
}
