package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899896_8df95f775e_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612899896_8df95f775e activity;
    final AudioItem item;

    Audioplayer_1612899896_8df95f775e_ShoutcastLoadCallback(Audioplayer_1612899896_8df95f775e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final ShoutcastInfo result) {
        activity.onTrackInfoLoaded(item, result);
    }

    @Override
    public final void onError(String url, int code) {
        // Only codes -1 and -3 store the URL on the activity. Any other code is ignored and
        // leaves the earlier URL in place.
        if (code == -3 || code == -1) {
            activity.lastErrorHtml = url;
        }
    }
}
