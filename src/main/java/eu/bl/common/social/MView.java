/*
 * Displays two numbers read from the engine's frame info on each draw, with an optional icon and
 * label bitmap taken from a ViewStyle. The style is set by object or by name, and a string style
 * can override the style's flags for alignment and a two-line layout. onMeasure loads the bitmaps
 * and padding, layout places both text labels according to the effective flags, and draw paints
 * the bitmaps and then the texts. onMeasure must run before layout and draw, since it sets the
 * padding field and bitmaps they read.
 */
package eu.bl.common.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import eu.bl.common.R;
import eu.bl.common.base.Engine;
import eu.bl.common.graphics.ResourceRegistry;
import eu.bl.common.graphics.TextLabel;
import eu.bl.common.graphics.TextStyle;
import eu.bl.common.widget.BaseView;

public class MView extends BaseView {
    public MView(Context context) {
        super(context);

        setId(R.id.view_money);

        leftText = new TextLabel();
        rightText = new TextLabel();
    }

    public MView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        leftText = new TextLabel();
        rightText = new TextLabel();
    }

    /**
     * Looks both styles up in ResourceRegistry by name, and the one TextStyle is shared by both
     * labels.
     */
    public MView(Context context, String styleName, String numberStyle) {
        this(context);

        setStyle((ViewStyle) ResourceRegistry.instance.get(styleName));

        TextStyle style = (TextStyle) ResourceRegistry.instance.get(numberStyle);
        leftText.style = style;
        rightText.style = style;
    }

    @Override
    public void setStyle(String styleName) {
        // A null name leaves everything as it is. An empty name clears the override so the
        // ViewStyle's flags apply again, and it does not request a layout.
        if (styleName == null) {
            return;
        }

        if (styleName.isEmpty()) {
            styleFlags = -1;
        } else {
            // low two bits hold the alignment, 0x2000 selects the two-line layout
            styleFlags = 0;
            // For example "right multi" gives 0x2001, right-aligned on two lines. "left" adds no
            // bit, so it equals the default alignment 0.
            if (styleName.contains("left")) {
                styleFlags |= 0;
            }
            if (styleName.contains("right")) {
                styleFlags |= 1;
            }
            if (styleName.contains("multi")) {
                styleFlags |= 0x2000;
            }

            requestLayout();
        }
    }

    public void setStyle(ViewStyle style) {
        // Setting the same style again does nothing. Otherwise the bitmaps reload at the next
        // measure, the string override is dropped, and the cached numbers and label texts go back
        // to 0, so draw sets fresh text once the frame data differs from 0.
        if (this.style != style) {
            this.style = style;
            initialized = false;
            styleFlags = -1;
            lastCount = 0;
            lastTotal = 0;
            leftText.setValue(0, "0");
            rightText.setValue(0, "0");
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (style == null) {
            setMeasuredDimension(8, 8);
            return;
        }

        // A styleFlags of -1 means no override, so the style's own flags apply; layout and draw
        // resolve the flags the same way.
        int flags = (styleFlags != -1 ? styleFlags : style.flags);

        // Bitmaps are loaded once per style, using the flags in force at this first measure.
        if (!initialized) {
            labelBitmap = style.loadBitmap(style.labelRes, getContext(), flags);
            iconBitmap = style.loadBitmap(style.iconRes, getContext(), flags);
            initialized = true;
        }

        float widthPx = style.getWidthPx();
        float heightPx = style.getHeightPx();
        // Kept in the field because layout and draw read it.
        padding = style.getPadding();
        int width = Math.round(widthPx);
        int height = Math.round(heightPx);

        int line = style.getLineOffset(flags);

        // Both labels get the inner width (the view width less padding on each side) and one
        // line's height.
        rightText.measure(width - padding * 2, line, width - padding * 2, line);
        leftText.measure(width - padding * 2, line, width - padding * 2, line);

        setMeasuredDimension(width, height);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);

        if (style == null) {
            return;
        }

        int flags = (styleFlags != -1 ? styleFlags : style.flags);
        int align = (flags & 3);

        int textX, textY2;

        int width = right - left;
        int height = bottom - top;

        int pad = style.getPadding();
        int textWidth = width - pad;

        int line = style.getLineOffset(flags);

        // The horizontal room each bitmap takes, including the gap after it; it is zero when that
        // bitmap is absent.
        int firstOffset = 0;
        int secondOffset = 0;
        if (labelBitmap != null) {
            firstOffset = labelBitmap.getWidth() + padding;
        }
        if (iconBitmap != null) {
            secondOffset = iconBitmap.getWidth() + padding;
        }

        if ((flags & 0x2000) != 0) {
            // two lines: both texts take the view's alignment and sit beside the wider bitmap
            rightText.gravity = (rightText.style.flags & ~3) | align;
            leftText.gravity = align | (leftText.style.flags & ~3);
            // The second line sits one line height plus padding above the bottom edge.
            textY2 = height - line - pad;

            // The texts clear the wider bitmap. With a label 40 px wide, an icon 30 px wide and
            // padding 4, the offset is 44. Left alignment then starts the text at pad + 44, and
            // other alignments keep x at pad and narrow the width by 44 instead.
            int offset = (firstOffset > secondOffset ? firstOffset : secondOffset);
            if ((flags & 3) == 0) {
                textX = pad + offset;
            } else {
                textWidth -= offset;
                textX = pad;
            }
        } else {
            // Single line: both texts share the top row, starting after the icon and ending before
            // the label. rightText takes alignment 0 and leftText alignment 1.
            rightText.gravity = rightText.style.flags & ~3;
            leftText.gravity = leftText.style.flags & ~3 | 1;
            textY2 = pad;
            textWidth -= firstOffset;
            textX = secondOffset + pad;
        }

        // rightText always takes the first line; leftText takes the second, or the same row in
        // single-line mode.
        rightText.layout(textX, pad, textWidth, pad + line, width, line);
        leftText.layout(textX, textY2, textWidth, textY2 + line, width, line);
    }

    @Override
    public void draw(Canvas canvas) {
        if (style == null) {
            return;
        }

        int height = (int) style.getHeightPx();
        int flags = (styleFlags != -1 ? styleFlags : style.flags);

        // Only alignment 0 counts as left, so values 1, 2 and 3 all draw the right-hand variant.
        boolean left = (flags & 3) == 0;
        boolean multi = (flags & 0x2000) != 0;

        if (iconBitmap != null) {
            // The icon goes in the top-left corner, except in right-aligned two-line mode, where
            // it moves to the top-right.
            if (left || !multi) {
                canvas.drawBitmap(iconBitmap, padding, padding, null);
            } else {
                canvas.drawBitmap(iconBitmap, getWidth() - padding - iconBitmap.getWidth(), padding, null);
            }
        }
        if (labelBitmap != null) {
            // The label sits on the bottom line's row, and is placed at the left only in
            // left-aligned two-line mode.
            int y = height - style.getLineOffset(flags) - padding;
            if (left && multi) {
                canvas.drawBitmap(labelBitmap, padding, y, null);
            } else {
                canvas.drawBitmap(labelBitmap, getWidth() - padding - labelBitmap.getWidth(), y, null);
            }
        }

        FrameInfo frameInfo = (FrameInfo) Engine.instance.frames.get(50);
        // Each number is compared with its cached value, so a label's text is rebuilt only when
        // that number changes; rightText shows count and leftText shows total.
        if (frameInfo.count != lastCount) {
            rightText.setText(0, Long.toString(lastCount = frameInfo.count));
        }
        if (frameInfo.total != lastTotal) {
            leftText.setText(0, Long.toString(lastTotal = frameInfo.total));
        }

        rightText.draw(canvas, 0, 0, 0);
        leftText.draw(canvas, 0, 0, 0);
    }

    protected ViewStyle style;

    protected Bitmap labelBitmap;
    protected Bitmap iconBitmap;

    protected TextLabel leftText, rightText;
    protected int padding;

    protected boolean initialized;
    /**
     * -1 means no override; any other value holds the bits set by setStyle(String).
     */
    public int styleFlags;

    protected long lastCount, lastTotal;
}
