package com.ixlerel.dev1001397.app1177653;

/**
 * Load callback for one item. Loaded info is passed to showDialog together with that item.
 */
final class Audioplayer_1612899597_5c39d514d1$16 implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612899597_5c39d514d1 outer;
    final AudioItem val$item;

    Audioplayer_1612899597_5c39d514d1$16(final Audioplayer_1612899597_5c39d514d1 this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(final ShoutcastInfo si) {
        outer.showDialog(this.val$item, si);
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
