package eu.bl.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.base.BaseActivity;
import eu.bl.common.graphics.ResourceRegistry;
import eu.bl.common.util.Analytics;
import eu.bl.common.widget.BaseViewGroup;
import eu.bl.common.widget.FragmentLayout;

/**
 * Game layout.
 */
public class GameLayout extends BaseViewGroup {

    // Views and other components.
    public Backdrop backdrop;

    public Board board;
    public ScoreView darkScore, lightScore, grayScore;
    public View adView;

    public Fragments fragments;

    //--------------------------------------------------------------------------

    public GameLayout(Context context) {
        super(context);
        init();
    }

    public GameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Board and score views are created before the controller attach, which takes all four.
     * Without a controller they stay unattached.
     */
    public void init() {
        setId(R.id.game_layout);

        setWillNotCacheDrawing(false);
        setWillNotDraw(false);

        backdrop = new Backdrop();

        Context context = getContext();

        board = new Board(context);
        // Board and layout share one backdrop.
        board.backdrop = backdrop;
        addView(board);

        darkScore = new ScoreView(context);
        darkScore.setId(R.id.side_dark);
        addView(darkScore);

        lightScore = new ScoreView(context);
        lightScore.setId(R.id.side_light);
        addView(lightScore);

        grayScore = new ScoreView(context);
        grayScore.setId(R.id.side_gray);
        addView(grayScore);

        BoardController controller = (BoardController) GameHolder.instance.controller;
        if (controller != null) {
            controller.attach(board, darkScore, lightScore, grayScore);
        }
    }

    @Override
    public void release() {
        // onLayout uses backdrop without a null check, so it must not run after this. The other
        // fields are only dropped references.
        if (backdrop != null) {
            backdrop.release();
            backdrop = null;
        }

        board = null;
        grayScore = lightScore = darkScore = null;
        adView = null;
        fragments = null;

        super.release();
    }

    /**
     * Must run before advanceFrame, which updates fragments without a null check. board.prepare
     * comes after fragments are handed to the board.
     */
    public void setupFragments() {
        fragments = new Fragments();
        fragments.attach(getContext(), R.id.game_layout, false, false);

        board.fragments = fragments;
        board.prepare();
    }

    public void advanceFrame(long renderTime) {
        board.advance(renderTime);
        fragments.update();
        Analytics.trackView(this);
    }

    /**
     * @see ViewGroup#addView(android.view.View)
     */
    @Override
    public void addView(View child) {
        // Remembers the child with the ad id for measuring and layout; every child is still added.
        switch (child.getId()) {
            case R.id.ad:
                adView = child;
                break;
        }

        super.addView(child);
    }

