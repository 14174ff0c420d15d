/*
 * Holds a typeface and a base size and measures text by configuring the shared white paint of the
 * util package RenderContext. Each measuring call overwrites that paint's typeface and size. A
 * paint returned by preparePaint therefore changes when another style measures afterward.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle {

    public Typeface typeface;
    public float textSize;

    public TextStyle(Typeface face, float size) {
        typeface = face;
        textSize = size;
    }

    public final float getLineHeight(float lineSpacing, float lineWidth) {

        Paint probe = eu.almenex.core.util.RenderContext.instance.whitePaint;

        probe.setTypeface(typeface);
        probe.setTextSize(textSize * lineSpacing);

        // Font spacing at the scaled size, plus lineWidth on each side; spacing 20 with lineWidth
        // 1.5 gives 23.
        return (probe.getFontSpacing() + 2.0f * lineWidth);
    }

    public final float getTextWidth(float dilation, float lineWidth, String text) {

        Paint probe = eu.almenex.core.util.RenderContext.instance.whitePaint;

        probe.setTypeface(typeface);
        probe.setTextSize(textSize * dilation);

        return (probe.measureText(text) + 2.0f * lineWidth);
    }

    /**
     * Measures with the given paint as it is; dilation is not applied, so the paint must already
     * be sized.
     */
    public final float getTextWidthRange(float dilation, float lineWidth, String text, int start, int end, Paint paint) {

        return (paint.measureText(text, start, end) + 2.0f * lineWidth);
    }

    public final float getBaseline(float lineSpacing, float lineWidth) {

        Paint probe = eu.almenex.core.util.RenderContext.instance.whitePaint;

        probe.setTypeface(typeface);
        probe.setTextSize(textSize * lineSpacing);

        // Ascent is negative, so negating it gives the distance from the top to the baseline,
        // which is then shifted down by lineWidth.
        return (-probe.getFontMetrics().ascent + lineWidth);
    }

    public final Paint preparePaint(float lineSpacing) {

        Paint paint = eu.almenex.core.util.RenderContext.instance.whitePaint;

        paint.setTypeface(typeface);
        paint.setTextSize(textSize * lineSpacing);

        return paint;
    }
}
