package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900259_00b57061a6$17 implements InfoCallback {

    final Audioplayer_1612900259_00b57061a6 activity;
    final AudioItem item;

    Audioplayer_1612900259_00b57061a6$17(Audioplayer_1612900259_00b57061a6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the task stopped before the fields are filled. A null trackInfo
        // blanks artist, album and genre, so values from an earlier item never show.
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoTask();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        // Fields are updated before dialog 2 is shown, so it opens with this item's values.
        this.activity.updateInfoDialog();
        this.activity.infoChanged = true;
        this.activity.resetTrackInfoRequest();
        this.activity.showDialog(2);
    }
}
