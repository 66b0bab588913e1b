/*
 * Takes the tags read for one audio item, removes dialog 3, fills the activity's track-info fields
 * and shows dialog 2. It also clears the info task and the pending item, so the activity no longer
 * holds either.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903692_9f0fe4fce6_TrackInfoCallback implements InfoCallback
{
    final AudioItem audioItem;
    final Audioplayer_1612903692_9f0fe4fce6 activity;

    Audioplayer_1612903692_9f0fe4fce6_TrackInfoCallback(Audioplayer_1612903692_9f0fe4fce6 audioplayer, AudioItem audioItem)
    {
        super();
        activity = audioplayer; this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = audioItem.title;
        // A null result means the read failed. The dialog still opens, with an empty artist, album
        // and year instead of the previous item's.
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingAudioItem = null;
        activity.showDialog(2);
    }
}
