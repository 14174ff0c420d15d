/*
 * Holds one shared set of drawing objects (a canvas, paints, rects, matrices, point arrays, a path
 * and a vector renderer) as public fields for drawing code to reuse. The constructor builds them
 * all once and then publishes itself through the static field. restoreCanvas returns the shared
 * canvas to its base save level, an identity matrix and a small backing bitmap between uses.
 */
package eu.almenex.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import unnamed.ThemeResources;
import unnamed.VectorRenderer;

/**
 * Shared drawing scratch objects. Constructing one sets instance and unnamed.RenderContext.instance, and it
 * needs ThemeResources.instance to exist already.
 */
public class RenderContext {

    public static RenderContext instance = null;

    public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public Canvas canvas;
    public int saveCount;
    public Bitmap pinkBitmap;
    public Bitmap canvasBitmap;
    public Paint whitePaint;
    public Paint lightingPaint;
    public Xfermode clearXfermode;
    public Rect srcRect;
    public Rect dstRect;
    public Rect clipRect;
    public RectF srcRectF;
    public RectF dstRectF;
    public float[] point1;
    public float[] point2;
    public Matrix matrix;
    public Matrix inverseMatrix;
    public Matrix tempMatrix;
    public float[] matrixValues;
    public Path path;
    public VectorRenderer drawer;
    public Rc4Random renderer;

    public RenderContext() {
        // Decode options are filled in by the theme before anything else is built.
        ThemeResources.instance.defaultOptions(decodeOptions);
        canvas = new Canvas();
        // Recorded right after the canvas is created, so it is the base level restoreCanvas
        // unwinds to.
        saveCount = canvas.getSaveCount();
        pinkBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pinkBitmap.eraseColor(0xffff00ff);
        // A 4×4 placeholder that restoreCanvas attaches, so the canvas always has a target bitmap.
        canvasBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        whitePaint.setColor(0xffffffff);
        lightingPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // Each RGB channel is scaled by 0x80/255 and then 0x60 is added; for example, white 0xFF
        // becomes 0x80 + 0x60 = 0xE0 per channel, giving a dimmed light grey.
        lightingPaint.setColorFilter(new LightingColorFilter(0x808080, 0x606060));
        lightingPaint.setColor(0xffffffff);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcRect = new Rect();
        dstRect = new Rect();
        clipRect = new Rect();
        srcRectF = new RectF();
        dstRectF = new RectF();
        point1 = new float[2];
        point2 = new float[2];
        matrix = new Matrix();
        inverseMatrix = new Matrix();
        tempMatrix = new Matrix();
        matrixValues = new float[9];
        path = new Path();
        drawer = new VectorRenderer();
        unnamed.RenderContext.instance = new unnamed.RenderContext(true);
        // Seeded with the current time, so the sequence differs between runs.
        renderer = new Rc4Random(AppUtils.now());

        // Assigned last, so the static field only points to a fully built context.
        instance = this;
    }

    /**
     * Pops every save made since construction, resets the matrix to identity and swaps the
     * placeholder bitmap back in, detaching whatever bitmap was being drawn into.
     */
    public final void restoreCanvas() {
        canvas.restoreToCount(saveCount);
        canvas.setMatrix(null);
        canvas.setBitmap(canvasBitmap);
    }

}
