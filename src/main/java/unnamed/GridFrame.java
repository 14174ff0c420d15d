package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import eu.almenex.core.util.AppUtils;

/**
 * Framed panel drawn under a view's content: a dark rounded frame padding pixels wide around an
 * inner panel, which shows a background image under a colour tint and a light edge. ResultPanel
 * and ItemGridView place their content inside the frame.
 */
public class GridFrame {
	/** Frame width in pixels, set by setColors from the screen's short side. */
	public int padding;
	/** Left holding the light edge colour after draw, so callers can draw dividers with it. */
	public Paint paint;

	protected float shadowAlpha;
	protected float edgeAlpha;
	protected float radius;
	protected int backgroundId;
	protected int color;
	protected float tint;
	protected float alignX;
	protected float alignY;
	protected Context context;
	protected int width;
	protected int height;
	protected final RectF rect = new RectF();

	public GridFrame() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * border is the frame width as a fraction of the short side, shadow and edge the alpha of the
	 * dark frame and of the light inner edge, and corner the corner radius in frame widths. For
	 * example, 0.05 at a short side of 1000 gives a 50 px frame.
	 */
	public final void setColors(float border, float shadow, float edge, float corner) {
		padding = Math.round(ThemeResources.instance.shortSide * border);
		shadowAlpha = shadow;
		edgeAlpha = edge;
		radius = corner;
	}

	/**
	 * rawId is the vector image shown in the panel and argb its colour, laid over the image with
	 * the strength tint (0 shows the image alone). alignX and alignY place the image inside the
	 * panel: 0 centres it, -0.5 puts it at the left or top edge and 0.5 at the right or bottom.
	 */
	public final void setBackground(int rawId, int argb, float tint, float alignX, float alignY, Context ctx) {
		this.backgroundId = rawId;
		this.color = argb;
		this.tint = tint;
		this.alignX = alignX;
		this.alignY = alignY;
		this.context = ctx;
	}

	public final void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public final void draw(Canvas canvas) {
		final float half = padding * 0.5f;
		final float corner = padding * radius;

		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);

		// The frame: a dark shadow over the whole size
		paint.setColor(AppUtils.withAlpha(0xFF000000, shadowAlpha));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, corner, corner, paint);

		// The panel starts half a frame width in, so the frame shows around it.
		rect.set(half, half, width - half, height - half);
		paint.setColor(color | 0xFF000000);
		canvas.drawRoundRect(rect, corner * 0.5f, corner * 0.5f, paint);

		if (backgroundId != 0 && width > padding && height > padding) {
			// The image is rendered at the panel's width, keeping its own height.
			final int w = Math.round(rect.width());
			final Bitmap image = BitmapCache.instance.decodeNow(BitmapCache.makeKey(432345564227567616L, w, -1, backgroundId), context);
			if (image != null) {
				canvas.save();
				canvas.clipRect(rect);
				canvas.drawBitmap(image,
					rect.left + (rect.width() - image.getWidth()) * (0.5f + alignX),
					rect.top + (rect.height() - image.getHeight()) * (0.5f + alignY), paint);
				canvas.restore();

				// The colour laid over the image
				paint.setColor(AppUtils.withAlpha(color | 0xFF000000, tint));
				canvas.drawRoundRect(rect, corner * 0.5f, corner * 0.5f, paint);
			}
		}

		// The light inner edge
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(padding * 0.1f);
		paint.setColor(AppUtils.withAlpha(0xFFFFFFFF, edgeAlpha));
		canvas.drawRoundRect(rect, corner * 0.5f, corner * 0.5f, paint);
	}
}
