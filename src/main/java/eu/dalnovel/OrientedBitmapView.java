/*
 * Draws one cached bitmap chosen by screen orientation. setPosition builds a landscape key from x
 * and column and a portrait key from y and row. onMeasure takes only one dimension from the bitmap
 * (width in landscape, height in portrait), falling back to a thin strip. draw centers the bitmap
 * along the other axis.
 */
package eu.dalnovel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import unnamed.BitmapCache;
import unnamed.ThemeResources;

public class OrientedBitmapView extends View
{
	public int column, row;
	public long landscapeKey, portraitKey;

	public final void setPosition(int column, int row, float x, float y)
	{
		this.column = column;
		this.row = row;
		// Both keys share the same prefix and differ in the scaled value and index.
		landscapeKey = BitmapCache.makeScaledKey(0x0600000000000000L, x, 0, column);
		portraitKey = BitmapCache.makeScaledKey(0x0600000000000000L, y, 0, row);
	}

	public final boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onMeasure(int w, int h)
	{
		int width = MeasureSpec.getSize(w);
		int height = MeasureSpec.getSize(h);
		boolean lsc = isLandscape();
		Bitmap item = BitmapCache.instance.decodeNow(lsc ? landscapeKey : portraitKey, null);
		if (item != null)
		{
			// The dimension not taken from the bitmap keeps the size given by the measure spec.
			if (lsc)
				width = item.getWidth();
			else
				height = item.getHeight();
		}
		else
		{
			// Without a bitmap, a strip of shortSide / 32 is used, e.g. 33 px for 1080.
			if (lsc)
				width = ThemeResources.instance.shortSide / 32;
			else
				height = ThemeResources.instance.shortSide / 32;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		boolean lsc = isLandscape();
		Bitmap item = BitmapCache.instance.decodeNow(lsc ? landscapeKey : portraitKey, null);
		if (item != null)
			canvas.drawBitmap(item, lsc ? 0 : (getWidth() - item.getWidth()) / 2, lsc ? (getHeight() - item.getHeight()) / 2 : 0, null);
	}

	public OrientedBitmapView(Context context)
	{
		super(context);
	}
}
