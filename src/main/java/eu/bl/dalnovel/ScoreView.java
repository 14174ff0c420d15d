/*
 * Paints one player's panel as three hexagons (two stacked in one column, one offset in the other)
 * with avatar, score, glow outline, optional spark animation and a pie-shaped turn timer. setId
 * maps the view id to a player index, setCellSize sizes the view and renders a gradient hexagon
 * into a cached bitmap used as a shader, and update picks up color and score changes from the
 * board controller. Timing runs on an Owner ticker: onTick records the tick time, advances the
 * fade-in and highlight steps, plays the warning sound, refreshes the game when the turn time runs
 * out, and requests redraws. Turn time is stored as timeLeft in milliseconds plus pauseStart, the
 * tick time when the countdown began, where zero means it is stopped.
 */
package eu.bl.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.social.SocialService;
import eu.bl.common.util.Dispatcher;
import eu.bl.common.util.Drawing;
import eu.bl.common.util.Owner;
import eu.bl.common.util.SoundPlayer;
import eu.bl.common.util.TickListener;
import eu.bl.common.widget.BaseView;

/**
 * panel showing score, avatar image and turn timeout of one player
 * can be highlighted by an animation
 */
public class ScoreView extends BaseView implements TickListener
{
    /**
     * The view is a grid 7 cells wide and 4 tall enlarged by 2%, the paddings center the grid, and
     * the label X values are the offsets of the two hexagon columns.
     */
    protected float cellWidth, cellHeight, paddingX, paddingY, leftLabelX, rightLabelX;
    protected Path hexPath;
    protected Path glowPath;
    protected Paint paint;
    protected Shader bitmapShader, sweepShader;
    protected int sideIndex;      // player index, determined from id
    protected int lastValue;    // last score
    /**
     * Queued highlight in the same encoding as highlightValue; -1 means none is queued.
     */
    protected int pendingHighlight;
    protected long highlightStart;
    /**
     * -1 means no highlight; otherwise the low bits hold the power and bit 0x1000000 marks a valid
     * highlight that keeps running until released.
     */
    protected int highlightValue;
    protected int lastStyle;
    /**
     * sparkCount is added to sideIndex to choose the marker, sparkStep is the frame from 0 to 14,
     * and sweepAlpha fades the sparks in from 0 to 255.
     */
    protected int sparkCount, sparkStep, sweepAlpha;
    /**
     * pauseStart is the tick time at which the running countdown began, or 0; stopTime is the time
     * of the last bonus and drives a half-second refill animation.
     */
    protected long animStart, pauseStart, stopTime;
    /**
     * timeLeft is the number of milliseconds left as of pauseStart; elapsedBeforeStop holds the
     * time that remained just before the last bonus.
     */
    protected int timeLeft, elapsedBeforeStop;
    protected boolean selected, animating;
    /**
     * The latest tick time, used by onDraw for the pulse and the timer.
     */
    public long now;


