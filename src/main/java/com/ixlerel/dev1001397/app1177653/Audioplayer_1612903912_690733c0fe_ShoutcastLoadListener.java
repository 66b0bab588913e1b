/*
 * Connects a ShoutcastInfoTask lookup for one AudioItem back to the activity: a result goes to
 * applyTrackInfo together with that item, and an error may record the failing URL in the
 * activity's lastBadHtml.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903912_690733c0fe_ShoutcastLoadListener
  implements ShoutcastInfoTask.LoadCallback
{
  final Audioplayer_1612903912_690733c0fe outer;
  final AudioItem item;
  
  Audioplayer_1612903912_690733c0fe_ShoutcastLoadListener(Audioplayer_1612903912_690733c0fe activity, AudioItem audioItem)
  {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void onLoaded(ShoutcastInfo info)
  {
    outer.applyTrackInfo(item, info);
  }
  
  @Override
  public final void onError(String url, int code)
  {
    // Only these two codes keep the URL in lastBadHtml; other errors are ignored.
    if (code == -3 || code == -1) {
      outer.lastBadHtml = url;
    }
  }
}
