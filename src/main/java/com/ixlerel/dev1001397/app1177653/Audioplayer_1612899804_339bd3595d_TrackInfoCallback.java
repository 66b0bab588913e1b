package com.ixlerel.dev1001397.app1177653;

/**
 * A null trackinfo still opens dialog 2, with artist, album and year set to empty strings. The
 * shoutcast field is always cleared. Dialog 3 is removed first.
 */
final class Audioplayer_1612899804_339bd3595d_TrackInfoCallback implements InfoCallback {
	final AudioItem item;
	final Audioplayer_1612899804_339bd3595d outer;
	Audioplayer_1612899804_339bd3595d_TrackInfoCallback(Audioplayer_1612899804_339bd3595d outer1, AudioItem audioitem) {
		super();
		outer = outer1;
		item = audioitem;
	}


	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        if (trackinfo != null) {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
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
