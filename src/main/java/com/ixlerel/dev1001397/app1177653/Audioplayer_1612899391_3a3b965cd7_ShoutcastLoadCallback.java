package com.ixlerel.dev1001397.app1177653;

/**
 * Hands the result of a ShoutcastInfoTask load for one item back to its owner.
 */
final class Audioplayer_1612899391_3a3b965cd7_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {

    final Audioplayer_1612899391_3a3b965cd7 owner;
    final AudioItem item;

    Audioplayer_1612899391_3a3b965cd7_ShoutcastLoadCallback(final Audioplayer_1612899391_3a3b965cd7 owner, final AudioItem audioItem) {
        this.owner = owner;
        item = audioItem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info) {
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String badHtml, int errCode) {
        // Only error codes -3 and -1 keep the returned HTML. Other codes are dropped silently.
        if (errCode == -3 || errCode == -1) {
            owner.lastBadHtml = badHtml;
        }
    }

}// class
