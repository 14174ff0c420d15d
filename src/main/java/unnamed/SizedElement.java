/*
 * Adds a requested image width2 and height2 to the TextStyle3 settings; ImageElement treats a zero
 * as "follow the source aspect ratio".
 */
package unnamed;

public class SizedElement extends TextStyle3 {

	public int width2;
	public int height2;

	public SizedElement(String styleName, int iconResource, int w2, int h2, int iconAlignment,
						int marginLeft, int remainingWidth,
						int marginTop, int remainingHeight, int totalAspect) {
		super(styleName, iconResource, iconAlignment, marginLeft, remainingWidth, marginTop, remainingHeight, totalAspect);

		width2 = w2;
		height2 = h2;
	}
}
