/*
 * Runnable that replaces dialog 3 with dialog 2, filling the activity's track-info fields from the
 * item alone, with artist, album, year and stream text left empty.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899896_8df95f775e_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1612899896_8df95f775e activity;
    final AudioItem item;

    Audioplayer_1612899896_8df95f775e_ShowTrackInfoRunnable(Audioplayer_1612899896_8df95f775e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.pendingAudioItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The scroll offset is reset and the flag set before showDialog(2), so the dialog opens at
        // the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
