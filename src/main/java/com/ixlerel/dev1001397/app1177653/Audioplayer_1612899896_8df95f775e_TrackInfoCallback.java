/*
 * Applies a fetched TrackInfo for one item to the activity's track-info fields, then closes dialog
 * 3 and opens dialog 2. Title and description always come from the item, not the result.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899896_8df95f775e_TrackInfoCallback implements InfoCallback {
    final Audioplayer_1612899896_8df95f775e activity;
    final AudioItem item;

    Audioplayer_1612899896_8df95f775e_TrackInfoCallback(Audioplayer_1612899896_8df95f775e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo result) {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.trackInfoTitle = item.title;
        // A null result means no tag data came back, so the three tag fields become empty strings
        // rather than keeping values from an earlier item.
        if (result != null) {
            activity.trackInfoArtist = result.artist;
            activity.trackInfoAlbum = result.album;
            activity.trackInfoYear = result.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingAudioItem = null;
        activity.showDialog(2);
    }
}
