package com.ixlerel.dev1001397.app1177653;

/**
 * Callback that hands loaded Shoutcast info to the owner.
 */
final class Audioplayer_1612903785_ae687988ab_ShoutcastLoadCallback implements ShoutcastInfoTask.LoadCallback
{
	final Audioplayer_1612903785_ae687988ab owner;
	final AudioItem item;

	Audioplayer_1612903785_ae687988ab_ShoutcastLoadCallback(final Audioplayer_1612903785_ae687988ab owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(final ShoutcastInfo info)
	{
		this.owner.onTrackInfoLoaded(this.item, info);
	}

	@Override
	public final void onError(final String url, final int errorCode)
	{
		// Only these two codes store the URL on the owner, and other errors are ignored.
		if ((-3 == errorCode) || (-1 == errorCode))
		{
			this.owner.lastBadHtml = url;
		}
	}
}
