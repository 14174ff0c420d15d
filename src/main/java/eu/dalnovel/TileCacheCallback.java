/*
 * Runs on the activity's handler and calls onDataReceived only if that activity is still the
 * cache's listener, dropping callbacks made stale by a later requestTile.
 */
package eu.dalnovel;

import unnamed.BaseActivity;

public class TileCacheCallback implements Runnable
{
	public TileBitmapCache cache;
	public BaseActivity listener;

	public TileCacheCallback(TileBitmapCache cache, BaseActivity listener)
	{
		this.cache = cache;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		synchronized (cache)
		{
			if (cache.listenerRef != null && cache.listenerRef.get() == listener)
				listener.onDataReceived(cache);
		}
	}
}
