package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899516_b85b2b879a_ShowTrackInfoListener implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612899516_b85b2b879a outer;
    final AudioItem item;

    Audioplayer_1612899516_b85b2b879a_ShowTrackInfoListener(final Audioplayer_1612899516_b85b2b879a outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ShoutcastInfo trackInfo) {
        outer.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        // Only codes -3 and -1 store the url in lastBadHtml. Any other error is ignored and
        // nothing is shown.
        if (errorCode == -3 || errorCode == -1) {
            outer.lastBadHtml = url;
        }
    }
}
