package com.ixlerel.dev1001397.app1177653;

/**
 * Hands a ready ShoutcastInfo to outer for item. Only error codes -3 and -1 keep the message, and
 * others are ignored.
 */
final class PlaylistItemCallback implements ShoutcastInfoTask.LoadCallback {
	final AudioItem item;
	final Audioplayer_1612899804_339bd3595d outer;
	PlaylistItemCallback(Audioplayer_1612899804_339bd3595d outer1, AudioItem audioitem) {
		super();
		outer = outer1;
		item = audioitem;
	}

	@Override
	public final void onLoaded(ShoutcastInfo scinfo) {
		outer.showTrackInfo(item, scinfo);
	}
	
	@Override
	public final void onError(String s, int i) {
		if (i == -3 || i == -1) {
			outer.lastBadHtml = s;
		}
	}
	
}
