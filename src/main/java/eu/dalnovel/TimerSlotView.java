/*
 * Draws one player's slot next to the board and drives its timing from its own TargetedAnimator,
 * whose play time is the clock for every field ending in Time. setSelected starts or pauses a
 * countdown of remainingTime milliseconds, and extendTimer adds time and pauses it. onTimerTick
 * finishes the turn through GameController when the countdown reaches zero. setValue plays tile
 * animations of 15 frames at 50ms each through lastState and overrideState, with bit 0x01000000
 * marking an animation that repeats until that bit is cleared. setSlotSize builds the paths and
 * shaders that onDraw uses, and refresh picks up seat and stone changes from the board.
 */
package eu.dalnovel;

import unnamed.BitmapCache;
import unnamed.ClearableView;

// One player slot: three hex outlines, the countdown arc, the ring with the animated tile,
// the player's bitmap and the player's number.
public class TimerSlotView extends ClearableView implements eu.almenex.core.util.AnimatorCallback {
    protected android.graphics.Paint paint;
    protected android.graphics.Path outlinePath;
    protected android.graphics.Path arcPath;
    protected int slotIndex;        // maps to player index
    /**
     * Margins that center the 7-by-4-unit drawing in the rounded-up measured size; see
     * setSlotSize.
     */
    protected float offsetX, offsetY;
    /**
     * Value part of the current animation without the repeat bit, added to slotIndex for drawTile;
     * 3 when none is set.
     */
    protected int lastPlayer;
    /**
     * Current animation value, possibly with the 0x01000000 repeat bit; -1 when no animation runs.
     */
    protected int lastState;
    /**
     * Holds the animator play time at which the countdown started, and 0 when no countdown runs.
     * Time left is remainingTime - (now - countdownStartTime).
     */
    protected long countdownStartTime;
    protected boolean selected;
    protected float hexCenterX;
    protected float rightHexX;

    /**
     * Value queued to follow the current animation, or -1 when nothing is queued.
     */
    protected int overrideState;
    protected long animStartTime;
    protected int currentFrame;
    /**
     * Milliseconds on the countdown as of its last start or pause; extendTimer caps it at 30000.
     */
    protected int remainingTime;
    /**
     * Play time at which extendTimer ran; nonzero while onDraw grows the arc, and set back to 0
     * after 500ms.
     */
    protected long sliceStartTime;
    /**
     * Time left at the moment of extension, from which the arc growth starts.
     */
    protected int startProgress;
    protected boolean isAnimating;
    protected long fadeStartTime;
    /**
     * Tile alpha from 0 to 255, raised by onTimerTick after startFade.
     */
    protected int alphaValue;
    protected android.graphics.Shader bitmapShader;
    /**
     * Seat index drawn as the slot's number.
     */
    protected int value;
    /**
     * Last stoneCount seen by refresh, passed to addHexRings when arcPath is rebuilt.
     */
    protected int gradientColor;
    public long currentTime;
    /**
     * Set by setSlotSize from its first argument; the second goes to slotWidth.
     */
    protected float slotCenterX;
    protected float slotWidth;

    public TimerSlotView(android.content.Context ctx) {
        super(ctx);
        init();
    }

    public final void init() {
        outlinePath = new android.graphics.Path();
        arcPath = new android.graphics.Path();
        paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        listener = new eu.almenex.core.util.TargetedAnimator();
        listener.setCallback(this);
        // Both states start at -1 so the first setValue starts an animation instead of queuing
        // one.
        overrideState = -1;
        lastState = -1;
        currentFrame = 0;
        lastPlayer = 3;
        selected = false;
    }

    // The countdown is only shown in game mode 105 and when the player meets the multiplayer requirement.
    public final boolean canShowTimer(UndoableGameState targetState) {
        return GameController.instance.settings.id == GameBoard.MODE_MPA && unnamed.MultiplayerManager2.instance.matchesRequirement(targetState);
    }

