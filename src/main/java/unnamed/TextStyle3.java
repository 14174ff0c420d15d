/*
 * Base style holding the size unit, margins, size, alignment bits, colors, gradients and shadow.
 * Alignment keeps the horizontal choice in the low two bits and the vertical choice in bits 2 and
 * 3. States are 0 for normal, 1 for pressed and 2 for disabled. applyPaint prepares a Paint for a
 * LayoutItem from the shader or color of a state, scaling a shader to the item's size.
 */
package unnamed;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import eu.almenex.core.util.AppUtils;

/*
	Base style: size unit, size, alignment, colors, gradients and shadow
*/
public class TextStyle3
{
	// fields
    public int normalColor;
    public int pressedColor;
	public final String styleName;
	public int alignment;
	public int shadowColor;
	public float shadowRadius;
	public float shadowDx;
	public float shadowDy;
    public Shader normalShader;
    public Shader pressedShader;
    public Shader disabledShader;

    public int unit;
    public int marginX;
    public int marginY;
	public int width;
	public int height;
	public int flags;
	
	/**
	 * The arguments map as left to marginX, right to width, top to marginY and bottom to height.
	 */
	public TextStyle3(String key, int unit, int left, int right, int top, int bottom, int alignment, int flags)
	{
		this.styleName = key;
		this.unit = unit;
		this.marginX = left;
		this.width = right;
		this.marginY = top;
		this.height = bottom;
		this.alignment = alignment;
		this.flags = flags;
	}

    public final Paint.Align toPaintAlign(int alignment)
    {
        if (alignment == -1)
            alignment = this.alignment;
		alignment &= 0x3;	// horizontal alignment bits
        // Indexed by the horizontal bits as 0 left, 1 right, 2 center and 3 left, while -1 means
        // the style's own alignment.
        Paint.Align[] actions = new Paint.Align[] { Paint.Align.LEFT, Paint.Align.RIGHT,
                Paint.Align.CENTER, Paint.Align.LEFT };
        return actions[alignment];
    }

    public final float toPixels(float bottomRight)
    {
        // The pixel factor per unit is 0 for density, 1 for scaled density, and 3 for a thousandth
        // of the short side. Any other unit gives a thousandth of the argument, so 720 gives 0.72.
        switch (unit)
        {
            case 0:
                return ThemeResources.instance.density;
            case 1:
                return ThemeResources.instance.scaledDensity;
            case 3:
                return ThemeResources.instance.shortSide * 0.001f;
            default:
                return bottomRight * 0.001f;
        }
    }

	public final TextStyle3 setShadow(int color, float radius, float dx, float dy)
	{
		this.shadowColor = color;
		this.shadowRadius = radius;
		this.shadowDx = dx;
		this.shadowDy = dy;
		return this;
	}
	
	public final void applyPaint(LayoutItem item, Paint paint, int state, float factor, boolean adjustShadow)
	{
		Shader shader = shaderFor(state);
		if (shader != null && item != null)
        {
			// resize shader, we assume here that any shader always has left/top=0,0 and needs scaling
			Matrix matrix;
			// The matrix is kept on the item and reused on later calls.
			if (item.scaleMatrix != null)
				matrix = item.scaleMatrix;
			else
			{
				matrix = new Matrix();
				item.scaleMatrix = matrix;
			}
            // Gradients span the unit square, so scaling by the item's size stretches them over
            // it. Full-opacity white keeps the paint color from fading the shader.
            matrix.setScale(item.width, item.height);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setColor(-1);
        }
        else
        {
            paint.setShader(null);
            paint.setColor(colorFor(state));
        }
		// The shadow offsets and radius are scaled by factor. A shadow left from an earlier call
		// stays on the paint until resetPaint.
		if (adjustShadow && shadowColor != 0)
			paint.setShadowLayer(shadowRadius * factor, shadowDx * factor, shadowDy * factor, shadowColor);
	}

    public final void resetPaint(Paint paint)
    {
        // clear shader, shadow and color
        paint.setShader(null);
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setColor(-1);
    }
			
    public static float horizontalFactor(int alignment)
    {
        switch (alignment & 0x3)
        {
            case 1:
                return 1.0f;
            case 2:
            case 3:
                return 0.5f;
            default:
                return 0.0f;
        }
    }

    public static float verticalFactor(int alignment)
    {
        switch (alignment & 0xc)
        {
            case 4:
                return 1.0f;
            case 8:
                return 0.5f;
            default:
                return 0.0f;
        }
    }

    /**
     * The endpoints come from the alignments as points in the unit square. Alignment 0 gives (0,0)
     * and alignment 4 gives (0,1), which makes a top-to-bottom gradient.
     */
    public final TextStyle3 setGradient(int flags, int colorA, int colorB, int alignmentA, int alignmentB)
    {
        // set linear shader
        LinearGradient shader = new LinearGradient(
                horizontalFactor(alignmentA), verticalFactor(alignmentA),
                horizontalFactor(alignmentB), verticalFactor(alignmentB),
                colorA, colorB, Shader.TileMode.CLAMP);

        // apply to colors and put shader
        if ((flags & 0x1) != 0)		// normal (and disabled)
        {
            // Flag 0x1 sets the normal color and shader. It also builds a disabled shader from
            // both colors, blended with the same AppUtils.blendColors arguments that colorFor uses
            // for the disabled state.
            normalColor = colorA;
            normalShader = shader;
            disabledShader = new LinearGradient(
                    horizontalFactor(alignmentA), verticalFactor(alignmentA),
                    horizontalFactor(alignmentB), verticalFactor(alignmentB),
                    AppUtils.blendColors(colorA, 0xb0808080, 0x00606060), 
                    AppUtils.blendColors(colorB, 0xb0808080, 0x00606060), Shader.TileMode.CLAMP);
        }
		if ((flags & 0x2) != 0)		// pressed
        {
            // With both flags set, normal and pressed share one shader object, so the matrix
            // applyPaint sets on one also affects the other.
            pressedColor = colorA;
            pressedShader = shader;
        }
        return this;
    }

    public final int colorFor(int state)
    {
        // Pressed uses pressedColor and disabled uses a blended normalColor, while every other
        // state uses normalColor.
        int color = state == 0x01 ? pressedColor : normalColor;
        if (state == 0x02)
            color = AppUtils.blendColors(color, 0xb0808080, 0x00606060);
        return color;
    }

    public final Shader shaderFor(int state)
    {
        return state == 0x02 ? disabledShader : (state == 0x01 ? pressedShader : normalShader);
    }
}
