package com.ixlerel.dev1001397.app1177653;

/**
 * This is the path without fetched info. All detail fields are reset so nothing from the previous
 * track remains.
 */
final class Audioplayer_1612903463_b1254d1b02$18 implements Runnable {
   final Audioplayer_1612903463_b1254d1b02 this$0;
   final AudioItem val$item;

   Audioplayer_1612903463_b1254d1b02$18(Audioplayer_1612903463_b1254d1b02 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      this.this$0.infoTask = null;
      this.this$0.pendingAudioItem = null;
      this.this$0.trackInfoTitle = this.val$item.title;
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      this.this$0.trackInfoScrollY = 0;
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
