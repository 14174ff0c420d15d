/*
 * Extends the base style with normal and alternate bitmap indices, a tint and a density. Its sizes
 * are the style's width and height times its unit's pixel factor. Bitmaps are decoded at once
 * through the shared BitmapCache under a key built from the pixel size and the bitmap index.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageStyle extends TextStyle3
{
	public int bitmapIndex;
	public int bitmapAltIndex;
	public int tint;
	public float density;
	
    public ImageStyle(String styleName, int unit, int width, int height, int bitmapIndex, int bitmapAltIndex, float density, int tint)
    {
        // Width and height go into the base size fields, and the margins, alignment and flags are
        // all zero.
        super(styleName, unit, 0, width, 0, height, 0, 0);
		this.bitmapIndex = bitmapIndex;
		this.bitmapAltIndex = bitmapAltIndex;
		this.tint = tint;
		this.density = density;
    }
	
	/* Public methods */
	
	public final float measureWidth()
	{
		return width * toPixels((float)ThemeResources.instance.shortSide);
	}
	
	public final float measureHeight()
	{
		return height * toPixels((float)ThemeResources.instance.shortSide);
	}

    public final Bitmap createBitmap(int bitmapIndex, Object source)
    {
        // Adding 0.5 before the int cast rounds the non-negative size to the nearest pixel.
        long key = BitmapCache.makeKey(432345564227567616L, (int)(measureWidth() + 0.5f), (int)(measureHeight() + 0.5f), bitmapIndex);
        return BitmapCache.instance.decodeNow(key, source);
    }

    public final Bitmap createBitmapSized(int bitmapIndex, int width, int height, Object source)
    {
        long key = BitmapCache.makeKey(432345564227567616L, width, height, bitmapIndex);
        return BitmapCache.instance.decodeNow(key, source);
    }
}
