/*
 * Text style that adds to TextStyle3 a text-size factor (outlineWidth), a font set and an optional
 * fixed line-height factor (maxWidth), which TextItem reads in setBaseline. Its values come either
 * from theme attributes or from explicit constructor arguments.
 */
package unnamed;

import android.content.res.TypedArray;

public class TextStyle2 extends TextStyle3
{
	/**
	 * The order of these attributes gives the indexes 0 to 2 read below.
	 */
	protected static int[] styleAttrs = new int[]
	{
		android.R.attr.textSize,
		android.R.attr.textColor,
		android.R.attr.textColorHighlight
	};

	public float outlineWidth;	
	public TextStyle fontSet;
	public float maxWidth;

	public TextStyle2(String cssClass, int themeId, int style, int marginX, 
		int fixedWidth, int marginY, int fixedHeight, int alignment)
	{
		// Passes 0 as the unit to the parent constructor, not themeId.
		super(cssClass, 0, style, marginX, fixedWidth, marginY, fixedHeight, alignment);

		float unitsPerPixel = 1.0f / ThemeResources.instance.densityInverse;
		TypedArray values = ThemeResources.instance.theme.obtainStyledAttributes(themeId, styleAttrs);
		outlineWidth = ThemeResources.instance.getDimension(values, 0, 0.1f * unitsPerPixel);
		normalColor = ThemeResources.instance.getColor(values, 1, 0xFFF3F3F3);
		pressedColor = ThemeResources.instance.getColor(values, 2, 0x6633B5E5);
		fontSet = ThemeResources.instance.getTypefaceStyle(0);
		// -1 keeps the line height from the font.
		maxWidth = -1;
		// Recycled only after every value has been read.
		values.recycle();
	}

	public TextStyle2(String cssClass, int style, int outline, int colorNormal, int colorPressed, 
			int unit, int textStyle, int marginX, int fixedWidth, int marginY, int fixedHeight, int alignment)
	{
		super(cssClass, unit, textStyle, marginX, fixedWidth, marginY, fixedHeight, alignment);
		outlineWidth = outline;
		normalColor = colorNormal;
		pressedColor = colorPressed;

		maxWidth = -1;
		fontSet = ThemeResources.instance.getTypefaceStyle(style);
	}

	public final TextStyle2 setMaxWidth(float value)
	{
		this.maxWidth = value;
		return this;
	}
}
