/*
 * Robolectric test of StyledLayout built from the "view_newsitem" style. It fills the two text
 * slots, measures the view at a fixed width of 400 with the height left open, and lays it out. It
 * then checks the measured height, that the text stays inside the frame's insets, and that a drawn
 * pixel inside the frame is opaque.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyledLayoutTest {
	@Test
	public void newsItemStyleFromUiLayoutSpecsIsLaidOutInsideItsFrame() {
		StyledLayout view = new StyledLayout(GameApplication.instance, "view_newsitem");
		view.refreshTopSlot(0, "Title");
		view.refreshBottomSlot(0, "A description long enough to be wrapped over more than one line of the item");
		// The width is fixed at 400 and the height is unspecified, so the view sets its own
		// height.
		view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		// 230 thousandths of the short side, the frame's shadow falling down
		assertEquals(Math.round(0.23f * ThemeResources.instance.shortSide), view.getMeasuredHeight());
		// A bottom inset larger than the top inset leaves room for the shadow below the frame.
		assertTrue(view.frame.insetBottom > view.frame.insetTop);
		assertEquals(view.frame.insetTop, view.topSlot.top, 0.01f);
		// The slots must not overlap, and the bottom slot must end above the bottom inset,
		// allowing a tolerance of 0.01.
		assertTrue(view.bottomSlot.top >= view.topSlot.bottom);
		assertTrue(view.bottomSlot.bottom <= view.getMeasuredHeight() - view.frame.insetBottom + 0.01f);
		assertEquals("Title", view.topSlot.text);

		Bitmap shown = Bitmap.createBitmap(400, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shown));
		// A pixel one past the left inset, at mid height, must be fully opaque.
		assertEquals(255, Color.alpha(shown.getPixel(view.frame.insetLeft + 1, view.getMeasuredHeight() / 2)));
	}
}
