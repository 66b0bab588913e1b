package com.ixlerel.dev1001397.app1177653;

final class TrackInfoListenerImpl implements ShoutcastInfoTask.LoadCallback {
	final Audioplayer_1612903306_edbbd996ac player;
	final AudioItem item;
	
	TrackInfoListenerImpl(Audioplayer_1612903306_edbbd996ac player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void onLoaded(ShoutcastInfo trackInfo) {
		player.showTrackInfo(item, trackInfo);
	}

	public final void onError(String msg, int code) {
        // Only codes -3 and -1 keep the message in lastBadHtml; any other code drops it.
        if (code == -3 || code == -1) {
            player.lastBadHtml = msg;
        }
	}

}
