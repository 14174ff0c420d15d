/*
 * Draws and handles touches for a view with two layouts: puzzle pages, one page per view width and
 * turned with a perspective squeeze, or a strip of board tiles in staggered hex rows that scrolls
 * sideways, with inventory slots, arrows and a button. A single Scroller holds the horizontal
 * position. Gesture callbacks move it, computeScroll snaps it to a page or column boundary once no
 * finger is down, and draw() turns it into a page index or a tile offset. A touch becomes
 * touchRow/touchCol and then a cell or slot code, where negative codes stand for buttons and
 * arrows. ACTION_DOWN sets the hover target, and ACTION_UP acts only if that same target is still
 * under the finger. Bitmaps come from the shared BitmapCache and RenderContext, and each finished
 * load or animator tick just posts an invalidate.
 */
package eu.dalnovel;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.RenderContext;
import eu.almenex.core.util.SettingsStore;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.ToastManager;
import unnamed.BaseFragment;
import unnamed.BitmapCache;
import unnamed.BitmapListener;
import unnamed.ClearableView;
import unnamed.GameApplication;
import unnamed.ItemPickerFragment;
import unnamed.MultiplayerManager2;
import unnamed.Slot;
import unnamed.ThemeResources;
import unnamed.VectorRenderer;

/**
 * Scrollable board view: in the puzzle modes it shows one puzzle page at a
 * time, otherwise a horizontally scrolling strip of boards with item slots.
 */