    @Override
    public void setSelected(boolean sel) {
        selected = sel;

        // The animator is started on first use here, in startFade and in setValue, because its
        // play time is the clock.
        if (!listener.isStarted()) listener.start();

        // Selecting starts the countdown, deselecting keeps the time that is left.
        if (sel) {
            GameBoard board = (GameBoard) GameController.instance.settings;
            // A zero start time means paused, so selecting again does not restart a countdown that
            // is already running.
            if (canShowTimer(board.players[slotIndex]) && countdownStartTime == 0L) {
                countdownStartTime = listener.getCurrentPlayTime();
            }
        }
        else {
            if (countdownStartTime != 0L) {
                long currentPlayTime = listener.getCurrentPlayTime();
                long elapsed = currentPlayTime - countdownStartTime;
                // With 20000ms left and 7000 elapsed, 13000 remain; with 25000 elapsed, the time
                // drops to 0 instead of going negative.
                if (elapsed > remainingTime) {
                    remainingTime = 0;
                } else {
                    remainingTime -= (int) elapsed;
                }
                countdownStartTime = 0L;
            }
        }

        eu.almenex.core.util.InvalidatorHolder.invalidator.postInvalidate(this);
    }

    // Adds 10000ms to the time left, up to 30000ms, and stops the countdown.
    public final void extendTimer() {
        sliceStartTime = listener.getCurrentPlayTime();
        // With 4000ms left while running, startProgress becomes 4000 and remainingTime 14000;
        // 25000 left would cap at 30000.
        long elapsed = (countdownStartTime != 0L) ? sliceStartTime - countdownStartTime : 0L;
        if (elapsed < remainingTime) {
            startProgress = remainingTime - (int) elapsed;
        } else {
            startProgress = 0;
        }
        remainingTime = Math.min(startProgress + 10000, 30000);
        // The countdown is left paused until the next setSelected(true) resumes it.
        countdownStartTime = 0L;
        eu.almenex.core.util.SoundManager.instance.stopEffect(R.raw.sound_timer);
    }

    // Starts fading in the animated tile.
    public final void startFade() {
        // Guarded so a second call does not restart the fade.
        if (!isAnimating) {
            isAnimating = true;
            if (!listener.isStarted()) listener.start();
            fadeStartTime = listener.getCurrentPlayTime();
        }
    }

    public final void setValue(int value, boolean cont) {
        if (lastState != -1)
        {
            // an animation is running: let it finish and queue the new value
            lastState &= ~0x01000000;
            // While value 1 plays, setValue(2, true) clears the repeat bit of 1 so it ends after
            // its 15th frame; then 2 runs with the bit set and repeats.
            overrideState = value + (cont ? 0x01000000 : 0);
        }
        else
        {
            // no animation running, start with the new value
            lastState = value + (cont ? 0x01000000 : 0);
            // A value of -1 with cont false leaves lastState at -1, so lastPlayer falls back to 3
            // and no animation runs.
            lastPlayer = (lastState != -1) ? (lastState & ~0x01000000) : 3;
            currentFrame = 0;

            if (!listener.isStarted()) listener.start();
            animStartTime = listener.getCurrentPlayTime();
        }
    }

    public final void clearPending() {
        // Drops the queued value and lets the current animation end after its frames, after which
        // onTimerTick moves to -1 and stops.
        overrideState = -1;
        if (lastState != -1) lastState &= ~0x01000000;
    }

    @Override
    public void setId(int id) {
        super.setId(id);
        // Map view ID to player index
        if (id == R.id.side_bottom) slotIndex = 2;
        else if (id == R.id.side_right) slotIndex = 1;
        else slotIndex = 0;
    }

