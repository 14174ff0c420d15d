/*
 * A view that builds a frame and up to six slot items from a ThemeStyle and keeps them in a list
 * sorted by their style flags. onMeasure and layout walk that list in order. Each child flagged
 * 0x100 uses up horizontal room and each flagged 0x200 uses up vertical room, which shrinks the
 * area left for later children. draw paints the frame and then every child with a shared state
 * index. The refresh methods request a new layout only when a slot reports a change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import eu.almenex.core.util.InvalidatorHolder;

import java.util.ArrayList;
import java.util.Collections;

public class StyledLayout extends ClearableView implements BitmapListener {

   // specialized layout children
   protected OutlineStyle frame;
   protected TextItem topSlot;
   protected TextItem bottomSlot;
   protected TextItem centerSlot;
   protected TextItem edgeSlot;

   protected ImageElement leftSlot;
   protected ImageElement rightSlot;

   // common layout children
   protected ArrayList children;
   protected ThemeStyle style;

   public StyledLayout(Context context) {
      super(context);
   }

   public StyledLayout(Context context, String style) {
      this(context);
      setStyle(style);
   }

   @Override
   protected final void initialize() {
      super.initialize();
      setSoundEffectsEnabled(true);

      children = new ArrayList();
   }

   @Override
   public void setStyle(String sname) {
      setStyle((ThemeStyle) ThemeResources.instance.findElement(sname));
   }

   public void setStyle(ThemeStyle newStyle) {
      // Setting the same style again does nothing. Existing slot items and the frame are reused
      // and pointed at the new style's elements, and slots whose key resolves to null are dropped.
      if (style != newStyle) {
         style = newStyle;

         children.clear();

         BackgroundStyle bk = style.resolveBackground();

         if (bk != null) {
            if (frame == null)
               frame = new OutlineStyle();

            frame.background = bk;
         } else
            frame = null;

         leftSlot = attachSlot(leftSlot, style.resolveLeftSlot());
         rightSlot = attachSlot(rightSlot, style.resolveRightSlot());
         topSlot = attachStyledSlot(topSlot, style.resolveTopSlot());
         bottomSlot = attachStyledSlot(bottomSlot, style.resolveBottomSlot());
         centerSlot = attachStyledSlot(centerSlot, style.resolveCenterSlot());
         edgeSlot = attachStyledSlot(edgeSlot, style.resolveEdgeSlot());

         // Items are added in the order left, right, top, bottom, center, edge. The sort is
         // stable, so slots with equal flags keep that order.
         Collections.sort(children, new OrderComparator(this));
      }
   }

   /**
    * Each refresh asks for a new layout only when the slot exists and reports that its content
    * changed.
    */
   public final void refreshLeftSlot(int colorTag, int asset) {
      if (leftSlot != null && leftSlot.setResourceType(colorTag, asset))
         requestRelayout();
   }

   public final void refreshLeftSlotWithLong(int S, long asset, int color) {
      if (leftSlot != null && leftSlot.setResource(S, asset, color))
         requestRelayout();
   }

   public final void refreshRightSlot(int colorTag, int asset) {
      if (rightSlot != null && rightSlot.setResourceType(colorTag, asset))
         requestRelayout();
   }

   public final void refreshTopSlot(int j, String text) {
      if (topSlot != null && topSlot.setTextIfChanged(j, text))
         requestRelayout();
   }

   public final void refreshBottomSlot(int j, String text) {
      if (bottomSlot != null && bottomSlot.setTextIfChanged(j, text))
         requestRelayout();
   }

   public final void refreshCenterSlot(int j, String text) {
      if (centerSlot != null && centerSlot.setTextIfChanged(j, text))
         requestRelayout();
   }

   public final void refreshEdgeSlot(int j, String text) {
      if (edgeSlot != null && edgeSlot.setTextIfChanged(j, text))
         requestRelayout();
   }

   public final void requestRelayout() {
      requestLayout();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      float insetStart = 0, insetEnd = 0, insetFront = 0, insetBehind = 0;
      final int wspec = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
      final int hspec = android.view.View.MeasureSpec.getSize(heightMeasureSpec);

      // In edit mode or without a style, the spec sizes are used as they are.
      if (isInEditMode() || style == null) {
         setMeasuredDimension(wspec, hspec);
         return;
      }

      float scaledWidthPx = style.scaledWidth();
      float scaledHeightPx = style.scaledHeight();
      // A positive style size takes priority over the spec size.
      float w = scaledWidthPx > 0 ? scaledWidthPx : wspec;
      float h = scaledHeightPx > 0 ? scaledHeightPx : hspec;

      float cumulsizex = w != 0 ? w : wspec;
      float cumulsizey = h != 0 ? h : hspec;
      // measured height, grows by the overflow when the layout is reversed
      float deltay = h;

      // see if there is a background, it changes the insets.
      if (frame != null) {
         frame.setBaseline(cumulsizex, cumulsizey, w, h);

         insetStart = (float) frame.insetLeft;
         insetEnd = (float) frame.insetRight;
         insetFront = (float) frame.insetTop;
         insetBehind = (float) frame.insetBottom;

         cumulsizex -= insetStart + insetEnd;
         cumulsizey -= insetFront + insetBehind;

         if (cumulsizex < 0) cumulsizex = 0;
         // With reverseLayout, vertical overflow makes the measured height larger instead of being
         // dropped. Example: h 100 with top and bottom insets totalling 120 leaves -20, so deltay
         // becomes 120.
         if (cumulsizey < 0) {
            if (style.reverseLayout)
               // reverse
               deltay = h - cumulsizey;

            cumulsizey = 0;
         }
      }

      // first feed the baseline so that
      // children understand the baseline somehow
      for (int i = 0, N = children.size(); i < N; i++) {
         LayoutItem child = (LayoutItem) children.get(i);
         child.setBaseline(cumulsizex, cumulsizey, w, h);

         int alignment = child.resolveAlignment();

         // Later children see only what earlier flagged children left. In a reversed layout, a
         // negative remainder again adds to deltay.
         if ((alignment & 0x100) != 0) {
            cumulsizex -= child.width;

            if (cumulsizex < 0)
               cumulsizex = 0;
         }

         if ((alignment & 0x200) != 0) {
            cumulsizey -= child.height;

            if (cumulsizey < 0) {
               if (style.reverseLayout)
                  deltay -= cumulsizey;

               cumulsizey = 0;
            }
         }
      }

      // The width is always the style or spec width. Only the height can grow.
      setMeasuredDimension((int) (w + 0.5f), (int) (deltay + 0.5f));
   }

   @Override
   public void layout(int l, int t, int r, int b) {
      // issue the layout
      super.layout(l, t, r, b);

      // After super.layout, getLeft and getTop equal l and t, so the box is in local coordinates,
      // from 0, 0 to the view's width and height.
      float x1 = l - getLeft();
      float y1 = t - getTop();
      float x2 = r - getLeft();
      float y2 = b - getTop();

      // Without a style there are no children to lay out.
      if (style == null)
         return;

      float scaledWidthPx = style.scaledWidth();
      float scaledHeightPx = style.scaledHeight();

      if (frame != null) {
         frame.layout(x1, y1, x2, y2, scaledWidthPx, scaledHeightPx);

         x1 += frame.insetLeft;
         x2 -= frame.insetRight;
         y1 += frame.insetTop;
         y2 -= frame.insetBottom;
      }

      // now layout
      for (int i = 0, N = children.size(); i < N; i++) {
         LayoutItem child = (LayoutItem) children.get(i);

         child.layout(x1, y1, x2, y2, scaledWidthPx, scaledHeightPx);
         int alignment = child.resolveAlignment();

         // The child is taken off the side with less room. If the gap to its left is larger, the
         // box's right edge moves to the child's left edge. Otherwise the left edge moves to the
         // child's right edge.
         if ((alignment & 0x100) != 0) {
            // shift the baseline
            if (child.left - x1 > x2 - child.right)
               // up moves the baseline
               x2 = child.left;
            else {
               // down it is ok
               x1 = child.right;
            }
         }

         if ((alignment & 0x200) != 0) {
            // shift the baseline
            if (child.top - y1 > y2 - child.bottom)
               // up moves the baseline
               y2 = child.top;
            else {
               // down it is ok
               y1 = child.bottom;
            }
         }
      }
   }

   @Override
   public void draw(Canvas c) {
      // State 0 is normal and 2 is non-interactive. Focus or press overrides both with 1.
      int state = 0;

      // search for state: disabled, overridden by pressed/focused
      if (!interactive)
         state = 2;

      if (isFocused() || isPressed())
         state = 1;

      if (frame != null)
         frame.draw(c, state, 0, 0);

      for (int i = 0, N = children.size(); i < N; i++) {
         LayoutItem child = (LayoutItem) children.get(i);
         child.draw(c, state, 0, 0);
      }
   }

   @Override
   public final void onBitmapsLoaded(long tag, Bitmap sticky, Bitmap[] bitmaps) {
      // Repaints for every loaded bitmap, whatever its tag.
      InvalidatorHolder.invalidator.postInvalidate(this);
   }

   @Override
   public void drawableStateChanged() {
      super.drawableStateChanged();
      // Repaints so that pressed and focused changes show up in draw.
      InvalidatorHolder.invalidator.postInvalidate(this);
   }

   /**
    * Returns null when the slot style is null. Otherwise it reuses or creates the item, appends it
    * to children and registers this view with BitmapCache so image loads repaint it.
    */
   protected final ImageElement attachSlot(ImageElement textItem, SizedElement currentSlot) {
      if (currentSlot == null)
         textItem = null;
      else {
         if (textItem == null)
            textItem = new ImageElement();

         textItem.style = currentSlot;
         children.add(textItem);

         BitmapCache.instance.addListener(this);
      }

      return textItem;
   }

   /**
    * Works like attachSlot but for text slots, and without a bitmap listener.
    */
   protected final TextItem attachStyledSlot(TextItem textItem, TextStyle2 current) {
      if (current == null)
         textItem = null;
      else {
         if (textItem == null)
            textItem = new TextItem();

         textItem.style = current;
         children.add(textItem);
      }

      return textItem;
   }
}
