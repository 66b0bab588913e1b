/*
 * Fills the player's track-info fields from a lookup result, then closes dialog 3 and opens dialog
 * 2. A null result blanks artist, album and year. The title and description always come from the
 * item, and the shoutcast field is always cleared.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903306_edbbd996ac_TrackInfoCallbackImpl implements InfoCallback{	
	final Audioplayer_1612903306_edbbd996ac player;
	final AudioItem item;
	
	Audioplayer_1612903306_edbbd996ac_TrackInfoCallbackImpl(Audioplayer_1612903306_edbbd996ac player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo result) {
		player.removeDialog(3);
			
        player.infoTask = null;
		
		player.trackInfoTitle = item.title;
		if (result != null) {
			player.trackInfoArtist = result.artist;
			player.trackInfoAlbum = result.album;
			player.trackInfoYear = result.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
        player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		
		player.trackInfoScrollY = 0;
		
    	// Set after the display is updated and before infoItem is cleared, which may depend on
    	// it.
    	player.showingTrackInfo = true;
		player.infoItem = null;
		player.showDialog(2);
	}

}
