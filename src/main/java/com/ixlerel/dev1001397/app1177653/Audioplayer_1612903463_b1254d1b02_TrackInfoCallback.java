/*
 * Turns fetched track metadata into the track-info dialog state held on the activity. It dismisses
 * dialog 3 and clears infoTask. Title and description come from the stored item; artist, album and
 * year come from the result, or become empty strings when it is null. It then resets the Shoutcast
 * text and scroll offset and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903463_b1254d1b02_TrackInfoCallback
   implements InfoCallback
{
   final Audioplayer_1612903463_b1254d1b02 activity;
   final AudioItem item;

   Audioplayer_1612903463_b1254d1b02_TrackInfoCallback(Audioplayer_1612903463_b1254d1b02 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      this.activity.infoTask = null;
      this.activity.trackInfoTitle = this.item.title;
      if (trackInfo != null) {
         this.activity.trackInfoArtist = trackInfo.artist;
         this.activity.trackInfoAlbum = trackInfo.album;
         this.activity.trackInfoYear = trackInfo.year;
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.description;
      this.activity.trackInfoScrollY = 0;
      // This is set before the pending item is cleared.
      this.activity.showingTrackInfo = true;
      this.activity.pendingAudioItem = null;
      this.activity.showDialog(2);
   }
}
