/*
 * Arranges menu entries over a background image and fades them in and out by visibility bitmasks.
 * addEntry registers a view with a mask, per-orientation alignment flags and optional styles.
 * onMeasure applies the style for the current orientation before measuring, and onLayout centres
 * every child, then repositions each entry by its flags. updateVisibility shows entries whose mask
 * meets the given bits and hides the rest; hide animations report back through this listener so
 * fully faded entries are finally set INVISIBLE.
 */
package eu.bl.dalnovel;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.ResourceRegistry;
import eu.bl.common.widget.BaseView;

import java.util.ArrayList;

/**
 * Lightweight menu layout.
 */
public class MenuLayout extends ViewGroup implements Animator.AnimatorListener {
    /**
     * Shared by all instances and by every show and hide animation.
     */
    private static final TimeInterpolator interpolator = new DecelerateInterpolator();

    protected int backgroundKey;
    protected Bitmap backgroundBitmap;
    protected float margin;
    /**
     * Holds MenuEntry objects in the order added; onLayout, the visibility methods and the
     * animation callbacks walk it by index.
     */
    protected ArrayList entries;

    public MenuLayout(Context context) {
        super(context);
        init();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        setId(R.id.menu);

        setWillNotCacheDrawing(false);
        setWillNotDraw(false);

        // Distance used by flag 0x40 placement: 0.42 of the screen size, e.g. 420 px for
        // screenSize 1000.
        margin = ResourceRegistry.instance.screenSize * 0.42f;

        entries = new ArrayList<>();
    }

    public void setBackground(int key) {
        backgroundKey = key;
        // The key mixes the screen size with the given background key, so a different screen size
        // looks up a different bitmap.
        long cacheKey = ImageCache.makeKey(432345564227567616L, ResourceRegistry.instance.screenSize, -1, backgroundKey);
        backgroundBitmap = ImageCache.instance.getBitmap(cacheKey, getContext());
    }

    /**
     * Add an entry to the menu.
     *
     * @param mask             the flag of when to show the view
     * @param portraitOffset   the flag of 'portrait' positioning
     * @param landscapeOffset  the flag of 'landscape' positioning
     * @param portraitStyle    the portrait style or {@code null}
     * @param landscapeStyle   the landscape style or {@code null}
     * @param child            the child to add
     * @return the specified child
     */
    public View addEntry(int mask, int portraitOffset, int landscapeOffset, String portraitStyle, String landscapeStyle,
            View child) {
        MenuEntry entry = new MenuEntry();
        entry.mask = mask;
        entry.portraitFlags = portraitOffset;
        entry.landscapeFlags = landscapeOffset;
        entry.portraitStyle = portraitStyle;
        entry.landscapeStyle = landscapeStyle;
        entry.view = child;

        // Entries start hidden and not marked visible, so the first showEntries call that matches
        // them fades them in.
        entry.visible = false;
        child.setVisibility(View.INVISIBLE);

        entries.add(entry);
        addView(child);
        return child;
    }

    /**
     * Uses the same alignment flags for both orientations and no styles, so onMeasure never
     * restyles this entry.
     */
    public View addSimpleEntry(int mask, int portrait, View child) {
        return addEntry(mask, portrait, portrait, null, null, child);
    }

    /**
     * @see ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        r -= l;
        b -= t;

        boolean portrait = (r < b);
        int w, h, cx = r / 2, cy = b / 2, x, y;

        int total = getChildCount();

        // The first pass centres every child, including views added without addEntry; the second
        // pass then moves entries to their flagged spots.
        for (int i = 0; i < total; i++) {
            View child = getChildAt(i);
            w = child.getMeasuredWidth();
            h = child.getMeasuredHeight();
            x = cx - w / 2;
            y = cy - h / 2;

            child.layout(x, y, x + w, y + h);
        }

        total = entries.size();
        MenuEntry entry;
        int offset;
        for (int i = 0; i < total; i++) {
            entry = (MenuEntry) entries.get(i);
            offset = (portrait ? entry.portraitFlags : entry.landscapeFlags);
            // With no alignment bits an entry sits at the top left; when both right and center
            // bits are set, center wins because it is tested last, and likewise middle wins over
            // bottom.
            x = y = 0;
            w = entry.view.getMeasuredWidth();
            h = entry.view.getMeasuredHeight();

            // Horizontal alignment: 0x02 right, 0x04 center.
            if ((offset & 0x02) != 0)
                x = r - w;
            if ((offset & 0x04) != 0)
                x = (r - w) / 2;

            // Vertical alignment: 0x10 bottom, 0x20 middle.
            if ((offset & 0x10) != 0)
                y = b - h;
            if ((offset & 0x20) != 0)
                y = (b - h) / 2;

            // 0x40: place the view in front of the centered area.
            if ((offset & 0x40) != 0) {
                // In portrait the view goes above the centred area: b 1600 and screenSize 1000
                // (margin 420) with h 100 give y = (800 - 420 - 100) * 0.3 = 84; landscape does
                // the same on x.
                if (portrait)
                    y = (int) ((b / 2 - (int) margin - h) * 0.3f);
                else
                    x = (int) ((r / 2 - (int) margin - w) * 0.3f);
            }

            entry.view.layout(x, y, x + w, y + h);
        }
    }

    /**
     * @see ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Refresh button style depending on the portrait/landscape layout.
        boolean portrait = View.MeasureSpec.getSize(widthMeasureSpec) < View.MeasureSpec.getSize(heightMeasureSpec);
        MenuEntry entry;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            entry = (MenuEntry) entries.get(i);
            // Styles apply only when both are given and the view is a BaseView.
            if (entry.landscapeStyle == null || entry.portraitStyle == null)
                continue;
            if (entry.view instanceof BaseView) {
                ((BaseView) entry.view).setStyle(portrait ? entry.portraitStyle : entry.landscapeStyle);
            }
        }

        // Children are measured after restyling so the new style can affect their size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @see ViewGroup#onDraw(Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        ResourceRegistry.instance.drawBackground(backgroundBitmap, getWidth(), getHeight(), canvas);
        super.onDraw(canvas);
    }

    /**
     * Update menu entry visibility.
     *
     * @param mask  the visibility mask
     * @param force true, to also update entries already in the target state
     */
    public void updateVisibility(int mask, boolean force) {
        // Hiding with the inverted mask removes entries sharing no bit with mask, and showing adds
        // those sharing any bit; e.g. mask 0b01 shows an entry with mask 0b11 and hides one with
        // 0b10. An entry with mask 0 is hidden by every call.
        int invertedMask = ~mask;
        hideEntries(invertedMask, force);
        showEntries(mask, force);
    }

