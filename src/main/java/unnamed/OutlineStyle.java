/*
 * Turns a BackgroundStyle into pixels: setBaseline derives the scale and the four insets, layout
 * stores the bounds, and draw fills the rounded rectangle with the style's paint, then strokes it
 * with the gradient if one is set.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The frame a StyledLayout draws from its BackgroundStyle. The rounded rectangle sits inside the
 * room its shadow needs; the insets (px) are that room plus the stroke, which the layout keeps
 * free of its other items.
 */
public class OutlineStyle extends LayoutItem
{
	public BackgroundStyle background;
	public int insetLeft, insetRight, insetTop, insetBottom;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final RectF rect = new RectF();

	@Override
	public final void setBaseline(float maxWidth, float maxHeight, float factor, float unit)
	{
		baseline = background.toPixels(unit);
		// A shadow takes room only when its colour is set; each side gets the radius minus the
		// offset towards it, never below zero, plus the stroke. For example, stroke 1, radius 4,
		// shadowDx 2 and baseline 1.5 give left ceil(3 × 1.5) = 5 and right ceil(7 × 1.5) = 11 px;
		// ceil keeps the room from falling short.
		float shadow = background.shadowColor != 0 ? background.shadowRadius : 0;
		float stroke = background.strokeWidth;
		insetLeft = (int)Math.ceil((stroke + Math.max(0, shadow - background.shadowDx)) * baseline);
		insetRight = (int)Math.ceil((stroke + Math.max(0, shadow + background.shadowDx)) * baseline);
		insetTop = (int)Math.ceil((stroke + Math.max(0, shadow - background.shadowDy)) * baseline);
		insetBottom = (int)Math.ceil((stroke + Math.max(0, shadow + background.shadowDy)) * baseline);
	}

	@Override
	public final void layout(float left, float top, float right, float bottom, float factor, float unit)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		width = right - left;
		height = bottom - top;
	}

	@Override
	public final void draw(Canvas canvas, int state, float hotLeft, float hotTop)
	{
		float stroke = background.strokeWidth * baseline;
		float rx = background.width * baseline;
		float ry = background.height * baseline;

		// outer edge of the stroke; the fill carries the shadow
		rect.set(left + insetLeft - stroke + hotLeft, top + insetTop - stroke + hotTop,
				right - insetRight + stroke + hotLeft, bottom - insetBottom + stroke + hotTop);
		// The style is set on each draw because the stroke pass below leaves the paint in STROKE.
		paint.setStyle(Paint.Style.FILL);
		background.applyPaint(this, paint, state, baseline, true);
		canvas.drawRoundRect(rect, rx, ry, paint);
		background.resetPaint(paint);

		if (background.strokeShader != null && stroke > 0)
		{
			// The gradient runs over 0..1, so it is scaled to the item's full box and moved to its
			// corner, hot offset included.
			if (scaleMatrix == null)
				scaleMatrix = new Matrix();
			scaleMatrix.setScale(width, height);
			scaleMatrix.postTranslate(left + hotLeft, top + hotTop);
			background.strokeShader.setLocalMatrix(scaleMatrix);
			// A stroke is centred on its path; moving in by half its width puts its outer edge on
			// the rectangle's edge.
			rect.inset(stroke * 0.5f, stroke * 0.5f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setShader(background.strokeShader);
			canvas.drawRoundRect(rect, rx, ry, paint);
			paint.setShader(null);
		}
	}
}
