package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903590_432c066cf8_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612903590_432c066cf8 outer;
    final AudioItem item;

    Audioplayer_1612903590_432c066cf8_ShoutcastLoadCallback(Audioplayer_1612903590_432c066cf8 player, AudioItem audioItem)
    {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void onLoaded(ShoutcastInfo info)
    {
        outer.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        // Only error codes -3 and -1 store the url in lastBadHtml; any other code keeps the
        // previous value.
        if(errorCode == -3 || errorCode == -1)
            outer.lastBadHtml = url;
    }
}
