/*
 * Hands the result of a Shoutcast info load for one audio item back to the player activity. A
 * failure only records a URL.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903692_9f0fe4fce6_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback
{
    final AudioItem audioItem;
    final Audioplayer_1612903692_9f0fe4fce6 activity;

    Audioplayer_1612903692_9f0fe4fce6_ShoutcastLoadCallback(Audioplayer_1612903692_9f0fe4fce6 audioplayer, AudioItem audioItem)
    {
        super();
        activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo response)
    {
        // The item is held from construction, so the activity learns which item this response
        // belongs to.
        activity.onTrackInfoLoaded(audioItem, response);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only error codes -3 and -1 keep their URL; any other code is ignored.
        if (errorCode == -3 || errorCode == -1)
            activity.lastErrorHtml = url;
    }
}
