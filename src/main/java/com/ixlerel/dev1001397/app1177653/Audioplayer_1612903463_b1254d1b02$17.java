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
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.this$0.removeDialog(3);
      this.this$0.infoTask = null;
      this.this$0.trackInfoTitle = this.val$item.title;
      // Missing info gives empty strings rather than null, so later display code gets no nulls.
      if (trackInfo != null) {
         this.this$0.trackInfoArtist = trackInfo.artist;
         this.this$0.trackInfoAlbum = trackInfo.album;
         this.this$0.trackInfoYear = trackInfo.year;
      } else {
         this.this$0.trackInfoArtist = "";
         this.this$0.trackInfoAlbum = "";
         this.this$0.trackInfoYear = "";
      }
      this.this$0.trackInfoShoutcast = "";
      this.this$0.trackInfoDescription = this.val$item.description;
      this.this$0.trackInfoScrollY = 0;
      // This is set before the pending item is cleared.
      this.this$0.showingTrackInfo = true;
      this.this$0.pendingAudioItem = null;
      this.this$0.showDialog(2);
   }
}
