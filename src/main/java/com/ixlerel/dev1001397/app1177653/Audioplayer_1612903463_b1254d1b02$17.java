package com.ixlerel.dev1001397.app1177653;

/**
 * Callback for track info: it fills the detail fields, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1612903463_b1254d1b02$17
   implements InfoCallback
{
   final Audioplayer_1612903463_b1254d1b02 this$0;
   final AudioItem val$item;

   Audioplayer_1612903463_b1254d1b02$17(Audioplayer_1612903463_b1254d1b02 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.val$item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      this.this$0.updateInfoLabels();
      this.this$0.trackTitle = this.val$item.title;
      // Missing info gives empty strings rather than null, so later display code gets no nulls.
      if (trackInfo != null) {
         this.this$0.trackArtist = trackInfo.artist;
         this.this$0.trackAlbum = trackInfo.album;
         this.this$0.trackGenre = trackInfo.genre;
      } else {
         this.this$0.trackArtist = "";
         this.this$0.trackAlbum = "";
         this.this$0.trackGenre = "";
      }
      this.this$0.trackComment = "";
      this.this$0.trackDescription = this.val$item.description;
      this.this$0.updateDetailsView();
      // This is set before updateControls so the controls see the info as available.
      this.this$0.trackInfoAvailable = true;
      this.this$0.updateControls();
      this.this$0.showDialog(2);
   }
}
