/*
 * Sizes, places and draws one bitmap inside a layout item, taking its requested size, insets and
 * alignment from a SizedElement held in the inherited style field. setResource or setResourceType
 * chooses the source and reads only its pixel bounds. setBaseline then turns the requested size
 * into whole pixels and a cache key, layout positions the image inside the inset bounds, and draw
 * fetches the cached bitmap by that key. The calls must come in that order: changing the resource
 * zeroes the key, and nothing is drawn until setBaseline runs again.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

public class ImageElement extends LayoutItem {

	public float intrinsicWidth;	// decoded source width
	public float intrinsicHeight;	// decoded source height

	public int sourceWidth; // rounded intended destination width
	public int sourceHeight; // rounded intended destination height

	/**
	 * Zero marks the element as empty; setResource compares this with the new type to detect a
	 * change.
	 */
	public int resourceType = 0;

	public long resourceKey;
	/**
	 * Cache key built in setBaseline and zeroed by setResource; draw uses it only when its top
	 * byte is nonzero.
	 */
	public long bitmapId;

	public float layoutX; // drawing offset
	public float layoutY; // drawing offset

    /**
     * Casts the inherited style, so a style of any other class throws ClassCastException here.
     */
    public final SizedElement getParentElement() {
        return ((SizedElement)style);
    }

	public final boolean isEmpty() {
		return resourceType == 0;
	}

	/**
	 * Formats 1 and 2 map to distinct high-byte keys and any other format maps to key 0. The
	 * format also doubles as the loader type that ThemeResources.decodeOptions switches on: 0 for
	 * a bounds decode, 1 for the WebpDecoder reader and 2 for the VectorRenderer reader. With type
	 * 0 and key 0, no stream is opened.
	 */
	public final boolean setResourceType(int resType, int format) {

		long store = 0;

		// Store key for the loader type

		switch (format) {

        case 1:

			store = 0x0500000000000000L;
			break;

		case 2:

			store = 0x0600000000000000L;
			break;

		default:

			store = 0x0000000000000000L;
		}

		return setResource(resType, store, format);
	}

	public final boolean setResource(int resType, long key, int fmtLoader) {

		// Returns false with no side effects when both type and key are unchanged, so a repeated
		// call does not reopen the stream.
		if (resourceType != resType || resourceKey != key) {

			resourceKey = key;
			resourceType = resType;

			// Drop previous bitmap key

			bitmapId = 0L;

			// Clear source size

			intrinsicHeight = (intrinsicWidth = 0.0f);

			// Read the source size without decoding the image

			if (resourceType != 0 || resourceKey != 0L) {

				// The type is ORed into the key's low bits to address the stream.
				InputStream input = BitmapCache.instance.getAsyncDecoder(key).openStream(key | resourceType);

				try {
					// Only the bounds are read; for loader types outside 0-2 the size comes back
					// as 0x0.
					BitmapFactory.Options options = ThemeResources.instance.decodeOptions(null, input, fmtLoader);

					intrinsicWidth = options.outWidth;
					intrinsicHeight = options.outHeight;
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException ignored) {
						}
					}
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public final void setBaseline(float width, float height, float baseline, float dp) {

		SizedElement style = getParentElement();

		// An empty element still gets a size unless alignment bit 0x400 is set; a missing style
		// always collapses it to zero.
		if (style != null && (!isEmpty() || (resolveAlignment() & 0x400) == 0)) {

			float sourceDp = style.toPixels(dp);

			// Missing width or height follows the source aspect ratio

			float radioWidth = (style.width2 != 0 || intrinsicHeight == 0.0f
					? style.width2 : intrinsicWidth * style.height2 / intrinsicHeight);
			// Example: width2 0, height2 48 and a 200x100 source give width 200*48/100 = 96 and
			// height 48. With both requested values zero the result is 0x0, and a source of size 0
			// keeps the requested values as given.
			float radioHeight = (style.height2 != 0 || intrinsicWidth == 0.0f
					? style.height2 : intrinsicHeight * style.width2 / intrinsicWidth);

			// Rounded to nearest intended pixel size

			sourceWidth = Math.round(radioWidth * sourceDp);
			// With sourceDp 2 the example above rounds to 192x96 pixels.
			sourceHeight = Math.round(radioHeight * sourceDp);

			bitmapId = BitmapCache.makeKey(resourceKey, sourceWidth, sourceHeight, resourceType);

			// Image size plus margins

			this.width = sourceWidth + (style.marginX + style.width) * sourceDp;
			// marginX and width act as the left and right insets, and marginY and height as the
			// top and bottom insets, matching what layout subtracts.
			this.height = sourceHeight + (style.height + style.marginY) * sourceDp;

		} else {
			this.height = 0.0f;
			this.width = 0.0f;
		}
	}

	@Override
	public final void layout(float left, float top, float right, float bottom, float depth, float dpRadio) {

		super.layout(left, top, right, bottom, depth, dpRadio);

		// Apply intrinsic and margin-relative boundaries

		SizedElement style = getParentElement();

		// Unlike setBaseline, this skips empty elements, so their previous layoutX and layoutY
		// stay.
		if (style != null && !isEmpty()) {

			left = this.left;
			right = this.right;
			top = this.top;
			bottom = this.bottom;

			float dpRation = style.toPixels(dpRadio);

			left += style.marginX * dpRation;
			right -= style.width * dpRation;
			top += style.marginY * dpRation;
			bottom -= style.height * dpRation;

			// Place the image in the remaining space by alignment

			int alignment = resolveAlignment();

			// Bits 0-1 choose horizontal placement: 1 is right, 2 is centred, and 0 or 3 is left.
			// For example, insets 10..110 and an image width of 40 centre at (10+110-40)/2 = 40.
			switch (alignment & 3) {

			case 1:

				left = right - sourceWidth;

				break;

			case 2:

				left = (left + right - sourceWidth) * 0.5f;
			}

			// Bits 2-3 work the same way vertically: 4 is bottom, 8 is centred, and anything else
			// is top.
			switch (alignment & 0xc) {

			case 4:

				top = bottom - sourceHeight;

				break;

			case 8:

				top = (top + bottom - sourceHeight) * 0.5f;
			}

			// Adjust final offset position

			this.layoutX = left;
			this.layoutY = top;
		}
	}

	@Override
	public final void draw(Canvas canvas, int subflags, float marginLeft, float marginTop) {

		// A zero top byte means there is no key yet, for example just after setResource.
		// getOrQueue may also return null, and in that case nothing is drawn.
		if ((bitmapId & ~0x00FFffffffffffffL) != 0L) {

			Bitmap image = BitmapCache.instance.getOrQueue(bitmapId, null);

			if (image != null) {

				// layoutX and layoutY are relative to the item, so the caller's margins shift the
				// whole image.
				canvas.drawBitmap(image, this.layoutX + marginLeft, this.layoutY + marginTop,
                        eu.almenex.core.util.RenderContext.instance.whitePaint);
			}
		}
	}
}
