/*
 * Draws a 9x9 board as a sheared grid, with cell y*9+x at ((3y+2)*cellWidth, (2x-y+5)*cellHeight),
 * and turns touches or AI selections into moves on the shared GameBoard. It keeps its own copy of
 * the cells, which lags the game board while moves animate. An integer state decides what is drawn
 * and what input is accepted: 4 and 5 take touches, 7 starts a move shown as 8 or 9, 10 recolours
 * neighbours, 11 replays endgame differences and 3 ends the game. Timer ticks fade the board in,
 * finish 600-unit animations and call refresh, which passes the turn and sets the next state.
 */
package eu.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import eu.almenex.core.util.AnimatorCallback;
import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.RenderContext;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.TargetedAnimator;

import unnamed.BaseActivity;
import unnamed.BitmapCache;
import unnamed.ClearableView;
import unnamed.ThemeResources;

public class BoardView3 extends ClearableView implements AnimatorCallback {

    public GameBoard game;
    public UndoableGameState currentPlayer;

    public BoardDrawer theme;

    /**
     * Copy of game.board that changes only as animations finish, so mid-move it can differ from
     * the game board.
     */
    int[] cells;
    public Bitmap buffer;
    public int offsetX, offsetY;
    /**
     * pendingX and pendingY hold a deferred selection, -1 meaning none; fromIndex and toIndex are
     * cell indices of the current move, and pieceColor is the cell value being moved.
     */
    public int pieceColor, pendingX, pendingY, fromIndex, toIndex;
    public float cellWidth, cellHeight;
    /**
     * alpha is the fade-in level from 0 to 255; moves, touches and turn handling wait until it
     * reaches 255.
     */
    public int state, alpha;
    public boolean animating, waiting, dialogShown;

    /**
     * timeoutAt is an AppUtils.now() deadline, 0 meaning none; animStart, now and stateStart are
     * animator play times, with stateStart marking when the current animation began.
     */
    public long animStart, timeoutAt, now, stateStart;

    Paint paint;

    public BoardOverlay effects;
    public boolean dirty;

    /**
     * Starts in state 0 with alpha 0, so nothing is drawn or touchable until startAnimation runs;
     * this view receives the animator's ticks.
     */
    protected final void initialize2() {
        setId(R.id.boardView);
        dialogShown = false;
        game = (GameBoard) GameController.instance.settings;
        currentPlayer = game.currentSlot();

        pendingY = -1;
        pendingX = -1;
        cells = new int[81];
        for (int i = 0; i < 81; ++i) cells[i] = game.board[i];

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);

