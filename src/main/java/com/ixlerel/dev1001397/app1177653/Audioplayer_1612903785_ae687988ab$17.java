package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903785_ae687988ab$17 implements InfoCallback
{
	final Audioplayer_1612903785_ae687988ab owner;
	final AudioItem item;

	Audioplayer_1612903785_ae687988ab$17(final Audioplayer_1612903785_ae687988ab owner, final AudioItem val$item)
	{
		this.owner = owner;
		this.item = val$item;
	}

	/**
	 * Replaces dialog 3 with dialog 2, filled from the item and, when present, the track info. A
	 * null info gives empty strings rather than nulls.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		this.owner.removeDialog(3);
		
		Audioplayer_1612903785_ae687988ab.resetTrackInfo(this.owner);
		this.owner.infoItemTitle = this.item.title;
		if (null != info)
		{
			this.owner.infoTrackTitle = info.title;
			this.owner.infoTrackArtist = info.artist;
			this.owner.infoTrackAlbum = info.album;
		}
		else
		{
			this.owner.infoTrackTitle = "";
			this.owner.infoTrackArtist = "";
			this.owner.infoTrackAlbum = "";
		}
		this.owner.infoTrackComment = "";
		this.owner.infoItemDescription = this.item.description;
		Audioplayer_1612903785_ae687988ab.refreshTrackInfoViews(this.owner);
		// Set before refreshDialogState runs.
		this.owner.trackInfoReady = true;
		Audioplayer_1612903785_ae687988ab.refreshDialogState(this.owner);
		
		this.owner.showDialog(2);
	}
}
