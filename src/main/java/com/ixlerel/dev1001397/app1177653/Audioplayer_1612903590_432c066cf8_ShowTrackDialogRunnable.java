/*
 * Fills the player's shared track-info fields from one item's title and description, blanking the
 * rest and resetting scroll, then swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903590_432c066cf8_ShowTrackDialogRunnable implements Runnable {
    final Audioplayer_1612903590_432c066cf8 outer;
    final AudioItem item;


    Audioplayer_1612903590_432c066cf8_ShowTrackDialogRunnable(Audioplayer_1612903590_432c066cf8 player, AudioItem audioItem)
    {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only the item's title and description; unlike TrackInfoReceiver,
        // contextItem is cleared before the fields are filled.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.contextItem = null;
        outer.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast text are blanked so values left over from an earlier
        // track never appear beside this item.
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
