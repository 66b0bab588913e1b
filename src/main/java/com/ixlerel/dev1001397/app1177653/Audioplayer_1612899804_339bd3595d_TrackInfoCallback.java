package com.ixlerel.dev1001397.app1177653;

/**
 * A null trackInfo still opens dialog 2, with artist, album and year set to empty strings. The
 * shoutcast field is always cleared. Dialog 3 is removed first.
 */
final class Audioplayer_1612899804_339bd3595d_TrackInfoCallback implements InfoCallback {
	final AudioItem item;
	final Audioplayer_1612899804_339bd3595d outer;
	Audioplayer_1612899804_339bd3595d_TrackInfoCallback(Audioplayer_1612899804_339bd3595d player, AudioItem audioItem) {
		super();
		outer = player;
		item = audioItem;
	}


	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.contextItem = null;
        outer.showDialog(2);
	}
}
