/*
 * Runnable that opens the info dialog for one item without tag data. It removes dialog 3, clears
 * metadataTask and pendingItem, copies the item's title and description, and blanks the other info
 * fields. It then resets the scroll to the top, marks the info as showing and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899676_baa6bd2bb7_ShowTrackInfoRunnable
implements Runnable {
    final Audioplayer_1612899676_baa6bd2bb7 activity;
    final AudioItem item;

    Audioplayer_1612899676_baa6bd2bb7_ShowTrackInfoRunnable(Audioplayer_1612899676_baa6bd2bb7 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.metadataTask = null;
        // Here pendingItem is cleared before the fields are set, not after.
        this.activity.pendingItem = null;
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
