package com.ixlerel.dev1001397.app1177653;

final class TrackInfoReceiver implements InfoCallback {
    final Audioplayer_1612903590_432c066cf8 outer;
    final AudioItem item;

    TrackInfoReceiver(Audioplayer_1612903590_432c066cf8 player, AudioItem item1)
    {
        outer = player;
        item = item1;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown with the filled fields.
        outer.removeDialog(3);
        Audioplayer_1612903590_432c066cf8.access$4500(outer);
        outer.infoItemTitle = item.title;
        // Without track info the fields are set to empty strings so values from an earlier track
        // are not shown.
        if(trackinfo != null)
        {
            outer.infoTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoExtra = "";
        outer.infoItemDescription = item.description;
        Audioplayer_1612903590_432c066cf8.access$4300(outer);
        outer.showTrackInfo = true;
        Audioplayer_1612903590_432c066cf8.access$4700(outer);
        outer.showDialog(2);
    }
}
