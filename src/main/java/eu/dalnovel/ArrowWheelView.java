/*
 * Pre-renders a ring and two gradient pie slices into cached bitmaps, then draws the ring with six
 * tinted segments around its center. buildBitmaps, called from the constructor, fills the three
 * public fields through the shared RenderContext canvas, and onMeasure and draw read those fields
 * directly. run() evicts them from BitmapCache under the same keys and clears the fields before
 * the superclass run.
 */
package eu.dalnovel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.RenderContext;
import unnamed.BitmapCache;
import unnamed.ClearableView;
import unnamed.LabeledButton;
import unnamed.ThemeResources;

public class ArrowWheelView extends ClearableView {
	public Bitmap ringBitmap;
	public Bitmap wedgeBitmap;
	public Bitmap doubleWedgeBitmap;

	public ArrowWheelView(PlayMenuFragment fragment) {
		super(fragment.getActivity());
		buildBitmaps(fragment);
	}

	public final void buildBitmaps(PlayMenuFragment fragment) {
		RenderContext ctx = RenderContext.instance;
		RectF rect = ctx.dstRectF;
		ThemeResources themeBag = ThemeResources.instance;

		// For shortSide 500, bmpSize is 420 and radius 205, so the ring's 410 px diameter leaves 5
		// px on each side.
		int bmpSize = (int) Math.ceil(themeBag.shortSide * 0.84F);
		float radius = themeBag.shortSide * 0.41F;
		float cx = (float) bmpSize * 0.5F;
		float arrowDx = (float) (radius / Math.sqrt(2.0D));
		float wedgeSize = radius * 0.89F;
		// span3 and height below are wedgeSize times cos 60° and sin 60°, the point where the 60°
		// ray meets the arc; halfSpan and arrowSwing are that pair scaled by 0.025 and form the
		// inner ends of the slivers.
		float arrowSwing = (float) Math.sqrt(0.75D) * wedgeSize * 0.025F;
		float halfSpan = radius * 0.89F * 0.5F * 0.025F;
		float span3 = radius * 0.89F * 0.5F;
		float height = (float) ((double) (radius * 0.89F) * Math.sqrt(0.75D));
		BitmapCache cache = BitmapCache.instance;

		// Bitmap sizes fit the slices drawn below: the wedge bitmap holds the 0°–60° slice,
		// wedgeSize wide and wedgeSize·sin 60° tall, and the double-wedge bitmap holds the
		// 60°–120° slice, 2·span3 wide and wedgeSize tall, each with 1 px spare.
		ringBitmap = cache.getBitmap(-216172782113783802L, bmpSize, bmpSize, false, fragment);
		wedgeBitmap = cache.getBitmap(-216172782113783801L, (int) Math.ceil(1.0F + wedgeSize), (int) Math.ceil(1.0F + height), true, fragment);
		doubleWedgeBitmap = cache.getBitmap(-216172782113783800L, (int) Math.ceil((double) (1.0F + span3)) * 2, (int) Math.ceil(1.0F + wedgeSize), true, fragment);

		// Three thin triangles lying along the 0°, 60° and 120° rays, in drawArc's clockwise,
		// y-down angles; they are erased out of each slice so that neighbouring segments show a
		// gap.
		Path wedgePath = new Path();
		wedgePath.moveTo(arrowSwing, -halfSpan);
		wedgePath.lineTo(wedgeSize, 0.0F);
		wedgePath.lineTo(arrowSwing, halfSpan);
		wedgePath.close();
		wedgePath.moveTo(-arrowSwing, halfSpan);
		wedgePath.lineTo(0.0F, halfSpan * 2.0F);
		wedgePath.lineTo(-span3, height);
		wedgePath.close();
		wedgePath.moveTo(arrowSwing, halfSpan);
		wedgePath.lineTo(0.0F, halfSpan * 2.0F);
		wedgePath.lineTo(span3, height);
		wedgePath.close();

		Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
		RadialGradient arrowGradient = new RadialGradient(0.0F, 0.0F, wedgeSize, new int[] {-16154712, -1358331992, 386498472}, new float[] {0.0F, 0.5F, 1.0F}, Shader.TileMode.MIRROR);

		rect.set(-wedgeSize, -wedgeSize, wedgeSize, wedgeSize);
		Canvas canvas = ctx.canvas;

		wedgeBitmap.eraseColor(Color.TRANSPARENT);
		canvas.setBitmap(wedgeBitmap);
		brush.setShader(arrowGradient);
		canvas.drawArc(rect, 0.0F, 60.0F, true, brush);
		brush.setShader(null);
		brush.setColor(Color.TRANSPARENT);
		// SRC writes the transparent colour's zero alpha instead of blending, which clears the
		// sliver pixels; SRC_OVER would leave them unchanged.
		brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawPath(wedgePath, brush);
		brush.setColor(0xFF000000);
		brush.setXfermode(null);

		doubleWedgeBitmap.eraseColor(Color.TRANSPARENT);
		canvas.setBitmap(doubleWedgeBitmap);
		// The 60°–120° slice spans x from -span3 to span3, so the origin moves to the bitmap's
		// middle; the shift is undone below because the canvas is shared.
		canvas.translate((float) (doubleWedgeBitmap.getWidth() / 2), 0.0F);
		brush.setShader(arrowGradient);
		canvas.drawArc(rect, 60.0F, 60.0F, true, brush);
		brush.setShader(null);
		brush.setColor(Color.TRANSPARENT);
		brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		canvas.drawPath(wedgePath, brush);
		brush.setColor(0xFF000000);
		brush.setXfermode(null);
		canvas.translate((float) (-doubleWedgeBitmap.getWidth() / 2), 0.0F);

		ringBitmap.eraseColor(Color.TRANSPARENT);
		canvas.setBitmap(ringBitmap);
		brush.setShader(new LinearGradient(cx - arrowDx, cx + arrowDx, cx + arrowDx, cx - arrowDx, 0xFFA3EFFB, 0xFFFFFFFF, Shader.TileMode.MIRROR));
		canvas.drawCircle(cx, cx, radius, brush);
		// The outline is centered at 0.99 radius with a width of 0.02 radius, so it covers 0.98 to
		// 1.0 radius and stays inside the filled disc's edge.
		brush.setStrokeWidth(radius * 0.02F);
		brush.setStyle(Paint.Style.STROKE);
		brush.setShader(new LinearGradient(cx - arrowDx, cx + arrowDx, cx + arrowDx, cx - arrowDx, 0xFF77D2F9, 0xFFC8E3FF, Shader.TileMode.MIRROR));
		canvas.drawCircle(cx, cx, radius * 0.99F, brush);
		RenderContext.instance.restoreCanvas();
	}

