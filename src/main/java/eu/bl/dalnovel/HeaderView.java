/*
 * Shows one cached header image, chosen by the current orientation, and sizes itself to it.
 * setScale must run first to build the landscape and portrait cache keys. onMeasure and draw then
 * look the bitmap up by the key for the current orientation, so both depend only on what the cache
 * holds at that moment.
 */
package eu.bl.dalnovel;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.ResourceRegistry;

/**
 * Header view with image.
 */
public class HeaderView extends View {
    // Members.
    public int width, height;
    public long landscapeKey, portraitKey;

    public HeaderView(Context context) {
        super(context);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
    }

    /**
     * The landscape key is built from the width and the portrait key from the height, each with
     * its own scale.
     */
    public void setScale(int width, int height, float landscapeScale, float portraitScale) {
        this.width = width;
        this.height = height;

        long v = ImageCache.makeKey(432345564227567616L, landscapeScale, 0f, width);
        landscapeKey = v;
        v = ImageCache.makeKey(432345564227567616L, portraitScale, 0f, height);
        portraitKey = v;
    }

    public boolean isLandscape() {
        Configuration config = getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only one axis follows the bitmap: width in landscape, height in portrait; the other
        // keeps the size given by the parent's spec.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        boolean isLandscape = isLandscape();
        long key = (isLandscape ? landscapeKey : portraitKey);
        Bitmap bitmap = ImageCache.instance.getBitmap(key, null);
        if (bitmap != null) {
            if (isLandscape)
                w = bitmap.getWidth();
            else
                h = bitmap.getHeight();
        }
        else {
            // Without a cached bitmap the image axis falls back to a thin strip, e.g. 31 px for
            // screenSize 1000.
            if (isLandscape)
                w = ResourceRegistry.instance.screenSize / 32;
            else
                h = ResourceRegistry.instance.screenSize / 32;
        }

        setMeasuredDimension(w, h);
    }

    /**
     * @see View#draw(Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        boolean isLandscape = isLandscape();
        long key = (isLandscape ? landscapeKey : portraitKey);
        Bitmap bitmap = ImageCache.instance.getBitmap(key, null);
        // Landscape images sit at the left edge, centred vertically; portrait images sit at the
        // top, centred horizontally.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, (isLandscape ? 0 : (getWidth() - bitmap.getWidth()) / 2),
                    isLandscape ? (getHeight() - bitmap.getHeight()) / 2 : 0, null);
    }
}
