/*
 * Passes a Shoutcast metadata result for one item to the owner's onMetadataLoaded. For error codes
 * -3 and -1 it stores the returned data in lastBadHtml; any other error code is ignored.
 */
package com.ixlerel.dev1001397.app1177653;

final class ShoutcastLoadListener implements
		ShoutcastInfoTask.LoadCallback {
	final Audioplayer_1612900006_8b012e3b64 owner;
	final AudioItem item;

	ShoutcastLoadListener(Audioplayer_1612900006_8b012e3b64 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(ShoutcastInfo result) {
		owner.onMetadataLoaded(item, result);
	}

	@Override
	public final void onError(String data, int code) {
		if((code == -3)
				|| (code == -1)) {
			owner.lastBadHtml = data;
		}
	}
}
