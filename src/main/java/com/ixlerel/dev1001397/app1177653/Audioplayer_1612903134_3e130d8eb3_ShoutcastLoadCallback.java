/*
 * Forwards Shoutcast stream info loaded for one item to the player, and on failure keeps the
 * returned text in the player's lastErrorHtml for two error codes only.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903134_3e130d8eb3_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {

    final Audioplayer_1612903134_3e130d8eb3 player;

    final AudioItem item;

    Audioplayer_1612903134_3e130d8eb3_ShoutcastLoadCallback(Audioplayer_1612903134_3e130d8eb3 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onLoaded(ShoutcastInfo shoutcastInfo) {
        // The item bound at construction is passed along, so the info is applied to the track it
        // was requested for.
        player.applyTrackInfo(item, shoutcastInfo);
    }

    @Override
    public void onError(String html, int errorCode) {
        // only error codes -3 and -1 keep the returned text
        if (errorCode == -3 || errorCode == -1) {
            player.lastErrorHtml = html;
        }
    }
}
