/*
 * Bundles one reusable canvas, an anti-aliased filtering paint, a path, a VectorRenderer and two
 * bounds rectangles. beginCanvas points the shared canvas at a target bitmap. reset undoes that:
 * it drops extra saves, clears the matrix and reattaches the util package RenderContext's bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class RenderContext {

    public static RenderContext instance = null;

    public Canvas canvas;
    public Paint paint;
    public Path path;

    public VectorRenderer renderState;

    public Rect bounds;
    public RectF boundsF;

    public boolean enabled;

    public RenderContext(boolean enable) {

        canvas = new Canvas();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        path = new Path();

        renderState = new VectorRenderer();

        bounds = new Rect();
        boundsF = new RectF();

        enabled = enable;
    }

    public final Canvas beginCanvas(Bitmap output) {

        canvas.setBitmap(output);

        return canvas;
    }

    public final void reset() {

        // The save count comes from the util package RenderContext, and every save made after it
        // is discarded.
        canvas.restoreToCount(eu.almenex.core.util.RenderContext.instance.saveCount);
        canvas.setMatrix(null);
        canvas.setBitmap(eu.almenex.core.util.RenderContext.instance.canvasBitmap);
    }
}
