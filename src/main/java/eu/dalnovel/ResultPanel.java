/*
 * Draws the end-of-game result panel: a themed frame, a divider, each player's number with an
 * icon, outcome badges from BitmapCache and, in mode B, a rating line. computeLayout derives every
 * offset from ThemeResources.shortSide and the GameBoard settings, and onMeasure and draw read
 * those fields. onMeasure also loads the title and subtitle and builds the two TextItems once.
 * onClick toggles the expanded view or deals a slot, then requests a redraw.
 */
package eu.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.InvalidatorHolder;
import unnamed.BitmapCache;
import unnamed.GameApplication;
import unnamed.GridFrame;
import unnamed.MultiplayerManager2;
import unnamed.TextItem;
import unnamed.TextStyle2;
import unnamed.ThemeResources;

public class ResultPanel extends PlayerBarView implements View.OnClickListener {
	public int rowGap;
	public int panelWidth;
	public int panelHeight;
	public GridFrame theme;
	protected TextStyle2 textStyle;
	protected float lineHeight;
	protected float textScale;
	protected float inset;
	protected int rightPad;
	protected String titleText;
	protected String subtitleText;
	protected String scoreText;
	protected TextItem leftPanel;
	protected TextItem rightPanel;
	/**
	 * Set for MODE_MPA in computeLayout and toggled by onClick; when set, draw skips the
	 * superclass bars and the title and draws the two TextItems instead.
	 */
	protected boolean isExpanded;
	public int subtitleWidth;
	public int iconOffset;
	public int scoreX;
	public int iconY;
	/**
	 * Baselines from top to bottom: topY for the score row, middleY for the divider, bottomY for
	 * the rating line and lowestY for the title.
	 */
	public int topY;
	public int middleY;
	public int bottomY;
	public int lowestY;
	public int iconGap;

	public ResultPanel(Context context) {
		super(context);
	}

