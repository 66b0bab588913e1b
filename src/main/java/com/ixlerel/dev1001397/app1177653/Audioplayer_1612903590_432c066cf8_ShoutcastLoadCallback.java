package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903590_432c066cf8_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback {
    final Audioplayer_1612903590_432c066cf8 outer;
    final AudioItem item;

    Audioplayer_1612903590_432c066cf8_ShoutcastLoadCallback(Audioplayer_1612903590_432c066cf8 player, AudioItem item1)
    {
        outer = player;
        item = item1;
    }

    @Override
    public final void onLoaded(ShoutcastInfo sci)
    {
        outer.showTrackInfo(item, sci);
    }

    @Override
    public final void onError(String songData, int status)
    {
        // Only status codes -3 and -1 store the song data in lastBadHtml; any other code keeps the
        // previous value.
        if(status == -3 || status == -1)
            outer.lastBadHtml = songData;
    }
}