    public ScoreView(Context context) {super(context); init2();}
    public ScoreView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle); init2();}


    public void init2()
    {
        hexPath = new Path();
        glowPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // Each panel has its own ticker, started lazily by setSelected, startAnimation or
        // setHighlight.
        owner = new Owner();
        owner.addListener(this);
        pendingHighlight = -1;
        highlightValue = -1;
        sparkStep = 0;
        sparkCount = 3;
        selected = false;
    }


    /**
     * The timer applies only in mode 105 and only to players the social service can use.
     */
    public boolean isAvailable(Player p) {return GameHolder.engine.controller.mode == 105 && SocialService.shared.canUse(p);}


    @Override
    public void setSelected(boolean b)
    {
        selected = b;
        // Starting the ticker keeps now updating, which the selection pulse needs.
        if (!owner.isStarted()) owner.start();
        // restart counter only if still has own turn
        if (b)
        {
            // The countdown starts only for an available player and only if it is not already
            // running, so a repeated select does not reset it.
            if (isAvailable(((BoardController) GameHolder.engine.controller).players[sideIndex]) && pauseStart == 0)
                pauseStart = owner.getCurrentPlayTime();
        }
        else
        {
            if (pauseStart != 0)
            {
                // On deselect the running time is subtracted, clamped at zero; for example
                // timeLeft 20000, pauseStart 1000 and current time 8000 leave 13000.
                long d = owner.getCurrentPlayTime() - pauseStart;
                if (d > timeLeft) timeLeft = 0; else timeLeft -= d;
                pauseStart = 0;
            }
        }
        Dispatcher.shared.requestRedraw(this);
    }


    public void addTimeBonus()
    {
        stopTime = owner.getCurrentPlayTime();
        long d = (pauseStart != 0) ? stopTime - pauseStart : 0;
        // Example: timeLeft 8000, pauseStart 1000 and stopTime 5000 give 4000 remaining, and the
        // bonus raises timeLeft to min(14000, 30000) = 14000.
        elapsedBeforeStop = d < timeLeft ? timeLeft - (int) d : 0;
        timeLeft = Math.min(elapsedBeforeStop + 10000, 30000);
        // The countdown stops after a bonus until the next setSelected(true).
        pauseStart = 0;
        SoundPlayer.shared.play(R.raw.sound_time);
    }


    public void startAnimation()
    {
        // Later calls do not restart the fade; only setCellSize with a new width clears animating.
        if (!animating)
        {
            animating = true;
            if (!owner.isStarted()) owner.start();
            animStart = owner.getCurrentPlayTime();
        }
    }


    /**
     * start highlight animation of score panel
     * (if one is already running, it is released and the new one waits for its end;
     *  a validated highlight keeps running until released)
     */
    public void setHighlight(int power, boolean valid)
    {
        if (highlightValue != -1)
        {
            // The running highlight loses its valid bit, so it ends at step 15 and the queued one
            // replaces it.
            highlightValue &= ~ 0x1000000;
            pendingHighlight = (valid ? 0x1000000 : 0) + power;
        }
        else
        {
            highlightValue = (valid ? 0x1000000 : 0) + power;
            // Example: power 2 with valid set gives 0x1000002 and a sparkCount of 2; 3 is used
            // only when the value comes out as -1.
            sparkCount = highlightValue != -1 ? highlightValue & ~ 0x1000000 : 3;
            sparkStep = 0;
            if (!owner.isStarted()) owner.start();
            highlightStart = owner.getCurrentPlayTime();
        }
    }


    public void clearHighlight()
    {
        pendingHighlight = -1;
        // Drops the queued highlight and lets the current one end after its 15 steps (750 ms).
        if (highlightValue != -1) highlightValue &= ~ 0x1000000;
    }


    @Override
    public void setId(int id)
    {
        super.setId(id);
        switch (id)
        {
            case R.id.side_light: sideIndex = 1; break;
            case R.id.side_gray: sideIndex = 2; break;
            // Any id other than the two named sides maps to player 0.
            default: sideIndex = 0; break;
        }
    }


    public void update()
    {
        BoardController b = (BoardController) GameHolder.engine.controller;
        Player p = b.players[sideIndex];
        boolean refresh = false;
        if (p.color != lastStyle)
        {
            lastStyle = p.color;
            // A new player color rebuilds the glow outline.
            HexShapes.buildGlow(glowPath, cellWidth, cellHeight, 0.4f, lastStyle);
            refresh = true;
        }
        if (lastValue != p.score)
        {
            lastValue = p.score;
            refresh = true;
        }
        // The third panel is hidden when fewer than three players take part and it has no avatar.
        if (sideIndex == 2) setVisibility(b.playerCount < 3 && p.avatar == null ? INVISIBLE : VISIBLE);
        if (refresh) Dispatcher.shared.requestRedraw(this);
    }


    /** prepares fast hexagonal drawing cache */
    public void setCellSize(float w, float h)
    {
        float oldCellWidth = cellWidth;
        cellWidth = w;
        cellHeight = h;
        // Example: with 10 by 10 cells the view is ceil(71.4) = 72 by ceil(40.8) = 41, giving
        // paddingX 1.0 and paddingY 0.5.
        int pixelWidth = (int) Math.ceil(cellWidth * 7 * 1.02f);
        int pixelHeight = (int) Math.ceil(cellHeight * 4 * 1.02f);
        paddingX = (pixelWidth - cellWidth * 7) * 0.5f;
        paddingY = (pixelHeight - cellHeight * 4) * 0.5f;
        measure(MeasureSpec.makeMeasureSpec(pixelWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pixelHeight, MeasureSpec.EXACTLY));
        // On the light side the stacked pair sits 3 cells right and the single hexagon left; the
        // other sides reverse this.
        leftLabelX = paddingX + (getId() == R.id.side_light ? cellWidth * 3 : 0);
        rightLabelX = paddingX + (getId() != R.id.side_light ? cellWidth * 3 : 0);
        // draw hexagonal mask
        paint.setTextSize(cellHeight);
        // The cached bitmap and shaders are rebuilt only when the width changed and the size is
        // nonzero.
        if (pixelWidth != 0 && pixelHeight != 0 && oldCellWidth != w)
        {
            Canvas canvas = Drawing.shared.canvas;
            HexShapes.buildHexagon(hexPath, -2, 0, cellWidth, cellHeight, 0, 0, 0, 1);
            // One bitmap per side, 4 by 2 cells plus a 4-pixel border.
            Bitmap b = ImageCache.shared.render(-216172782113783806L + sideIndex,
                    (int) Math.ceil(cellWidth * 4 + 4), (int) Math.ceil(cellHeight * 2 + 4), false, getContext());
            canvas.setBitmap(b);
            // fill hexagon with sweep gradient
            paint.setShader(new SweepGradient(b.getWidth() / 2, b.getHeight() / 2, sweepColors, sweepStops));
            // Offsets the hexagon by 2 pixels so it sits inside the border; the shader matrix
            // below undoes this offset.
            canvas.translate(2, 2);
            canvas.drawPath(hexPath, paint);
            paint.setShader(null);
            Drawing.shared.reset();
            bitmapShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = Drawing.shared.matrix;
            m.setTranslate(-2, -2);
            bitmapShader.setLocalMatrix(m);
            // The glow sweep is centered at the middle of the 4 by 2 cell hexagon box.
            sweepShader = new SweepGradient(2 * cellWidth, cellHeight, glowColors, glowStops);
            HexShapes.buildGlow(glowPath, cellWidth, cellHeight, 0.4f, lastStyle);
            // A rebuild resets the spark fade, so startAnimation must be called again to show the
            // sparks.
            animating = false;
            sweepAlpha = 0;
        }
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Player p = ((BoardController) GameHolder.engine.controller).players[sideIndex];
        paint.setColor(selected ? 0x90303030 : 0x50808080);
        // When selected, alpha pulses between 90 and 150 with a period of about 1.57 seconds.
        if (selected) paint.setAlpha((int) (120 + 30 * Math.sin(0.004f * now)));
        // draw base
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Draws the top hexagon of the first column, the one 2 cells below it, then the other
        // column's hexagon 1 cell up, between them.
        canvas.translate(leftLabelX, paddingY);
        canvas.drawPath(hexPath, paint);
        canvas.translate(0, 2 * cellHeight);
        canvas.drawPath(hexPath, paint);
        canvas.translate(rightLabelX - leftLabelX, -cellHeight);
        canvas.drawPath(hexPath, paint);
        // draw timer
        if (isAvailable(p))
        {
            paint.setAlpha(255);
            paint.setShader(bitmapShader);
            long t = timeLeft;
            // While the countdown runs, the time since pauseStart is subtracted from timeLeft.
            if (pauseStart != 0) t += pauseStart - now;
            if (stopTime != 0)
            {
                if (now < stopTime + 500)
                    t = Math.min(t, elapsedBeforeStop + 20 * (now - stopTime));
                else
                    stopTime = 0;
            }
            RectF r = Drawing.shared.rect;
            r.set(0, cellHeight - 2 * cellWidth, 4 * cellWidth, cellHeight + 2 * cellWidth);
            // The arc starts at 120 degrees and sweeps t/100 degrees, so 15000 ms gives 150
            // degrees and the 30000 cap gives 300.
            canvas.drawArc(r, 120, (int) ((t > 0 ? t : 0) / 100), true, paint);
            paint.setShader(null);
        }
        canvas.restore();
        paint.setColor(0xffffffff);
        Marker marker = AppState.shared.marker;
        // draw elements
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(leftLabelX, paddingY);
        paint.setColor(0xffffffff);
        paint.setShader(sweepShader);
        canvas.drawPath(glowPath, paint);
        paint.setShader(null);
        if (animating)
        {
            Paint p2 = Drawing.shared.paint;
            p2.setAlpha(sweepAlpha);
            // Sparks are drawn with the fading alpha, and the shared paint is set back to opaque
            // afterwards.
            marker.draw(canvas, sideIndex + sparkCount, sparkStep, 2 * cellWidth, cellHeight, p2);
            p2.setAlpha(255);
        }
        canvas.restore();
        // The avatar, scaled to 3 cells, is centered on the lower hexagon of the first column.
        Bitmap b = p.avatarBitmap((int) (cellWidth * 3));
        if (b != null)
            canvas.drawBitmap(b, leftLabelX + cellWidth * 2 - 0.5f * b.getWidth(),
                    paddingY + 3 * cellHeight - 0.5f * b.getHeight(), p.avatarPaint());
        // draw score
        paint.setShadowLayer(0.2f * cellWidth, 0.1f * cellWidth, 0.1f * cellWidth, 0xff000000);
        // The score is centered in the other column's hexagon, since init2 set center alignment.
        canvas.drawText("" + lastValue, rightLabelX + cellWidth * 2, paddingY + cellHeight * 2.3f, paint);
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        // When selected, the outlines are thicker and lighter.
        paint.setStrokeWidth((selected ? 0.1f : 0.05f) * cellWidth);
        paint.setColor(selected ? 0xffe0e0e0 : 0x90000000);
        // draw base outline
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.translate(leftLabelX, paddingY);
        canvas.drawPath(hexPath, paint);
        canvas.translate(0, 2 * cellHeight);
        canvas.drawPath(hexPath, paint);
        canvas.translate(rightLabelX - leftLabelX, -cellHeight);
        canvas.drawPath(hexPath, paint);
        canvas.restore();
        paint.setColor(0xffffffff);
        // White fill is restored for the base of the next frame.
        paint.setStyle(Paint.Style.FILL);
    }


    /**
     * Six colors evenly spaced, with the first repeated to close the sweep.
     */
    protected static final int[] sweepColors =
        {
            0xff9ed800, 0xff4c9b05, 0xffc91616, 0xffeb6e1b, 0xffecc114, 0xfff0ff00,
            0xff9ed800
        };
    protected static final float[] sweepStops =
        {
            0f, 0.16666667f, 0.33333334f, 0.5f, 0.6666667f, 0.8333334f,
            1f
        };
    /**
     * Each color appears twice, giving flat bands with short blends between them.
     */
    protected static final int[] glowColors =
        {
            0xfffff736, 0xfffff736, 0xffffde3e, 0xffffde3e, 0xffffb731, 0xffffb731,
            0xff05c600, 0xff05c600, 0xff7fff29, 0xff7fff29, 0xffc5ff13, 0xffc5ff13,
            0xfffff736, 0xfffff736
        };
    protected static final float[] glowStops =
        {
            0f, 0.0625f, 0.10416667f, 0.22916667f, 0.27083334f, 0.39583334f,
            0.43750003f, 0.56250006f, 0.6041667f, 0.7291667f, 0.7708333f, 0.8958334f,
            0.9375f, 1f
        };


    @Override
    public void onTick(Owner owner, long now)
    {
        boolean refresh = true;
        this.now = now;
        boolean changed;
        // animation of glow sweep
        if (sweepAlpha < 255 && animating)
        {
            // Alpha rises by 1 per millisecond, so the fade is complete after 255 ms.
            sweepAlpha = (int) (now - animStart);
            if (sweepAlpha > 255) sweepAlpha = 255;
            changed = true;
        }
        else changed = false;
        // animation of highlighted score panel
        if (highlightValue != -1)
        {
            // The highlight advances one step every 50 ms; a highlight without the valid bit ends
            // after 15 steps and the queued value, or -1, takes over.
            int step = (int) ((now - highlightStart) / 50);
            if (step >= 15 && (highlightValue & 0x1000000) == 0)
            {   // switch to queued highlight
                highlightValue = pendingHighlight;
                pendingHighlight = -1;
                highlightStart = now;
                sparkCount = highlightValue != -1 ? highlightValue & ~ 0x1000000 : 3;
                sparkStep = 0;
                changed = true;
            }
            else
            {
                // sparkStep cycles through 0 to 14 while the highlight stays valid.
                changed |= sparkStep != (step % 15);
                if (changed) sparkStep = (step % 15);
            }
        }
        // time limit
        if (pauseStart != 0)
        {
            // A looped warning sound plays once 5 seconds or less remain.
            if (timeLeft + pauseStart - this.now <= 5000)
                SoundPlayer.shared.playLooped(R.raw.sound_time, true, true, false);
            // time limit for current player has been exceeded
            if (timeLeft + pauseStart - this.now <= 0) ((GameHolder) GameHolder.engine).refresh();
        }
        else refresh = changed;
        if (selected | refresh) Dispatcher.shared.requestRedraw(this);
    }
}
