/*
 * Binds a ShoutcastInfoTask.LoadCallback to one player and one item given at construction. A
 * loaded result goes with that item to the player's applyTrackInfo; on error, only codes -3 and -1
 * write the URL to lastBadHtml, and any other code is dropped.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612901151_21bf7d67ae_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {

    // synthetic fields
    final Audioplayer_1612901151_21bf7d67ae audioPlayer;
    final AudioItem item;

    Audioplayer_1612901151_21bf7d67ae_ShoutcastLoadCallback(Audioplayer_1612901151_21bf7d67ae activity,
                                         AudioItem audioItem) {
        audioPlayer = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info) {
        audioPlayer.applyTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        if(errorCode == -3 || errorCode == -1) {
            audioPlayer.lastBadHtml = url;
        }
    }
}