    public final void refresh() {
        GameBoard board = (GameBoard) GameController.instance.settings;
        UndoableGameState ugs = board.players[slotIndex];

        boolean needsUpdate = false;

        // Paths are rebuilt and a redraw posted only when the stone count or seat actually
        // changed.
        if (ugs.stoneCount != gradientColor) {
            gradientColor = ugs.stoneCount;
            HexagonRenderer.addHexRings(arcPath, slotCenterX, slotWidth, 0.4f, gradientColor);
            needsUpdate = true;
        }

        if (value != ugs.seatIndex) {
            value = ugs.seatIndex;
            needsUpdate = true;
        }

        if (slotIndex == 2) {
            // The third slot is shown only in games with at least three players, or when a
            // named network player sits in it.
            setVisibility((board.playerCount >= 3 || ugs.name != null) ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }

        if (needsUpdate) {
            eu.almenex.core.util.InvalidatorHolder.invalidator.postInvalidate(this);
        }
    }

    public final void setSlotSize(float width, float centerX) {
        float oldCenterX = slotCenterX;
        // The drawing spans 7 units of the first argument across and 4 units of the second
        // argument down.
        slotCenterX = width;
        slotWidth = centerX;
        // Size is padded by 2 percent and rounded up, with the slack split evenly; 10 and 20 give
        // w 72, h 82, offsetX 1 and offsetY 1.
        int w = (int) java.lang.Math.ceil((double)(width * 7f * 1.02f));
        int h = (int) java.lang.Math.ceil((double)(centerX * 4f * 1.02f));
        offsetX = ((float) w - width * 7f) * 0.5f;
        offsetY = ((float) h - centerX * 4f) * 0.5f;
        measure(android.view.View.MeasureSpec.makeMeasureSpec(w, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(h, android.view.View.MeasureSpec.EXACTLY));
        // The right slot puts the stacked pair of outlines on the right and the single outline on
        // the left. Every other slot is mirrored.
        hexCenterX = offsetX + ((getId() == R.id.side_right) ? width * 3f : 0f);
        rightHexX = offsetX + ((getId() != R.id.side_right) ? width * 3f : 0f);
        // The number is drawn at a text size equal to the second argument.
        paint.setTextSize(centerX);

        // Rebuilds only when the size is nonzero and the first argument changed; isAnimating and
        // alphaValue are reset, so the tile needs startFade again.
        if (w != 0 && h != 0 && oldCenterX != width) {
            android.graphics.Canvas canvas = eu.almenex.core.util.RenderContext.instance.canvas;

            // Rebuild the outline path, the arc bitmap and both shaders for the new size.
            HexagonRenderer.addHexMarks(outlinePath, -2, 0, slotCenterX, slotWidth, 0f, 0f, 0f, 1);

            // The bitmap has a 2-pixel margin on every side, hence the translate by 2 before
            // drawing and the -2 local matrix on the shader.
            android.graphics.Bitmap canvasBitmap = BitmapCache.instance.getBitmap(slotIndex + -216172782113783806L, (int) Math.ceil(slotCenterX * 4f + 4f), (int) Math.ceil(slotWidth * 2f + 4f), false, getContext());
            canvas.setBitmap(canvasBitmap);
            // The outline is painted with the arc gradient into this bitmap, which then serves as
            // the shader that colors the countdown arc.
            paint.setShader(new android.graphics.SweepGradient(canvasBitmap.getWidth() / 2, canvasBitmap.getHeight() / 2, arcColors, arcStops));
            canvas.translate(2f, 2f);
            canvas.drawPath(outlinePath, paint);
            paint.setShader(null);
            eu.almenex.core.util.RenderContext.instance.restoreCanvas();
            bitmapShader = new android.graphics.BitmapShader(canvasBitmap, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = eu.almenex.core.util.RenderContext.instance.tempMatrix;
            matrix.setTranslate(-2f, -2f);
            bitmapShader.setLocalMatrix(matrix);
            sweepShader = new android.graphics.SweepGradient(slotCenterX * 2f, slotWidth, ringColors, ringStops);
            HexagonRenderer.addHexRings(arcPath, slotCenterX, slotWidth, 0.4f, gradientColor);
            isAnimating = false;
            alphaValue = 0;
        }
    }

    // Draws the hex outlines, the countdown arc, the ring with the animated tile, the player's bitmap, the value and the borders.
    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);


        GameBoard board = (GameBoard) GameController.instance.settings;
        UndoableGameState ugs = board.players[slotIndex];

        // Outlines are drawn twice at hexCenterX, stacked, then once at rightHexX shifted down by
        // one slotWidth; they are filled here and stroked at the end.
        paint.setColor(selected ? 0x90303030 : 0x50808080);
        if (selected) {
            // While selected, the alpha pulses between 90 and 150 with the play time.
            paint.setAlpha((int) (120 + 30 * Math.sin(currentTime * 0.004f)));
        }
        canvas.save(android.graphics.Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(hexCenterX, offsetY);
        canvas.drawPath(outlinePath, paint);
        canvas.translate(0f, slotWidth * 2f);
        canvas.drawPath(outlinePath, paint);
        canvas.translate(rightHexX - hexCenterX, -slotWidth);
        canvas.drawPath(outlinePath, paint);

        if (canShowTimer(ugs)) {
            paint.setAlpha(255);
            paint.setShader(bitmapShader);
            // While running, this is remainingTime minus the play time since the start; while
            // paused, it is remainingTime itself.
            long arcTime = (long) remainingTime + ((countdownStartTime != 0L) ? (countdownStartTime - currentTime) : 0L);
            if (sliceStartTime != 0L) {
                // grow the arc to the extended time over 500ms
                if (currentTime < sliceStartTime + 500L) {
                    // Grows at 20ms per elapsed millisecond, so over 500ms the arc rises by up to
                    // 10000ms, never above the real time left.
                    arcTime = Math.min(arcTime, startProgress + 20 * (currentTime - sliceStartTime));
                }
                else {
                    sliceStartTime = 0L;
                }
            }
            android.graphics.RectF arcBounds = eu.almenex.core.util.RenderContext.instance.dstRectF;
            arcBounds.set(0f, slotWidth - 2f * slotCenterX, 4f * slotCenterX, slotWidth + 2f * slotCenterX);
            // The sweep starts at 120 degrees; 15000ms left draws a 150-degree arc, and 30000
            // draws a 300-degree one.
            canvas.drawArc(arcBounds, 120f, arcTime <= 0 ? 0 : (int) (arcTime / 100), true, paint); // unit is 0.1s
            paint.setShader(null);
        }
        canvas.restore();
        paint.setColor(0xffffffff);

        TileBitmapCache tileCache = BoardCatalog.instance.tileCache;

        canvas.save(android.graphics.Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(hexCenterX, offsetY);
        paint.setColor(0xffffffff);
        paint.setShader(sweepShader);
        canvas.drawPath(arcPath, paint);
        paint.setShader(null);
        // The tile is drawn only after startFade, using the shared white paint with the current
        // fade alpha.
        if (isAnimating) {

            android.graphics.Paint wp = eu.almenex.core.util.RenderContext.instance.whitePaint;
            wp.setAlpha(alphaValue);
            tileCache.drawTile(canvas, slotIndex + lastPlayer, currentFrame, slotCenterX * 2f, slotWidth, wp);
            wp.setAlpha(255);
        }
        canvas.restore();
        android.graphics.Bitmap avatar = ugs.renderBitmap((int) (slotCenterX * 3f));
        if (avatar != null) {
            // The bitmap is centered at two units right of hexCenterX and three slotWidths below
            // offsetY.
            canvas.drawBitmap(avatar, hexCenterX + slotCenterX * 2f - avatar.getWidth() * 0.5f, offsetY + slotWidth * 3f - avatar.getHeight() * 0.5f, ugs.getPaint());
        }

        // The shadow is set only for the number and removed right after, because paint is shared
        // with the outlines.
        paint.setShadowLayer(slotCenterX * 0.2f, slotCenterX * 0.1f, slotCenterX * 0.1f, 0xff000000);
        canvas.drawText(value + "", rightHexX + slotCenterX * 2f, offsetY + slotWidth * 2.3f, paint);
        paint.setShadowLayer(0f, 0f, 0f, 0);

        paint.setStyle(android.graphics.Paint.Style.STROKE);
        // The border stroke is thicker and lighter while selected, and thinner and dark otherwise.
        paint.setStrokeWidth(slotCenterX * (selected ? 0.1f : 0.05f));
        paint.setColor(selected ? 0xffe0e0e0 : 0x90000000);

        canvas.save(android.graphics.Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(hexCenterX, offsetY);
        canvas.drawPath(outlinePath, paint);
        canvas.translate(0f, slotWidth * 2f);
        canvas.drawPath(outlinePath, paint);
        canvas.translate(rightHexX - hexCenterX, -slotWidth);
        canvas.drawPath(outlinePath, paint);
        canvas.restore();
        paint.setColor(0xffffffff);
        // Restores fill style and white color so the next onDraw starts from the same paint state.
        paint.setStyle(android.graphics.Paint.Style.FILL);
    }

    // Advances the fade-in and the tile animation, and runs the countdown.
    @Override
    public final void onTimerTick(eu.almenex.core.util.TargetedAnimator timer, long time) {
        currentTime = time;
        boolean needsUpdate = false;

        // fade in the animated tile
        if (alphaValue < 0xff && isAnimating) {
            // Alpha rises by one per millisecond since startFade, so the tile is fully opaque
            // after 255ms.
            alphaValue = (int) (time - fadeStartTime);
            if (alphaValue > 0xff) alphaValue = 0xff;
            needsUpdate = true;
        }

        if (lastState != -1) {
            // At 50ms per frame, one pass of 15 frames takes 750ms.
            int frame = (int) ((time - animStartTime) / 50);

            // Once 15 frames have run and the repeat bit is clear, the queued value takes over, or
            // -1, which stops the animation.
            if (frame >= 15 && (lastState & 0x01000000) == 0) {
                // advance to next animation, reset frame counter
                lastState = overrideState;
                overrideState = -1;
                animStartTime = time;
                lastPlayer = (lastState != -1) ? (lastState & ~0x01000000) : 3;
                currentFrame = 0;
                needsUpdate = true;
            }
            else {
                // advance the frame
                int newFrame = frame % 15;
                // A repeating animation wraps around, so 800ms gives frame 16, which is shown as
                // frame 1.
                needsUpdate |= currentFrame != newFrame;
                if (needsUpdate) currentFrame = newFrame;
            }
        }

        if (countdownStartTime != 0L)
        {
            // Milliseconds left on the running countdown as of this tick.
            long differenceMs = remainingTime + countdownStartTime - currentTime;
            if (differenceMs <= 5000L)
            {
                // From 5000ms left the timer sound loops; extendTimer stops it.
                eu.almenex.core.util.SoundManager.instance.loopEffect(R.raw.sound_timer, true, true, false);
            }
            if (differenceMs <= 0L)
            {
                // The countdown stops at 0, so the turn is finished once and not on every frame.
                remainingTime = 0;
                countdownStartTime = 0L;
                GameController gc = (GameController) GameController.instance;
                gc.finishTurn();
            }
            // Redraws on every tick while the countdown runs so the arc shrinks smoothly.
            needsUpdate = true;
        }

        // Selected slots also redraw every tick, for the pulsing outline alpha.
        if (selected | needsUpdate) {
            eu.almenex.core.util.InvalidatorHolder.invalidator.postInvalidate(this);
        }
    }

    // Colors of the ring path.
    protected static final int[] ringColors = { -2250, -2250, -8642, -8642, -18639, -18639, -16398848, -16398848, -8388823, -8388823, -3801325, -3801325, -2250, -2250 };
    /**
     * Fourteen stops pair with the fourteen ring colors; each color holds over a stretch and then
     * blends briefly into the next.
     */
    protected static final float[] ringStops = {
            0f, 0.0625f, 0.10416667f, 0.22916667f,
            0.27083334f, 0.39583334f, 0.43750003f, 0.56250006f,
            0.6041667f, 0.7291667f, 0.7708333f, 0.8958334f,
            0.9375f, 1f
    };
    // Colors of the countdown arc.
    protected static final int[] arcColors = { -6367232, -11756795, -3598826, -1348069, -1261292, -983296, -6367232 };
    /**
     * Seven colors at even sixths, with the first and last equal so the sweep joins without a
     * seam.
     */
    protected static final float[] arcStops = { 0f, 0.16666667f, 0.33333334f, 0.5f, 0.6666667f, 0.8333334f, 1f };

    /**
     * Built in setSlotSize and used to fill arcPath in onDraw.
     */
    protected android.graphics.Shader sweepShader;
}
