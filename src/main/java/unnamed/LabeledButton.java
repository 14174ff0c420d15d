/*
 * initialize stores the id, the value and an optional fixed foreground size, then setStyle decodes
 * the normal, pressed and overlay bitmaps from the theme's ImageStyle. setValues rebuilds only the
 * overlay, whose bitmap index is the value. draw uses the pressed bitmap for an enabled button
 * that is pressed, selected or focused. Non-interactive buttons are drawn through the shared
 * lighting paint at the style's tint alpha. Redraws go through InvalidatorHolder, and
 * propagateInvalidate extends them to the parent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.RenderContext;

/*
    Button drawn from the normal and pressed bitmaps of an ImageStyle,
    with a centered overlay bitmap selected by value
*/
public class LabeledButton extends ClearableView
{
	protected int value;
	protected int fixedWidth;
	protected int fixedHeight;
	protected int alpha;
    protected ImageStyle style;
    protected Bitmap normalBitmap;
    protected Bitmap pressedBitmap;
    protected Bitmap overlayBitmap;
	public boolean propagateInvalidate;

    /* Public methods */
	
	public LabeledButton(Context context, int id, String styleName, int value)
    {
        super(context);
		// Fixed sizes of -1 make the overlay take its size from the style; see getForegroundWidth.
		initialize(id, styleName, value, -1, -1);
    }
	
	public LabeledButton(Context context, int id, String styleName, int value, int fixedWidth, int fixedHeight)
    {
        super(context);
		initialize(id, styleName, value, fixedWidth, fixedHeight);
    }

	public final void refreshView()
	{
        InvalidatorHolder.invalidator.postInvalidate(this);
	}

	// set style and values

	@Override
	public void setStyle(String styleName)
	{
		setStyle((ImageStyle)ThemeResources.instance.findElement(styleName));
	}
	
	public void setStyle(ImageStyle style)
	{
		// This is an identity check, so assigning the same style instance again does not decode
		// the bitmaps again.
		if (this.style != style)
		{
			// alloc bitmaps and alpha
			this.style = style;
			this.normalBitmap = style.createBitmap(style.bitmapIndex, getContext());
			this.pressedBitmap = style.createBitmap(style.bitmapAltIndex, getContext());
			// The tint becomes the alpha for non-interactive drawing. The overlay built next uses
			// the current value as its bitmap index, which is why initialize stores value before
			// calling setStyle.
			this.alpha = style.tint;
			
			// refresh extra bitmap
			this.overlayBitmap = style.createBitmapSized(value, getForegroundWidth(), getForegroundHeight(), getContext());
		}	
	}
	
	public void setValues(int value)
	{
		if (this.value != value)
		{
			// store in button
			this.value = value;
			
			// create label/icon overlay
			if (this.style != null)
			{
				// Without a style only the value is kept, and setStyle builds the overlay from it
				// later.
				this.overlayBitmap = style.createBitmapSized(this.value, getForegroundWidth(), getForegroundHeight(), getContext());
				refreshDisplay();
			}
		}	
	}

	/* ClearableView methods */

	@Override
	public final boolean updateState(boolean hasFocus, boolean isSelected)
	{
		// When the base class reports no change, the parent is not invalidated.
		if (!super.updateState(hasFocus, isSelected))
			return false;
		if (propagateInvalidate && getParent() instanceof ViewGroup)
            InvalidatorHolder.invalidator.postInvalidate((ViewGroup)getParent());
		return true;
	}

	/* View methods */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// In the layout editor or without a style, the spec sizes are taken as given. Otherwise
		// the rounded style size is used and the specs are ignored.
		if (isInEditMode() || style == null)
			setMeasuredDimension(width, height);
		else
			setMeasuredDimension((int)(style.measureWidth() + 0.5f), (int)(style.measureHeight() + 0.5f));
    }
	
	@Override
	public void draw(Canvas canvas)
	{
		// get colored bitmap
		Bitmap bitmap = normalBitmap;
		Paint p = null;
		if (!interactive)
		{
			p = RenderContext.instance.lightingPaint;
			p.setAlpha(alpha);
		}
		else if (isEnabled() && (isPressed() || isSelected() || hasFocus()) && pressedBitmap != null)
			bitmap = pressedBitmap;
		
		// draw border/bgr bitmap, icon overlay on button
		if (bitmap != null)
			canvas.drawBitmap(bitmap, 0, 0, p);
		if (overlayBitmap != null)
			canvas.drawBitmap(overlayBitmap, (getWidth() - overlayBitmap.getWidth()) / 2, (getHeight() - overlayBitmap.getHeight()) / 2, p);
		// The lighting paint is shared through RenderContext, so its alpha goes back to 255 for
		// other users.
		if (p != null)
			p.setAlpha(255);
	}

 	@Override
	public void refreshDrawableState()
	{
		super.refreshDrawableState();
		invalidate();
		if (propagateInvalidate && getParent() instanceof ViewGroup)
			((ViewGroup)getParent()).invalidate();
	}
	
	/* Setup and helpers */

 	public final void initialize(int id, String styleName, int value, int fixedWidth, int fixedHeight)
    {
        setId(id);
        setSoundEffectsEnabled(true);
		this.value = value;
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
		this.alpha = 0xff;
		setStyle((ImageStyle)ThemeResources.instance.findElement(styleName));
    }
	
    public final void refreshDisplay()
    {
        InvalidatorHolder.invalidator.postInvalidate(this);
    }

    /**
     * A negative fixed size means the style size times its density, rounded. For example, a
     * measured width of 40 px at density 1.5 gives (int)(60 + 0.5) = 60.
     */
    public int getForegroundWidth() { return fixedWidth < 0 ? (int)(style.measureWidth() * style.density + 0.5f) : fixedWidth; }
    public int getForegroundHeight() { return fixedHeight < 0 ? (int)(style.measureHeight() * style.density + 0.5f) : fixedHeight; }
}
