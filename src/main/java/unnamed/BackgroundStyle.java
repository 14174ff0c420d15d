package unnamed;

import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * Background of a StyledLayout: a rounded rectangle whose corner radii are width and height, in
 * style units. Fill colours, gradient and shadow come from TextStyle3; setStroke adds a border of
 * the given width whose gradient runs from colorA at the top to colorB at the bottom.
 */
public class BackgroundStyle extends TextStyle3
{
	public int strokeWidth;
	public Shader strokeShader;

	public BackgroundStyle(String name, int unit, int radiusX, int radiusY)
	{
		super(name, unit, 0, radiusX, 0, radiusY, 0, 0);
	}

	public final BackgroundStyle setStroke(int width, int colorA, int colorB)
	{
		strokeWidth = width;
		// unit coordinates, scaled to the item like the fill gradient
		strokeShader = new LinearGradient(0, 0, 0, 1, colorA, colorB, Shader.TileMode.CLAMP);
		return this;
	}
}
