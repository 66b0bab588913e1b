/*
 * Takes the tags read for one audio item and shows them in the player's dialog 2. It first removes
 * dialog 3 and clears the player's task. A null result still opens the dialog, with an empty
 * artist, album and year.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903590_432c066cf8_TrackInfoReceiver implements InfoCallback {
    final Audioplayer_1612903590_432c066cf8 outer;
    final AudioItem item;

    Audioplayer_1612903590_432c066cf8_TrackInfoReceiver(Audioplayer_1612903590_432c066cf8 player, AudioItem audioItem)
    {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        // Null means the tags could not be read. Empty strings replace the earlier item's values,
        // so none of them carry over.
        if(trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else
        {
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
