package unnamed;

/**
 * Colour pack registered by ThemeResources.registerStyles under its id: six ARGB colours, such
 * as the normal, pressed and text colours of two kinds of control.
 */
public class ThemeColors
{
	public final int id;
	public final int[] colors;

	public ThemeColors(int id, int color0, int color1, int color2, int color3, int color4, int color5)
	{
		this.id = id;
		this.colors = new int[] { color0, color1, color2, color3, color4, color5 };
	}
}
