package com.ixlerel.dev1001397.app1177653;

/**
 * Fallback that shows dialog 2 with only station name and URL. Every track field is blanked.
 */
final class Audioplayer_1612899676_baa6bd2bb7$18
implements Runnable {
    final Audioplayer_1612899676_baa6bd2bb7 activity;
    final AudioItem item;

    Audioplayer_1612899676_baa6bd2bb7$18(Audioplayer_1612899676_baa6bd2bb7 audioplayer_radio2, AudioItem audioItem) {
        this.activity = audioplayer_radio2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1612899676_baa6bd2bb7.clearTrackDialog(this.activity);
        // Here the dialog is refreshed before the fields are set, not after.
        Audioplayer_1612899676_baa6bd2bb7.refreshTrackDialog(this.activity);
        this.activity.stationName = this.item.name;
        this.activity.trackArtist = "";
        this.activity.trackTitle = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.stationUrl = this.item.url;
        Audioplayer_1612899676_baa6bd2bb7.updateTrackDialog(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