public class BoardView2
        extends ClearableView
        implements ValueAnimator.AnimatorUpdateListener,
                GestureDetector.OnGestureListener,
                BitmapListener
{
    /**
     * Indexed by the tier that puzzleRules.getValue returns in MODE_AI pages, so that tier must
     * lie in 0..3.
     */
    static final int[] iconIds = new int[] { R.raw.stars_0, R.raw.stars_1,
            R.raw.stars_2, R.raw.stars_3 };
    /**
     * Indexed by a level's kind when drawing a locked MODE_AI page. Entry 0 is 0, which drawPage
     * treats as "no centre icon", and the last two entries name the same resource.
     */
    static final int[] pieceIconIds = new int[] { 0, R.raw.page_icon_1, R.raw.page_icon_2,
            R.raw.page_icon_3, R.raw.page_icon_4, R.raw.page_icon_5, R.raw.page_icon_6, R.raw.page_icon_7, R.raw.page_icon_8,
            R.raw.page_icon_8 };

    // ── Layout helpers ──────────────────────────────────────────────
    static final int[] cellGrid = { -1, -1, 0, 1, 2, -1, 11, 12, 13, 3,
            10, 17, -2, 14, 4, 9, 16, 15, 5, -1, 8, 7, 6, -1, -1 };

    // ── State ───────────────────────────────────────────────────────
    public int gameMode;
    /**
     * 0 in board-chooser mode (gameMode -1), otherwise the game's hintLevel(). It picks the
     * overlay key base in drawHudButtons and is passed to Slot.encode.
     */
    public int variant;
    /**
     * Number of inventory slots drawn across the top: 2 in MODE_LOCAL_B, 3 otherwise. The arrows
     * between them number one fewer.
     */
    public int slotCount;
    /**
     * Puzzle mode: the level (page) index of the selection, taken from the top byte of the stored
     * value. Strip mode: always -1.
     */
    public int selectedGroup;
    /**
     * Puzzle mode: the selected cell reference from cellGrid. Strip mode: the selected catalog
     * index, or -1 for none.
     */
    public int selectedCell;
    /**
     * hoverGroup/hoverCell name the target under a pressed finger, set on ACTION_DOWN and cleared
     * to -1 after the tap ends or the finger leaves it.
     */
    public int hoverGroup;
    public int hoverCell;
    /**
     * touchRow/touchCol are the output of the locate methods. When touchCol is -9999, touchRow
     * already holds a special negative code (button or arrow) rather than a row.
     */
    public int touchRow;
    public int touchCol;
    /**
     * True only in MODE_LOCAL_A and MODE_MPB, where each strip tile gets a player-count badge.
     */
    public boolean showBadges;
    /**
     * Strip mode only: maps a strip position (column * 4 + slot within column) to a catalog index.
     * Puzzle mode leaves it null.
     */
    public SparseIntArray positionToCell;
    /**
     * Strip mode only: a catalog index has an entry here when that board may be chosen. Tiles
     * without one are drawn with the shadow paint.
     */
    public SparseIntArray movableCells;
    /**
     * Y coordinate above which strip-mode touches hit the slot row (arrows, HUD button) instead of
     * the tile grid. It is recomputed in onSizeChanged.
     */
    public float boardTop;
    /**
     * Size of one hex cell bitmap. Tiles, highlights and buttons are centred inside a box of this
     * size.
     */
    public int cellBitmapWidth;
    public int cellBitmapHeight;

    /**
     * Largest snapped scroll position. Puzzle mode: (pages - 1) view widths. Strip mode: a whole
     * number of columns. See onSizeChanged.
     */
    public int maxScroll;
    public Bitmap selectionBitmap;
    public Bitmap highlightBitmap;
    public Bitmap arrowIcon;
    public Bitmap arrowIconActive;
    /**
     * draw() adds round(scrollAlpha * scrollStep) to the scroller position, so scrollAlpha from 0
     * to 1 shifts the view by up to scrollStep pixels without moving the scroller itself.
     */
    public int scrollStep;
    public float scrollAlpha;
    /**
     * The selection ring bitmap is 5% larger than two half-widths by four half-heights, so it
     * surrounds a cell.
     */
    public int ringWidth;
    public int ringHeight;
    public Bitmap badgeBitmap;
    public Bitmap badgeBitmapAlt;
    /**
     * Set when the mode shows puzzle pages. It changes scrolling units, touch mapping and drawing
     * throughout.
     */
    public boolean puzzleMode;
    public ProgressStore puzzleRules;
    /**
     * Cache keys for the normal and pressed HUD button images drawn in drawHudButtons.
     */
    public long buttonId;
    public long buttonIdAlt;
    public BitmapFactory.Options decodeOptions;
    public Paint paint;
    public int buttonSize;

    /**
     * Width of one strip column: the scroll unit in strip mode, and the basis of the snap
     * animation speed in both modes.
     */
    public int cellPeriod;
    /**
     * Half the cell width. Cell x positions step in multiples of it (2 per column, plus 1 for
     * shifted rows).
     */
    public float cellSpacingX;
    /**
     * Half the cell height. Rows step 3 half-heights apart, so hex rows overlap.
     */
    public float cellSpacingY;
    public Scroller scroller;
    /**
     * True while a finger is down or more than one pointer is present. computeScroll snaps only
     * when it is false.
     */
    public boolean touchInProgress;
    /**
     * How far past 0 or maxScroll a drag may pull the content: a quarter of the view width.
     */
    public int overscroll;
    /**
     * Created lazily by startPulse and torn down in run(). While it runs, the button cell is drawn
     * scaled by its value.
     */
    public ValueAnimator pulseAnimator;

    // ── Android helpers ─────────────────────────────────────────────
    public GestureDetector gestureDetector;
    public Bitmap buttonBitmap;
    public Bitmap buttonBitmapPressed;

    /**
     * Builds everything in initialize, so the view is ready to measure and draw once constructed.
     */
    public BoardView2(BoardFragment fragment)
    {
        super(fragment.getActivity());
        initialize(fragment);
    }

    /**
     * Reads the geometry from BoardCatalog, pre-renders the button, highlight and ring bitmaps
     * onto the shared RenderContext canvas, and decides between puzzle mode and strip mode. In
     * strip mode it fills the position and movable-cell maps. The geometry fields must be set
     * before the bitmaps are sized, and the mode must be known before the maps are built.
     */
    public final void initialize(BoardFragment fragment)
    {
        BitmapCache bitmapCache = BitmapCache.instance;

        // Registers for onBitmapsLoaded, so tiles that were only queued get drawn once they
        // arrive.
        bitmapCache.addListener(this);
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new Scroller(getContext(),
                new DecelerateInterpolator(1.0f));

        GameBoard localGame = (GameBoard) GameController.instance.settings;

        // A fragment with gameMode -1 opens the board chooser. Any other case takes the mode and
        // hint level from the running game.
        if (fragment != null && fragment.gameMode == -1)
        {
            gameMode = fragment.gameMode;
            variant = 0;
        }
        else
        {
            gameMode = localGame.id;
            variant = localGame.hintLevel();
        }

        BoardCatalog boardCatalog = BoardCatalog.instance;

        cellPeriod = boardCatalog.tileSize;
        cellSpacingX = boardCatalog.halfWidth;
        cellSpacingY = boardCatalog.halfHeight;
        cellBitmapWidth = boardCatalog.hexWidth;
        cellBitmapHeight = boardCatalog.hexHeight;

        // A copy, so that setting the even-odd fill type does not change the catalog's shared
        // path.
        Path hexClip = new Path(boardCatalog.hexPath);
        hexClip.setFillType(Path.FillType.EVEN_ODD);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inDensity = 369;
        decodeOptions.inScaled = true;
        decodeOptions.inTargetDensity = cellBitmapWidth;
        decodeOptions.inPreferredConfig =
                Bitmap.Config.ARGB_8888;
        decodeOptions.inMutable = true;

        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
        paint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // One shared canvas is pointed at each pre-rendered bitmap in turn. restoreCanvas at the
        // end hands it back, so nothing in between may return early.
        Canvas drawCanvas =
                RenderContext.instance.canvas;
        Paint drawPaint =
                RenderContext.instance.whitePaint;
        VectorRenderer vectorRenderer =
                RenderContext.instance.drawer;

        // Buttons are 90% of a cell, which is why the hex path is scaled by 0.9 when filled below.
        int buttonPx =
                Math.round(cellBitmapWidth * 0.9f);
        int buttonPy =
                Math.round(cellBitmapHeight * 0.9f);

        ringWidth =
                (int) (cellSpacingX * 2.0f * 1.05f);
        ringHeight =
                (int) (cellSpacingY * 4.0f * 1.05f);

        buttonBitmap = bitmapCache.createBitmap(
                buttonPx, buttonPy, false, fragment);
        buttonBitmapPressed = bitmapCache.createBitmap(
                buttonPx, buttonPy, false, fragment);
        highlightBitmap = bitmapCache.createBitmap(
                cellBitmapWidth,
                cellBitmapHeight, false, fragment);
        selectionBitmap = bitmapCache.createBitmap(
                ringWidth, ringHeight, false, fragment);

        // Resource for the label drawn on the centre button: the choose label in chooser mode, the
        // start label otherwise.
        int chipColor =
                gameMode != -1 ? R.raw.label_start : R.raw.label_choose;

        // Normal button: the hex is filled with a diagonal gradient inside a save/restore so the
        // 0.9 scale stays local, then the label is drawn centred vertically.
        buttonBitmap.eraseColor(0);
        drawCanvas.setBitmap(buttonBitmap);
        drawPaint.setShader(new LinearGradient(
                0.0f, buttonPy, buttonPx, 0.0f,
                -6030605, -16741633,
                Shader.TileMode.CLAMP));
        drawCanvas.save(1);
        drawCanvas.scale(0.9f, 0.9f);
        drawCanvas.drawPath(hexClip, drawPaint);
        drawCanvas.restore();
        // The shader is cleared because whitePaint is shared and would otherwise paint later text
        // and bitmaps with the gradient.
        drawPaint.setShader(null);
        vectorRenderer.setCanvasTarget(drawCanvas, null);
        vectorRenderer.drawRawResource(chipColor,
                0.0f, buttonPy * 0.5f, buttonPx, -1.0f, 0.0f, 16);

        // Pressed button: same shape and label, with a different gradient.
        buttonBitmapPressed.eraseColor(0);
        drawCanvas.setBitmap(buttonBitmapPressed);
        drawPaint.setShader(new LinearGradient(
                0.0f, buttonPy, buttonPx, 0.0f,
                -25762, -3781042,
                Shader.TileMode.CLAMP));
        drawCanvas.save(1);
        drawCanvas.scale(0.9f, 0.9f);
        drawCanvas.drawPath(hexClip, drawPaint);
        drawCanvas.restore();
        drawPaint.setShader(null);
        vectorRenderer.setCanvasTarget(drawCanvas, null);
        vectorRenderer.drawRawResource(chipColor,
                0.0f, buttonPy * 0.5f, buttonPx, -1.0f, 0.0f, 16);

        // Highlight: the hex filled with a translucent colour. The shared paint's colour is reset
        // right after.
        highlightBitmap.eraseColor(0);
        drawCanvas.setBitmap(highlightBitmap);
        drawPaint.setColor(-2130732194);
        drawCanvas.drawPath(hexClip, drawPaint);
        drawPaint.setColor(-16777216);

        selectionBitmap.eraseColor(0);
        drawCanvas.setBitmap(selectionBitmap);
        vectorRenderer.setCanvasTarget(drawCanvas, null);
        vectorRenderer.drawRawResource(R.raw.select_ring, 0.0f,
                ringHeight * 0.5f, ringWidth, -1.0f, 0.0f, 16);
        RenderContext.instance.restoreCanvas();

        // The arrows are decoded synchronously at 3/4 of a cell width, so drawBoard and the touch
        // hit box can use their size straight away.
        arrowIcon = bitmapCache.decodeNow(
                BitmapCache.makeKey(432345564227567616L,
                        cellBitmapWidth * 3 / 4, -1, R.raw.arrow_swap),
                this);
        arrowIconActive = bitmapCache.decodeNow(
                BitmapCache.makeKey(432345564227567616L,
                        cellBitmapWidth * 3 / 4, -1, R.raw.arrow_swap_active),
                this);

        // Starts with no hover target.
        setHighlight(-1, -1);
        puzzleMode = false;
        puzzleRules = null;

        // Modes 100 and 101 show puzzle pages ruled by the ProgressStore in slot 200 or 201. Every
        // other mode uses the board strip.
        if (gameMode == GameBoard.MODE_AI)
        {
            // The ProgressStore decides which cells are available, unlocked, reachable and what
            // tier each shows.
            puzzleRules = (ProgressStore)
                    GameApplication.instance.progressState.findItem(200);
            puzzleMode = true;
        }

        if (gameMode == GameBoard.MODE_LOCAL_C)
        {
            puzzleRules = (ProgressStore)
                    GameApplication.instance.progressState.findItem(201);
            puzzleMode = true;
        }

        if (!puzzleMode)
        {
            // The capacity of 18 per board entry is only a size hint. The maps grow as needed.
            positionToCell =
                    new SparseIntArray(boardCatalog.boardEntries.size() * 18);
            movableCells =
                    new SparseIntArray(boardCatalog.boardEntries.size() * 18);

            if (gameMode == -1)
            {
                // Chooser layout: position 0 maps to catalog index 80, then position i + 1 maps to
                // the i-th entry of boardIndex, and every such board is marked movable. With three
                // boards in boardIndex, positions 0..3 are filled.
                positionToCell.append(0, 80);
                movableCells.append(80, 1);

                BoardCatalog catalogCopy = BoardCatalog.instance;
                SparseIntArray boardIndexCopy =
                        BoardCatalog.boardIndex;

                for (int boardIdx = 0; boardIdx < boardIndexCopy.size();
                         boardIdx++)
                {
                    int catalogIdx =
                            boardIndexCopy.valueAt(boardIdx);
                    positionToCell.append(boardIdx + 1, catalogIdx);
                    movableCells.append(catalogIdx, 1);
                }
            }
            else
            {
                // In a game, the board collects the boards it knows into positionToCell and the
                // playable ones into movableCells. The last flag is set only in MODE_LOCAL_B.
                localGame.collectAllMoves(positionToCell,
                        -1, gameMode == GameBoard.MODE_LOCAL_B);
                localGame.collectPlayableMoves(movableCells,
                        -1, gameMode == GameBoard.MODE_LOCAL_B);
            }
        }

        // HUD buttons are 10% larger than the multiplayer avatar size. Touch tests use the same
        // buttonSize square.
        buttonSize = Math.round(
                MultiplayerManager2.instance.avatarSize * 1.1f);
        buttonId = BitmapCache.makeKey(432345564227567616L,
                buttonSize, buttonSize, R.raw.hud_button);
        buttonIdAlt = BitmapCache.makeKey(432345564227567616L,
                buttonSize, buttonSize, R.raw.hud_button_pressed);
        slotCount = gameMode == GameBoard.MODE_LOCAL_B ? 2 : 3;
        showBadges = gameMode == GameBoard.MODE_LOCAL_A || gameMode == GameBoard.MODE_MPB;

        if (showBadges)
        {
            // Badges are 1.5% wider than a cell so they frame the tile. The height of -1 is passed
            // to makeKey as given.
            int badgeSize = Math.round(cellBitmapWidth * 1.015f);
            badgeBitmap = bitmapCache.decodeNow(
                    BitmapCache.makeKey(432345564227567616L,
                            badgeSize, -1, R.raw.badge_two_players),
                    this);
            badgeBitmapAlt = bitmapCache.decodeNow(
                    BitmapCache.makeKey(432345564227567616L,
                            badgeSize, -1, R.raw.badge_three_players),
                    this);
        }
    }

    /**
     * Clears the pulse animator before the base class runs. Listeners are removed first because
     * end() jumps to the final value and would otherwise call onAnimationUpdate on this view.
     */
    @Override
    public final void run()
    {
        if (pulseAnimator != null)
        {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.removeAllListeners();
            pulseAnimator.end();
            pulseAnimator = null;
        }
        super.run();
    }

    /**
     * Does nothing while a pulse is already running. Otherwise it reuses or creates a 600 ms
     * animation from 1 to 1.15 and back to 1, and each tick invalidates the view.
     */
    public final void startPulse()
    {
        if (pulseAnimator != null && pulseAnimator.isStarted()) return;
        if (pulseAnimator == null)
        {
            pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.15f, 1.0f);
            pulseAnimator.setDuration(600);
            pulseAnimator.setInterpolator(BaseFragment.DECELERATE_INTERPOLATOR);
            pulseAnimator.addUpdateListener(this);
        }
        pulseAnimator.start();
    }

    /**
     * Scales the canvas about (cx, cy) by the current pulse value. It saves only while the pulse
     * runs, so a call must be paired with restorePulseScale in the same frame.
     */
    public final void applyPulseScale(Canvas canvas, float cx, float cy)
    {
        if (pulseAnimator != null && pulseAnimator.isRunning())
        {
            float scale = (Float) pulseAnimator.getAnimatedValue();
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(scale, scale, cx, cy);
        }
    }

    /**
     * Undoes applyPulseScale under the same condition it saved with.
     */
    public final void restorePulseScale(Canvas canvas)
    {
        if (pulseAnimator != null && pulseAnimator.isRunning())
            canvas.restore();
    }


    /**
     * Called with a 0..1 value to nudge the drawn position by a fraction of scrollStep (see draw),
     * and redraws.
     */
    public void setScrollAlpha(float alpha)
    {
        scrollAlpha = alpha;
        InvalidatorHolder.invalidator.postInvalidate(this);
    }

    /**
     * Restores the selected group and cell from the stored selection and jumps the scroller
     * straight to them. A duration of 0 sets the position without animating.
     */
    public final void scrollToSelection()
    {
        int selected = -1;

        if (gameMode != -1)
        {
            selected = GameController.instance.inventory.slotId;

            // A value with a full top byte is not a puzzle selection
            if (puzzleMode && (selected & ~0xffffff) == -16777216)
            {
                // The reset is written back to the inventory as well, so the strip-style value is
                // not read again.
                selected = 0;
                GameController.instance.inventory.slotId = 0;
            }
        }
        else
        {
            selected = BoardCatalog.getSelectedBoardOrDefault();
        }

        if (selected != -1)
        {
            int scrollPage;

            if (puzzleMode)
            {
                // Puzzle selections pack the level index in the top byte and the cell in the next
                // byte. For example 0x02050000 gives group 2, cell 5, and a scroll of 10
                // cellPeriods.
                selectedGroup = selected >>> 24;
                selectedCell = selected >>> 16 & 255;
                scrollPage = selectedGroup * 5;
            }
            else
            {
                selectedGroup = -1;
                // The strip encoding keeps the catalog index in the low 16 bits.
                selectedCell = selected & 65535;
                // Returns -1 when the cell is not on the strip, which counts as under 9 and so
                // scrolls to 0.
                int indexInBoard =
                        positionToCell.indexOfValue(selectedCell);

                // Selections among the first 9 positions show from the start. Later ones scroll
                // (index - 6) / 4 columns: index 14 gives 2 columns, placing the selection inside
                // the visible window.
                scrollPage = indexInBoard < 9 ? 0 : (indexInBoard - 6) / 4;
            }

            if (puzzleMode)
            {
                // scrollStep points forward unless the selected level is the last one, so a
                // scrollAlpha shift never reaches past the final page.
                boolean goingDown =
                        selectedGroup + 1 < BoardCatalog.instance.boardEntries.size();

                scrollStep = (goingDown ? 5 : -5) * cellPeriod;
                scroller.startScroll(scrollPage * cellPeriod, 0, 0, 0, 0);
                InvalidatorHolder.invalidator.postInvalidate(this);
            }
            else
            {
                scrollStep = 5 * cellPeriod;
                scroller.startScroll(scrollPage * cellPeriod, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Sets the hover target and redraws. (-1, -1) clears it.
     */
    public final void setHighlight(int groupIndex, int cellIndex)
    {
        hoverGroup = groupIndex;
        hoverCell = cellIndex;
        InvalidatorHolder.invalidator.postInvalidate(this);
    }

    /**
     * Maps a touch to a row and column of the 5x5 puzzle grid. The HUD corner button in
     * MODE_LOCAL_C gives code -5 instead. Rows are 3 half-heights apart and shifted by one
     * half-width per row, so two candidate rows are tried and the nearer reference point wins.
     */
    public final void locateCellInGrid(float touchX, float touchY)
    {
        boolean isButtonTouch =
                gameMode == GameBoard.MODE_LOCAL_C && touchX >= getWidth() - buttonSize && touchY < buttonSize;

        if (isButtonTouch)
        {
            touchCol = -9999;
            touchRow = -5;
            return;
        }

        // The grid origin sits 6 half-widths and 6 half-heights before the view centre, so row 2,
        // column 2 (the button cell) lands in the middle.
        float originX = (-6.0f * cellSpacingX + getWidth() * 0.5f);
        float originY = (-6.0f * cellSpacingY + getHeight() * 0.5f);
        float adjustedX = touchX - originX;
        float adjustedY = touchY - originY;

        // The lower candidate row. The half-cell bias assigns points in the overlap between rows
        // to the row below.
        int row = (int) Math.floor((adjustedY + cellBitmapHeight * 0.5f) / (3.0f * cellSpacingY));
        int colDown = Math.round((adjustedX / cellSpacingX - row) * 0.5f);
        int colUp = Math.round((adjustedX / cellSpacingX - row + 1.0f) * 0.5f);

        float downArmX = ((colDown << 1) + row) * cellSpacingX - adjustedX;
        float downArmY = row * 3 * cellSpacingY - adjustedY;
        float upArmX = ((colUp << 1) + row - 1) * cellSpacingX - adjustedX;
        float upArmY = ((row * 3) - 3) * cellSpacingY - adjustedY;

        // Example with cellSpacingX = cellSpacingY = 10 and cellBitmapHeight = 40, at adjusted
        // (40, 25): row = 1 and colDown = colUp = 2. The down point (50, 30) is 125 away squared
        // and the up point (40, 0) is 625, so the result is row 1, column 2.
        if (downArmX * downArmX + downArmY * downArmY < upArmX * upArmX + upArmY * upArmY)
        {
            touchCol = colDown;
            touchRow = row;
        }
        else
        {
            touchCol = colUp;
            touchRow = row - 1;
        }
    }

    /**
     * Strip-mode hit test. Below boardTop, or always in chooser mode, it finds the hex tile under
     * the finger in the scrolled grid. Above it, it checks the HUD button (code -5) and the arrows
     * between slots (codes -3, -4), leaving -1 for a miss.
     */
    public final void locateCellOnBoard(float x, float y)
    {
        if (y >= boardTop || gameMode == -1)
        {
            // Adding one cellPeriod before the modulo keeps the pixel remainder non-negative for
            // small negative positions: currX -30 with cellPeriod 100 gives 70. This matches the
            // remainder draw() passes to drawBoard.
            float scrollOffset = scroller.getCurrX() + cellPeriod;
            float originX = -6.0f * cellSpacingX
                    + getWidth() * 0.5f - scrollOffset % cellPeriod;
            float originY = getHeight() - 9.0f * cellSpacingY
                    - ringHeight * 0.5f;

            float cx = x - originX;
            float cy = y - originY;

            int row = (int) Math.floor((cellBitmapHeight * 0.5f + cy)
                    / (cellSpacingY * 3.0f));
            // Here rows 0 and 2 are shifted by one half-width ((row + 1) & 1) instead of by the
            // row number. This matches drawBoard's staggered strip, where the offset alternates.
            int colDown = Math.round((cx / cellSpacingX - (row + 1 & 1)) * 0.5f);
            int colUp = Math.round((cx / cellSpacingX - (row & 1)) * 0.5f);

            float downArmX = ((colDown << 1) + (row + 1 & 1)) * cellSpacingX - cx;
            float downArmY = row * 3 * cellSpacingY - cy;
            float upArmX = ((colUp << 1) + (row & 1)) * cellSpacingX - cx;
            float upArmY = ((row * 3) - 3) * cellSpacingY - cy;

            if (downArmX * downArmX + downArmY * downArmY
                    < upArmX * upArmX + upArmY * upArmY)
            {
                touchCol = colDown;
                touchRow = row;
            }
            else
            {
                touchCol = colUp;
                touchRow = row - 1;
            }
        }
        else
        {
            // Defaults to "nothing hit" so that early returns leave -1 for getTouchedSlot.
            touchRow = -1;
            touchCol = -1;

            if (x < 0.0f || y < 0.0f || x >= getWidth())
                return;

            boolean isButtonTouch =
                    gameMode == GameBoard.MODE_LOCAL_B && x >= getWidth() - buttonSize && y < buttonSize;

            if (isButtonTouch)
            {
                touchCol = -9999;
                touchRow = -5;
                return;
            }

            for (int slotIdx = 0; slotIdx < slotCount - 1;
                     slotIdx++)
            {
                // The arrow hit box is centred where drawBoard centres each arrow, halfway between
                // two slots. It extends half the icon width plus a 10% pad sideways, and from the
                // pad above the icon top to the pad below its bottom.
                float arrowPad =
                        arrowIcon.getWidth() * 0.1f;
                float arrowLeft =
                        (getWidth() - cellBitmapWidth) * 0.5f
                                - cellSpacingX * 0.5f
                                + cellSpacingX * 3.0f * slotIdx;
                float arrowRight =
                        arrowIcon.getWidth() * 0.5f + arrowPad;
                float arrowTopX =
                        cellSpacingX * 0.4f;
                float arrowBottom =
                        arrowTopX + arrowPad + arrowIcon.getHeight();

                if (x >= arrowLeft - arrowRight && x < arrowLeft + arrowRight
                        && y >= arrowTopX - arrowPad && y <= arrowBottom)
                {
                    touchCol = -9999;
                    // The first arrow gives -3 and the second -4. onTouchEvent turns these into
                    // applyChoice(1) and applyChoice(2).
                    touchRow = -3 - slotIdx;
                    break;
                }
            }
        }
    }

    /**
     * Turns the located puzzle position into a cellGrid reference: -9999 passes the special code
     * through, and anything outside 5x5 gives -1. Row 2, column 2 gives index 12, which is -2, the
     * centre button.
     */
    public final int getTouchedCell()
    {
        if (touchCol == -9999) return touchRow;

        if (touchCol >= 0 && touchCol < 5 && touchRow >= 0 && touchRow < 5)
            return cellGrid[touchRow * 5 + touchCol];

        return -1;
    }

    /**
     * Turns the located strip position into a catalog index using the formula drawBoard uses for
     * placing tiles. Row 3, column 5 is the button (-2), and anything outside 4 rows by 7 columns
     * or past the map gives -1.
     */
    public final int getTouchedSlot()
    {
        if (touchCol == -9999) return touchRow;

        if (touchCol < 0 || touchCol >= 7 || touchRow < 0 || touchRow >= 4)
            return -1;

        if (touchRow == 3 && touchCol == 5) return -2;

        int currentScroll = scroller.getCurrX();
        // Negative scroll counts as the column before position 0, matching draw().
        int cellOffset = currentScroll >= 0
                ? currentScroll / cellPeriod << 2 : -4;

        int rowParity = touchRow + 1 & 1;
        int stripRemainder = (touchRow & 2) / 2;
        // Within one column, rows 1, 3, 0, 2 get offsets -4, -3, -2, -1. Example: scroll 250 with
        // cellPeriod 100 gives cellOffset 8, so row 0, column 1 is position 8 + 2 + 0 + 4 - 4 =
        // 10.
        int index = cellOffset + rowParity * 2 + stripRemainder + touchCol * 4 - 4;

        if (index >= 0 && index < positionToCell.size())
            return positionToCell.get(index);

        return -1;
    }

    /**
     * Concatenates a perspective matrix, built in the shared RenderContext array and matrix, after
     * a save the caller must restore. Content at x = translateX is drawn at x = 0, shrunk
     * vertically about pivotY by the last argument (baseScale is its reciprocal). x = translateX +
     * videoW keeps its place at full scale, and points in between are scaled by a weight that
     * changes linearly with x.
     */
    public final void applySlideTransform(Canvas c, float translateX, float
            pivotY, float videoW, float videoH)
    {
        float baseScale = 1.0f / videoH;
        float[] m = RenderContext.instance.matrixValues;

        m[0] = (videoW + translateX) / videoW;
        m[1] = 0.0f;
        m[2] = -translateX * m[0];

        m[3] = (1.0f - baseScale) * pivotY / videoW;
        m[4] = 1.0f;
        m[5] = -m[3] * (translateX + videoW);

        m[6] = (1.0f - baseScale) / videoW;
        m[7] = 0.0f;
        m[8] = baseScale - m[6] * translateX;

        Matrix perspectiveMatrix =
                RenderContext.instance.tempMatrix;

        perspectiveMatrix.setValues(m);

        c.save(1);
        c.concat(perspectiveMatrix);
    }

    /**
     * The mirror of applySlideTransform, also saved for the caller to restore. x = translateX
     * stays fixed at full scale, while x = translateX + videoW is drawn at x = videoH (the fifth
     * argument), squashed vertically by baseScale about pivotY. drawBoard uses it to squeeze a
     * tile at the right edge into the space left before that edge.
     */
    public final void applyPageTransform(Canvas c, float translateX, float
            pivotY, float videoW, float videoH, float baseScale)
    {
        float c2 = 1.0f / baseScale;
        float[] m = RenderContext.instance.matrixValues;

        m[0] = (videoH * c2 - translateX) / videoW;
        m[1] = 0.0f;
        m[2] = (1.0f - m[0]) * translateX;

        m[3] = (c2 - 1.0f) * pivotY / videoW;
        m[4] = 1.0f;
        m[5] = -m[3] * translateX;

        m[6] = (c2 - 1.0f) / videoW;
        m[7] = 0.0f;
        m[8] = 1.0f - m[6] * translateX;

        Matrix perspectiveMatrix =
                RenderContext.instance.tempMatrix;

        perspectiveMatrix.setValues(m);

        c.save(1);
        c.concat(perspectiveMatrix);
    }

    // ── Puzzle page drawing ─────────────────────────────────────────
    // levelIndex: which puzzle level; baseDisplacement: horizontal shift px;
    // scrollingLeft: true for the page sliding out, false for the one coming in.
    public final void drawPage(Canvas canvas, int levelIndex,
            float baseDisplacement, boolean scrollingLeft)
    {
        // draw() passes -1 while the scroll is before the first page, and the next index past the
        // last. Both are skipped here.
        if (levelIndex < 0 || levelIndex >= BoardCatalog.instance.boardEntries.size())
            return;

        float originX = -6.0f * cellSpacingX
                + (getWidth() - cellBitmapWidth) * 0.5f;
        float originY = -6.0f * cellSpacingY
                + (getHeight() - cellBitmapHeight) * 0.5f;

        Paint textPaint = RenderContext.instance.whitePaint;
        Paint shadowPaint = RenderContext.instance.lightingPaint;

        // Queues loads for this level's cells on every draw, so the getCachedBitmap lookups below
        // fill in on later frames.
        releaseLevelBitmaps(levelIndex);

        BoardCatalog catalog = BoardCatalog.instance;
        Stats levelEntry =
                (Stats) catalog.boardEntries.get(levelIndex);

        int pageSaveCount = canvas.save(1);

        float shadowProgress;

        // The outgoing page is drawn over 0..d and the incoming one over d..width, both narrowed
        // with the perspective transforms. The square root makes the vertical shrink ease off near
        // full size.
        if (scrollingLeft)
        {
            shadowProgress = baseDisplacement / getWidth();

            if (baseDisplacement < getWidth())
            {
                applySlideTransform(canvas, baseDisplacement - getWidth(),
                        getHeight() * 0.5f, getWidth(),
                        (float) Math.sqrt(shadowProgress));
                canvas.translate(baseDisplacement - getWidth(), 0.0f);
            }
        }
        else
        {
            shadowProgress = 1.0f - baseDisplacement / getWidth();
            applyPageTransform(canvas, baseDisplacement,
                    getHeight() * 0.5f, getWidth(), getWidth(),
                    (float) Math.sqrt(shadowProgress));
            canvas.translate(baseDisplacement, 0.0f);
        }

        // Fades near the fold: the alpha is 850 times the progress, so 0.2 gives 170, and at 0.3
        // it reaches 255, meeting full opacity with no jump.
        if (shadowProgress < 0.3f)
        {
            textPaint.setAlpha((int) (850.0f * shadowProgress));
            shadowPaint.setAlpha((int) (shadowProgress * 850.0f));
        }

        BitmapCache bitmapCache = BitmapCache.instance;
        int stageKey = levelEntry.phase;

        // In MODE_AI the stage icon counts the other way for phases below 3: 0, 1, 2 become 3, 2,
        // 1.
        if (gameMode == GameBoard.MODE_AI && stageKey < 3)
            stageKey = 3 - stageKey;

        long iconId = stageKey | 0x700000000000000L;
        Bitmap iconBitmap = bitmapCache.getOrQueue(iconId, null);

        if (iconBitmap != null)
        {
            float iconX = (buttonSize - iconBitmap.getWidth()) * 0.5f;
            float iconY = (buttonSize - iconBitmap.getHeight()) * 0.5f;

            canvas.drawBitmap(iconBitmap, iconX, iconY, textPaint);
        }

        if (gameMode == GameBoard.MODE_LOCAL_C)
            drawHudButtons(canvas);

        // Declared outside the loop, so a cell that gets no bitmap or has no rules keeps the
        // values from the cell before it.
        boolean cellReachable = true;
        boolean cellOccupied = true;

        for (int cellRow = 0; cellRow < 5; cellRow++)
        {
            for (int cellCol = 0; cellCol < 5; cellCol++)
            {
                int gridIndex = cellRow * 5 + cellCol;
                int cellRef = cellGrid[gridIndex];

                // Gaps in the hex grid.
                if (cellRef == -1)
                    continue;

                Bitmap cellBitmap = null;

                if (cellRef >= 0)
                {
                    int cellKey = levelEntry.values.get(cellRef);
                    cellBitmap = bitmapCache.getCachedBitmap(
                            catalog.getBoardKey(cellKey));
                }

                if (cellRef == -2)
                {
                    boolean isHovered =
                            hoverGroup == levelIndex && hoverCell == cellRef;
                    cellBitmap = isHovered
                            ? buttonBitmapPressed : buttonBitmap;
                }

                // Same layout as locateCellInGrid: 2 half-widths per column plus one per row, and
                // 3 half-heights per row. Row 2, column 2 gives originX + 6 * cellSpacingX, the
                // horizontally centred position.
                float cellX = originX
                        + ((cellCol << 1) + cellRow) * cellSpacingX;
                float cellY = originY + cellRow * 3 * cellSpacingY;

                if (cellBitmap != null)
                {
                    if (puzzleRules != null)
                    {
                        // Cells ask whether they are available. The button asks whether the level
                        // is unlocked. A cell that is not available but is reachable still draws
                        // with the normal paint.
                        if (cellRef >= 0)
                            cellOccupied = puzzleRules.isAvailable(levelEntry.kind, cellRef);
                        else
                            cellOccupied = puzzleRules.isUnlocked(levelEntry.kind);

                        cellReachable = cellOccupied
                                || puzzleRules.isReachable(levelEntry.kind, cellRef);
                    }

                    boolean isButtonCell = cellRef == -2;

                    if (isButtonCell)
                    {
                        float pivotX = cellX + cellBitmapWidth * 0.5f;
                        float pivotY = cellY + cellBitmapHeight * 0.5f;
                        applyPulseScale(canvas, pivotX, pivotY);
                    }

                    float drawX = cellX + (cellBitmapWidth - cellBitmap.getWidth()) * 0.5f;
                    float drawY = cellY + (cellBitmapHeight - cellBitmap.getHeight()) * 0.5f;

                    canvas.drawBitmap(cellBitmap, drawX, drawY,
                            cellReachable ? textPaint : shadowPaint);

                    if (isButtonCell)
                        restorePulseScale(canvas);
                }

                // The button shows hover through its pressed bitmap, so it gets no highlight
                // overlay.
                if (hoverGroup == levelIndex && hoverCell == cellRef
                        && cellRef != -2)
                {
                    canvas.drawBitmap(highlightBitmap, cellX, cellY, textPaint);
                }

                if (selectedGroup == levelIndex && selectedCell == cellRef)
                {
                    float ringX = cellX
                            - (selectionBitmap.getWidth() - cellBitmapWidth) * 0.5f;
                    float ringY = cellY
                            - (selectionBitmap.getHeight() - cellBitmapHeight) * 0.5f;

                    canvas.drawBitmap(selectionBitmap, ringX, ringY, textPaint);
                }

                if (cellOccupied
                        && (gameMode == GameBoard.MODE_LOCAL_C || gameMode == GameBoard.MODE_AI))
                {
                    int tier = puzzleRules.getValue(levelEntry.kind, cellRef);

                    // Tier 0 shows an icon only in MODE_AI (iconIds[0]). In MODE_LOCAL_C only
                    // positive tiers do, keyed from GameController.pepper.
                    if (tier > 0 || tier == 0 && gameMode == GameBoard.MODE_AI)
                    {
                        long iconKey = gameMode == GameBoard.MODE_LOCAL_C
                                ? (GameController.pepper | tier)
                                : BitmapCache.makeKey(
                                        432345564227567616L,
                                        cellBitmapWidth,
                                        -1, iconIds[tier]);
                        Bitmap iconBmp = bitmapCache.getOrQueue(iconKey, null);

                        if (iconBmp != null)
                        {
                            float iconX = cellX
                                    - (iconBmp.getWidth() - cellBitmapWidth) * 0.5f;
                            float iconY = cellY
                                    - (iconBmp.getHeight() - cellBitmapHeight) * 0.5f;

                            canvas.drawBitmap(iconBmp, iconX, iconY, textPaint);
                        }
                    }
                }
            }
        }

        // A locked page gets a large icon over its centre cell: the generic lock outside MODE_AI,
        // the kind's icon in MODE_AI.
        if (!puzzleRules.isUnlocked(levelEntry.kind))
        {
            int centerIcon = gameMode != GameBoard.MODE_AI
                    ? R.raw.page_locked : pieceIconIds[levelEntry.kind];

            if (centerIcon != 0)
            {
                long centerKey = BitmapCache.makeKey(
                        432345564227567616L,
                        Math.round(cellBitmapWidth * 1.5f),
                        -1, centerIcon);
                Bitmap centerIconBmp = bitmapCache.getOrQueue(centerKey, null);

                if (centerIconBmp != null)
                {
                    float centerX = originX + 6.0f * cellSpacingX
                            - (centerIconBmp.getWidth() - cellBitmapWidth) * 0.5f;
                    float centerY = originY + 6.0f * cellSpacingY
                            - (centerIconBmp.getHeight() - cellBitmapHeight) * 0.5f;

                    canvas.drawBitmap(centerIconBmp, centerX, centerY, textPaint);
                }
            }
        }

        // Undoes the page transform and the translate together. Both shared paints go back to full
        // alpha so later drawing is not faded.
        canvas.restoreToCount(pageSaveCount);
        textPaint.setAlpha(255);
        shadowPaint.setAlpha(255);
    }

    // Draws the corner button and, over it, the icon of the selected item.
    public final void drawHudButtons(Canvas canvas)
    {
        BitmapCache cache = BitmapCache.instance;
        // Pressed while hoverCell is -5, the code the locate methods give for the corner button.
        long mainButtonId = hoverCell == -5 ? buttonIdAlt : buttonId;

        Bitmap mainButton = cache.getOrQueue(mainButtonId, null);

        if (mainButton != null)
        {
            // Centred in the buttonSize square at the top-right corner, the same square the touch
            // tests use.
            float bx = getWidth() - (mainButton.getWidth() + buttonSize) * 0.5f;
            float by = (buttonSize - mainButton.getHeight()) * 0.5f;

            canvas.drawBitmap(mainButton, bx, by, null);
        }

        // A positive active count is OR-ed into the base key to pick the overlay image. The base
        // is pepper in variant 0 and save otherwise. With a count of 0 only the button is drawn.
        int selectedItem = GameController.instance.inventory.getActiveCount();
        long overlayBase = variant == 0 ? GameController.pepper : GameController.save;

        if (selectedItem > 0)
        {
            long overlayKey = overlayBase | selectedItem;
            Bitmap overlay = cache.getOrQueue(overlayKey, null);

            if (overlay != null)
            {
                float ox = getWidth() - (overlay.getWidth() + buttonSize) * 0.5f;
                float oy = (buttonSize - overlay.getHeight()) * 0.5f;

                canvas.drawBitmap(overlay, ox, oy, null);
            }
        }
    }

    // ── Game board drawing ──────────────────────────────────────────
    // Draws the scrolling board strip with the slot icons, the arrows and the
    // button below the strip.
    public final void drawBoard(Canvas canvas, int cellOffset, int scrollOffset)
    {
        // cellOffset is the first strip position of the leftmost column (columns times 4) and
        // scrollOffset is the pixel remainder, both computed in draw().
        BoardCatalog catalog = BoardCatalog.instance;
        BitmapCache cache = BitmapCache.instance;

        Paint textPaint  = RenderContext.instance.whitePaint;
        Paint shadowPaint = RenderContext.instance.lightingPaint;

        float viewW = getWidth();
        float originX = -6.0f * cellSpacingX
                + (viewW - cellBitmapWidth) * 0.5f;
        float originY = getHeight() - 9.0f * cellSpacingY
                - (cellBitmapHeight + ringHeight) / 2;

        // Pre-fetch cell bitmaps for this view window
        int windowSize = 24;

        // Queues the 28 positions covering the 7 drawn columns of 4 tiles, so tiles scrolling in
        // are already requested.
        for (int boardIdx = cellOffset - 4; boardIdx < cellOffset + windowSize; boardIdx++)
        {
            int catalogIdx = positionToCell.get(boardIdx, -1);

            if (catalogIdx >= 0)
                cache.queueLoad(catalog.getBoardKey(catalogIdx), null);
        }

        if (gameMode != -1)
        {
            // The inventory row height. Slot images are centred vertically in it.
            int invH = ((GameController) GameController.instance).rWidth;

            for (int slotIdx = 0; slotIdx < slotCount; slotIdx++)
            {
                Slot slot =
                        GameController.instance.inventory.slots[slotIdx];

                long slotBitmapId =
                        slot.encode(invH, 1, variant);

                Bitmap slotBitmap =
                        cache.getOrQueue(slotBitmapId, null);

                if (slotBitmap != null)
                {
                    // Slot i is centred at 4 + 3i half-widths from the strip origin, so slots sit
                    // 3 half-widths apart.
                    float offsetX = originX + 4.0f * cellSpacingX
                            + 3.0f * cellSpacingX * slotIdx
                            - slotBitmap.getWidth() / 2;

                    float offsetY = (invH
                            - slotBitmap.getHeight()) / 2;

                    canvas.drawBitmap(slotBitmap, offsetX, offsetY,
                            slot.getPaint());
                }
            }
        }

        if (gameMode == GameBoard.MODE_LOCAL_B)
            drawHudButtons(canvas);

        BitmapCache tileCache = BitmapCache.instance;

        if (gameMode != -1)
        {
            // Slot labels and arrows
            for (int slotIdx = 0; slotIdx < slotCount; slotIdx++)
            {
                long slotLabelId = slotIdx + 1 | 0x700000000000000L;
                Bitmap slotLabel = tileCache.getOrQueue(slotLabelId, null);

                if (slotLabel != null)
                {
                    float labelX = originX + 4.0f * cellSpacingX
                            + 3.0f * cellSpacingX * slotIdx
                            - slotLabel.getWidth() * 0.5f;

                    // The third slot's label is dimmed when the selected board's winner value is
                    // under 3.
                    if (slotIdx == 2 && selectedCell >= 0)
                    {
                        Level selectedVariant =
                                (Level) BoardCatalog.instance.boards.get(selectedCell);

                        if (selectedVariant.winner < 3)
                        {
                            canvas.drawBitmap(slotLabel, labelX,
                                    cellSpacingX * 1.32f, shadowPaint);
                            continue;
                        }
                    }

                    canvas.drawBitmap(slotLabel, labelX,
                            cellSpacingX * 1.32f, textPaint);
                }
            }

            for (int arrowIdx = 0; arrowIdx < slotCount - 1; arrowIdx++)
            {
                boolean isActive = hoverCell == -3 - arrowIdx;

                Bitmap arrowBmp =
                        isActive ? arrowIconActive : arrowIcon;

                // At 5.5 + 3i half-widths, each arrow is centred halfway between slots i and i +
                // 1, the point the arrow hit box uses.
                float arrowX = originX + 5.5f * cellSpacingX
                        + 3.0f * cellSpacingX * arrowIdx
                        - arrowIcon.getWidth() * 0.5f;

                canvas.drawBitmap(arrowBmp, arrowX,
                        cellSpacingX * 0.4f, textPaint);
            }
        }

        // Shifts the whole grid left by the scroll remainder, so it moves smoothly between
        // whole-column steps.
        float scrollX = originX - scrollOffset;

        for (int dataRow = 0; dataRow < 4; dataRow++)
        {
            for (int dataCol = 0; dataCol < 7; dataCol++)
            {
                int rowShift = dataRow + 1 & 1;
                int stripeOffset = (dataRow & 2) / 2;
                // The same position formula as getTouchedSlot, so a tile drawn here is the one a
                // touch on it selects.
                int boardIndex = cellOffset + rowShift * 2
                        + stripeOffset + dataCol * 4 - 4;

                int catalogIdx =
                        positionToCell.get(boardIndex, -1);

                if (catalogIdx == -1) continue;

                long catalogKey =
                        catalog.getBoardKey(catalogIdx);

                Bitmap cellBmp =
                        tileCache.getCachedBitmap(catalogKey);

                float tileX = scrollX
                        + ((dataCol << 1) + (dataRow + 1 & 1))
                                * cellSpacingX;
                float tileY = originY + dataRow * 3
                        * cellSpacingY;

                // Skips tiles fully off-screen. On row 3 it also stops 2 half-widths before the
                // right edge, leaving room for the button drawn at that row's column 5.
                if (cellBitmapWidth + tileX <= 0.0f || tileX >= viewW
                        || dataRow == 3 && tileX >= viewW - 2.0f * cellSpacingX)
                    continue;

                // Tiles crossing an edge are squeezed into the space still visible with the
                // perspective transforms and faded below 0.3 (850 * t). A tile half past the left
                // edge, t = 0.5, gets 0.5^0.6, about 0.66, as the shrink factor.
                boolean nearEdge = tileX < 0
                        || tileX > viewW - cellBitmapWidth;

                if (nearEdge)
                {
                    float shadowT;

                    if (tileX < 0)
                    {
                        shadowT = (cellBitmapWidth + tileX) / cellBitmapWidth;
                        applySlideTransform(canvas, tileX,
                                tileY + cellBitmapHeight * 0.5f,
                                cellBitmapWidth, (float) Math.pow(shadowT, 0.6));
                    }
                    else
                    {
                        shadowT = (viewW - tileX) / cellBitmapWidth;
                        applyPageTransform(canvas, tileX,
                                tileY + cellBitmapHeight * 0.5f,
                                cellBitmapWidth, viewW,
                                (float) Math.pow(shadowT, 0.6));
                    }

                    if (shadowT < 0.3f)
                        textPaint.setAlpha((int) (shadowT * 850.0f));
                }

                if (dataRow == 3 && tileX > viewW - cellBitmapWidth
                        - 2.0f * cellSpacingX)
                {
                    nearEdge = true;
                    float shadowT = (viewW
                            - 2.0f * cellSpacingX - tileX) / cellBitmapWidth;
                    applyPageTransform(canvas, tileX,
                            tileY + cellBitmapHeight * 0.5f,
                            cellBitmapWidth, viewW - 2.0f * cellSpacingX,
                            (float) Math.pow(shadowT, 0.6));

                    if (shadowT < 0.3f)
                        textPaint.setAlpha((int) (850.0f * shadowT));
                }

                boolean isMovable =
                        movableCells.get(catalogIdx, -1) != -1;

                if (cellBmp != null)
                {
                    canvas.drawBitmap(cellBmp, tileX, tileY,
                            isMovable ? textPaint : shadowPaint);
                }

                if (hoverCell == catalogIdx && catalogIdx >= 0)
                {
                    canvas.drawBitmap(highlightBitmap, tileX, tileY,
                            textPaint);
                }

                if (showBadges)
                {
                    Level variantState =
                            (Level) BoardCatalog.instance.boards.get(catalogIdx);

                    Bitmap badge = variantState.winner < 3
                            ? badgeBitmap : badgeBitmapAlt;

                    // Placed by the normal badge's size, centring either badge on the tile when
                    // both bitmaps are the same size.
                    canvas.drawBitmap(badge,
                            tileX - (badgeBitmap.getWidth() - cellBitmapWidth) * 0.5f,
                            tileY - (badgeBitmap.getHeight() - cellBitmapHeight) * 0.5f,
                            isMovable ? textPaint : shadowPaint);
                }

                if (selectedCell == catalogIdx)
                {
                    canvas.drawBitmap(selectionBitmap,
                            tileX - (selectionBitmap.getWidth() - cellBitmapWidth) * 0.5f,
                            tileY - (selectionBitmap.getHeight() - cellBitmapHeight) * 0.5f,
                            textPaint);
                }

                // Undoes the save made by the edge transform and restores the shared paint's alpha
                // for the next tile.
                if (nearEdge)
                {
                    canvas.restore();
                    textPaint.setAlpha(255);
                }
            }
        }

        textPaint.setAlpha(255);

        boolean isButtonHovered = hoverCell == -2;

        // The button sits at the row 3, column 5 position of the unscrolled grid and pulses about
        // its own centre.
        float pivotX = getWidth() * 0.5f
                + 4.0f * cellSpacingX;
        float pivotY = originY + 9.0f * cellSpacingY
                + cellBitmapHeight * 0.5f;

        applyPulseScale(canvas, pivotX, pivotY);

        Bitmap btnBmp = isButtonHovered
                ? buttonBitmapPressed : buttonBitmap;

        float btnX = (getWidth() - cellBitmapWidth) * 0.5f
                + 4.0f * cellSpacingX
                + (cellBitmapWidth - buttonBitmap.getWidth()) * 0.5f;

        float btnY = originY + 9.0f * cellSpacingY
                + (cellBitmapHeight - buttonBitmap.getHeight()) * 0.5f;

        canvas.drawBitmap(btnBmp, btnX, btnY, textPaint);
        restorePulseScale(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Wants room for 4 columns plus the selection ring. In a game the height follows 86% of
        // the theme's short side. In chooser mode it is the 4-row grid height plus the ring.
        // Adding 0.5 before the int cast rounds.
        float preferredWidth = cellPeriod * 4 + ringWidth;

        float heightFactor = ThemeResources.instance.shortSide * 0.86f;

        float preferredHeight = gameMode != -1
                ? heightFactor : 9.0f * cellSpacingY + ringHeight;

        setMeasuredDimension((int) (preferredWidth + 0.5f),
                (int) (preferredHeight + 0.5f));
    }

    @Override
    protected void onSizeChanged(int newW, int newH, int oldW, int oldH)
    {
        // Scroll limits depend on the view width, so they are set here and not in initialize.
        overscroll = newW / 4;

        if (puzzleMode)
        {
            maxScroll = (BoardCatalog.instance.boardEntries.size() - 1)
                    * newW;
        }
        else
        {
            // Fewer than 18 positions never scroll. Otherwise the limit is (count - 14) / 4
            // columns: 30 positions give 4 cellPeriods.
            maxScroll = positionToCell.size() < 18
                    ? 0 : (positionToCell.size() - 14) / 4
                            * cellPeriod;
        }

        if (!puzzleMode)
            boardTop = newH - 9.0f * cellSpacingY
                    - (cellBitmapHeight + ringHeight) / 2;

        super.onSizeChanged(newW, newH, oldW, oldH);
    }

    /**
     * Rounds a position to the nearest page (view width in puzzle mode, cellPeriod in strip mode),
     * rounding halves up, then clamps to 0..maxScroll. With page 100, 149 gives 100 and 150 gives
     * 200. Java's negative remainder sends -30 to 0.
     */
    public final int snapScrollPosition(int pixelPosition)
    {
        // Before layout the width is 0, so five columns stand in as the page and the modulo never
        // divides by zero.
        int page = getWidth() != 0 ? getWidth() : cellPeriod * 5;

        if (!puzzleMode)
            page = cellPeriod;

        int offsetInPage = pixelPosition % page;

        int snapDelta = offsetInPage >= page / 2 ? page - offsetInPage : -offsetInPage;

        int snapped = pixelPosition + snapDelta;

        if (snapped < 0)
            snapped = 0;

        if (snapped > maxScroll)
            snapped = maxScroll;

        return snapped;
    }

    public final void snapToNearest()
    {
        int currentPos = scroller.getCurrX();
        int delta = snapScrollPosition(currentPos) - currentPos;

        if (delta != 0)
        {
            int page = cellPeriod * 5;
            // Duration in ms is 1000 times the distance over five columns, rounded. With
            // cellPeriod 100 a 250 px snap takes (250000 + 250) / 500 = 500 ms.
            int duration = (1000 * (delta < 0 ? -delta : delta) + page / 2) / page;

            scroller.startScroll(currentPos, 0, delta, 0, duration);
            InvalidatorHolder.invalidator.postInvalidate(this);
        }
    }

    /**
     * True only when the scroller has stopped on a snap point. onTouchEvent acts on taps only
     * then.
     */
    public final boolean isSettled()
    {
        if (!scroller.isFinished())
            return false;

        int currentPos = scroller.getCurrX();

        return snapScrollPosition(currentPos) == currentPos;
    }

    @Override
    public void computeScroll()
    {
        super.computeScroll();
        boolean isScrolling = false;

        // While the scroller animates it keeps requesting frames. Once it stops and no finger is
        // down it starts a snap, which does nothing when already aligned, so redraws do not loop.
        if (scroller.computeScrollOffset())
            isScrolling = true;
        else if (!touchInProgress)
            snapToNearest();

        if (isScrolling)
            InvalidatorHolder.invalidator.postInvalidate(this);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        int rawPosition = scroller.getCurrX();

        // The scrollAlpha shift is added only for drawing. Touch mapping reads the raw scroller
        // position.
        int adjustedPosition = rawPosition
                + Math.round(scrollAlpha * scrollStep);

        if (puzzleMode)
        {
            // Negative positions give level -1, which drawPage skips, while the page after it
            // still slides in.
            int currentLevel = adjustedPosition >= 0
                    ? adjustedPosition / getWidth() : -1;

            // Offset of the current page, in (0, width]
            int fraction = -adjustedPosition % getWidth();

            // Java's remainder keeps the sign of the dividend, so this maps it into (0, width].
            // With width 1000, position 2300 gives 700: page 2 squeezed into 0..700 and page 3
            // into 700..1000. Position 2000 gives 1000, showing page 2 alone.
            if (fraction <= 0)
                fraction += getWidth();

            drawPage(canvas, currentLevel, fraction, true);
            int nextLevel = currentLevel + 1;

            if (nextLevel < BoardCatalog.instance.boardEntries.size()
                    && fraction != getWidth())
            {
                drawPage(canvas, nextLevel, fraction, false);
            }
        }
        else
        {
            // Example: position 250 with cellPeriod 100 gives first strip position 8 and remainder
            // 50.
            int baseCellIdx = adjustedPosition >= 0
                    ? adjustedPosition / cellPeriod << 2 : -4;

            int cellRemainder =
                    (adjustedPosition + cellPeriod) % cellPeriod;

            drawBoard(canvas, baseCellIdx, cellRemainder);
        }
    }

    // ── Level cache management ──────────────────────────────────────
    // Queues loads for the cell bitmaps of one puzzle level.
    public final void releaseLevelBitmaps(int levelIndex)
    {
        BoardCatalog catalog = BoardCatalog.instance;
        Stats region = (Stats) catalog.boardEntries.get(levelIndex);

        if (region == null) return;

        BitmapCache cache = BitmapCache.instance;

        for (int cellIdx = 17; cellIdx >= 0; cellIdx--)
        {
            int cellKey = region.values.get(cellIdx, -1);
            cache.queueLoad(catalog.getBoardKey(cellKey), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The gesture detector sees every event so scrolling keeps working. Taps are handled below
        // only when the strip is settled on a snap point.
        boolean consumed = gestureDetector.onTouchEvent(event);

        if (isSettled())
        {
            if (puzzleMode)
            {
                locateCellInGrid(event.getX(), event.getY());

                int action = event.getAction();
                // The raw scroller position is a whole multiple of the width when settled, so this
                // is the page on screen.
                int levelIndex = scroller.getCurrX() / getWidth();
                int targetCell = getTouchedCell();

                // Press sets the hover. Later events act only if the finger is still on the same
                // target, and moving off it clears the hover, so sliding off cancels the tap.
                if (action == MotionEvent.ACTION_DOWN)
                {
                    setHighlight(levelIndex, targetCell);
                }
                else if (hoverGroup == levelIndex && hoverCell == targetCell
                        && action != MotionEvent.ACTION_CANCEL)
                {
                    if (action == MotionEvent.ACTION_UP && targetCell != -1)
                    {
                        SoundManager.instance.playSound(-1);

                        if (targetCell == -2)
                        {
                            // The centre button needs a selection on this page. Otherwise it shows
                            // why: the page is locked, or nothing is selected yet.
                            if (selectedCell == -1 || selectedGroup != levelIndex)
                            {
                                if (!puzzleRules.isUnlocked(levelIndex))
                                {
                                    ToastManager.showMessage(
                                            0, R.string.page_is_locked, false);
                                    SoundManager.instance.playEffect(
                                            R.raw.sound_error, true, false, false);
                                }
                                else
                                {
                                    ToastManager.showMessage(
                                            0, R.string.select_board_first, false);
                                }
                            }
                            else
                            {
                                leaveBoard();
                            }
                        }
                        else if (targetCell == -5 || targetCell == -6)
                        {
                            // In puzzle mode the picker opens with variant 1 for -5 and 2 for -6.
                            showOptionsDialog(targetCell == -5 ? 1 : 2);
                        }
                        else
                        {
                            tryMove(levelIndex, targetCell);
                        }

                        setHighlight(-1, -1);
                    }
                }
                else
                {
                    setHighlight(-1, -1);
                }
            }
            else
            {
                locateCellOnBoard(event.getX(), event.getY());

                int action = event.getAction();
                int targetCell = getTouchedSlot();

                if (action == MotionEvent.ACTION_DOWN)
                {
                    setHighlight(-1, targetCell);
                }
                else if (hoverCell == targetCell
                        && action != MotionEvent.ACTION_CANCEL)
                {
                    if (action == MotionEvent.ACTION_UP && targetCell != -1)
                    {
                        SoundManager.instance.playSound(-1);

                        if (targetCell == -2)
                        {
                            if (selectedCell == -1)
                                ToastManager.showMessage(
                                        0, R.string.select_board_first, false);
                            else
                                leaveBoard();
                        }
                        else if (targetCell == -5)
                        {
                            showOptionsDialog(-1);
                        }
                        else if (targetCell == -3 || targetCell == -4)
                        {
                            // The first arrow passes 1, the second 2. See applyChoice.
                            applyChoice(targetCell == -3 ? 1 : 2);
                        }
                        else if (targetCell >= 0)
                        {
                            tryMove(-1, targetCell);
                        }

                        setHighlight(-1, -1);
                    }
                }
                else
                {
                    setHighlight(-1, -1);
                }
            }
        }
        else
        {
            // A tap during a fling or snap only cancels the hover, so a tap meant to stop the
            // strip selects nothing.
            setHighlight(-1, -1);
        }

        // A release with a single pointer ends the touch. The invalidate then lets computeScroll
        // start the snap.
        touchInProgress = event.getPointerCount() > 1
                || event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL;

        if (!touchInProgress)
            InvalidatorHolder.invalidator.postInvalidate(this);

        return consumed;
    }

    /**
     * Touches here do not drive scrolling: the MODE_LOCAL_C corner button, or anything above
     * boardTop in strip mode. Gesture callbacks check it on the down event, so a gesture that
     * starts there never scrolls.
     */
    public final boolean isEdgeTouch(MotionEvent
            ev)
    {
        boolean onButton = gameMode == GameBoard.MODE_LOCAL_C && ev.getX() > getWidth() - cellBitmapWidth
                && ev.getY() < cellBitmapHeight;

        return onButton || !puzzleMode && ev.getY() < boardTop;
    }

    public final void applyChoice(int value)
    {
        // The first arrow passes slot pair (0, 1), the second (1, 2).
        GameController.instance.moveItem(value - 1, value);
    }

    /**
     * Opens an item picker in the grandparent container. MODE_LOCAL_B lists 13 items in a 4x4
     * grid. MODE_LOCAL_C lists 9 in a 3x3 grid. Other modes pass no list and a 3x3 grid.
     */
    public final void showOptionsDialog(int dialogVariant)
    {
        long[] slotSpec = null;
        int dx;
        int dy;

        if (gameMode == GameBoard.MODE_LOCAL_C)
            slotSpec = new long[] { GameController.relative | 1,
                    GameController.relative | 2L, GameController.relative | 3L,
                    GameController.relative | 4L, GameController.relative | 5L,
                    GameController.relative | 6L, GameController.relative | 7L,
                    GameController.relative | 8L, GameController.relative | 9L };

        if (gameMode == GameBoard.MODE_LOCAL_B)
        {
            slotSpec = new long[] { GameController.path | 1,
                    GameController.path | 2L, GameController.path | 3L,
                    GameController.path | 4L, GameController.path | 5L,
                    GameController.path | 6L, GameController.path | 7L,
                    GameController.path | 8L, GameController.path | 9L,
                    GameController.path | 10L, GameController.path | 11L,
                    GameController.path | 12L, GameController.path | 13L };
            dx = 4;
            dy = 4;
        }
        else
        {
            dx = 3;
            dy = 3;
        }

        ItemPickerFragment pickerFragment = new ItemPickerFragment();

        int rawAvatarSize =
                MultiplayerManager2.instance.avatarSize;

        int displaySize = Math.round(rawAvatarSize * 1.2f);

        Bundle args = new Bundle(8);

        args.putInt("gx", dx);
        args.putInt("gy", dy);
        args.putInt("esx", displaySize);
        args.putInt("esy", displaySize);
        args.putInt("bckimg", R.raw.menu_background);
        args.putInt("bckcol", -1069441);
        // The picker's selection is 0-based, so an active count of 1 preselects the first item.
        args.putInt("sel", GameController.instance.inventory.getActiveCount() - 1);
        args.putLong("cur", BitmapCache.makeKey(
                432345564227567616L, displaySize, displaySize, R.raw.picker_cursor));
        args.putLongArray("lst", slotSpec);
        pickerFragment.setArguments(args);

        // Assumes the view sits two levels inside a ViewGroup whose id is the fragment container.
        ViewGroup grandparent = (ViewGroup) getParent().getParent();
        int targetId = grandparent.getId();

        pickerFragment.showIn(getContext(), targetId, false, true);
    }

    /**
     * Selects a cell if the rules allow it, stores the encoded selection in the controller and
     * pulses the centre button. Otherwise it shows an error toast and sound. Puzzle moves
     * (levelIndex not -1) must be reachable. Strip moves must be in movableCells, but a negative
     * cell, or puzzle mode with no map, always passes.
     */
    public final void tryMove(int levelIndex, int cellIndex)
    {
        if (levelIndex != -1 && puzzleRules != null
                && !puzzleRules.isReachable(levelIndex, cellIndex))
        {
            ToastManager.showMessage(0, R.string.board_unreachable, false);
            SoundManager.instance.playEffect(R.raw.sound_error, true, false, false);
        }
        else if (cellIndex < 0 || movableCells == null
                || movableCells.get(cellIndex, -1) != -1)
        {
            selectedGroup = levelIndex;
            selectedCell = cellIndex;
            // Puzzle selections go through ProgressStore.packCell. Strip selections store -16777216 +
            // cellIndex, which equals 0xFF000000 | cellIndex for cells below 2^24, and -1 means
            // none. scrollToSelection relies on that full top byte.
            int enc = levelIndex != -1 ? ProgressStore.packCell(levelIndex, cellIndex)
                    : cellIndex == -1 ? -1 : -16777216 + cellIndex;
            GameController.instance.setCurrentIndex(enc);

            // Clearing the selection (-1) does not pulse.
            if (cellIndex != -1)
            {
                startPulse();
            }
        }
        else
        {
            ToastManager.showMessage(0, R.string.board_not_playable, false);
            SoundManager.instance.playEffect(R.raw.sound_error, true, false, false);
        }
    }

    // ── Gesture listener ────────────────────────────────────────────
    @Override
    public boolean onDown(MotionEvent e)
    {
        // Stopping the scroller on touch lets the finger catch moving content. Edge touches leave
        // it running.
        if (!isEdgeTouch(e))
        {
            scroller.forceFinished(true);
            InvalidatorHolder.invalidator.postInvalidate(this);
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up,
            float velocityX, float velocityY)
    {
        if (!isEdgeTouch(down))
        {
            scroller.forceFinished(true);

            // Flings start only from inside 0..maxScroll. From the overscroll band it snaps back
            // instead.
            int startX = scroller.getCurrX();

            if (startX >= 0 && startX <= maxScroll)
            {
                // Velocity is negated because a leftward swipe (negative velocityX) should move
                // the content toward higher positions.
                int negativeVel = (int) Math.floor(-velocityX);

                scroller.fling(startX, 0, negativeVel, 0,
                        0, maxScroll, 0, 0);

                if (!scroller.isFinished())
                {
                    // The fling's end point is moved to a snap point, so the strip stops aligned
                    // without a second snap.
                    int finalX = scroller.getFinalX();
                    int snappedX = snapScrollPosition(finalX);

                    if (finalX != snappedX)
                        scroller.setFinalX(snappedX);
                }

                InvalidatorHolder.invalidator.postInvalidate(this);
            }
            else
            {
                snapToNearest();
            }
        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent up,
            float distanceX, float distanceY)
    {
        if (!isEdgeTouch(down))
        {
            scroller.forceFinished(true);

            int latestScroll = scroller.getCurrX();

            // Drags move the content 1.4 times the finger distance, clamped to maxScroll plus or
            // minus overscroll.
            int xScroll = latestScroll + (int) Math.ceil(1.4f * distanceX);

            if (xScroll < -overscroll)
                xScroll = -overscroll;

            if (xScroll > maxScroll + overscroll)
                xScroll = maxScroll + overscroll;

            if (xScroll != latestScroll)
            {
                // A zero-duration scroll just sets the scroller's position.
                scroller.startScroll(latestScroll, 0,
                        xScroll - latestScroll, 0, 0);
                InvalidatorHolder.invalidator.postInvalidate(this);
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // Returns false because taps are handled in onTouchEvent from the raw events.
        return false;
    }

    /**
     * Confirms the selection. The chooser saves the board (or -1 if it is not in boardIndex) to
     * setting 3, pops its fragment and refreshes the game screen. In a game, mode A is refused
     * outside a private room. Otherwise the fragment is popped, and the game is started only when
     * the back stack held fewer than two entries or the activity is not a GameActivity.
     */
    public final void leaveBoard()
    {
        if (gameMode == -1)
        {
            BoardCatalog catalog = BoardCatalog.instance;

            int sharedId = catalog.boardIndex
                    .indexOfValue(selectedCell) != -1 ? selectedCell : -1;

            SettingsStore.instance.putSetting(3, sharedId);

            Activity activity = (Activity) getContext();
            activity.getFragmentManager().popBackStack();

            if (activity instanceof GameActivity)
            {
                GameActivity gameAct =
                        (GameActivity) activity;
                gameAct.refreshBoard();
            }
        }
        else
        {
            GameBoard localGame = (GameBoard) GameController.instance.settings;

            if (localGame.isModeA()
                    && !MultiplayerManager2.instance.isInPrivateRoom())
            {
                ToastManager.showMessage(
                        0, R.string.leave_private_only, false);
            }
            else
            {
                Activity context = (Activity) getContext();

                if (context instanceof GameActivity)
                {
                    GameActivity gameAct = (GameActivity) context;
                    FragmentManager fm = gameAct.getFragmentManager();
                    int btnsBefore = fm.getBackStackEntryCount();
                    fm.popBackStack();

                    if (btnsBefore >= 2)
                        return;
                }

                ((GameController) GameController.instance)
                        .startGameAction(false);
            }
        }
    }

    @Override
    public final void onBitmapsLoaded(long key, Bitmap image, Bitmap[] rawData)
    {
        // A queued bitmap arrived. Redrawing lets getCachedBitmap find it.
        InvalidatorHolder.invalidator.postInvalidate(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Each pulse tick redraws so applyPulseScale picks up the new scale.
        InvalidatorHolder.invalidator.postInvalidate(this);
    }
}
