package com.ixlerel.dev1001397.app1177653;

/**
 * This holds the activity and the item so the stream info applies to the item it was requested
 * for.
 */
final class Audioplayer_1612903463_b1254d1b02$16
   implements ShoutcastInfoTask.LoadCallback
{
   final Audioplayer_1612903463_b1254d1b02 this$0;
   final AudioItem val$item;

   Audioplayer_1612903463_b1254d1b02$16(Audioplayer_1612903463_b1254d1b02 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.val$item = item;
   }

   @Override
   public final void onLoaded(ShoutcastInfo info) {
      this.this$0.onTrackInfoLoaded(this.val$item, info);
   }

   @Override
   public final void onError(String message, int callbackErrorCode) {
      // Only codes -3 and -1 record the message. Other error codes are ignored.
      if (callbackErrorCode == -3 || callbackErrorCode == -1) {
         this.this$0.lastErrorHtml = message;
      }
   }
}
