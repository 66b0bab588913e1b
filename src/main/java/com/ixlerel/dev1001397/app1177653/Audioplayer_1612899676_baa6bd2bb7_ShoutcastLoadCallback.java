/*
 * Receives a stream-info lookup result for one item. A loaded result goes, with that item, to the
 * activity's onTrackInfoLoaded, while an error records the failing URL in lastBadHtml only for
 * codes -3 and -1.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899676_baa6bd2bb7_ShoutcastLoadCallback
implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612899676_baa6bd2bb7 activity;
    final AudioItem item;

    Audioplayer_1612899676_baa6bd2bb7_ShoutcastLoadCallback(Audioplayer_1612899676_baa6bd2bb7 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info) {
        this.activity.onTrackInfoLoaded(this.item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this.activity.lastBadHtml = url;
        }

    }
}
