package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900259_00b57061a6_ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1612900259_00b57061a6 activity;
    final AudioItem item;

    Audioplayer_1612900259_00b57061a6_ShowTrackInfoRunnable(Audioplayer_1612900259_00b57061a6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same result as an empty lookup: only the title and description come from the item, and the
        // other fields are cleared before dialog 2 is shown.
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.pendingAudioItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
