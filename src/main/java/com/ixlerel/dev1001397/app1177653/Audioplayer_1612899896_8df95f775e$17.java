package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899896_8df95f775e$17 implements TrackInfoCallback {
    final Audioplayer_1612899896_8df95f775e activity;
    final AudioItem item;

    Audioplayer_1612899896_8df95f775e$17(Audioplayer_1612899896_8df95f775e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackInfo result) {
        activity.removeDialog(3);
        activity.detachUpdater();
        activity.title = item.title;
        if (result != null) {
            activity.artist = result.artist;
            activity.album = result.album;
            activity.albumArtUrl = result.albumArtUrl;
        } else {
            activity.artist = "";
            activity.album = "";
            activity.albumArtUrl = "";
        }
        activity.source = "";
        activity.previewUrl = item.url;
        activity.updateTrackInfo();
        activity.notEnterInfoDialog = true;
        activity.clearPendingRequest();
        activity.showDialog(2);
    }
}
