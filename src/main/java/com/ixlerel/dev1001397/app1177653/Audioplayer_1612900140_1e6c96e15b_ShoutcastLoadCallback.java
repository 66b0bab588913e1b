/*
 * Passes one ShoutcastInfoTask result for one AudioItem to an Audioplayer_1612900140_1e6c96e15b. A
 * successful load is forwarded to the player's onTrackInfoLoaded. A failure at most records the
 * URL in the player's lastErrorHtml.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900140_1e6c96e15b_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {
  final Audioplayer_1612900140_1e6c96e15b player;
  final AudioItem item;
  
  Audioplayer_1612900140_1e6c96e15b_ShoutcastLoadCallback(final Audioplayer_1612900140_1e6c96e15b player, final AudioItem item) {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(final ShoutcastInfo shoutcastInfo) {
    player.onTrackInfoLoaded(item, shoutcastInfo);
  }

  @Override
  public final void onError(final String url, final int errorCode) {
    // Only these two codes keep the URL as lastErrorHtml; any other error is ignored.
    if (errorCode == -3 || errorCode == -1) {
      player.lastErrorHtml = url;
    }
  }
}