	@Override
	public final void run() {
		BitmapCache cache = BitmapCache.instance;

		if (ringBitmap != null) {
			cache.evict(-216172782113783802L);
			cache.evict(-216172782113783801L);
			cache.evict(-216172782113783800L);
			doubleWedgeBitmap = null;
			wedgeBitmap = null;
			ringBitmap = null;
		}

		super.run();
	}

	/**
	 * Picks the RGB for segment index from the parent's child at that index: grey for a
	 * non-interactive LabeledButton, the highlight when the child is enabled and pressed, selected
	 * or focused, or when the tagged fragment's selectedIndex matches; otherwise the base colour,
	 * which indexes 7 and up get without touching the parent.
	 */
	public final void tintWedge(int index, Paint paint) {
		int argb;

		if (index < 7) {
			View slot = ((ViewGroup) getParent()).getChildAt(index);
			argb = 0x097FA8;

			if (slot instanceof LabeledButton && !((LabeledButton) slot).interactive) {
				argb = 0x656565;
			}

			if ((slot.isEnabled() && (slot.isPressed() || slot.isSelected() || slot.hasFocus())) || ((PlayMenuFragment) getTag()).selectedIndex == index) {
				argb = 0xFF9B5E;
			}
		} else {
			argb = 0x097FA8;
		}

		// Keeps the paint's current alpha in the top byte; alpha 128 with the highlight gives
		// 0x80FF9B5E.
		argb = argb | ((paint.getAlpha() << 24) & 0xFF000000);
		paint.setColor(argb);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(ringBitmap.getWidth(), ringBitmap.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = RenderContext.instance.whitePaint;
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;

		canvas.drawBitmap(ringBitmap, cx - ringBitmap.getWidth() / 2, cy - ringBitmap.getHeight() / 2, null);

		// Flag 1 saves the matrix, so the restore below undoes the mirrorings.
		canvas.save(1);

		// Unflipped, the wedge covers 0°–60° (lower right, y down) and the double wedge covers
		// 60°–120°; the flips about the center then mirror them to upper right and top, then upper
		// left, then lower left, so indexes 1 to 6 fill the circle.
		tintWedge(2, paint);
		canvas.drawBitmap(wedgeBitmap, cx, cy, paint);
		tintWedge(1, paint);
		canvas.drawBitmap(doubleWedgeBitmap, cx - doubleWedgeBitmap.getWidth() / 2, cy, paint);
		canvas.scale(1.0F, -1.0F, cx, cy);
		tintWedge(3, paint);
		canvas.drawBitmap(wedgeBitmap, cx, cy, paint);
		tintWedge(4, paint);
		canvas.drawBitmap(doubleWedgeBitmap, cx - doubleWedgeBitmap.getWidth() / 2, cy, paint);
		canvas.scale(-1.0F, 1.0F, cx, cy);
		tintWedge(5, paint);
		canvas.drawBitmap(wedgeBitmap, cx, cy, paint);
		canvas.scale(1.0F, -1.0F, cx, cy);
		tintWedge(6, paint);
		canvas.drawBitmap(wedgeBitmap, cx, cy, paint);

		// whitePaint is shared through RenderContext, so its colour is set back after tintWedge
		// changed it.
		paint.setColor(0xFFFFFFFF);

		canvas.restore();
	}
}
