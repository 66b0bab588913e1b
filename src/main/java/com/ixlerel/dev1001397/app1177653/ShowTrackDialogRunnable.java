package com.ixlerel.dev1001397.app1177653;

final class ShowTrackDialogRunnable implements Runnable {
    final Audioplayer_1612903590_432c066cf8 outer;
    final AudioItem item;


    ShowTrackDialogRunnable(Audioplayer_1612903590_432c066cf8 player, AudioItem item1)
    {
        outer = player;
        item = item1;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only the item's title and description; unlike TrackInfoReceiver,
        // access$4700 runs before the fields are filled.
        outer.removeDialog(3);
        Audioplayer_1612903590_432c066cf8.access$4500(outer);
        Audioplayer_1612903590_432c066cf8.access$4700(outer);
        outer.infoItemTitle = item.title;
        outer.infoTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoExtra = "";
        outer.infoItemDescription = item.description;
        Audioplayer_1612903590_432c066cf8.access$4300(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
