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
      this.this$0.updateInfoLabels();
      this.this$0.updateControls();
      this.this$0.trackTitle = this.val$item.title;
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackGenre = "";
      this.this$0.trackComment = "";
      this.this$0.trackDescription = this.val$item.description;
      this.this$0.updateDetailsView();
      this.this$0.trackInfoAvailable = true;
      this.this$0.showDialog(2);
   }
}
