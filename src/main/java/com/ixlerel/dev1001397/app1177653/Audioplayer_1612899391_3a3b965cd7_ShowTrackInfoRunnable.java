/*
 * Opens the owner's track info dialog (id 2) for one item, using only its title and description.
 * Before that it closes progress dialog 3, clears the pending fetch, blanks the other info fields
 * and resets the scroll.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899391_3a3b965cd7_ShowTrackInfoRunnable implements Runnable
{
    final Audioplayer_1612899391_3a3b965cd7 owner;
    final AudioItem item;

    Audioplayer_1612899391_3a3b965cd7_ShowTrackInfoRunnable(final Audioplayer_1612899391_3a3b965cd7 owner, final AudioItem audioItem) {
        this.owner = owner;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.pendingTrack = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

}// class
