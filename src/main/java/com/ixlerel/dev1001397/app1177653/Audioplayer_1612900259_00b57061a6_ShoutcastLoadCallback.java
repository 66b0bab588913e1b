/*
 * Relays a stream-info lookup to the activity: a result goes to onTrackInfoLoaded with the stored
 * item, and some error codes record the failing URL.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900259_00b57061a6_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {

    final Audioplayer_1612900259_00b57061a6 activity;
    final AudioItem item;

    Audioplayer_1612900259_00b57061a6_ShoutcastLoadCallback(Audioplayer_1612900259_00b57061a6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ShoutcastInfo shoutcastInfo) {
        this.activity.onTrackInfoLoaded(this.item, shoutcastInfo);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only status codes -3 and -1 keep their URL on the activity. Any other code is
        // ignored.
        if (errorCode == -3 || errorCode == -1) {
            // A recorded URL makes isNewStatus false, so later info requests for this stream skip
            // the server query.
            this.activity.lastErrorHtml = url;
        }
    }
}
