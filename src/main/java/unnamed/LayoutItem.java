/*
 * Holds a style, an optional alignment override, and the rectangle, size and baseline an item is
 * given. layout shrinks the offered rectangle to the item's size according to the alignment bits.
 * prepare and draw are empty hooks here.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

/*
    Used to layout image or text

*/
public class LayoutItem
{
    public TextStyle3 style;
    public int  alignOverride = -1;
    public float left;
    public float top;
    public float right;
    public float bottom;
	public float width;
	public float height;
    public float baseline;
    protected Matrix scaleMatrix;

	/* Public methods */
	
	public void prepare()
	{
	}
	
	/**
	 * This version only stores the unit's pixel factor as the baseline and ignores the size
	 * limits.
	 */
	public void setBaseline(float maxWidth, float maxHeight, float factor, float unit)
	{
		// pixel factor of the style's unit
		this.baseline = style != null ? style.toPixels(unit) : 0;
	}
		
	public final int resolveAlignment()
	{
		return alignOverride != -1 ? alignOverride : style.alignment;
	}

	public void layout(float left, float top, float right, float bottom, float factor, float unit)
	{
		int align = resolveAlignment();
		
		// auto position horizontally
		this.left = left;
        this.right = right;
		// The low two bits give the horizontal alignment, and bit 0x800 stretches the width to the
		// full span instead. For example, with left 0, right 100 and width 30, left alignment
		// makes right 30.001.
		switch (align & 0x3)
		{
			case 0:		// left
                if ((align & 0x800) == 0)
                    this.right = Math.min(right, this.left + width + 0.001f);
                else
                    width = right - left;
				break;
			case 2:		// center
				break;
			case 1:		// right
                if ((align & 0x800) == 0)
                    this.left = Math.max(left, this.right - width - 0.001f);
                else
                    width = right - left;
				break;
		}
		
		// auto position vertically
		this.top = top;
        this.bottom = bottom;
		switch (align & 0xc)
		{
			case 0:		// top
                if ((align & 0x1000) == 0)
                    this.bottom = Math.min(bottom, this.top + height + 0.001f);
				break;
			case 4:		// bottom
                this.top = Math.max(top, this.bottom - height - 0.001f);
				break;
			case 8:		// vertical center
                // Splits the leftover height evenly. With top 0, bottom 50 and height 20, delta is
                // about 15, so top becomes 15 and, without 0x1000, bottom becomes 35.
                float delta = (bottom - top - height - 0.002f) * 0.5f;
                this.top += delta;
                if ((align & 0x1000) == 0)
                    this.bottom -= delta;
				break;
		}
	}
	
    public void draw(Canvas canvas, int state, float hotLeft, float hotTop)
    {
    }
}
