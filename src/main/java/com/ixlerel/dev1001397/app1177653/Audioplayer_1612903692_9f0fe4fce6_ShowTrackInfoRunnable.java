/*
 * Opens dialog 2 for one audio item with only its title and description. It first removes dialog 3
 * and clears the activity's info task and pending item.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903692_9f0fe4fce6_ShowTrackInfoRunnable implements Runnable
{
    final AudioItem audioItem;
    final Audioplayer_1612903692_9f0fe4fce6 activity;

    Audioplayer_1612903692_9f0fe4fce6_ShowTrackInfoRunnable(Audioplayer_1612903692_9f0fe4fce6 audioplayer, AudioItem audioitem)
    {
        super();
        activity = audioplayer; audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.pendingAudioItem = null;
        activity.trackInfoTitle = audioItem.title;
        // Artist, album, year and Shoutcast are blanked, so no tags from an earlier item remain in
        // the dialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
