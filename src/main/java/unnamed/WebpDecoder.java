package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.Native;
import eu.almenex.core.util.RenderContext;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class WebpDecoder
{
	/**
	 * Reads the next RIFF chunk of the stream.
	 * @param data         Input stream.
	 * @param byte2        Buffer to reuse. Replaced when missing or too small.
	 * @return The buffer holding the chunk, positioned after it when it was read completely.
	 */		
	public static ByteBuffer readRiffChunk(InputStream data, ByteBuffer byte2)
	{
		int readed, total = 0;
		int riffLength = 8;
		if (byte2 == null || byte2.capacity() < riffLength)
			byte2 = ByteBuffer.allocate(riffLength);
		((Buffer)byte2).clear();
		byte2.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer result;
		try
		{
			int off = byte2.arrayOffset();

			// read header to get length
			do
			{
				if ((readed = data.read(byte2.array(), off + total, riffLength - total)) == -1)
					break;
				total += readed;
			} while (total != riffLength);

			// ensure we have a complete RIFF-formatted header
			if (total != riffLength || byte2.getInt(0) != (int)'R'+ (((int)'I') << 8) + (((int)'F') << 16) + (((int)'F') << 24))
				return byte2;

			// set length and reading position
			riffLength += byte2.getInt(4);
			readBody:
			{
				// The new buffer is sized at twice the chunk, or at least 32 KiB, so that later
				// frames can reuse it. For example, a 20000-byte chunk gets 40000 bytes. The
				// header is written again because it was read into the old buffer.
				if (riffLength > byte2.capacity()) // need a new buffer
				{
					// buffer with room to spare; a heap buffer, since the body is read through
					// its array, which a direct buffer has on Android but not on a desktop JVM
					result = ByteBuffer.allocate(riffLength > 16 * 1024 
						? riffLength * 2 : 2 * 16 * 1024);
					result.order(ByteOrder.LITTLE_ENDIAN);
					result.putInt(0, (int)'R'+ (((int)'I') << 8) + (((int)'F') << 16) + (((int)'F') << 24));
					result.putInt(4, riffLength - 8);
					try
					{
						off = result.arrayOffset();
					}
					catch (Throwable ex)
					{
						// Without an accessible array, the body is not read and the position stays
						// 0.
						break readBody;
					}
				}
				else
					result = byte2;

				// fetch image data
				try
				{
					// total already counts the 8 header bytes, so the payload lands right after
					// them.
					do
					{
						if ((readed = data.read(result.array(), off + total, riffLength - total)) == -1)
							break;
						total += readed;
					} while (total != riffLength);
					// The position marks the chunk length only after a complete read.
					if (total == riffLength)
						((Buffer)result).position(riffLength);
				}
				catch (Throwable ex)
				{
				}
			}
		}
		catch (Throwable ex)
		{
			result = byte2;
		}
		return result;
	}

	/**
	 * Reading file dimensions of WebP.
	 *
	 * @return Returns the image dimensions packed into one int 
	 * (width in the low 16 bits, height in the high 16 bits)
	 */
	public static int readDimensions(ByteBuffer byte2)
	{
		int x = 0, y = 0;
		if (byte2.limit() >= 0x1E)
		{
			byte2.order(ByteOrder.LITTLE_ENDIAN);
			byte chunk = byte2.get(0xF);
			if (chunk == (int)'L')
			{
				int bits = byte2.getInt(0x15),
					w0 = bits & 0x3FFF,
		            h0 = (bits >>> 14) & 0x3FFF;
				x = w0 + 1;
				y = h0 + 1;
			}
			else if (chunk == (int)'X')
			{
				// Reading one byte early and shifting right by 8 drops that byte, leaving the
				// 24-bit field.
				x = 1 + (byte2.getInt(0x17) >>> 8);
				y = 1 + (byte2.getInt(0x1A) >>> 8);
			}
			else if (chunk == (int)' ')
			{
				// lossy VP8 stores the size itself, not size - 1
				int bits = byte2.getInt(0x1A),
					w0 = bits & 0x3FFF,
					h0 = (bits >> 16) & 0x3FFF;
				x = w0;
				y = h0;
			}
		}
		return x | (y << 16);
	}

	// misc methods
	// ============
	
	public static BitmapFactory.Options decodeBounds(BitmapFactory.Options opts, InputStream data)
	{
		try
		{
			// read the WebP header, 30 bytes
			ByteBuffer buff = ByteBuffer.allocate(0x1E);
			AppUtils.readFully(data, buff.array(), buff.arrayOffset(), buff.capacity());
			
			// read bounds info
			opts = decodeBoundsInto(opts, buff);
		}
		catch (Throwable ex)
		{
			if (opts == null)
				opts = RenderContext.instance.decodeOptions;
			opts.outHeight = opts.outWidth = 0;
		}
		
		// close resource
		try
		{
			data.close();
		}
		catch (Throwable ex) 
		{
		}
		return opts;
	}

	public static BitmapFactory.Options decodeBoundsInto(BitmapFactory.Options opts, ByteBuffer buff)
	{
		if (opts == null)
			opts = RenderContext.instance.decodeOptions;

		try
		{
			int size = readDimensions(buff);
			opts.outWidth = 0xFFFF & size;
			opts.outHeight = size >>> 16;
		}
		catch (Throwable ex)
		{
			opts.outHeight = opts.outWidth = 0;
		}
		return opts;
	}

	/**
	 * -1 on one side derives it from the aspect ratio with rounding. For example, 300x200 at
	 * height 100 gives width 150. -1 on both sides keeps the original size.
	 */
	public static Bitmap decodeToSize(ByteBuffer byte2, int width, int height)
	{
		if (width == -1 || height == -1)
		{
			int p = readDimensions(byte2),
				oldWidth = p & 0xFFFF,
				oldHeight = p >>> 16,
				newWidth = width,
				newHeight = height;

			if (width == -1 && height == -1)
			{
				newWidth = oldWidth;
				newHeight = oldHeight;
			}
			else if (width == -1)
				newWidth = (oldWidth * height + oldHeight / 2) / oldHeight;
			else
				newHeight = (oldHeight * width + oldWidth / 2) / oldWidth;
			width = newWidth;
			height = newHeight;
		}

		// create UI bitmap with no density, always best quality
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		Native.loadWebp(byte2, byte2.position(), bitmap);
		return bitmap;
	}

	public static Bitmap decodeForDensity(ByteBuffer byte2, int scaleMode)
	{
		// read image dimensions	
		int p = WebpDecoder.readDimensions(byte2),
			newWidth = p & 0xFFFF,
			newHeight = p >>> 16;

	    // Any nonzero mode other than 2 scales by shortSideLimit / baseWidth; mode 2 scales by
	    // baseDpi / baseHeight. Both round to nearest.
	    if (scaleMode != 0)
		{
	    	ThemeResources theme = ThemeResources.instance;
		    int baseSize = ThemeResources.baseWidth;
		    int value = theme.shortSideLimit;
		    if (scaleMode == 2)
		    {
		    	baseSize = ThemeResources.baseHeight;
		    	value = theme.baseDpi;
		    }
		    newWidth = (newWidth * value + baseSize / 2) / baseSize;
		    newHeight = (value * newHeight + baseSize / 2) / baseSize;
		}

		// create UI bitmap with no density, always best quality
		Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Native.loadWebp(byte2, byte2.position(), bitmap);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		return bitmap;		
	}
	
	public static Bitmap decodeResource(int id, int targetDensity)
	{
		try
		{
			InputStream data = GameApplication.instance.getResources().openRawResource(id);
			ByteBuffer byte2 = WebpDecoder.readRiffChunk(data, null);
			data.close();
			
			return WebpDecoder.decodeForDensity(byte2, targetDensity);
		}
		catch (Throwable ex)
		{
			return null;
		}		
	}
	
	/** Decode webp data scaled by requestedSize.y / requestedSize.x. **/
	public static Bitmap decodeToScale(ByteBuffer byte2, Point requestedSize)
	{
		// read image dimensions
		int p = WebpDecoder.readDimensions(byte2),
			oldWidth = p & 0xFFFF,
			oldHeight = p >>> 16,
			newWidth = oldWidth,
			newHeight = oldHeight;
		// For example, 400x200 with a requested size of (2, 1) decodes at 200x100.
		if (requestedSize.x != 0 && requestedSize.y != 0)
		{
			newWidth = (oldWidth * requestedSize.y + requestedSize.x / 2) / requestedSize.x;
			newHeight = (oldHeight * requestedSize.y + requestedSize.x / 2) / requestedSize.x;
		}

		// create UI bitmap with no density, always best quality
		Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Native.loadWebp(byte2, byte2.position(), bitmap);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		return bitmap;
	}

	/**
	 * Decodes consecutive RIFF chunks until one is not read. Frames decoded before an exception
	 * are kept, and the buffer is returned for reuse.
	 */
	public static ByteBuffer decodeAllFrames(int id, ByteBuffer byte2, Point requestedSize, ArrayList frames)
	{
		InputStream data = null;
		try
		{
			data = GameApplication.instance.getResources().openRawResource(id);
			do // decode till end of resource
			{
				byte2 = WebpDecoder.readRiffChunk(data, byte2);
				if (byte2.position() != 0)
					frames.add(WebpDecoder.decodeToScale(byte2, requestedSize));
				else
					break;
			} while (true);
			data.close();
		}
		catch (Throwable ex)
		{
			try
			{
				if (data != null)
					data.close();
			}
			catch (Throwable ex2)
			{
			}
		}
		return byte2;		
	}
	
	public static ByteBuffer decodeAllFramesSized(int id, ByteBuffer byte2, int width, int height, ArrayList frames)
	{
		InputStream data = null;
		try
		{
			data = GameApplication.instance.getResources().openRawResource(id);
			do // decode till end of resource
			{
				byte2 = WebpDecoder.readRiffChunk(data, byte2);
				if (byte2.position() != 0)
					frames.add(WebpDecoder.decodeToSize(byte2, width, height));
				else
					break;
			} while (true);
			data.close();
		}
		catch (Throwable ex)
		{
			try
			{
				if (data != null)
					data.close();
			}
			catch (Throwable ex2)
			{
			}
		}
		return byte2;
	}
}
