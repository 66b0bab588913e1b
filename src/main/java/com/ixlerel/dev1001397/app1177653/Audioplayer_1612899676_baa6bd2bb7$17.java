package com.ixlerel.dev1001397.app1177653;

/**
 * Dismisses dialog 3, refills the track fields and shows dialog 2. When the info is null, the
 * fields become empty strings.
 */
final class Audioplayer_1612899676_baa6bd2bb7$17
implements TrackInfoCallback {
    final Audioplayer_1612899676_baa6bd2bb7 activity;
    final AudioItem item;

    Audioplayer_1612899676_baa6bd2bb7$17(Audioplayer_1612899676_baa6bd2bb7 audioplayer_radio2, AudioItem audioItem) {
        this.activity = audioplayer_radio2;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1612899676_baa6bd2bb7.clearTrackDialog(this.activity);
        this.activity.stationName = this.item.name;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackTitle = "";
            this.activity.trackAlbum = "";
        }
        // The comment is cleared even when track info is present.
        this.activity.trackComment = "";
        this.activity.stationUrl = this.item.url;
        Audioplayer_1612899676_baa6bd2bb7.updateTrackDialog(this.activity);
        this.activity.trackInfoShown = true;
        // Refresh runs after update, once all fields are set.
        Audioplayer_1612899676_baa6bd2bb7.refreshTrackDialog(this.activity);
        this.activity.showDialog(2);
    }
}