    /**
     * @see ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // From here r and b are the local width and height.
        r -= l;
        b -= t;

        backdrop.setSize(r, b);

        int count = getChildCount();
        if (count == 0)
            return;

        // Layout fragment layout over the full area.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof FragmentLayout))
                continue;
            // The fragments view is skipped here and laid out after the board, with bounds taken
            // from it.
            if (fragments != null && fragments.view == child)
                continue;
            child.layout(0, 0, r, b);
        }

        int bl = b; // Bottom limit of board.
        int w, h;

        // Layout ad view at the bottom right corner.
        if (adView != null) {
            w = adView.getMeasuredWidth();
            h = adView.getMeasuredHeight();
            adView.layout(r - w, b - h, r, b);
            bl = b - h;
        }

        if (board != null) {
            w = board.getMeasuredWidth();
            h = board.getMeasuredHeight();

            int a = 0;
            int t2;
            int l2 = 0;
            boolean centerBoard = false;

            if (r < b) { // portrait
                // Portrait: the board is centered in the space above the ad, and the +1 rounds odd
                // gaps up. a is the smaller of the top and bottom gaps; when the board is taller
                // than that space, a takes t2.
                t2 = (bl - h + 1) / 2;
                l2 = (r - w + 1) / 2;
                a = Math.min(t2, bl - t2 - h); // max padding
                if (bl - h < 0)
                    a = t2;
            }
            else { // Landscape layout.
                t2 = (b - h + 1) / 2;
                // Large-screen landscape reads the ad width, so adView must be set here. On
                // smaller screens l2 stays 0 and the board sits at the left edge.
                if (ResourceRegistry.instance.screenCategory >= 3) {
                    int bw = View.MeasureSpec.getSize(adView.getMeasuredWidth());
                    // Center the board when the ad view is narrow enough, otherwise align it left.
                    centerBoard = bw * 2 < r;
                    // The board is centered when the ad is narrower than half the view: r 1920
                    // with an ad of 900 centers it.
                    if (centerBoard)
                        l2 = (r - w + 1) / 2;
                    else
                        l2 = t2;
                }
            }

            // Layout board view.
            board.layout(l2, t2, l2 + w, t2 + h);
            backdrop.setBoardBounds(l2, t2, w, h);

            int top, left, p;
            if (r < b) { // portrait
                // Score offset p is capped at 5% of board width and at the free gap. left keeps
                // the outward shift within l2.
                p = Math.min(a, (int) (w * 0.05f));
                left = Math.min(l2, p);

                // Layout score of the dark side at the top left corner of the board.
                layoutScore(darkScore, l2 - left, t2, true, true, 0, p);

                // Layout score of the light side at the top right corner of the board.
                layoutScore(lightScore, l2 + w + left, t2, false, true, 0, p);

                // Layout score of the gray side at the bottom left corner of the board.
                layoutScore(grayScore, l2 - left, t2 + h, true, false, 0, p);

                // Fragments layout.
                if (fragments != null && fragments.view != null) {
                    fragments.view.layout(0, 0, l2 + w + left, t2 + h + p);
                }
            }
            else { // landscape
                // Landscape: scores stack 5% of board width below the board top, right of the
                // board. When centered, their right edges sit 0.15 board widths left of it.
                top = t2 + (int) (w * 0.05);
                left = l2 + (int) ((centerBoard ? -0.15 : 1.05) * w);

                // Score views stacked beside the board.
                layoutScore(darkScore, left, top, !centerBoard, true, 0, 0);
                layoutScore(lightScore, left, top, !centerBoard, true, 1, 0);
                layoutScore(grayScore, left, top, !centerBoard, true, 2, 0);

                if (fragments != null && fragments.view != null) {
                    fragments.view.layout(0, 0, r, b);
                }
            }

            // Runs only after the board bounds are final.
            GameResources.instance.layoutHandler.update((BaseActivity) getContext());
        }

        // Runs after both setSize and setBoardBounds.
        backdrop.update();
    }

    /**
     * Process layout of score view.
     *
     * @param v      the view instance
     * @param l      the X coordinate for layout
     * @param t      the Y coordinate for layout
     * @param left   true, if l is the left edge of the view, false if it is the right edge
     * @param top    true, if t is the top edge of the view, false if it is the bottom edge
     * @param index  the view index
     * @param offset the vertical offset
     */
    protected void layoutScore(View v, int l, int t, boolean left, boolean top, int index, int offset) {
        if (v == null)
            return;

        int w = View.MeasureSpec.getSize(v.getMeasuredWidth());
        int h = View.MeasureSpec.getSize(v.getMeasuredHeight());

        // A right edge becomes the left edge, and the result is kept at least 1% of screen size
        // from the left edge.
        l = (left ? l : l - w);
        l = Math.max(l, Math.round(ResourceRegistry.instance.screenSize * 0.01f));
        // offset pushes the view outward: up for a top anchor, down for a bottom one. Each index
        // drops 1.2 heights, so at h 100 the tops are 0, 120 and 240.
        t = (top ? t - offset : t - h + offset);
        t += (int) (index * (h * 1.2));

        v.layout(l, t, l + w, t + h);
    }

    /**
     * @see ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Fragments may use up to the full size.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);

        int total = getChildCount();

        // Fragments measurement.
        for (int i = 0; i < total; i++) {
            View child = getChildAt(i);
            if (!(child instanceof FragmentLayout))
                continue;
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // adView must be set before measuring; it gets exactly its layout-param size.
        ViewGroup.LayoutParams lp = adView.getLayoutParams();
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        adView.measure(widthMeasureSpec, heightMeasureSpec);

        // Board is 14 cells wide and 9 * sqrt(3) cells high.
        double dividerCells = 9d;
        double cellMultiplier = Math.sqrt(3d) * dividerCells;
        // Fit 14 cells across, then shrink to fit the height. At 1400 x 2000 the cell is 100 and
        // the board height is 9·√3·100 ≈ 1558. In portrait, the ad height is also reserved.
        double cellSize = w / (dividerCells + 5d);
        if (cellMultiplier * cellSize > h)
            cellSize = h / cellMultiplier;

        if (w < h && cellMultiplier * cellSize > h - lp.height)
            cellSize = (h - lp.height) / cellMultiplier;

        // Large screens get a 5% margin; this is skipped in the layout editor.
        if (!isInEditMode() && ResourceRegistry.instance.screenCategory >= 3)
            cellSize *= 0.95d;

        // Flooring keeps the board within the computed size.
        h = (int) Math.floor(cellSize * cellMultiplier);
        w = (int) Math.floor((dividerCells + 5d) * cellSize);
        // Measure board.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        board.measure(widthMeasureSpec, heightMeasureSpec);
        // The board's step sizes are only known after its measure, so scores are sized after it.
        float stepX = board.stepX, stepY = board.stepY;
        if (darkScore != null)
            darkScore.setCellSize(stepX, stepY);
        if (lightScore != null)
            lightScore.setCellSize(stepX, stepY);
        if (grayScore != null)
            grayScore.setCellSize(stepX, stepY);
    }

    public void recycle() {
        if (board != null)
            board.recycle();
        if (darkScore != null)
            darkScore.startAnimation();
        if (lightScore != null)
            lightScore.startAnimation();
        if (grayScore != null)
            grayScore.startAnimation();
    }

    /**
     * @see ViewGroup#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so both checks are needed.
        Bitmap background = (backdrop != null ? backdrop.bitmap : null);
        if (background != null && !background.isRecycled())
            canvas.drawBitmap(background, 0, 0, null);

        super.onDraw(canvas);
    }
}
