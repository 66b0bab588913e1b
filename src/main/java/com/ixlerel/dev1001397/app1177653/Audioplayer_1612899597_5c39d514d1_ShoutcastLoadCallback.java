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
    public final void onLoaded(final ShoutcastInfo si) {
        outer.showDialog(this.item, si);
    }

    @Override
    public final void onError(final String htmlContent, final int errorType) {
        // Only error types -3 and -1 keep the returned HTML in lastBadHtml. Other errors are
        // dropped.
        if (errorType == -3 || errorType == -1) {
            outer.lastBadHtml = htmlContent;
        }
    }
}
