/*
 * A toast view with an optional title and message, each a TextItem styled from the theme.
 * onMeasure sizes the view to the measured labels plus the shadow margins and the ToastManager
 * background width, with minimum sizes. layout then places the labels and rebuilds the rounded
 * clip path that draw uses. draw paints the shadow patch, then the clipped background, then the
 * labels.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import eu.almenex.core.util.RenderContext;
import eu.almenex.core.util.ToastManager;

@SuppressLint("ViewConstructor")
public class MessageToast extends View
{
	public int styleId;
    protected TextItem titleLabel;
    protected TextItem messageLabel;
	public boolean detached;
	public boolean attached;
	public Path clipPath;
	
	/**
	 * Two toasts are equal when the style ids match, the same labels are present and each present
	 * label reports the same content; other must not be null.
	 */
	public final boolean isSameContent(MessageToast other)
	{
		return styleId == other.styleId && 
				(titleLabel != null) == (other.titleLabel != null) &&
				(messageLabel != null) == (other.messageLabel != null) &&
				(titleLabel == null || titleLabel.isSameAs(other.titleLabel)) &&
				(messageLabel == null || messageLabel.isSameAs(other.messageLabel));
	}
	
    /* Public methods */
	
    public MessageToast()
    {
        super(GameApplication.instance);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        detached = true;
		// Detaching releases the clip path, and layout creates a new one.
		if (clipPath != null)
		{
			clipPath.reset();
			clipPath = null;
		}
    }

	// content methods

	public final void setTitle(int resId, String text, String styleName)
	{
		// create/bind title
		if (resId == 0 && text == null)
			this.titleLabel = null;
		else
		{
			// A fresh TextItem replaces any earlier one on each call, while a zero id with null
			// text removes the label instead.
			this.titleLabel = new TextItem();
			// A null style name falls back to the toast_title style.
			this.titleLabel.style = ThemeResources.instance.findElement(styleName == null ? "toast_title" : styleName);
			this.titleLabel.setTextIfChanged(resId, text);
		}		
	}

	public final void setMessage(int resId, String text, String styleName)
	{
		// create/bind message
		if (resId == 0 && text == null)
			this.messageLabel = null;
		else
		{
			this.messageLabel = new TextItem();
			this.messageLabel.style = ThemeResources.instance.findElement(styleName == null ? "toast_message" : styleName);
			this.messageLabel.setTextIfChanged(resId, text);
		}		
	}

	/* View methods */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// layout all labels at zero position to find width and height
		ToastManager toast = ToastManager.instance;
		ThemeResources theme = ThemeResources.instance;
        toast.initShadow();
		int shortSide = theme.shortSide;
		int unit = toast.contentTop;
		// The shadow inset and the margin count on both sides, so they are doubled here.
		float shadowMargin = 2.0f * (toast.shadowInset + toast.margin);
		// Text starts to the right of the toast background bitmap.
		float contentLeft = shadowMargin + toast.toastBackground.getWidth();
		float contentBottom = shadowMargin;
		float contentTop = 0;	// collect label heights
        float contentWidth = 0;
		
		if (titleLabel != null)
        {
			// measure title
			titleLabel.prepare();
			titleLabel.setBaseline(width - contentLeft, height - contentBottom, shortSide, unit);
            contentTop += titleLabel.height;
        }
		
		if (messageLabel != null)
        {
			// add margin between title and text
			if (titleLabel != null && titleLabel.height != 0)
				contentTop += toast.margin;
			// measure message
			messageLabel.prepare();
			// The message gets the height the title left over. The margin between the two was
			// added only for a non-empty title, and it is taken back below if the message turns
			// out empty.
			messageLabel.setBaseline(width - contentLeft, height - contentBottom - contentTop, shortSide, unit);
			contentTop += messageLabel.height;
			// remove margin if message is empty
			if (titleLabel != null && titleLabel.height != 0 && messageLabel.height == 0)
				contentTop -= toast.margin;
        }

        // max item size
        if (titleLabel != null && titleLabel.width > 0)
            contentWidth = titleLabel.width;
        if (messageLabel != null && messageLabel.width > contentWidth)
            contentWidth = messageLabel.width;

		// compute size
		contentTop += contentBottom;
        contentWidth += contentLeft;
        
		// apply minimum height and width
        contentTop = contentTop < toast.paddingTop ? toast.paddingTop : contentTop;
		contentWidth = contentWidth < toast.totalWidth ? toast.totalWidth : contentWidth;
		
		// return size
        setMeasuredDimension((int)Math.ceil(contentWidth), (int)Math.ceil(contentTop));
    }
	
    @Override
    public void layout(int left, int top, int right, int bottom)
    {
        super.layout(left, top, right, bottom);

		// position all labels according to measure
		int viewLeft = getLeft();
		int viewTop = getTop();
		ToastManager toast = ToastManager.instance;
		float factor = (float)ThemeResources.instance.shortSide;
		float unit = (float)toast.contentTop;
		
		// place labels relative to available rectangle
		float shadowMargin = toast.shadowInset + toast.margin;
		// super.layout has just set getLeft and getTop to the arguments, so these coordinates are
		// relative to the view.
		float contentLeft = left - viewLeft + shadowMargin + toast.toastBackground.getWidth();
		float contentTop = top - viewTop + shadowMargin;
		float contentRight = right - viewLeft - shadowMargin;
		float contentBottom = bottom - viewTop - shadowMargin;
		float titleHeight = titleLabel != null ? titleLabel.height : 0;
		float messageHeight = messageLabel != null ? messageLabel.height : 0;
		
		// with both labels, split the free space in three equal gaps
		if (titleHeight == 0 || messageHeight == 0)
		{
			// don't auto-align if only one text
			contentTop = (contentTop + contentBottom - titleHeight - messageHeight) * 0.5f;
		}
		else
		{
			// With both labels in a box from 0 to 100, title 20, margin 8 and message 30, gap is
			// 14. The title goes at 14 and the message at 56, ending at 86. That leaves 14 above,
			// the margin plus 14 between, and 14 below.
			float spacedTitle = titleHeight + toast.margin;
			float gap = (contentBottom - contentTop - spacedTitle - messageHeight) / 3.0f;
			contentTop += gap;
			titleHeight = spacedTitle + gap;
		}
		
		if (titleLabel != null)
		{
			titleLabel.layout(contentLeft, contentTop, contentRight, contentTop + titleLabel.height, factor, unit);
			contentTop += titleHeight;
		}
		if (messageLabel != null)
		{
			messageLabel.layout(contentLeft, contentTop, contentRight, contentTop + messageLabel.height, factor, unit);
		}

		// create clip path
		if (clipPath == null)
			clipPath = new Path();
		else
			clipPath.reset();
		// The shared destination rectangle is reused. The clip path is the view inset by
		// shadowInset, with ToastManager's corner radius.
		RectF r = RenderContext.instance.dstRectF;
		r.set(toast.shadowInset, toast.shadowInset, getWidth() - toast.shadowInset, getHeight() - toast.shadowInset);
		clipPath.addRoundRect(r, toast.cornerRadius, toast.cornerRadius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas)
	{
		ToastManager toast = ToastManager.instance;
		
		int w = getWidth();
		int h = getHeight();
		int o = toast.shadowInset;

		// draw shadow border on rect (0,0,w,h)
        Rect rect = RenderContext.instance.clipRect;
        rect.set(0, 0, w, h);
        toast.shadowPatch.draw(canvas, rect);
	
		// clip rounded rectangle
		canvas.save(Canvas.CLIP_SAVE_FLAG);
        // Only the background is clipped to the rounded rectangle.
        canvas.clipPath(clipPath);
        
		// draw toast bgr (center y)
		Bitmap bitmap = toast.toastBackground;
		// The background sits at x = shadowInset and is centered vertically.
		canvas.drawBitmap(bitmap, o, (h - bitmap.getHeight()) * 0.5f, RenderContext.instance.whitePaint);
        
        // Restoring first leaves the labels unclipped. They draw with state 0 and no offset, since
        // layout already placed them in view coordinates.
        canvas.restore();

		if (titleLabel != null)
			titleLabel.draw(canvas, 0, 0, 0);
		if (messageLabel != null)
			messageLabel.draw(canvas, 0, 0, 0);
	}
}
