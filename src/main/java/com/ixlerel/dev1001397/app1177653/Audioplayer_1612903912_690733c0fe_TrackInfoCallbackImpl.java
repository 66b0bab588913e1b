/*
 * Handles a finished track-info lookup for one item: it removes dialog 3, clears the task and
 * pending item, and fills the activity's fields with the item's title and description plus artist,
 * album and year from the result, or blanks when the result is null. The scroll is reset to the
 * top, and dialog 2 is shown only after every field is set.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903912_690733c0fe_TrackInfoCallbackImpl
  implements InfoCallback
{
  final Audioplayer_1612903912_690733c0fe outer;
  final AudioItem item;
  
  Audioplayer_1612903912_690733c0fe_TrackInfoCallbackImpl(Audioplayer_1612903912_690733c0fe activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    outer.removeDialog(3);
    outer.trackInfoTask = null;
    outer.trackInfoTitle = item.title;
    if (trackInfo != null)
    {
      outer.trackInfoArtist = trackInfo.artist;
      outer.trackInfoAlbum = trackInfo.album;
      outer.trackInfoYear = trackInfo.year;
    }
    else
    {
      outer.trackInfoArtist = "";
      outer.trackInfoAlbum = "";
      outer.trackInfoYear = "";
    }
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.trackInfoScrollY = 0;
    outer.showingTrackInfo = true;
    outer.pendingTrackItem = null;
    outer.showDialog(2);
  }
}
