package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900259_00b57061a6_TrackInfoCallback implements InfoCallback {

    final Audioplayer_1612900259_00b57061a6 activity;
    final AudioItem item;

    Audioplayer_1612900259_00b57061a6_TrackInfoCallback(Audioplayer_1612900259_00b57061a6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the task stopped before the fields are filled. A null trackInfo
        // blanks artist, album and year, so values from an earlier item never show.
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // Fields are updated before dialog 2 is shown, so it opens with this item's values.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingAudioItem = null;
        this.activity.showDialog(2);
    }
}