	@Override
	public final void computeLayout() {
		super.computeLayout();

		GameBoard board = (GameBoard) GameController.instance.settings;

		theme = new GridFrame();
		theme.setColors(0.05F, 0.4F, 0.2F, 1.5F);
		theme.setBackground(R.raw.menu_background, 0xFFEFAE7F, 0.4F, 0.0F, -0.45F, getContext());

		int shortSide = ThemeResources.instance.shortSide;

		textStyle = (TextStyle2) ThemeResources.instance.findElement("text_result");
		textScale = textStyle.toPixels((float) shortSide);
		lineHeight = textScale * textStyle.outlineWidth;
		rightPad = Math.round((textStyle.width + textStyle.height * 0.12F) * textScale);
		iconGap = Math.round(shortSide * 0.11F);
		rowGap = Math.round(shortSide * 0.03F);
		// For shortSide 500 and padding 10, topY is 43, middleY 65 and bottomY 100, while lowestY
		// is 150 in mode B or 100 otherwise, which makes top 160 or 110.
		topY = (int) Math.ceil(theme.padding + shortSide * 0.065F);
		middleY = (int) Math.ceil(theme.padding + shortSide * 0.11F);
		bottomY = (int) Math.ceil(middleY + shortSide * 0.07F);
		lowestY = bottomY;

		if (board.isModeB()) {
			lowestY = (int) Math.ceil(bottomY + shortSide * 0.1F);
		}

		isExpanded = board.id == GameBoard.MODE_MPA;

		iconOffset = (int) Math.ceil(middleY + shortSide * 0.01F);
		top = (int) Math.ceil(lowestY + shortSide * 0.02F);
		// A spacing margin on each side, so inset below equals theme.padding.
		panelWidth = width + theme.padding * 2;
		// With top 160, height 200 and padding 10, panelHeight is 380, or 330 for MODE_MPA after
		// the shortSide·0.1 cut.
		panelHeight = top + height + theme.padding * 2;

		if (isExpanded) {
			panelHeight -= Math.round(shortSide * 0.1F);
		}

		inset = (panelWidth - width) / 2;
		scoreX = (int) Math.ceil(inset + width);
		iconY = (int) Math.ceil(lowestY - shortSide * 0.06F);

		theme.setSize(panelWidth, panelHeight);

		if (board.isModeB()) {
			GameScoreRecord rec = (GameScoreRecord) GameApplication.instance.progressState.findItem(202);

			// Shows the computed score while pendingMask is zero, and otherwise the games-played
			// count.
			scoreText = Integer.toString(board.pendingMask == 0 ? rec.computeScore(board) : rec.gamesPlayed);
		}

		if (board.winnerState() == 1) {
			board.initSlot(GameController.instance.inventory);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int shortSide = ThemeResources.instance.shortSide;
		Context ctx = getContext();
		GameBoard board = (GameBoard) GameController.instance.settings;

		titleText = ctx.getString(R.string.result_title);

		if (board.isModeB()) {
			subtitleText = ctx.getString(R.string.result_rating);
			// The subtitle width covers its text plus the left inset and a 2% margin.
			subtitleWidth = (int) Math.ceil(textStyle.fontSet.getTextWidth(lineHeight, 0.0F, subtitleText) + inset + shortSide * 0.02F);

			if (leftPanel == null) {
				GameScoreRecord score = (GameScoreRecord) GameApplication.instance.progressState.findItem(202);
				int rankText = score.getRankIconId(board);

				leftPanel = new TextItem();
				leftPanel.style = ThemeResources.instance.findElement("text_result_small");
				leftPanel.setTextIfChanged(rankText, null);
				leftPanel.prepare();
				// The rank item spans from width/40 in to the right edge; the score item ends
				// rightPad short of that edge, in line with the right-aligned score column.
				leftPanel.setBaseline(width * 38 / 40, shortSide, width, shortSide);
				leftPanel.layout(inset + width / 40, bottomY, inset + width, lowestY + leftPanel.height, panelWidth, shortSide);
				rightPanel = new TextItem();
				rightPanel.style = ThemeResources.instance.findElement("text_result_small_right");
				rightPanel.setTextIfChanged(0, score.formatScore(board));
				rightPanel.setBaseline(width, shortSide, width, shortSide);
				rightPanel.layout(inset, bottomY, inset + width - rightPad, lowestY + rightPanel.height, panelWidth, shortSide);
			}
		}

		setMeasuredDimension(panelWidth, panelHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		theme.draw(canvas);

		Paint paint = theme.paint;

		paint.setStrokeWidth(theme.padding * 0.2F);

		float divStartX = inset + width / 7;
		// The divider starts a seventh of the width in and ends half a stroke short of the
		// content's right edge.
		float divEndX = inset + width - paint.getStrokeWidth() * 0.5F;

		canvas.drawLine(divStartX, (float) middleY, divEndX, (float) middleY, paint);

		GameBoard board = (GameBoard) GameController.instance.settings;

		// The superclass bars draw only when collapsed, and in MODE_MPB only while in a room.
		if (!isExpanded && (board.id != GameBoard.MODE_MPB || MultiplayerManager2.instance.isInRoom())) {
			super.draw(canvas);
		}

		BitmapCache bmpCache = BitmapCache.instance;
		int statusTextId = board.statusTextId();

		if (statusTextId != 0) {
			long cacheKey = BitmapCache.makeKey(432345564227567616L, -1, middleY, statusTextId);
			// A null result skips the badge for this frame.
			Bitmap statusBmp = bmpCache.getOrQueue(cacheKey, null);

			if (statusBmp != null) {
				canvas.drawBitmap(statusBmp, 0.0F, 0.0F, null);
			}
		}

		TextStyle2 style = textStyle;
		Paint textPaint = style.fontSet.preparePaint(lineHeight);

		style.applyPaint(null, textPaint, 0, textScale, true);
		textPaint.setTextAlign(Paint.Align.RIGHT);

		// rx starts at the right text edge; a 30 px number with iconGap 55 and rowGap 15 moves it
		// 85 px before the icon is drawn and 100 px per player.
		float rx = inset + width - rightPad;
		int player = board.playerCount;

		// Scores are laid out right to left, each followed by its player's icon
		while (player > 0) {
			String scoreStr = Integer.toString(board.players[player - 1].seatIndex);
			float scoreFontHeight = textPaint.measureText(scoreStr);

			canvas.drawText(scoreStr, rx, topY, textPaint);
			rx -= (float) (scoreFontHeight + iconGap);

			// The icon key is a fixed prefix ORed with the 1-based player number.
			long playerIcon = 0x700000000000000L | player;
			Bitmap playerBmp = bmpCache.getOrQueue(playerIcon, null);

			if (playerBmp != null) {
				canvas.drawBitmap(playerBmp, rx, theme.padding - rightPad, null);
			}

			rx -= rowGap;
			player--;
		}

		if (statusTextId == R.raw.result_win) {
			int hopCount = board.countHintCells();

			// Negative counts draw nothing; other counts index BoardView2.iconIds.
			if (hopCount >= 0) {
				int paddedIconY = Math.round(theme.padding * 0.6F);
				int statusY = Math.round(middleY - theme.padding * 0.5F);
				long cacheKey = BitmapCache.makeKey(432345564227567616L, -1, statusY, BoardView2.iconIds[hopCount]);
				Bitmap iconBmp = bmpCache.getOrQueue(cacheKey, null);

				if (iconBmp != null) {
					canvas.drawBitmap(iconBmp, inset + width / 7, paddedIconY, textPaint);
				}
			}
		}

		if (board.id == GameBoard.MODE_MPA && (board.hintFlags & 88) != 0) {
			int indicatorY = Math.round(theme.padding * 0.7F);
			int statusY = Math.round((float) middleY - theme.padding);
			// Mask 88 covers bits 0x08, 0x10 and 0x40; 0x10 or 0x40 picks the forfeit image, so
			// 0x08 alone gives the aborted one.
			int resId = ((board.hintFlags & 0x50) != 0) ? R.raw.result_forfeit : R.raw.result_aborted;
			long cacheKey = BitmapCache.makeKey(432345564227567616L, -1, statusY, resId);
			Bitmap statusBmp = bmpCache.getOrQueue(cacheKey, null);

			if (statusBmp != null) {
				canvas.drawBitmap(statusBmp, inset + width / 6, indicatorY, textPaint);
			}
		}

		// subtitleText is set only in mode B, by onMeasure, which is also the only case where
		// computeLayout fills scoreText.
		if (subtitleText != null) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(scoreText, inset + width - rightPad, bottomY, textPaint);
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(subtitleText, inset, bottomY, textPaint);
		}

		textPaint.setTextAlign(Paint.Align.LEFT);

		if (isExpanded) {
			leftPanel.draw(canvas, 0, 0.0F, 0.0F);
			rightPanel.draw(canvas, 0, 0.0F, 0.0F);
		} else if (titleText != null) {
			canvas.drawText(titleText, inset, lowestY, textPaint);
		}

		// Restores the shared font paint after applyPaint changed it.
		style.resetPaint(textPaint);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.result_help) {
			// The computerhelp sibling is hidden while expanded and shown again when collapsed.
			isExpanded = !isExpanded;

			ViewGroup viewGroup = (ViewGroup) getParent();
			View mainMenu = viewGroup != null ? viewGroup.findViewById(R.id.computerhelp) : null;

			if (mainMenu != null) {
				mainMenu.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);
			}

			InvalidatorHolder.invalidator.postInvalidate(this);
		} else if (view.getId() == R.id.computerhelp) {
			((GameBoard) GameController.instance.settings).dealSlot(GameController.instance.inventory);
			// Redraw so that the panel reflects the board after dealSlot.
			InvalidatorHolder.invalidator.postInvalidate(this);
		}
	}
}
