/*
 * Draws a summary of the current game setup: a configuration image and a row of player icons, each
 * with a label looked up by its 1-based index, laid out in equal cells. computeLayout, run by each
 * constructor, fixes the size and cell geometry from the screen size, and onMeasure reports that
 * fixed size. draw reads the current config, controller theme and icon size from GameHolder and
 * fetches every bitmap from ImageCache, skipping any that is not cached.
 */
package eu.bl.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import eu.bl.common.game.GameConfig;
import eu.bl.common.game.Player;
import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.ResourceRegistry;
import eu.bl.common.social.SocialMetrics;

/**
 * Game configuration info view.
 */
public class GameConfigView extends View {
    public int cellWidth;
    public int labelOffsetX;
    public int paddingLeft;
    public int width;
    public int height;
    public int paddingTop;

    public GameConfigView(Context context) {
        super(context);
        computeLayout();
    }

    public GameConfigView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        computeLayout();
    }

    public void computeLayout() {
        width = Math.round(ResourceRegistry.instance.screenSize * 0.84f);
        height = Math.round(ResourceRegistry.instance.screenSize * 0.22f);
        paddingLeft = GameResources.instance.configOffset;
        // The area right of paddingLeft is split into three cells; e.g. screenSize 1000 gives
        // width 840, and with paddingLeft 30 each cell is 270 px.
        cellWidth = (width - paddingLeft) / 3;
        labelOffsetX = Math.round(cellWidth - SocialMetrics.instance.spacing * 1.25f);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always reports the size computed in computeLayout.
        setMeasuredDimension(width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Canvas canvas) {
        ImageCache cache = ImageCache.instance;
        GameConfig gameConfig = GameHolder.instance.config;
        int left = (getWidth() - width) / 2;
        // The low 16 bits of the type index the configuration tile list; an index outside it falls
        // back to three players and no image.
        int players = gameConfig.type & 0xffff;
        GameResources resources = GameResources.instance;
        Bitmap bitmap;
        int count;
        if (players < resources.configs.size()) {
            Tile tile = (Tile) resources.configs.get(players);
            count = tile.playerCount;
            long cacheKey = resources.configImageKey(players);
            bitmap = cache.lookupBitmap(cacheKey, null);
        } else {
            count = 3;
            bitmap = null;
        }
        if (bitmap != null)
            canvas.drawBitmap(bitmap, left, paddingTop + (height - bitmap.getHeight()) / 2, null);

        // Center the player icons when there are fewer than three.
        left = (int) (left + (3 - count) * cellWidth * 0.5f);
        BoardController controller = (BoardController) GameHolder.instance.controller;
        int p = controller.getTheme();
        int x, s = GameHolder.instance.iconSize;
        for (int i = 0; i < count; i++) {
            x = paddingLeft + left + cellWidth * i;
            Player player = gameConfig.players[i];

            long cacheKey = player.imageKey(s, 1, p);
            bitmap = ImageCache.instance.lookupBitmap(cacheKey, null);
            if (bitmap != null)
                canvas.drawBitmap(bitmap, x + cellWidth - (bitmap.getWidth() + s) / 2, paddingTop + (s - bitmap.getHeight()) / 2, player.paint());

            // Label keys are indexed from 1, so the first player (i = 0) uses the key ending in 1.
            long labelKey = 0x0700000000000000L | (i + 1);
            bitmap = cache.lookupBitmap(labelKey, null);
            if (bitmap != null)
                canvas.drawBitmap(bitmap, x + labelOffsetX, paddingTop + height - bitmap.getHeight(), null);
        }
    }
}
