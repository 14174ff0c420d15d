/*
 * Hosts the game board view and three timer slot panels, and fits the board to the screen with the
 * panels placed around it. onMeasure sizes the board to the largest 14 by 9·√3 cell-unit rectangle
 * that fits, leaving room for the corner view in portrait, and passes the board's cell size to the
 * panels. onLayout then places the board, panels, corner view and overlay by orientation and gives
 * the board bounds to the shared BoardDrawer. onDraw paints the drawer's bitmap behind all
 * children, and run() releases that bitmap and drops the view references.
 */
package eu.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.AppUtils;
import unnamed.BaseActivity;
import unnamed.ChildLayoutGroup;
import unnamed.ClearableLayout;
import unnamed.ThemeResources;

/**
 * Game board container.
 */
public class BoardLayout extends ClearableLayout {

	// Board size in cell units: 14 wide, 9 * sqrt(3) high
	static final int BOARD_COLS = 14;
	static final int BOARD_ROWS = 9;

	/**
	 * Shared with the board view as its theme; resized in onLayout, and its bitmap is painted by
	 * onDraw.
	 */
	public BoardDrawer renderer;

	public BoardView3 board;

	public TimerSlotView leftPanel;
	public TimerSlotView rightPanel;
	public TimerSlotView bottomPanel;
	/**
	 * Found by id on the first measure and measured at its exact layout-param size; its top edge
	 * limits the board in portrait.
	 */
	public View cornerView;
	/**
	 * Set by attachOverlay; onLayout gives its container separate bounds instead of the full-size
	 * bounds other child groups get.
	 */
	public BoardOverlay overlayHelper;

	/**
	 * @param context the context
	 */
	public BoardLayout(Context context) {
		super(context);

		initViews();
	}

	public final void initViews() {
		setId(R.id.game_layout);

		setWillNotCacheDrawing(false);
		// A ViewGroup skips onDraw unless this is cleared, and the drawer's bitmap would then
		// never be painted.
		setWillNotDraw(false);

		renderer = new BoardDrawer();
		final Context context = getContext();
		board = new BoardView3(context);
		board.theme = renderer;
		addView(board);

		leftPanel = new TimerSlotView(context);
		leftPanel.setId(R.id.side_left);
		addView(leftPanel);

		rightPanel = new TimerSlotView(context);
		rightPanel.setId(R.id.side_right);
		addView(rightPanel);

		bottomPanel = new TimerSlotView(context);
		bottomPanel.setId(R.id.side_bottom);
		addView(bottomPanel);

		// Settings can still be unset here, and the listeners are then left unbound.
		final GameBoard state = (GameBoard)GameController.instance.settings;
		if (state != null) { state.bindListeners(board, leftPanel, rightPanel, bottomPanel); }
	}

	/** Releases the bitmap and drops the view references */
	@Override
	public final void run() {
		// Release bitmap
		if (renderer != null) {
			renderer.releaseBitmap();
			renderer = null;
		}

		// Unlink layout fields
		board = null;
		bottomPanel = null;
		rightPanel = null;
		leftPanel = null;
		cornerView = null;

		overlayHelper = null;

		// Always call super
		super.run();
	}

	public final void attachOverlay() {
		overlayHelper = new BoardOverlay();
		overlayHelper.showIn(getContext(), R.id.game_layout, false, false);
		// Needs initViews to have run, since it writes into the board; animate needs this method
		// to have run first, because it calls overlayHelper directly.
		board.effects = overlayHelper;
		board.refresh();
	}

