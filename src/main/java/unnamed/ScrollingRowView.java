/*
 * A strip of bitmap items with optional text that scrolls horizontally when the view is at least
 * as wide as it is tall, and vertically otherwise. addItem places each item relative to the
 * previous one and grows the extents for both orientations, and onLayout turns those extents into
 * maxScroll. Gestures drive one Scroller that may overrun either end by overscroll and then
 * settles back. Bitmaps missing from BitmapCache are queued while drawing, and any load reported
 * to the listener triggers a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import eu.almenex.core.util.InvalidatorHolder;

import java.util.ArrayList;

public class ScrollingRowView extends View
    implements GestureDetector.OnGestureListener, BitmapListener
{
    /* structure:
        ScrollItem
        - width/height = -1 when not given
        - key = bitmap key
        - horizontalY/verticalX = -9999 when the item is not shown in that orientation
        - positions are relative to the previous item when added
    */

    public int contentHeight;
    /**
     * contentWidth and contentHeight bound the horizontal layout, and widthExtent and heightExtent
     * bound the vertical one.
     */
    public int contentWidth;
    public int widthExtent;
    public int heightExtent;
    public boolean horizontal;
    /**
     * The largest scroll offset, set in onLayout and never below zero.
     */
    public int maxScroll;
    /**
     * The allowed overrun past either end in pixels, 20% of the theme's short side; it also scales
     * the settle time.
     */
    public int overscroll;
    /**
     * Holds ScrollItem objects in insertion order.
     */
    public ArrayList items;

    public GestureDetector gestureDetector;
    public Scroller scroller;
    public boolean touching;

    /* Public methods */

    public ScrollingRowView(Context context) { super(context); init(); }
    
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        BitmapCache bitmapCache = BitmapCache.instance;

        if (horizontal)
        {
            // get scroll
            int scroll = scroller.getCurrX();
            int width = getWidth();
            // Centers the content band vertically in the view.
            int offsetY = (getHeight() - contentHeight) / 2;

            // paint items
            for (int i = items.size() - 1; i >= 0; i--)
            {
                // horizontal scroll
                ScrollItem item = (ScrollItem)items.get(i);
                // Items are walked from last to first, so earlier items paint over later ones.
                // Items without a horizontal position are skipped.
                if (item.horizontalY == -9999)
                    continue; // bound for vertical only

                int itemX = item.horizontalX - scroll;
                // This tests visibility against the view width. An item whose width was not given
                // counts with width -1.
                if (itemX < width && itemX + item.width >= 0)
                {
                    // draw bitmap
                    Bitmap bitmap = bitmapCache.getCachedBitmap(item.key);
                    // A bitmap not yet cached is queued, and it is drawn after onBitmapsLoaded
                    // invalidates the view.
                    if (bitmap != null)
                        canvas.drawBitmap(bitmap, itemX, item.horizontalY + offsetY, null);
                    else
                        bitmapCache.queueLoad(item.key, null);
                }

                // draw text
                if (item.text != null && itemX + item.text.left < width && itemX + item.text.right >= 0)
                    item.text.draw(canvas, 0, itemX, item.horizontalY + offsetY);
            }
        }
        else
        {
            // get scroll
            int scroll = scroller.getCurrY();
            int height = getHeight();
            // Centers the vertical layout's width horizontally.
            int offsetX = (getWidth() - widthExtent) / 2;
            
            // paint items
            for (int i = items.size() - 1; i >= 0; i--)
            {
                // vertical scroll
                ScrollItem item = (ScrollItem)items.get(i);
                if (item.verticalX == -9999)
                    continue; // bound for horizontal only
                
                int itemY = item.verticalY - scroll;
                if (itemY < height && itemY + item.height >= 0)
                {
                    // draw bitmap
                    Bitmap bitmap = bitmapCache.getCachedBitmap(item.key);
                    if (bitmap != null)
                        canvas.drawBitmap(bitmap, item.verticalX + offsetX, itemY, null);
                    else
                        bitmapCache.queueLoad(item.key, null);
                }
                
                // draw text
                if (item.text != null && itemY + item.text.top < height && itemY + item.text.bottom >= 0)
                    item.text.draw(canvas, 0, item.verticalX + offsetX, itemY);
            }
        }
    }

    /* Item methods */

    protected final ScrollItem createItem(int bitmapIndex, float width, float height, float x, float y0, float x1, float y1)
    {
        // create item
        int shortSide = ThemeResources.instance.shortSide;
        ScrollItem item = new ScrollItem();
        item.bitmapIndex = bitmapIndex;
        // Sizes and positions are fractions of the theme's short side. For example, width 0.1 with
        // a short side of 720 gives 72 px, and a non-positive size becomes -1.
        item.width = width > 0 ? Math.round(width * shortSide) : -1;
        item.height = height > 0 ? Math.round(height * shortSide) : -1;
        item.horizontalX = Math.round(x * shortSide);
        // A y0 or x1 of -100 or less marks the item as absent from that orientation, using the
        // -9999 marker that draw checks.
        item.horizontalY = y0 > -100 ? Math.round(y0 * shortSide) : -9999;
        item.verticalX = x1 > -100 ? Math.round(x1 * shortSide) : -9999;
        item.verticalY = Math.round(y1 * shortSide);
        // The key is built from the pixel size, possibly -1, and the bitmap index, and draw looks
        // bitmaps up by it.
        item.key = BitmapCache.makeKey(432345564227567616L, item.width, item.height, bitmapIndex);
        return item;
    }

    protected final void expandBounds(ScrollItem item)
    {
        // Grows each extent to the item's far edge. For an item absent from an orientation, the
        // -9999 offset keeps that orientation's cross-axis extent from growing, while its scroll
        // extent still grows.
        if (contentWidth < item.horizontalX + item.width)
            contentWidth = item.horizontalX + item.width;
        if (contentHeight < item.horizontalY + item.height)
            contentHeight = item.horizontalY + item.height;
        if (widthExtent < item.verticalX + item.width)
            widthExtent = item.verticalX + item.width;
        if (heightExtent < item.verticalY + item.height)
            heightExtent = item.verticalY + item.height;
    }

    public final void addOffset(float x, float y)
    {
        int shortSide = ThemeResources.instance.shortSide;
        // Pads the scroll extents of both orientations without moving any item, since items are
        // placed relative to the previous item, not to these extents.
        contentWidth += Math.round(x * shortSide);
        heightExtent += Math.round(y * shortSide);
    }
    
    public final void addItem(int bitmapIndex, float itemWidth, float itemHeight, float x, float y0, float x1, float y1)
    {
        // create item
        ScrollItem item = createItem(bitmapIndex, itemWidth, itemHeight, x, y0, x1, y1);

        // add relative to last
        ScrollItem lastItem = items.size() > 0 ? (ScrollItem)items.get(items.size() - 1) : null;
        if (lastItem != null)
        {
            // Only the scrolling coordinates accumulate, while horizontalY and verticalX stay
            // absolute. For example, with a short side of 1000, x values of 0.2 then 0.15 put the
            // items at 200 and 350.
            item.horizontalX += lastItem.horizontalX;
            item.verticalY += lastItem.verticalY;
        }

        // expand scrollable area and add
        expandBounds(item);
        items.add(item);
    }

    public final void attachText(int stringId, TextStyle3 style, float offset0, float offset1, float baseline, float top)
    {
        // attach text to last item added
        ScrollItem lastItem = items.size() > 0 ? (ScrollItem)items.get(items.size() - 1) : null;
        // Without any item the call does nothing. The offsets, baseline and top are scaled by the
        // short side, like item positions.
        if (lastItem != null)
        {
			int shortSide = ThemeResources.instance.shortSide;
			lastItem.text = new TextItem();
			lastItem.text.bind(stringId, style, offset0 * shortSide, offset1 * shortSide, baseline * shortSide, top * shortSide);
        }
	}

    /* View methods */

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes whatever size the parent offers, and content larger than that is reached by
        // scrolling.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Orientation is decided on each layout. maxScroll is the extent beyond the visible
        // length; for example, content of 1500 in a view 1000 wide gives 500.
        horizontal = getWidth() >= getHeight();
        maxScroll = horizontal ? contentWidth - getWidth() : heightExtent - getHeight();
        if (maxScroll < 0)
            maxScroll = 0;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // A touch stops any fling, and returning true lets the detector go on to report scrolls
        // and flings.
        scroller.forceFinished(true);
        InvalidatorHolder.invalidator.postInvalidate(this);
        return true;
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        
        // While the scroller runs, the view keeps redrawing. Once it has stopped and no finger is
        // down, an overrun is pulled back into range.
        if (scroller.computeScrollOffset())
            InvalidatorHolder.invalidator.postInvalidate(this);
        else if (!touching)
            settleScroll();
    }

    public final void settleScroll()
    {
        // new position
        int scroll = horizontal ? scroller.getCurrX() : scroller.getCurrY();
        // This is the shift needed to get back into 0..maxScroll. For example, with maxScroll 500,
        // scroll 560 and overscroll 144, the shift is -60 over 150*60/144 = 62 ms, and a scroll of
        // -30 gives a shift of 30.
        int shift = (scroll < 0) ? -scroll : (scroll <= maxScroll ? 0 : maxScroll - scroll);
        if (shift != 0)
        {
            // settle over 150ms
            int duration = 150 * ((shift < 0) ? -shift : shift) / overscroll;

            if (horizontal)
                scroller.startScroll(scroll, 0, shift, 0, duration);
            else
                scroller.startScroll(0, scroll, 0, shift, duration);
            InvalidatorHolder.invalidator.postInvalidate(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = gestureDetector.onTouchEvent(event);
        // A gesture counts as ended only on UP or CANCEL with a single pointer. The redraw then
        // reaches computeScroll, which settles the position.
        touching = (event.getPointerCount() > 1 || event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL);
        
        if (!touching)
            InvalidatorHolder.invalidator.postInvalidate(this);
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
        // nothing for now
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y)
    {
        scroller.forceFinished(true);
        if (horizontal)
        {
            int scroll = scroller.getCurrX();
            // Velocity is negated because moving the finger one way moves the content the other
            // way, and the fling stays within 0..maxScroll.
            scroller.fling(scroll, 0, (int)Math.floor(-x), 0, 0, maxScroll, 0, 0);
        }
        else
        {
            int scroll = scroller.getCurrY();
            
            scroller.fling(0, scroll, 0, (int)Math.floor(-y), 0, 0, 0, maxScroll);
        }
        
        InvalidatorHolder.invalidator.postInvalidate(this);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y)
    {
        scroller.forceFinished(true);

        boolean horizontal = this.horizontal;
        int scroll = horizontal ? scroller.getCurrX() : scroller.getCurrY();
        // The content follows the finger at 95% of its travel, rounded up, then the offset is
        // clamped to overscroll beyond either end.
        int distance = (int)Math.ceil((horizontal ? x : y) * 0.95f);
        int newScroll = scroll + distance;

        // limit overscroll at both ends
        if (newScroll < -overscroll)
            newScroll = -overscroll;
        if (newScroll > maxScroll + overscroll)
            newScroll = maxScroll + overscroll;
        if (scroll != newScroll)
        {
            // A zero-duration startScroll jumps straight to the new offset while keeping the
            // Scroller as the single source of position.
            if (horizontal)
                scroller.startScroll(scroll, 0, newScroll - scroll, 0, 0);
            else
                scroller.startScroll(0, scroll, 0, newScroll - scroll, 0);

            InvalidatorHolder.invalidator.postInvalidate(this);
        }
        
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
        // nothing for now
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        // Taps are not consumed.
        return false;
    }

    /* BitmapListener methods */

    @Override
    public final void onBitmapsLoaded(long baseKey, Bitmap normalBitmap, Bitmap[] animationBitmaps)
    {
        // Redraws on any load without checking the key, and draw then finds the newly cached
        // bitmaps.
        InvalidatorHolder.invalidator.postInvalidate(this);
    }

    /* Setup */

    public final void init()
    {
        // create gesture detector and scroller
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new Scroller(getContext(), new DecelerateInterpolator(1.0f));
        overscroll = (int)(0.20f * ThemeResources.instance.shortSide);

        // create empty array
        items = new ArrayList();
		
        // listen to bitmap loading
        BitmapCache.instance.addListener(this);
    }
}
