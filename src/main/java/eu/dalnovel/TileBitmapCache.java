/*
 * Keeps weak references to nine tile bitmap arrays held in BitmapCache, loaded at a size derived
 * from screen density, and tells one BaseActivity once all nine are present. requestTile computes
 * the keys, cancels and releases entries of an older size, then takes cached arrays or queues
 * loads, setting a pendingMask bit for each missing slot. onBitmapsLoaded stores each arriving
 * array, clears its bit, and when the mask empties posts a TileCacheCallback to the activity.
 * Slots flagged in invertedSlots use the 150% key instead of the base key.
 */
package eu.dalnovel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.ref.WeakReference;

import unnamed.BaseActivity;
import unnamed.BitmapCache;
import unnamed.BitmapListener;
import unnamed.ThemeResources;

public class TileBitmapCache implements BitmapListener
{
	// slots which are loaded with the 150% scaled key
	static final boolean[] invertedSlots = {false, true, false, false, false, false, true, true, true};

	public final int[] resIds;

	public WeakReference tileRefs[];
	public WeakReference listenerRef;

	public long currentKey, scaledKey;
	/**
	 * Bit n set means slot n has a queued load not yet delivered; only bits 0 to 8 are used.
	 */
	public int pendingMask;

	public TileBitmapCache(int[] res)
	{
		resIds = res;
		tileRefs = new WeakReference[9];
		listenerRef = new WeakReference(null);
		BitmapCache.instance.addListener(this); // BitmapListener
	}

	public final void release()
	{
	}

	/**
	 * Draws the chosen variant centred on (centerX, centerY); nothing is drawn if the slot is
	 * unloaded or its array was collected, and variant must lie within the slot's array.
	 */
	public final void drawTile(Canvas c, int index, int variant, float centerX, float centerY, Paint paint)
	{
		WeakReference ref = (index >= 0 && index < tileRefs.length) ? tileRefs[index] : null;

		Bitmap[] tiles = (ref != null) ? (Bitmap[]) ref.get() : null;

		if (tiles != null)
		{
			Bitmap b = tiles[variant];

			if (b != null)
				c.drawBitmap(b, centerX - 0.5f * b.getWidth(), centerY - 0.5f * b.getHeight(), paint);
		}
	}

	public final boolean requestTile(BaseActivity layout)
	{
		BitmapCache cache = BitmapCache.instance;

		// create load keys

		int tileSize = ThemeResources.instance.baseDpi;

		// The shift makes tileWidth a multiple of 4, so tileWidth * 3 / 2 below is exact: 196
		// gives 294.
		int tileWidth = Math.round((float)tileSize / ThemeResources.baseHeight * 49.0f);
		tileWidth <<= 2;

		int bigTileWidth = tileWidth * 3;
		bigTileWidth /= 2; // 100% : 150% scaling ratio

		// The width fills both 12-bit size fields at bit 32: 196 * 0x1001 = 0xC40C4, giving key
		// 0x030C40C400000000; widths must stay below 4096 or the fields overlap.
		long resultKey = 0x300000000000000L
			| (tileWidth * 0x1001L << 32); // tileWidth,tileWidth "encoded" into key

		long result150Key = 0x300000000000000L
			| (bigTileWidth * 0x1001L << 32); // bigTileWidth "encoded" into key

		boolean loadPending = false;

		// Same size already complete for the same activity: the activity is notified at once
		// without locking.
		if (pendingMask == 0 && currentKey == resultKey && listenerRef.get() == layout)
		{
			layout.onDataReceived(this);
		}
		else
			{
			synchronized (this)
			{
				// check if this is really a swap

				if (currentKey != resultKey || listenerRef.get() != layout)
				{
					synchronized (cache)
					{
						// check for cancelable loads

						if (pendingMask != 0)
						{
							for (int idx = 0; idx < 9; idx++)
							{
								if ((pendingMask & (1 << idx)) != 0)
									cache.cancelLoad(resIds[idx] | ((invertedSlots[idx]) ? scaledKey : currentKey), listenerRef.get());
							}

							pendingMask = 0;
						}

						// release resources

						if (resultKey != currentKey && (currentKey & 0x300000000000000L) != 0)
						{
							// Skipped on the first call, when currentKey is still 0 and has no
							// marker bits set.
							for (int idx = 0; idx < 9; idx++)
							{
								cache.releaseEntry(resIds[idx] | ((invertedSlots[idx]) ? scaledKey : currentKey), listenerRef.get());
								tileRefs[idx] = null;
							}
						}

						currentKey = resultKey;
						scaledKey  = result150Key;
						listenerRef = new WeakReference(layout);

						for (int idx = 0; idx < 9; idx++)
						{
							long key = resIds[idx];

							if (invertedSlots[idx]) key |= scaledKey;
							else key |= currentKey;

							Bitmap[] bitmaps = cache.getBitmaps(key, null, layout);

							if (bitmaps != null) // resource available
							{
								if (tileRefs[idx] == null || tileRefs[idx].get() != bitmaps)
									tileRefs[idx] = new WeakReference(bitmaps);
							}
							else // load it
							{
								cache.queueLoad(key, layout);
								pendingMask |= (1 << idx);
							}
						}
					}

					loadPending = (pendingMask != 0);

					if (!loadPending)
						layout.onDataReceived(this);
				}
				else
					loadPending = (pendingMask != 0);
			}
		}

		return !loadPending;
	}

	// FrameListener

	@Override
	public final void onBitmapsLoaded(long key, Bitmap bitmap, Bitmap[] bitmaps)
	{
		synchronized (this)
		{
			long maskedKey = key & ~0xFFFFFFFFL;

			if (maskedKey == currentKey || maskedKey == scaledKey)
			{
				int resId = (int)key; // low 32 bits hold the resource id

				// check if this is a pending resource

				for (int idx = 0; idx < resIds.length; idx++)
				{
					if (resIds[idx] != resId)
						continue;

					long check = (invertedSlots[idx]) ? scaledKey : currentKey;

					// The id matches this slot but at the other scale, so the event is stale and
					// dropped.
					if (maskedKey != check)
						return;

					tileRefs[idx] = new WeakReference(bitmaps);
					pendingMask &= ~(1 << idx);
					break;
				}

				BaseActivity layout = (BaseActivity)listenerRef.get();

				// check if all required resources are loaded

				if (layout != null && pendingMask == 0)
					layout.postToHandler(new TileCacheCallback(this, layout));
			}
		}
	}
}
