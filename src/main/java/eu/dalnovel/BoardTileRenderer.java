/*
 * Decodes board images for BitmapCache: an id's low 32 bits pick the asset boards/bNNN.webp, bits
 * 32 to 55 can request an output size, and after decoding the clip path is drawn with the paint's
 * xfermode to mask the bitmap. A missing asset or a decode error is swallowed and leaves the
 * target unchanged or partly set.
 */
package eu.dalnovel;

import android.graphics.Paint;
import android.graphics.Path;

import java.io.InputStream;

import eu.almenex.core.util.RenderContext;
import unnamed.BitmapHolder;
import unnamed.BitmapLoader;
import unnamed.GameApplication;
import unnamed.WebpDecoder;

public class BoardTileRenderer implements BitmapLoader
{
	public Paint  paint;

	public int tileWidth, tileHeight;
	public Path clipPath;

	public BoardTileRenderer(int w, int h, Path clip)
	{
		tileWidth = w;
		tileHeight = h;
		clipPath = clip;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(RenderContext.instance.clearXfermode);
	}

	@Override
	public final InputStream openStream(long id)
	{
		InputStream in = null;

		try
		{
            in = GameApplication.instance.getAssets().open(String.format("boards/b%03d.webp", (int)id));
		}
		catch (Throwable ignored) { }

		return in;
	}

	@Override
	public final void decode(long id, BitmapHolder target)
	{
		InputStream in = null;
		try
			{
				in = openStream(id);

				if (in != null)
				{
					int width = tileWidth;
					int height = tileHeight;

					// check for scaling

					int size = (int)((id & 0x00FFFFFFFFFFFFFFL) >>> 32);

					// Low 12 bits are width, the next 12 height: a size field of 0x12C0C8 gives w
					// = 200, h = 300; if either is zero, the constructor's tile size is used.
					int w = (size & 0xFFF);
					int h = (size >> 12);

					if (w == 0 || h == 0)
					{
						w = width;
						h = height;
					}

					// decode bitmap

					target.buffer = WebpDecoder.readRiffChunk(in, target.buffer);

					target.bitmap = WebpDecoder.decodeToSize(target.buffer, w, h);
					target.canvas.setBitmap(target.bitmap);

					// Scales so the path, built for tileWidth by tileHeight, covers the decoded
					// size: 185 wide decoded at 370 gives a factor of 2.
					target.canvas.scale(w / (float)width, h / (float)height);

					// mask it

					target.canvas.drawPath(clipPath, paint);

					target.canvas.scale(1.0f, 1.0f);

					// done
				}
			}
			catch (Throwable ignored) { }
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (Throwable ignored) { }
			}
	}
}
