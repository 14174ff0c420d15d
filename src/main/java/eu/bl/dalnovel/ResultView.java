/*
 * Shows the end-of-game result panel: the score of each player with icons, a title rule, result
 * and medal icons, an optional rating line, and either rating-change labels or a next-game line.
 * computeLayout sizes the Backdrop, derives every vertical position from the shared unit and the
 * frame margin, and prepares the rating text for rated games. onMeasure then builds the two rating
 * labels once and reports the panel size. draw reads these fields, so computeLayout has to run
 * before onMeasure and draw. Board state is read on each call from GameHolder.engine.controller as
 * a BoardController, and onClick flips isOnline, which chooses between the labels and the
 * next-game line.
 */
package eu.bl.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.ResourceRegistry;
import eu.bl.common.graphics.TextLabel;
import eu.bl.common.graphics.TextStyle;
import eu.bl.common.base.Engine;
import eu.bl.common.social.SocialService;
import eu.bl.common.util.Dispatcher;
import eu.bl.common.util.Drawing;
import eu.bl.common.widget.Backdrop;

/**
 * content of result panel
 * score, brief info, game buttons, new rating
 */
public class ResultView extends GameConfigView implements View.OnClickListener
{
    /**
     * Rebuilt on every computeLayout; draw reuses its paint and margin to place the title rule and
     * icons.
     */
    public Backdrop frame;
    protected TextStyle textStyle;
    /**
     * fontSize is the style's baseSize times textScale; leftX is the left edge of the content area
     * inside the frame.
     */
    protected float fontSize, textScale, leftX;
    /**
     * Baselines and positions set by computeLayout, each built from the frame margin plus
     * fractions of the shared unit.
     */
    public int digitY, titleY, subHeaderY, contentY, ratingLineY, iconY;
    public int rightX;
    protected int rightInset;
    public int iconTextGap;      // horizontal distance between icon and number
    public int digitSpacing;     // horizontal gap between score entries
    public int totalWidth, totalHeight, newRatingX;
    /**
     * newRatingText is assigned only in onMeasure for rated games, so while it stays null draw
     * skips the rating line.
     */
    protected String nextGameText, newRatingText, ratingText;
    /**
     * Built lazily in onMeasure, only for rated games and only once per view instance.
     */
    protected TextLabel leftBlock, rightBlock;
    /**
     * Set from mode 105 in computeLayout and flipped by the help button; it hides the buttons and
     * selects the labels instead of the next-game line.
     */
    protected boolean isOnline;


