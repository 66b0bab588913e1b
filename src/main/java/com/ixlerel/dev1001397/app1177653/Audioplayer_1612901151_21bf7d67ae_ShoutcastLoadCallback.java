package com.ixlerel.dev1001397.app1177653;

/**
 * Applies Shoutcast info to the given item on success.
 */
final class Audioplayer_1612901151_21bf7d67ae_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {

    // synthetic fields
    final Audioplayer_1612901151_21bf7d67ae audioPlayer;
    final AudioItem item;

    Audioplayer_1612901151_21bf7d67ae_ShoutcastLoadCallback(Audioplayer_1612901151_21bf7d67ae audioplayer_1612901151_21bf7d67ae,
                                         AudioItem audioitem) {
        audioPlayer = audioplayer_1612901151_21bf7d67ae;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo shoutcastinfo) {
        audioPlayer.applyTrackInfo(item, shoutcastinfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Keeps the text only for codes -3 and -1; other failures are ignored.
        if(i == -3 || i == -1) {
            audioPlayer.lastBadHtml = s;
        }
    }
}
