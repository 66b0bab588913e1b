/*
 * Receives the result of a ShoutcastInfoTask load for one playlist item. Success passes the info
 * to the player's track-info display, and errors coded -3 or -1 keep the returned HTML.
 */
package com.ixlerel.dev1001397.app1177653;

final class PlaylistItemCallback implements ShoutcastInfoTask.LoadCallback {
	final AudioItem item;
	final Audioplayer_1612899804_339bd3595d outer;
	PlaylistItemCallback(Audioplayer_1612899804_339bd3595d outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(ShoutcastInfo info) {
		outer.showTrackInfo(item, info);
	}
	
	@Override
	public final void onError(String html, int code) {
		// Any other error code leaves the player unchanged.
		if (code == -3 || code == -1) {
			outer.lastBadHtml = html;
		}
	}
	
}
