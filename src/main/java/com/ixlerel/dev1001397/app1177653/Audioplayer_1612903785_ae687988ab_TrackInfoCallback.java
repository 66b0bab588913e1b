/*
 * Handles the tags read for one audio item. It removes dialog 3, drops the metadata task, copies
 * the title, the description and any tags into the owner's track-info fields, and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903785_ae687988ab_TrackInfoCallback implements InfoCallback
{
	final Audioplayer_1612903785_ae687988ab owner;
	final AudioItem item;

	Audioplayer_1612903785_ae687988ab_TrackInfoCallback(final Audioplayer_1612903785_ae687988ab owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info)
	{
		this.owner.removeDialog(3);
		
		this.owner.metadataTask = null;
		this.owner.trackInfoTitle = this.item.title;
		// Null comes from a failed read. Blanks replace the tags, so none from an earlier item
		// remain.
		if (null != info)
		{
			this.owner.trackInfoYear = info.year;
			this.owner.trackInfoArtist = info.artist;
			this.owner.trackInfoAlbum = info.album;
		}
		else
		{
			this.owner.trackInfoYear = "";
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
		}
		this.owner.trackInfoShoutcast = "";
		this.owner.trackInfoDescription = this.item.description;
		// Scrolling starts again at the top for each item shown.
		this.owner.trackInfoScrollY = 0;
		// Set before pendingTrackItem is cleared.
		this.owner.showingTrackInfo = true;
		this.owner.pendingTrackItem = null;
		
		this.owner.showDialog(2);
	}
}
