/*
 * Shows two balances, each optionally with an icon, in a view sized by a MoneyStyle. onMeasure
 * loads the icons and sizes both labels, layout places the labels beside or below the icons, and
 * draw paints the icons and refreshes the label text from the shop state. A styleFlags value of -1
 * means the MoneyStyle's own alignment applies.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class MoneyView extends ClearableView {
	static public int FLAG_TOP_ICON = 0x1;
	static public int FLAG_BOTTOM_ICON = 0x2;
	protected int padding;
	protected MoneyStyle style;
	public int displayMode;
	protected Bitmap topIcon, bottomIcon;
	/**
	 * False until onMeasure has loaded icons for the current style; reset to false on every style
	 * change so the next measure reloads them.
	 */
	protected boolean dirty;
	protected TextItem topLabel, bottomLabel;
	public int styleFlags;
	protected long primaryValue, secondaryValue;
	public MoneyView(Context context) {
		super(context);
		setId(ResourceIds.view_money);
		bottomLabel = new TextItem();
		topLabel = new TextItem();
	}
	public MoneyView(Context context, String style, String font, int mode) {
		this(context);
		this.setStyle((MoneyStyle)ThemeResources.instance.findElement(style));
		TextStyle2 ts = (TextStyle2)ThemeResources.instance.findElement(font);
		bottomLabel.style = ts;
		topLabel.style = ts;
		displayMode = mode;
	}
	@Override
	public void setStyle(String style) {
		if (style != null) {
			// An empty string drops the override, so the MoneyStyle's alignment applies again.
			if (style.isEmpty()) {
				styleFlags = -1;
				dirty = false;
				requestLayout();
			} else {
				// low two bits: horizontal alignment (0 left, 1 right); 0x2000: two lines
				styleFlags = 0;
				if (style.contains("left")) {
					styleFlags |= 0;
				}
				if (style.contains("right")) {
					styleFlags |= 1;
				}
				if (style.contains("multi")) {
					styleFlags |= 0x2000;
				}							
				dirty = false;
				requestLayout();
			}	
		}
	}
	public void setStyle(MoneyStyle style) {
		// The same instance is ignored; a new one resets the override, cached values and label
		// text, and forces an icon reload on the next measure.
		if (this.style != style) {
			this.style = style;
			styleFlags = -1;
			secondaryValue = primaryValue = 0;
			bottomLabel.setTextIfChanged(0, "0");
			topLabel.setTextIfChanged(0, "0");
			dirty = false;
		}
	}	
	@Override
	protected void onMeasure(int width, int height) {
		if (style == null) {
			this.setMeasuredDimension(8, 8);
		} else {
			int flags = styleFlags != -1 ? styleFlags : style.alignment;
			if (!dirty) {
				bottomIcon = (displayMode & FLAG_BOTTOM_ICON) != 0 ? style.loadIcon(style.bottomIconId, this.getContext(), flags) : null;
				topIcon = (displayMode & FLAG_TOP_ICON) != 0 ? style.loadIcon(style.topIconId, this.getContext(), flags) : null;
				dirty = true;
			}
			float pw = style.getScaledWidth(), ph = style.getScaledHeight();
			padding = style.getPadding();
			int iw = Math.round(pw), ih = Math.round(ph), ch = style.getContentSize(flags);
			topLabel.setBaseline(iw - padding * 2, ch, iw - padding * 2, ch);
			bottomLabel.setBaseline(iw - padding * 2, ch, iw - padding * 2, ch);
			this.setMeasuredDimension(iw, ih);		
		}
	}
	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		if (style == null) return;
		int flags = styleFlags != -1 ? styleFlags : style.alignment;
		int hgrav = (flags & 3);
		int w = r - l, h = b - t;
		int textSize = style.getPadding();
		// textSize holds the padding, not a font size; widthLimit is the right edge inside the
		// padding.
		int widthLimit = w - textSize;
		int baseLine = style.getContentSize(flags), topLine = textSize, bottomLine;
		int iconWidth1 = bottomIcon != null ? bottomIcon.getWidth() + padding : 0;
		int iconWidth2 = topIcon != null ? topIcon.getWidth() + padding : 0;
		int leftMargin, rightMargin;
		if ( (flags & 0x2000) != 0) {
			topLabel.alignOverride = (topLabel.style.alignment & ~3) | hgrav;
			bottomLabel.alignOverride = hgrav | (bottomLabel.style.alignment & ~3);
			bottomLine = h - baseLine - textSize;
			// Both rows share one icon column as wide as the wider icon, on the left for left
			// alignment, else on the right.
			int iconSpace = Math.max(iconWidth1, iconWidth2);
			if ( (flags & 3) == 0) {
				leftMargin = textSize + iconSpace;
				rightMargin = widthLimit;
			} else {
				leftMargin = textSize;
				rightMargin = widthLimit - iconSpace;
			}
		} else {
			// both text items share the same line
			// the icons should be positioned relative to the text items
			if ( (displayMode & (FLAG_TOP_ICON + FLAG_BOTTOM_ICON)) == FLAG_TOP_ICON + FLAG_BOTTOM_ICON) {
				// use separate alignments for the text labels
				bottomLabel.alignOverride = bottomLabel.style.alignment & ~3 | 1;
				// With both icons on one line, the top label is left aligned after the top icon
				// and the bottom label right aligned before the bottom icon.
				topLabel.alignOverride = topLabel.style.alignment & ~3;
				leftMargin = textSize + iconWidth2;
				rightMargin = widthLimit - iconWidth1;
				bottomLine = topLine = textSize;
			} else {
				topLabel.alignOverride = bottomLabel.alignOverride = bottomLabel.style.alignment & ~3 | (flags & 3);
				// Only one icon is shown here, so its width sets the margin whichever of the two
				// it is.
				if ( (displayMode & FLAG_BOTTOM_ICON) == 0) iconWidth1 = iconWidth2;
				switch (flags & 3) {
					case 0:
						bottomLine = topLine = textSize;
						leftMargin = textSize + iconWidth1;
						rightMargin = widthLimit;
						break;
					case 1:
						bottomLine = topLine = textSize;
						leftMargin = textSize;
						rightMargin = widthLimit - iconWidth1;
						break;
					default:
						bottomLine = topLine = textSize;
						leftMargin = textSize;
						rightMargin = widthLimit;
				}
			}
		}
		topLabel.layout(leftMargin, topLine, rightMargin, topLine + baseLine, w, baseLine);
		bottomLabel.layout(leftMargin, bottomLine, rightMargin, baseLine + bottomLine, w, baseLine);
	}
	@Override
	public void draw(Canvas canvas) {
		if (style == null) return;
		int height = (int)style.getScaledHeight();
		int flags = styleFlags != -1 ? styleFlags : style.alignment;
		if (topIcon != null) {
			// Icons follow their label's horizontal alignment: left sits at the padding, otherwise
			// flush against the right padding.
			if ( (topLabel.alignOverride & 3) == 0) {
				canvas.drawBitmap(topIcon, padding, padding, null);
			} else {
				canvas.drawBitmap(topIcon, this.getWidth() - padding - topIcon.getWidth(), padding, null);
			}
		}
		if (bottomIcon != null) {
			// The bottom icon sits one content height above the bottom padding.
			int ic = style.getContentSize(flags);
			if ( (bottomLabel.alignOverride & 3) == 0) {
				canvas.drawBitmap(bottomIcon, padding, height - ic - padding, null);
			} else {
				canvas.drawBitmap(bottomIcon, this.getWidth() - padding - bottomIcon.getWidth(), height - ic - padding, null);
			}
		}
		// update the associated balances
		ShopInventory shop = (ShopInventory)GameApplication.instance.progressState.findItem(50);
		// The top label shows the shop's secondaryBalance and the bottom one its primaryBalance;
		// each assignment also updates the cached value.
		if (shop.secondaryBalance != primaryValue) {
			topLabel.setText(0, Long.toString(primaryValue = shop.secondaryBalance));
		}
		if (shop.primaryBalance != secondaryValue) {
			bottomLabel.setText(0, Long.toString(secondaryValue = shop.primaryBalance));
		}
		// Labels are drawn only for parts enabled in displayMode, though both texts are updated.
		if ( (displayMode & FLAG_TOP_ICON) != 0) {
			topLabel.draw(canvas, 0, 0, 0);
		}
		if ( (displayMode & FLAG_BOTTOM_ICON) != 0) {
			bottomLabel.draw(canvas, 0, 0, 0);
		}
	}
}
