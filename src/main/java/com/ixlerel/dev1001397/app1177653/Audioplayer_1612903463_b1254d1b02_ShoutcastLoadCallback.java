/*
 * Connects a ShoutcastInfoTask to the activity it was built with. A successful load passes the
 * stored item and the fetched info to onTrackInfoLoaded. An error may instead record the failing
 * URL on the activity.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903463_b1254d1b02_ShoutcastLoadCallback
   implements ShoutcastInfoTask.LoadCallback
{
   final Audioplayer_1612903463_b1254d1b02 activity;
   final AudioItem item;

   Audioplayer_1612903463_b1254d1b02_ShoutcastLoadCallback(Audioplayer_1612903463_b1254d1b02 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(ShoutcastInfo info) {
      this.activity.onTrackInfoLoaded(this.item, info);
   }

   @Override
   public final void onError(String url, int callbackErrorCode) {
      // Only codes -3 and -1 record the URL. Other error codes are ignored.
      if (callbackErrorCode == -3 || callbackErrorCode == -1) {
         this.activity.lastErrorHtml = url;
      }
   }
}
