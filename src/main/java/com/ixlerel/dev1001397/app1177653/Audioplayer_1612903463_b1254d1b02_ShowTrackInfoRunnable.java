/*
 * Fills the activity's track-info fields from the item alone, leaving artist, album, year and
 * stream text empty, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

/**
 * This is the path without fetched info. All detail fields are reset so nothing from the previous
 * track remains.
 */
final class Audioplayer_1612903463_b1254d1b02_ShowTrackInfoRunnable implements Runnable {
   final Audioplayer_1612903463_b1254d1b02 activity;
   final AudioItem item;

   Audioplayer_1612903463_b1254d1b02_ShowTrackInfoRunnable(Audioplayer_1612903463_b1254d1b02 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.infoTask = null;
      this.activity.pendingAudioItem = null;
      this.activity.trackInfoTitle = this.item.title;
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.description;
      // The new dialog starts scrolled to the top, not at the previous track's offset.
      this.activity.trackInfoScrollY = 0;
      // Set before showDialog(2), so the flag is already true when that dialog is prepared.
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
