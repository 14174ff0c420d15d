/*
 * Sizes a money display from theme units: width, height and padding are multiplied by a factor
 * derived from the screen's short side, and icons are decoded at the resulting content height.
 */
package unnamed;

import android.graphics.Bitmap;

public class MoneyStyle extends TextStyle3 {
	public int topIconId, bottomIconId;
	public int paddingScale;
	public MoneyStyle(String id, int iw, int ch, int align, int pad, int extra, int tid, int bid) {
		super(id, iw, 0, ch, 0, align, extra, 0);
		topIconId = tid;
		bottomIconId = bid;
		paddingScale = pad;
	}
	final public int getPadding() {
		return Math.round(paddingScale * this.toPixels(ThemeResources.instance.shortSide));
	}
	final public int getContentSize(int alignment) {
		float s = 1;
		// two-line layouts give each line half the height
		if ( (alignment & 0x2000) != 0) s = 0.5f;
		// Example: scaled height 100 and padding 10 give 80, or 40 with the 0x2000 flag.
		return (int)Math.floor(s * (getScaledHeight() - 2 * getPadding()));
	}
	final public float getScaledWidth() {
		return width * this.toPixels(ThemeResources.instance.shortSide);
	}
	final public float getScaledHeight() {
		return height * this.toPixels(ThemeResources.instance.shortSide);
	}
	final public Bitmap loadIcon(int iconId, Object owner, int align) {
		int s = getContentSize(align);
		return BitmapCache.instance.decodeNow(BitmapCache.makeKey(432345564227567616L, -1, s, iconId), owner);
	}
}
