package com.ixlerel.dev1001397.app1177653;

/**
 * Fills the track info fields for the item and shows dialog 2 once info has loaded.
 */
final class Audioplayer_1612903692_9f0fe4fce6$17 implements InfoCallback
{
    final AudioItem audioItem;
    final Audioplayer_1612903692_9f0fe4fce6 this$0;

    Audioplayer_1612903692_9f0fe4fce6$17(Audioplayer_1612903692_9f0fe4fce6 audioplayer, AudioItem audioItem)
    {
        super();
        this$0 = audioplayer; this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.trackInfoTitle = audioItem.title;
        // A null trackInfo blanks artist, album and year. Title and description always come from
        // audioItem.
        if (trackInfo != null)
        {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // Cleared so that Shoutcast info from a previous item is not shown.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        // The fields must be set before the views and the dialog are refreshed.
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.pendingAudioItem = null;
        this$0.showDialog(2);
    }
}
