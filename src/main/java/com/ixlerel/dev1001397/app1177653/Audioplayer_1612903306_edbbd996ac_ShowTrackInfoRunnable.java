/*
 * Shows the track-info dialog using only the item's own title and description: it closes dialog 3,
 * clears the pending info task and item, blanks the artist, album, year and shoutcast fields,
 * resets the scroll, then opens dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903306_edbbd996ac_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1612903306_edbbd996ac player;
	final AudioItem item;
	
	Audioplayer_1612903306_edbbd996ac_ShowTrackInfoRunnable(Audioplayer_1612903306_edbbd996ac player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void run() {
		player.removeDialog(3);
			
        player.infoTask = null;
		player.infoItem = null;
		
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		
		player.trackInfoScrollY = 0;
		
		player.showingTrackInfo = true;
		player.showDialog(2);
	}

}
