/*
 * Shows track info for one item without any lookup: it removes dialog 3, clears the pending task
 * and item, fills the activity's track-info fields with the item's title and description and
 * blanks for the rest, resets the scroll to the top and shows dialog 2 once every field is set.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903912_690733c0fe_ShowTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1612903912_690733c0fe outer;
  final AudioItem item;
  
  Audioplayer_1612903912_690733c0fe_ShowTrackInfoRunnable(Audioplayer_1612903912_690733c0fe activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void run()
  {
    outer.removeDialog(3);
    outer.trackInfoTask = null;
    outer.pendingTrackItem = null;
    outer.trackInfoTitle = item.title;
    outer.trackInfoArtist = "";
    outer.trackInfoAlbum = "";
    outer.trackInfoYear = "";
    outer.trackInfoShoutcast = "";
    outer.trackInfoDescription = item.description;
    outer.trackInfoScrollY = 0;
    outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
