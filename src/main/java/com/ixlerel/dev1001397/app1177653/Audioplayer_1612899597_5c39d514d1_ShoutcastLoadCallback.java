package com.ixlerel.dev1001397.app1177653;

/**
 * Load callback for one item. Loaded info is passed to showDialog together with that item.
 */
final class Audioplayer_1612899597_5c39d514d1_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612899597_5c39d514d1 outer;
    final AudioItem item;

    Audioplayer_1612899597_5c39d514d1_ShoutcastLoadCallback(final Audioplayer_1612899597_5c39d514d1 activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ShoutcastInfo info) {
        outer.showDialog(this.item, info);
    }

    @Override
    public final void onError(final String url, final int errorType) {
        // Only error types -3 and -1 keep the URL in lastBadHtml. Other errors are
        // dropped.
        if (errorType == -3 || errorType == -1) {
            outer.lastBadHtml = url;
        }
    }
}