	public final void animate(long length) {
		board.reset(length);
		overlayHelper.showIfNeeded();
		AppUtils.resetViewTree(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int w = r - l;
		final int h = b - t;

		renderer.setSize(w, h);

		final int count = getChildCount();
		if (count == 0) {
			return;
		}
		{
			View view;
			for (int a = 0; a < count; ++a) {
				view = getChildAt(a);
				// Child groups fill the whole layout, except the overlay container, which gets its
				// own bounds further down.
				if (view instanceof ChildLayoutGroup && (overlayHelper == null || overlayHelper.container != view)) {
					view.layout(0, 0, w, h);
				}
			}
		}
		int lastY;
		{
			if (cornerView != null) {
				final int x = w - cornerView.getMeasuredWidth();
				// lastY is the top of the corner view, which is pinned to the bottom-right corner;
				// with no corner view it is the full height.
				final int y = lastY = h - cornerView.getMeasuredHeight();
				cornerView.layout(x, y, w, h);
			} else {
				lastY = h;
			}
		}
		if (board != null) {
			final boolean isTall;
			boolean hasEnoughSpace = false;
			final int boardW = board.getMeasuredWidth();
			final int boardH = board.getMeasuredHeight();
			final int boardX;
			final int boardY;
			int offsetX;
			int offsetY = 0;

			if (w < h) {
				// Portrait: board centred above the corner view
				isTall = true;
				boardX = (w - boardW + 1) / 2;
				boardY = (lastY - boardH + 1) / 2;

				// Portrait example: w 1080, h 1920 and a 150-high corner view give lastY 1770; a
				// 1080 by 1202 board gets boardX 0 and boardY (1770 − 1202 + 1) / 2 = 284, and
				// offsetY is the smaller of the gaps above and below it, here both 284.
				offsetY = Math.min(boardY, (lastY - boardY - boardH));
				// When the board is taller than the space above the corner view, the lower gap is
				// negative, so the top gap is used.
				if (lastY - boardH < 0) {
					offsetY = boardY;
				}
			} else {
				// Landscape and square
				isTall = false;
				boardY = (h - boardH + 1) / 2;

				if (ThemeResources.instance.screenSizeClass >= 3) {
					// Centre the board only if twice the corner view width still fits
					hasEnoughSpace = (View.MeasureSpec.getSize(cornerView.getMeasuredWidth()) << 1) < w;

					if (hasEnoughSpace) {
						boardX = (w - boardW + 1) / 2;
					} else {
						// Too narrow to centre: the board is inset from the left by the same
						// margin it has from the top.
						boardX = boardY;
					}
				} else {
					boardX = 0;
				}
			}

			board.layout(boardX, boardY, boardX + boardW, boardY + boardH);
			renderer.setGeometry(boardX, boardY, boardW, boardH);

			if (isTall) {
				// The panel gap is capped at 5% of the board width; in the example space =
				// min(284, 54) = 54 and leftMarc = min(0, 54) = 0.
				final int space = Math.min(offsetY, (int)(boardW * 0.05f));
				final int leftMarc = Math.min(boardX, space);
				// The left panel's left edge is at the board's left, with its top raised by space;
				// the right panel's right edge is at the board's right; the bottom panel's bottom
				// edge is space below the board.
				layoutSide(leftPanel, boardX - leftMarc, boardY, true, true, 0, space);
				layoutSide(rightPanel, boardX + boardW + leftMarc, boardY, false, true, 0, space);
				layoutSide(bottomPanel, boardX - leftMarc, boardY + boardH, true, false, 0, space);

				if (overlayHelper != null && overlayHelper.container != null) {
					overlayHelper.container.layout(0, 0, boardX + boardW + leftMarc, boardY + boardH + space);
				}
			} else {
				// Panels are stacked left of a centred board, else right of it
				if (hasEnoughSpace) {
					// With a 1000-pixel board, the stack's right edge sits 150 px left of boardX;
					// otherwise its left edge is at boardX + 1050, 50 px past the board.
					offsetX = boardX + (int)((-0.15 * boardW));
				} else {
					offsetX = boardX + (int)((1.05 * boardW));
				}
				offsetY = boardY + (int)(boardW * 0.05);

				// All three panels share one anchor and differ only by index.
				layoutSide(leftPanel, offsetX, offsetY, !hasEnoughSpace, true, 0, 0);
				layoutSide(rightPanel, offsetX, offsetY, !hasEnoughSpace, true, 1, 0);
				layoutSide(bottomPanel, offsetX, offsetY, !hasEnoughSpace, true, 2, 0);

				if (overlayHelper != null && overlayHelper.container != null) {
					overlayHelper.container.layout(0, 0, w, h);
				}
			}

			BoardCatalog.instance.tileCache.requestTile((BaseActivity)getContext());
		}

		renderer.rebuild();
	}

	/**
	 * Places a panel at its measured size: isLeft makes x its left edge, else its right edge;
	 * isTopOrBottom makes y − padding its top, else y + padding its bottom. The left edge is never
	 * below 1% of the short screen side, and each index step moves the panel down 1.2 heights, so
	 * panels 100 high get tops at y, y + 120 and y + 240.
	 */
	protected final void layoutSide(View v, int x, int y, boolean isLeft, boolean isTopOrBottom, int index, int padding) {
		if (v != null) {
			final int w = View.MeasureSpec.getSize(v.getMeasuredWidth());
			final int h = View.MeasureSpec.getSize(v.getMeasuredHeight());
			final int l = Math.max(!isLeft ? x - w : x, Math.round(ThemeResources.instance.shortSide * 0.01f));
			final int t = (isTopOrBottom ? y - padding: y - h + padding) + (int)(index * (h * 1.2));

			v.layout(l, t, w + l, h + t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int w = getMeasuredWidth();
		final int h = getMeasuredHeight();

		final int constraint = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
		final int constraintY = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST);

		{
			final int childCount = getChildCount();
			View view;
			for (int i = 0; i < childCount; ++i) {
				view = getChildAt(i);

				if (view instanceof ChildLayoutGroup) {
					view.measure(constraint, constraintY);
				}
			}
		}

		if (cornerView == null) {
			cornerView = findViewById(R.id.ad);
		}

		// Measure: corner view at its fixed size
		int chatbarHeight;
		{
			final ViewGroup.LayoutParams layoutParams = cornerView.getLayoutParams();
			cornerView.measure(
				View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(chatbarHeight = layoutParams.height, View.MeasureSpec.EXACTLY)
			);
		}

		double maxDimension = Math.sqrt(3.0) * BOARD_ROWS;
		// Example: w 1080, h 1920 with a 150-high corner view. maxDimension ≈ 15.588 and scale
		// 1080 / 14 ≈ 77.14 give a height of about 1202.5, which fits in 1920 and in 1770, so the
		// board measures 1080 by 1202.
		double scaleFactor = w / (double)BOARD_COLS;

		// Fit Height
		if ((maxDimension * scaleFactor) > h) {
			scaleFactor = h / maxDimension;
		}

		// In portrait leave room for the corner view
		if (w < h && (scaleFactor * maxDimension) > h - chatbarHeight) {
			scaleFactor = (h - chatbarHeight) / maxDimension;
		}

		// Shrink hexagon on larger screens
		if (!isInEditMode() && ThemeResources.instance.screenSizeClass >= 3) {
			scaleFactor *= 0.95;
		}

		// Measure: Hexagon
		final int boardW = (int)Math.floor(BOARD_COLS * scaleFactor);
		final int boardH = (int)Math.floor(scaleFactor * maxDimension);
		board.measure(
			View.MeasureSpec.makeMeasureSpec(boardW, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(boardH, View.MeasureSpec.EXACTLY)
		);

		// Read after board.measure, so the board has to set its cell size while it is measured.
		final float columnWidth = board.cellWidth;
		final float rowHeight = board.cellHeight;

		// Update the side panel sizes
		if (leftPanel != null) { leftPanel.setSlotSize(columnWidth, rowHeight); }
		if (rightPanel != null) { rightPanel.setSlotSize(columnWidth, rowHeight); }
		if (bottomPanel != null) { bottomPanel.setSlotSize(columnWidth, rowHeight); }
	}

	public final void refreshPanels() {
		if (board != null) {
			board.startAnimation();
		}
		if (leftPanel != null) {
			leftPanel.startFade();
		}
		if (rightPanel != null) {
			rightPanel.startFade();
		}
		if (bottomPanel != null) {
			bottomPanel.startFade();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		{
			Bitmap bitmap = null;
			if (renderer != null) {
				bitmap = renderer.boardBitmap;
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
		}
		// The bitmap is painted first, so children, drawn after onDraw, appear on top of it.
		super.onDraw(canvas);
	}
}
