/*
 * A ViewGroup that hands each layout pass to a BaseFragment through onAnimate and gives it helpers
 * to place ranges of children: centered, stacked in a column, spread across a row or spaced around
 * a ring. Every helper works on the half-open range [start, end) and clamps the end to the child
 * count. The helpers rely on the measured sizes that onMeasure produces. applyTransform and
 * setChildrenAlpha drive enter and exit animations by changing translation, scale and alpha
 * without moving the layout bounds.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout group that hands its layout pass to the owning fragment and offers
 * helpers to place and animate ranges of children.
 */
public class ChildLayoutGroup extends ViewGroup {

   /**
    * When true, onTouchEvent reports every touch as consumed even if the base handler ignores it,
    * so touches stop at this group.
    */
   public boolean intercepting;
   /**
    * Gets onAnimate on each layout pass. It is cleared on detach, and after that onLayout leaves
    * the children where they are.
    */
   public BaseFragment layoutListener;

   public ChildLayoutGroup(Context ctx, BaseFragment intf) {
      super(ctx);
      layoutListener = intf;
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      layoutListener = null;
   }

   @Override
   public boolean onTouchEvent(MotionEvent evt) {
      return super.onTouchEvent(evt) || intercepting;
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      // the listener places the children
      if (layoutListener != null)
         layoutListener.onAnimate(this, changed, l, t, r, b);
   }

   @Override
   protected void onMeasure(int widthSpec, int heightSpec) {
      // The base call sets this group's own size from the specs. The children are then measured
      // with the same specs, so the helpers below can use their measured sizes.
      super.onMeasure(widthSpec, heightSpec);
      measureChildren(widthSpec, heightSpec);
   }

   /**
    * Centers every child in the range on the same point, so they stack on top of each other.
    * Example: centerX 100 and width 41 give 100 - 20.5 + 0.5 = 80, so the child spans 80 to 121.
    */
   public final void layoutCentered(int startIndex, int endIndex, int centerX, int centerY) {
      if (endIndex > getChildCount())
         endIndex = getChildCount();

      for (; startIndex < endIndex; startIndex++) {
         View child = getChildAt(startIndex);

         int w = child.getMeasuredWidth();
         int h = child.getMeasuredHeight();
         int l = (int) (centerX - 0.5 * w + 0.5);
         int t = (int) (centerY - 0.5 * h + 0.5);

         child.layout(l, t, l + w, t + h);
      }
   }

   /**
    * Stacks the children top to bottom, each centered on centerX, centers the whole stack on
    * centerY and returns the summed height. Example: heights 30 and 50 at centerY 200 give 80, so
    * the children span 160–190 and 190–240.
    */
   public final int layoutColumn(int startIndex, int endIndex, int centerX, int centerY) {
      if (endIndex > getChildCount())
         endIndex = getChildCount();

      int totalHeight = 0;

      for (int i = startIndex; i < endIndex; i++) {
         totalHeight += getChildAt(i).getMeasuredHeight();
      }

      int y1 = centerY - totalHeight / 2;

      for (; startIndex < endIndex; startIndex++) {
         View child = getChildAt(startIndex);

         int w = child.getMeasuredWidth();
         int h = child.getMeasuredHeight();
         int l = (int) (centerX - 0.5 * w + 0.5);

         child.layout(l, y1, l + w, y1 + h);
         y1 += h;
      }

      return totalHeight;
   }

   public final void layoutRowSpaced(int startIndex, int endIndex, int centerX, int centerY, int availWidth) {
      if (endIndex > getChildCount())
         endIndex = getChildCount();

      int N = endIndex - startIndex;
      int totalWidth = 0;

      for (int i = startIndex; i < endIndex; i++) {
         totalWidth += getChildAt(i).getMeasuredWidth();
      }

      // a single child is not spread over the available width
      if (N <= 1)
         availWidth = -1;

      // The spare width is split evenly between neighbours, and with no spare width the children
      // touch. Example: widths 40, 60 and 40 with availWidth 200 and centerX 150 give padding 30
      // and a first left of 50, so the lefts are 50, 120 and 210.
      int padding = (N <= 1) ? 0 : (availWidth <= totalWidth ? 0 : (availWidth - totalWidth) / (N - 1));
      float startX = (availWidth <= totalWidth ? totalWidth : availWidth) * -0.5f;
      float x = centerX + startX;

      for (; startIndex < endIndex; startIndex++) {
         View child = getChildAt(startIndex);

         int w = child.getMeasuredWidth();
         int h = child.getMeasuredHeight();
         int l = (int) Math.round(x);
         int t = Math.round(centerY - 0.5f * h);

         child.layout(l, t, l + w, t + h);
         x += w + padding;
      }
   }

   public final void layoutRing(int firstIndex, int lastIndex, int centerX, int centerY,
            float radius, float roffs) {
      lastIndex = (lastIndex < getChildCount()) ? lastIndex : getChildCount();

      if (lastIndex == 0)
         // nothing to lay out
         return;

      layoutRingSized(firstIndex, lastIndex, centerX, centerY, radius, roffs, lastIndex
               - firstIndex);
   }

   public final void layoutRingSized(int firstIndex, int lastIndex, int centerX, int centerY,
            float radius, float roffs, int steps) {
      lastIndex = (lastIndex < getChildCount()) ? lastIndex : getChildCount();

      if (lastIndex == 0)
         // nothing to lay out
         return;

      // Divides the full circle into steps slots. layoutRing passes the child count, so the
      // children spread evenly around it.
      final double angle = (2 * Math.PI) / steps;

      for (int index = firstIndex; index < lastIndex; index++) {
         // sin drives x and cos drives y, so with roffs 0 the first child sits directly below the
         // center, because y grows downward. With 4 steps the next children go right, above, then
         // left.
         double a = (index - firstIndex + roffs) * angle;
         View child = getChildAt(index);

         int pw = child.getMeasuredWidth();
         int ph = child.getMeasuredHeight();
         int l = (int) (centerX + Math.sin(a) * radius - 0.5 * pw + 0.5);
         int t = (int) (centerY + Math.cos(a) * radius - 0.5 * ph + 0.5);

         child.layout(l, t, l + pw, t + ph);
      }
   }

   public final void applyTransform(float t, int firstIndex, int lastIndex, float centerX,
            float centerY, float extraX, float extraScale) {
      lastIndex = (lastIndex < getChildCount()) ? lastIndex : getChildCount();

      // w is 1 - t. At t = 0 each child is shifted by extraX times its distance to the center on
      // both axes, scaled to extraScale and fully transparent. At t = 1 it has no shift, scale 1
      // and alpha 1. Example: extraScale 0.3 at t = 0.5 gives scale 0.65.
      float w = 1.0f - t;

      for (int index = firstIndex; index < lastIndex; index++) {
         View view = getChildAt(index);

         float ew = view.getWidth();
         float eh = view.getHeight();

         float l = view.getLeft();
         float tp = view.getTop();

         view.setTranslationX((centerX - l - ew * 0.5f) * extraX * w);
         view.setTranslationY((centerY - tp - eh * 0.5f) * extraX * w);

         if (extraScale != 1.0f) {
            view.setScaleX(t + extraScale * w);
            view.setScaleY(t + extraScale * w);
         }

         view.setAlpha(t);
      }
   }

   public final void setChildrenAlpha(float alpha, int firstIndex, int lastIndex) {
      lastIndex = (lastIndex < getChildCount()) ? lastIndex : getChildCount();

      for (int index = firstIndex; index < lastIndex; index++) {
         View view = getChildAt(index);
         view.setAlpha(alpha);
      }
   }

}
