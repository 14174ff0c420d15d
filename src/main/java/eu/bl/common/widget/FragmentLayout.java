/*
 * View group that hands child placement to a LayoutCallback and offers helpers that place measured
 * children in an index range: centred on a point, stacked vertically, spread in a row, or set
 * around a ring. onMeasure measures every child with the parent's specs, because the helpers read
 * measured sizes and need them before any layout call. The callback is dropped on detach, and
 * consumeTouch lets the group claim touches that default handling leaves.
 */
package eu.bl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.base.LayoutCallback;

public class FragmentLayout extends ViewGroup {

    public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FragmentLayout(Context context, LayoutCallback callback) {
        super(context);
        layoutCallback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, layouts do nothing until layoutCallback is set again through the public
        // field.
        layoutCallback = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event) || consumeTouch;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (layoutCallback != null) {
            layoutCallback.layout(this, changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children get the group's own specs unchanged, and the layout helpers below depend on
        // these measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void layoutCentered(int startIndex, int endIndex, int left, int top) {
        // Ranges run from startIndex inclusive to endIndex exclusive. endIndex is capped at the
        // child count, and startIndex must be a valid index.
        if (endIndex > getChildCount()) {
            endIndex = getChildCount();
        }
        for (int i = startIndex; i < endIndex; i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            // Adding 0.5 before the int cast rounds the centred position: a width of 31 centred at
            // 100 gives 100 - 15.5 + 0.5 = 85.
            int posX = (int) ((double) left - (double) w * 0.5 + 0.5);
            int posY = (int) ((double) top - (double) h * 0.5 + 0.5);
            v.layout(posX, posY, posX + w, posY + h);
        }
    }

    public int layoutVertical(int startIndex, int endIndex, int centerX, int top) {
        if (endIndex > getChildCount()) {
            endIndex = getChildCount();
        }
        int totalHeight = 0;
        for (int i = startIndex; i < endIndex; i++) {
            totalHeight += getChildAt(i).getMeasuredHeight();
        }
        // The stack is centred on top. Heights 20 and 30 at top 100 give a total of 50, children
        // at 75-95 and 95-125, and a return value of 50.
        top = top - totalHeight / 2;
        for (int i = startIndex; i < endIndex; i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            int left = (int) ((double) centerX - (double) w * 0.5 + 0.5);
            int t = top;
            v.layout(left, t, left + w, t + h);
            top += h;
        }
        return totalHeight;
    }

    public void layoutHorizontal(int startIndex, int endIndex, int centerX, int centerY, int targetWidth) {
        if (endIndex > getChildCount()) {
            endIndex = getChildCount();
        }
        int n = endIndex - startIndex;
        int totalWidth = 0;
        float spacing = 0;
        for (int i = startIndex; i < endIndex; i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        // With one child or none there is no gap to stretch, and turning off the target also
        // avoids dividing by n - 1 = 0.
        if (n <= 1) {
            targetWidth = -1;
        }
        if (targetWidth > totalWidth) {
            // whole pixels of spacing between neighbours
            spacing = (targetWidth - totalWidth) / (n - 1);
        }

        // The row starts half of the larger of target and total before centerX. Widths 30, 30 and
        // 30 with target 100 give spacing 5 and children at centerX - 50, - 15 and + 20, ending at
        // centerX + 50. Any remainder from the spacing division is left at the right end.
        float left = centerX - (targetWidth <= totalWidth ? totalWidth : targetWidth) * 0.5f;
        for (int i = startIndex; i < endIndex; i++) {
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            int posX = Math.round(left);
            int posY = Math.round(centerY - h * 0.5f);
            v.layout(posX, posY, posX + w, posY + h);
            left += w + spacing;
        }
    }

    public void layoutCircle(int startIndex, int endIndex, int centerX, int centerY, float radius, float angleOffset) {
        if (endIndex >= getChildCount()) {
            endIndex = getChildCount();
        }
        if (endIndex == 0) {
            return;
        }
        // One step per child in the range spaces the children evenly around the full circle.
        layoutRing(startIndex, endIndex, centerX, centerY, radius, angleOffset, endIndex - startIndex);
    }

    public void layoutRing(int startIndex, int endIndex, int centerX, int centerY, float radius, float angleOffset, int stepCount) {
        if (endIndex >= getChildCount()) {
            endIndex = getChildCount();
        }
        if (endIndex == 0) {
            return;
        }

        // A stepCount above the number of children leaves an empty arc. Each child's angle is its
        // position in the range plus angleOffset, measured in steps.
        double angleStep = Math.PI * 2 / stepCount;

        for (int i = startIndex; i < endIndex; i++) {
            double angle = (i - startIndex + angleOffset) * angleStep;
            View v = getChildAt(i);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            // sin drives x and cos drives y, so angle 0 is straight below the centre and angles
            // grow toward the right, then the top. With 4 steps and offset 0.5, the first child
            // sits at 45 degrees, between the bottom and the right.
            int left = (int) ((double) centerX + Math.sin(angle) * radius - (double) w * 0.5 + 0.5);
            int top = (int) ((double) centerY + Math.cos(angle) * radius - (double) h * 0.5 + 0.5);
            v.layout(left, top, left + w, top + h);
        }
    }

    public void animateChildren(float progress, int startIndex, int endIndex, float targetX, float targetY, float scatter, float scale) {
        if (endIndex >= getChildCount()) {
            endIndex = getChildCount();
        }
        // At progress 0 each child's centre is moved scatter of the way toward (targetX, targetY),
        // sized by scale and fully transparent. At progress 1 the child is at its laid-out
        // position, full size and opaque. For example, scatter 1 puts the centre exactly on the
        // target at progress 0.
        float progressInv = 1.0f - progress;
        for (int i = startIndex; i < endIndex; i++) {
            View v = getChildAt(i);
            v.setTranslationX((targetX - v.getLeft() - v.getWidth() * 0.5f) * scatter * progressInv);
            v.setTranslationY((targetY - v.getTop() - v.getHeight() * 0.5f) * scatter * progressInv);
            // Scale is left untouched when scale is 1, so any earlier scale values remain.
            if (scale != 1) {
                v.setScaleX(progress + scale * progressInv);
                v.setScaleY(progress + scale * progressInv);
            }
            v.setAlpha(progress);
        }
    }

    public void setChildrenAlpha(float alpha, int startIndex, int endIndex) {
        if (endIndex >= getChildCount()) {
            endIndex = getChildCount();
        }
        for (int i = startIndex; i < endIndex; i++) {
            View v = getChildAt(i);
            v.setAlpha(alpha);
        }
    }

    /**
     * Public so that the owner can install or replace the callback after construction.
     */
    public LayoutCallback layoutCallback;
    /**
     * When true, onTouchEvent reports every touch as handled.
     */
    public boolean consumeTouch;
}