    /**
     * Show entries.
     *
     * @param mask  the visibility mask
     * @param force true, to also update entries already shown
     */
    public void showEntries(int mask, boolean force) {
        boolean portrait = getWidth() < getHeight();
        int total = entries.size();
        for (int i = 0; i < total; i++) {
            MenuEntry entry = (MenuEntry) entries.get(i);
            // Entries already shown are left alone unless force is set, so repeated calls do not
            // restart their fade.
            if ((entry.mask & mask) == 0 || (entry.visible && !force))
                continue;

            entry.visible = true;
            View v = entry.view;
            v.setVisibility(View.VISIBLE);
            v.setAlpha(0f);

            int offset = (portrait ? entry.portraitFlags : entry.landscapeFlags);
            if ((offset & 0x40) != 0) {
                // Flag 0x40 entries also slide in from an offset of an eighth of the screen size,
                // e.g. -125 px for screenSize 1000, toward their laid-out spot.
                final int ox = -ResourceRegistry.instance.screenSize / 8;
                if (getWidth() < getHeight())
                    v.setTranslationY(ox);
                else
                    v.setTranslationX(ox);
                v.animate().setDuration(600).alpha(1f).translationX(0f).translationY(0f).setInterpolator(interpolator);
            }
            else {
                v.animate().setDuration(600).alpha(1f).setInterpolator(interpolator);
            }
        }
    }

    /**
     * Hide entries.
     *
     * @param mask  the visibility mask
     * @param force true, to also update entries already hidden
     */
    public void hideEntries(int mask, boolean force) {
        int invertedMask = ~mask;
        boolean portrait = getWidth() < getHeight();
        int total = entries.size();
        for (int i = 0; i < total; i++) {
            MenuEntry entry = (MenuEntry) entries.get(i);
            // Only entries whose mask bits all lie inside mask are hidden; an entry with any other
            // bit is kept.
            if ((entry.mask & invertedMask) != 0 || (!entry.visible && !force))
                continue;

            View v = entry.view;
            // An entry still INVISIBLE is reset to zero alpha and no offset, so making it VISIBLE
            // below shows nothing and the fade starts from the hidden state.
            if (v.getVisibility() == View.INVISIBLE) {
                // Starting from the hidden state.
                v.setTranslationX(0f);
                v.setTranslationY(0f);
                v.setAlpha(0f);
            }
            v.setVisibility(View.VISIBLE);
            entry.visible = false;
            // Only hide animations set this layout as listener, so onAnimationEnd can set the
            // faded view INVISIBLE.
            ViewPropertyAnimator ani = v.animate().setDuration(600).alpha(0f).setInterpolator(interpolator).setListener(this);

            int offset = (portrait ? entry.portraitFlags : entry.landscapeFlags);
            if ((offset & 0x40) != 0) {
                final int ox = -ResourceRegistry.instance.screenSize / 8;
                if (getWidth() < getHeight())
                    ani.translationY(ox);
                else
                    ani.translationX(ox);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Each end callback scans all entries rather than only the animation's own view, settling
        // every entry marked hidden.
        int total = entries.size();
        for (int i = 0; i < total; i++) {
            MenuEntry entry = (MenuEntry) entries.get(i);
            if (entry.visible)
                continue;
            View v = entry.view;
            // A view still above zero alpha, or already INVISIBLE, is left as it is.
            if (v.getAlpha() == 0f && v.getVisibility() == View.VISIBLE)
                v.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
