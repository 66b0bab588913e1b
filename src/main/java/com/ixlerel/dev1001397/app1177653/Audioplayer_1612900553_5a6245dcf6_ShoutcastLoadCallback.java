/*
 * Adapts ShoutcastInfoTask.LoadCallback to one player and one item, both fixed at construction. A
 * successful load passes that item and the result to the player's onTrackInfoLoaded, while an
 * error can store the URL in the player's lastErrorHtml field.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900553_5a6245dcf6_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612900553_5a6245dcf6 player;
    final AudioItem item;

    Audioplayer_1612900553_5a6245dcf6_ShoutcastLoadCallback(Audioplayer_1612900553_5a6245dcf6 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info) {
        this.player.onTrackInfoLoaded(this.item, info);
    }

    @Override
    public final void onError(String url, int code) {
        // Codes -3 and -1 mark the stream URL as failed. Every other code is ignored.
        if (code == -3 || code == -1) {
            this.player.lastErrorHtml = url;
        }
    }
}