    public ResultView(Context context) {super(context);}
    public ResultView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}


    @Override public void computeLayout()
    {
        // The base layout runs first; width and height read below are inherited fields.
        super.computeLayout();
        BoardController b = (BoardController) GameHolder.engine.controller;
        // A new frame is created on each layout pass, so earlier frame settings do not carry over.
        frame = new Backdrop();
        frame.setShadow(.05f, .4f, .2f, 1.5f);
        frame.setBackground(R.raw.menu_background,  0xffefae7f, 0.4f, 0, -0.45f, getContext());
        // text layout
        final int unit = ResourceRegistry.shared.unit;
        textStyle = (TextStyle) ResourceRegistry.shared.get("text_result");
        textScale = textStyle.scaleFor(unit);
        fontSize = textStyle.baseSize * textScale;
        // Example: ascent 0.8, descent 0.2 and textScale 10 give round((0.8 + 0.024) * 10) = 8
        // pixels of right inset.
        rightInset = Math.round((textStyle.ascent + textStyle.descent * 0.12f) * textScale);
        iconTextGap = Math.round(unit * 0.11f);
        digitSpacing = Math.round(unit * 0.03f);
        int margin = frame.margin;
        // With margin 20 and unit 100: digitY 27, titleY 31, ratingLineY 38, contentY 48 if rated
        // (else 38), and paddingTop 50.
        digitY = (int) Math.ceil(margin + unit * 0.065f);
        titleY = (int) Math.ceil(margin + unit * 0.11f);
        ratingLineY = (int) Math.ceil(titleY + unit * 0.07f);
        // In an unrated game contentY equals ratingLineY, so no vertical space is reserved for a
        // rating line.
        contentY = b.isRated() ? (int) Math.ceil(ratingLineY + unit * 0.10f) : ratingLineY;
        isOnline = b.mode == 105;
        subHeaderY = (int) Math.ceil(titleY + unit * 0.01f);
        paddingTop = (int) Math.ceil(contentY + unit * 0.02f);
        // backdrop
        totalWidth = width + 2 * margin;
        // Height covers the padding above the content, the content and both margins; in mode 105
        // it is shortened by a tenth of a unit.
        totalHeight = paddingTop + height + 2 * margin;
        if (isOnline) totalHeight -= Math.round(unit * 0.1f);
        // Centers the content horizontally; since totalWidth is width plus two margins, leftX
        // equals the margin.
        leftX = (totalWidth - width) / 2;
        rightX = (int) Math.ceil(leftX + width);
        iconY = (int) Math.ceil(contentY - unit * 0.06f);
        frame.setSize(totalWidth, totalHeight);
        if (b.isRated())
        {
            RatingCalculator r = (RatingCalculator) Engine.current.items.get(202);
            // A nonzero ranked value shows the calculator's fixed rating; otherwise the rating is
            // computed from the board.
            ratingText = Integer.toString(b.ranked != 0 ? r.fixedRating : r.computeRating(b));
        }
        // When the controller reports pending action 1, it is made to auto-play with the engine's
        // randomizer during layout.
        if (b.pendingAction() == 1) b.autoPlay(GameHolder.engine.randomizer);
    }


    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int unit = ResourceRegistry.shared.unit;
        final Context context = getContext();
        final BoardController b = (BoardController) GameHolder.engine.controller;
        nextGameText = context.getString(R.string.result_nextgame);
        // determine new rating
        if (b.isRated())
        {
            newRatingText = context.getString(R.string.result_newrating);
            // The rating value starts right of the measured label width plus a gap of 0.02 unit.
            newRatingX = (int) Math.ceil(leftX + textStyle.measurer.measure(fontSize, 0, newRatingText) + unit * 0.02f);
            // The null check builds the labels only once; later measure passes keep the rating
            // change computed the first time.
            if (leftBlock == null)
            {
                RatingCalculator r = (RatingCalculator) Engine.current.items.get(202);
                int ratingChange = r.computeRatingChange(b);
                leftBlock = new TextLabel();
                leftBlock.text = ResourceRegistry.shared.get("text_result_small");
                // The left label gets the numeric rating change and no text.
                leftBlock.setContent(ratingChange, null);
                leftBlock.layoutText();
                leftBlock.setLimits(width * 38 / 40, unit, width, unit);
                // The left label is indented by 1/40 of the width and runs from ratingLineY down
                // to contentY plus its own height.
                leftBlock.setBounds(leftX + width / 40, ratingLineY, leftX + width, contentY + leftBlock.height, totalWidth, unit);
                rightBlock = new TextLabel();
                rightBlock.text = ResourceRegistry.shared.get("text_result_small_right");
                rightBlock.setContent(0, r.ratingLabel(b));
                rightBlock.setLimits(width, unit, width, unit);
                // The right label ends rightInset before the right edge, so it lines up with the
                // scores above it.
                rightBlock.setBounds(leftX, ratingLineY, leftX + width - rightInset, contentY + rightBlock.height, totalWidth, unit);
            }
        }
        // Always reports the full panel size computed in computeLayout, whatever the measure specs
        // are.
        setMeasuredDimension(totalWidth, totalHeight);
    }


    @Override public void draw(Canvas canvas)
    {
        // draw frame and text
        frame.draw(canvas);
        // This is the frame's own paint, so the stroke width set here stays on it.
        Paint p = frame.paint;  // paint with frame parameters
        p.setStrokeWidth(0.2f * frame.margin);
        // The rule starts one seventh of the way across; its end is pulled in by half the stroke
        // width so the line does not pass the edge.
        canvas.drawLine(leftX + width / 7, titleY, leftX + width - 0.5f * p.getStrokeWidth(), titleY, p);
        p = Drawing.shared.paint;
        final BoardController b = (BoardController) GameHolder.engine.controller;
        // draw buttons
        if (!isOnline && (b.mode != 104 || SocialService.shared.isConnected())) super.draw(canvas);
        // draw score
        ImageCache cache = ImageCache.shared;
        int icon = b.resultIcon();
        if (icon != 0)
        {
            Bitmap bitmap = cache.get(ImageCache.key(432345564227567616L, -1, titleY, icon), null);
            if (bitmap != null) canvas.drawBitmap(bitmap, 0, 0, null);
        }
        Paint textPaint = textStyle.measurer.paintFor(fontSize);
        textStyle.apply(textPaint, 0, textScale);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Scores are right-aligned and laid out from the right edge leftwards, starting with the
        // last player.
        float x = leftX + width - rightInset;
        for (int i = b.playerCount; i > 0; i -= 1)
        {
            String text = Integer.toString(b.players[i - 1].score);
            canvas.drawText(text, x, digitY, textPaint);
            // Example: x 300, text width 20 and iconTextGap 11 put the text ending at 300 and the
            // icon at 269; digitSpacing 3 then moves x to 266 for the next player.
            x -= textPaint.measureText(text) + iconTextGap;
            // The 1-based player number i is ORed into the cache key, so each player has its own
            // icon.
            Bitmap bitmap = cache.get(0x700000000000000L | i, null);
            if (bitmap != null) canvas.drawBitmap(bitmap, x, frame.margin - rightInset, null);
            x -= digitSpacing;
        }
        // draw winner's medal
        if (icon == R.raw.game_win)
        {
            int i = b.winnerIndex();
            if (i >= 0)
            {
                int iconSize = Math.round(0.6f * frame.margin);
                Bitmap bitmap = cache.get(ImageCache.key(432345564227567616L, -1,
                        Math.round(titleY - 0.5f * frame.margin), Medals.ids[i]), null);
                if (bitmap != null) canvas.drawBitmap(bitmap, leftX + width / 7, iconSize, textPaint);
            }
        }
        // draw online status icon
        if (b.mode == 105 && (b.flags & 0x58) != 0)
        {
            int iconSize = Math.round(0.7f * frame.margin);
            int id = (b.flags & 0x50) != 0 ? R.raw.online_timeout : R.raw.online_left;
            Bitmap bitmap = cache.get(ImageCache.key(432345564227567616L, -1,
                    Math.round(titleY - 1f * frame.margin), id), null);
            if (bitmap != null) canvas.drawBitmap(bitmap, leftX + width / 6, iconSize, textPaint);
        }
        // The rating is right-aligned and its label left-aligned on the same baseline,
        // ratingLineY.
        if (newRatingText != null)
        {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(ratingText, leftX + width - rightInset, ratingLineY, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(newRatingText, leftX, ratingLineY, textPaint);
        }
        // Alignment goes back to left for the next-game text, whatever branch ran above.
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (isOnline && leftBlock != null)
        {
            leftBlock.draw(canvas, 0, 0, 0);
            rightBlock.draw(canvas, 0, 0, 0);
        }
        else
        {
            canvas.drawText(nextGameText, leftX, contentY, textPaint);
        }
        // The paint comes from the style's measurer, so its style is reset after drawing.
        textStyle.reset(textPaint);
    }


    @Override public void onClick(View view)
    {
        if (view.getId() == R.id.button_help)
        {
            // The help button toggles between the rating labels and the next-game line; the random
            // button is hidden while isOnline is set.
            isOnline = !isOnline;
            ViewGroup parent = (ViewGroup) getParent();
            View button = parent != null ? parent.findViewById(R.id.button_random) : null;
            if (button != null) button.setVisibility(isOnline ? View.INVISIBLE : View.VISIBLE);
            Dispatcher.shared.requestRedraw(this);
        }
        else if (view.getId() == R.id.button_random)
        {
            ((BoardController) GameHolder.engine.controller).playRandom(GameHolder.engine.randomizer);
            Dispatcher.shared.requestRedraw(this);
        }
    }
}
