/*
 * Runnable that closes dialog 3, clears the pending task and context item, and opens dialog 2 for
 * one item. The dialog shows the item's own title and description, blank artist, album, year and
 * shoutcast fields, and text scrolled to the top.
 */
package com.ixlerel.dev1001397.app1177653;

final class TrackInfoDefaultsRunnable implements Runnable {

	final AudioItem item;
	final Audioplayer_1612899804_339bd3595d outer;
	
	TrackInfoDefaultsRunnable(Audioplayer_1612899804_339bd3595d outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.contextItem = null;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoTitle = item.title;
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
