package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900259_00b57061a6$18 implements Runnable {

    final Audioplayer_1612900259_00b57061a6 activity;
    final AudioItem item;

    Audioplayer_1612900259_00b57061a6$18(Audioplayer_1612900259_00b57061a6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same result as an empty lookup: only the title and location come from the item, and the
        // other fields are cleared before dialog 2 is shown.
        this.activity.removeDialog(3);
        this.activity.stopTrackInfoTask();
        this.activity.resetTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.location;
        this.activity.updateInfoDialog();
        this.activity.infoChanged = true;
        this.activity.showDialog(2);
    }
}
