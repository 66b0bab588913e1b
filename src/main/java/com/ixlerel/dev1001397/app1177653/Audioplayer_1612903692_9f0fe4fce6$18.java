package com.ixlerel.dev1001397.app1177653;

/**
 * Shows track info with only the item's title and description.
 */
final class Audioplayer_1612903692_9f0fe4fce6$18 implements Runnable
{
    final AudioItem audioItem;
    final Audioplayer_1612903692_9f0fe4fce6 this$0;

    Audioplayer_1612903692_9f0fe4fce6$18(Audioplayer_1612903692_9f0fe4fce6 audioplayer, AudioItem audioitem)
    {
        super();
        this$0 = audioplayer; audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingAudioItem = null;
        this$0.trackInfoTitle = audioItem.title;
        // These are blanked so that values from a previous track are not shown.
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