        alpha = 0;
        animating = false;
        waiting = true;
        state = 0;
        listener = new TargetedAnimator();
        listener.setCallback(this);
        updateHost();
    }

    public final void drawCell(Canvas canvas, int cx, int cy, int dx, int dy,
                  Path path, Paint paint, int color, float scale) {

        Level level = theme.getActiveState();

        // Fill alpha is the theme's fill alpha byte (offsetX) times scale, capped at 192. For
        // example, a fill alpha of 64 at scale 1.5 gives 96, while the selection's scale of 8
        // always reaches the cap.
        int alpha = Math.min(Math.round((level.offsetX >>> 24) * scale), 192) << 24;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(alpha | color);

        HexagonRenderer.addHexMarks(path, cx, cy, cellWidth, cellHeight, 0.2f,
                dx, dy, 1);

        canvas.drawPath(path, paint);

        // The outline uses the theme's stroke alpha byte (offsetY) with a higher cap of 224, and a
        // stroke a tenth of a cell wide.
        alpha = Math.min(Math.round((level.offsetY >>> 24) * scale), 224) << 24;

        paint.setShader(null);
        paint.setStrokeWidth(cellWidth * 0.1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(alpha | color);

        HexagonRenderer.addHexMarks(path, cx, cy, cellWidth, cellHeight, 0.2f,
                dx, dy, 14);
        canvas.drawPath(path, paint);
    }

    /** Renders the highlight of the selected cell and its reachable targets into the buffer. */
    public final void drawBoard() {
        buffer.eraseColor(0);

        Canvas canvas = RenderContext.instance.canvas;
        canvas.setBitmap(buffer);
        Path path = new Path();

        int cx = fromIndex % 9, cy = fromIndex / 9;

        // dx and dy move the selected cell's grid position to the buffer centre, and onDraw draws
        // the buffer back at -dx, -dy so the marks line up with the tiles. For example, a 324-wide
        // buffer with cellWidth 20 and row 1 gives dx = ceil(162 - 100) = 62.
        int dx = (int) Math.ceil(0.5f * buffer.getWidth() - cellWidth * (3 * cy + 2));
        int dy = (int) Math.ceil(0.5f * buffer.getHeight() - cellHeight * (2 * cx - cy + 5));

        offsetX = -dx;
        offsetY = -dy;

        Level level = theme.getActiveState();

        // With stones left, the 12 outer directions (indices 6 to 17) are marked first, and only
        // on in-bounds empty cells.
        if (currentPlayer.stoneCount > 0) {
            int color = level.highlightColor;
            for (int l = 6; l < 18; ++l) {
                int px = cx + GameBoard.DX[l];
                int py = cy + GameBoard.DY[l];

                if (px >= 0 && px < 9 && py >= 0 && py < 9
                        && cells[py * 9 + px] == 0) {
                    drawCell(canvas, px, py, dx, dy, path, paint, color, 1.5f);
                }
            }
        }

        int color = level.shadowColor;

        // The six nearest directions follow, then the selected cell is drawn on top.
        for (int k = 0; k < 6; ++k) {
            int px = cx + GameBoard.DX[k];
            int py = cy + GameBoard.DY[k];

            if (px >= 0 && px < 9 && py >= 0 && py < 9
                    && cells[py * 9 + px] == 0) {
                drawCell(canvas, px, py, dx, dy, path, paint, color, 1.5f);
            }
        }

        drawCell(canvas, cx, cy, dx, dy, path, paint, level.lineColor, 8.0f);
        paint.setColor(Color.BLACK);

        RenderContext.instance.restoreCanvas();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        theme.setState(game.variant);

        float w = cellWidth, h = cellHeight;

        // The grid spans 28 cell widths by 18 cell heights; a 560 by 360 view gives 20 for both.
        this.cellWidth = (getMeasuredWidth()) / 28f;
        this.cellHeight = (getMeasuredHeight()) / 18f;

        ThemeResources.instance.baseDpi = getMeasuredWidth();

        int x = (int) Math.ceil(16 * cellWidth + 4);
        int y = (int) Math.ceil(10 * cellHeight + 4);

        // The buffer must hold 16 by 10 cells plus 4 pixels, so 324 by 204 for 20-pixel cells; a
        // large enough bitmap is kept.
        if (buffer == null || buffer.getWidth() < x
                || buffer.getHeight() < y) {
            buffer = BitmapCache.instance.getBitmap(-216172782113783807L, x, y,
                    false, getContext());
        }

        if (state == 5)
            drawBoard();

        // A change in cell size restarts the fade-in, so startAnimation must run again before
        // drawing or touch resume.
        if (w != cellWidth || h != cellHeight) {
            animating = false;
            alpha = 0;
        }
    }

    public final void clearTimeout() {
        // The deadline is cancelled only in states 0, 3, 4, 5 and 6; in any other state it stays.
        if (state == 0 || state == 3 || state == 4 || state == 5 || state == 6) {
            timeoutAt = 0;
            refresh();
        }
    }

    public final void reset(long timeout) {
        game = (GameBoard) GameController.instance.settings;
        theme.setState(game.variant);
        theme.rebuild();

        currentPlayer = game.currentSlot();

        cells = new int[81];
        for (int i = 0; i < 81; ++i) cells[i] = game.board[i];

        state = 0;
        // A positive timeout can only move the deadline later, and a timeout of 0 or less keeps
        // the existing one. For example, timeoutAt 0 and timeout 500 give now + 500.
        timeoutAt = Math.max(timeoutAt, (timeout > 0) ? AppUtils.now() + timeout
                : 0);
        refresh();
        updateHost();
    }

    public final void updateHost() {
        if (game.id != GameBoard.MODE_MPB
                && getContext() instanceof BaseActivity)
            ((BaseActivity) getContext()).setMode(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (state == 0 || !animating)
            return;

        TileBitmapCache tiles = BoardCatalog.instance.tileCache;

        if (state == 5) {
            // At full alpha the state 5 highlight pulses between 154 and 254, with a period of
            // about 1571 units of now.
            final float f = 0.004f;
            paint.setAlpha((int) (204.0 + 50.0 * Math.sin(f * now) * alpha
                    / 255.0));

            canvas.drawBitmap(buffer, offsetX, offsetY, paint);

            paint.setAlpha(255);
        }

        paint.setAlpha(alpha);

        for (int y = 0; y < 9; ++y) {
            for (int x = 0; x < 9; ++x) {
                // Cell values start at 1, so empty and negative cells draw no tile; a cell of
                // value v uses tile v + 2.
                int color = cells[y * 9 + x] - 1;

                if (color >= 0) {
                    tiles.drawTile(canvas, color + 3, 0, Math.round((3 * y + 2)
                            * cellWidth), Math
                            .round((2 * x - y + 5) * cellHeight), paint);
                }
            }
        }

        if (alpha < 255)
            return;

        if (state == 9 || state == 8) {
            int tx = fromIndex % 9;
            int ty = fromIndex / 9;
            int fx = toIndex % 9;
            int fy = toIndex / 9;

            // At 300 units piv is 0.5 and the frame is 7, while state 9 has already reached the
            // target because its position moves twice as fast.
            float mx = (3 * ty + 2) * cellWidth;
            float my = (2 * tx - ty + 5) * cellHeight;
            float x = (3 * fy + 2) * cellWidth;
            float y = (2 * fx - fy + 5) * cellHeight;

            float piv = Math.min((now - stateStart) / 600f, 1);

            int frame = (int) (15f * piv);

            if (state == 9)
                piv = Math.min(2 * piv, 1);

            mx += (x - mx) * piv;
            my += (y - my) * piv;

            // State 9 draws tile pieceColor + 5 and state 8 draws tile pieceColor + 2, the same
            // tile as a settled cell of that value.
            tiles.drawTile(canvas, pieceColor + (state == 9 ? 6 : 3) - 1,
                    frame > 14 ? 14 : frame, Math.round(mx), Math.round(my),
                    paint);
        }

        if (state == 10) {
            int frame = (int) (15f * Math.min((now - stateStart) / 600f, 1));

            if (frame > 14)
                frame = 14;

            int fx = toIndex % 9;
            int fy = toIndex / 9;

            for (int l = 0; l < 6; ++l) {
                int cx = fx + GameBoard.DX[l];
                int cy = fy + GameBoard.DY[l];

                int index = cy * 9 + cx;

                // Only occupied neighbours of a different value are drawn, with tile pieceColor -
                // 1 over the same 15 frames.
                if (cx >= 0 && cx < 9 && cy >= 0 && cy < 9 && cells[index] > 0
                        && cells[index] != pieceColor) {
                    float x = Math.round((3 * cy + 2) * cellWidth);
                    float y = Math.round((2 * cx - cy + 5) * cellHeight);
                    tiles.drawTile(canvas, 0 + pieceColor - 1, frame, x, y,
                            paint);
                }
            }
        }

        if (state == 11) {
            int frame = (int) (15f * Math.min((now - stateStart) / 600f, 1));

            if (frame > 14)
                frame = 14;

            for (int i = 0; i < 81; ++i) {
                if (cells[i] != game.board[i]) {
                    int fx = i % 9, fy = i / 9;
                    float x = Math.round((3 * fy + 2) * cellWidth);
                    float y = Math.round((2 * fx - fy + 5) * cellHeight);
                    tiles.drawTile(canvas, 0 + game.board[i] - 1, frame, x, y,
                            paint);
                }
            }
        }

        paint.setAlpha(255);
    }

    public final void startAnimation() {
        // A call while already animating does nothing, so animStart records the first call and the
        // fade-in is measured from it.
        if (!animating) {
            animating = true;
            if (!listener.isStarted()) {
                listener.start();
            }
            animStart = listener.getCurrentPlayTime();
        }
    }

    @Override
    public final void onTimerTick(TargetedAnimator animation, long playTime) {
        boolean invalidate = true;
        now = playTime;

        if (alpha < 255) {
            if (animating) {
                // Alpha rises by one per unit of play time, so the fade lasts 255 units; reaching
                // the end stamps stateStart and runs refresh to start the turn.
                alpha = (int) (playTime - animStart);

                if (alpha >= 255) {
                    alpha = 255;
                    stateStart = now;
                    refresh();
                }

                InvalidatorHolder.invalidator.postInvalidate(this);
            }
        }

        if (alpha >= 255) {
            if (animating) {
                // An expired deadline replays the stored selection if there is one and the
                // player's amount is above 0.
                if (timeoutAt != 0 && timeoutAt < AppUtils.now()) {
                    timeoutAt = 0;

                    if (pendingX != -1 && pendingY != -1
                            && currentPlayer.amount > 0) {
                        selectCell(pendingX, pendingY);
                    }
                }

                if (state != 8 && state != 9) {
                    if (state == 10) {
                        // After 600 units every occupied neighbour of the target takes pieceColor,
                        // then refresh passes the turn.
                        if (now - stateStart >= 600) {
                            int fx = toIndex % 9;
                            int fy = toIndex / 9;

                            for (int l = 0; l < 6; ++l) {
                                int cx = fx + GameBoard.DX[l];
                                int cy = fy + GameBoard.DY[l];

                                if (cx >= 0 && cx < 9 && cy >= 0 && cy < 9) {
                                    if (cells[cx + cy * 9] > 0) {
                                        cells[cx + cy * 9] = pieceColor;
                                    }
                                }
                            }

                            refresh();
                        }
                    } else if (state == 11) {
                        // After 600 units copyBoard is applied to the two boards, and state 3 ends
                        // the game.
                        if (now - stateStart >= 600) {
                            GameBoard.copyBoard(cells, game.board);
                            setState(3, 0);
                        }
                    } else {
                        // In every other state, only state 5 keeps requesting frames, for its
                        // pulse.
                        invalidate = state == 5;
                    }
                } else {
                    if (now - stateStart >= 600) {
                        // The piece lands in the target cell; an adjacent enemy starts the state
                        // 10 recolouring, otherwise refresh passes the turn.
                        cells[toIndex] = pieceColor;

                        if (GameBoard.hasAdjacentEnemy(cells, pieceColor,
                                toIndex)) {
                            setState(10, 0);
                        } else {
                            refresh();
                        }
                    }
                }

                if (invalidate)
                    InvalidatorHolder.invalidator.postInvalidate(this);
            }
        }
    }

    public final void updateSelection(boolean value) {
        // Only the current player's timer view is marked selected, and only when value is true.
        for (int i = 0; i < 3; ++i) {
            UndoableGameState player = game.players[i];
            TimerSlotView view = player.listenerRef != null ? (TimerSlotView) player.listenerRef
                    .get() : null;
            if (view != null)
                view.setSelected(value && player == currentPlayer);
        }
    }

    public final void refresh() {
        for (int i = 0; i < 3; ++i) {
            UndoableGameState player = game.players[i];
            TimerSlotView view = player.listenerRef != null ? (TimerSlotView) player.listenerRef
                    .get() : null;
            if (view != null)
                view.refresh();
        }

        if (game.endgame) {
            // At game end any cells that still differ are animated first (state 11); otherwise the
            // view goes straight to state 3.
            setState(GameBoard.boardsDiffer(cells, game.board) ? 11 : 3, 0);
            updateSelection(false);
        } else {
            // players that cannot move pass their turn
            while (!currentPlayer.flagged) {
                game.playMove(currentPlayer.slotIndex, -1, -1);
                currentPlayer = game.currentSlot();
            }

            // Until the fade-in completes, the turn waits; onTimerTick calls refresh again at full
            // alpha.
            if (!animating || alpha < 255) {
                waiting = true;
                updateSelection(false);
            } else {
                waiting = false;
                currentPlayer.startAiSearch();
                // The player's getSearchDepth result becomes the state, so it decides whether
                // touches (4) or selectCell (6) play the turn.
                setState(currentPlayer.getSearchDepth(), 0);
                updateSelection(true);
                effects.onTurnStarted();
                if (state == 6 && pendingY >= 0 && pendingX >= 0) {
                    selectCell(pendingX, pendingY);
                }
            }
        }
    }

    public final void setState(int state, int param) {
        if (state == 5) {
            fromIndex = param;
            drawBoard();
        }

        if (state == 7) {
            if (effects != null) {
                effects.onMoveStarted();
            }

            // For state 7, param is the target; pieceColor is read from the source cell before the
            // source is changed.
            pieceColor = cells[fromIndex];
            stateStart = now;
            toIndex = param;

            int dx = toIndex - fromIndex;
            boolean jump = false;

            // A target whose index difference equals 9*DY[k]+DX[k] for one of the first six
            // directions becomes state 9 and the source stays. Any other target becomes state 8
            // and the source is cleared at once, so only the moving tile shows the piece.
            for (int k = 0; k < 6; ++k) {
                if (dx == 9 * GameBoard.DY[k] + GameBoard.DX[k]) {
                    jump = true;
                    break;
                }
            }

            if (jump) {
                SoundManager.instance.playSound(-5);

                state = 9;
            } else {
                SoundManager.instance.playSound(-4);

                state = 8;
                cells[fromIndex] = 0;
            }
        }

        if (state == 10 || state == 11) {
            SoundManager.instance.playSound(-6);
            stateStart = now;
        }

        // The comparison uses the final state, after 7 has become 8 or 9.
        boolean diff = (this.state != state);

        this.state = state;
        dirty = true;

        // The first entry into state 3 at game end shows the menu unless dialogShown is set, and
        // it deactivates the controller.
        if (state == 3 && diff && game.endgame) {
            if (!dialogShown) {
                new GameMenuFragment().showIn(getContext(),
                        R.id.game_layout, false, true);
            }
            ((GameController) GameController.instance).setActive(false);
        }

        InvalidatorHolder.invalidator.postInvalidate(this);
    }

    @Override
    public boolean isEnabled() {
        return (state == 4 || state == 5) && animating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = event.getAction();
            boolean mask = (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN), up = (action == MotionEvent.ACTION_UP);

            if (action == MotionEvent.ACTION_CANCEL) {
                dirty = false;
            } else if (mask || up) {
                // After a state change the gesture in progress is swallowed: move events keep
                // dirty set, and the next down or up clears it without acting.
                if (dirty)
                    dirty = (action == MotionEvent.ACTION_MOVE);
                else {
                    int index = cellAt(event.getX(), event.getY());

                    if (index != -1) {
                        if (state == 4) {
                            // The touched cell must hold the current player's slotIndex and have
                            // an empty neighbour within the same 18-or-6 direction limit that
                            // drawBoard uses.
                            if (cells[index] != currentPlayer.slotIndex) {
                                SoundManager.instance.playSound(-7);
                            } else if (!GameBoard.hasEmptyNeighbor(cells,
                                    currentPlayer.slotIndex, index, 0,
                                    currentPlayer.stoneCount > 0 ? 18 : 6)) {
                                SoundManager.instance.playSound(-7);
                            } else {
                                setState(5, index);
                            }
                        } else if (state == 5) {
                            // A valid move starts its animation and passes currentPlayer on; an
                            // invalid one returns to piece choice.
                            if (game.playMove(currentPlayer.slotIndex, fromIndex,
                                    index)) {
                                currentPlayer.notifyEnd();
                                currentPlayer = game.currentSlot();
                                pendingY = -1;
                                pendingX = -1;
                                setState(7, index);
                            } else {
                                SoundManager.instance.playSound(-7);
                                setState(4, 0);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    public final void selectCell(int x, int y) {
        // While an AI deadline is pending, the choice is only stored; onTimerTick replays it once the
        // deadline passes.
        if (timeoutAt != 0 && AppUtils.now() < timeoutAt
                && currentPlayer.amount > 0) {
            pendingX = x;
            pendingY = y;
        } else {
            timeoutAt = 0;

            // Outside state 6 a playable pair is only stored. In state 6, x and y are played as
            // source and target indices and the move animation starts.
            if (state != 6) {
                if (game.canPlayMove(currentPlayer.slotIndex, x, y)) {
                    pendingX = x;
                    pendingY = y;
                }
            } else {
                if (game.playMove(currentPlayer.slotIndex, x, y)) {
                    currentPlayer.notifyEnd();
                    currentPlayer = game.currentSlot();
                    pendingY = -1;
                    pendingX = -1;
                    fromIndex = x;
                    setState(7, y);
                }
            }
        }
    }

    /** Maps view coordinates to a board cell index, or -1 when outside the board. */
    public final int cellAt(float x, float y) {
        // Inverts the drawing formula, with my as the column and mx as the row. For example, with
        // 10-pixel cells, column 2 and row 1 is drawn at (50, 80), which gives my = round(0.83 + 4
        // - 2.83) = 2, mx = round(1.67 - 0.67) = 1 and index 11.
        int my = Math.round(x / (6.0f * cellWidth) + y / (2.0f * cellHeight)
                - (34.0f / 12.0f));
        int mx = Math.round(x / (3.0f * cellWidth) - 8.0f / 12.0f);

        if (my >= 0 && mx >= 0 && my <= 8 && mx <= 8) {
            int i = my + mx * 9;

            if (cells[i] < 0) {
                i = -1;
            }

            return i;
        } else {
            return -1;
        }
    }

    public BoardView3(final Context context) {
        super(context);
        initialize2();
    }
}
