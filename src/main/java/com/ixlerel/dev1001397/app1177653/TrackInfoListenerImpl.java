package com.ixlerel.dev1001397.app1177653;

final class TrackInfoListenerImpl implements ShoutcastTask.TrackInfoListener {
	final Audioplayer_1612903306_edbbd996ac player;
	final AudioItem item;
	
	TrackInfoListenerImpl(Audioplayer_1612903306_edbbd996ac player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void onInfoLoaded(TrackInfo2 trackInfo) {
		Audioplayer_1612903306_edbbd996ac.applyTrackInfo(player, item, trackInfo);
	}

	public final void onError(String msg, int trackInfoState) {
        // Only states -3 and -1 keep the message in lastErrorHtml; any other state drops it.
        if (trackInfoState == -3 || trackInfoState == -1) {
            player.lastErrorHtml = msg;
        }
	}

}
