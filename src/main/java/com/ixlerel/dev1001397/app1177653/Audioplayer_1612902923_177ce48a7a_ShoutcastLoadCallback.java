/*
 * Routes the outcome of a ShoutcastInfoTask for one audio item back to the player. A successful
 * load goes to onTrackInfoLoaded with that item. An error with code -3 or -1 stores the failed URL
 * in the player's lastErrorHtml.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612902923_177ce48a7a_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {

    final Audioplayer_1612902923_177ce48a7a player;
    final AudioItem item;


    Audioplayer_1612902923_177ce48a7a_ShoutcastLoadCallback(Audioplayer_1612902923_177ce48a7a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info) {
        this.player.onTrackInfoLoaded(this.item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only error codes -3 and -1 keep the failed URL. Other errors leave lastErrorHtml
        // unchanged.
        if (errorCode == -3 || errorCode == -1) {
            this.player.lastErrorHtml = url;
        }
    }
}
