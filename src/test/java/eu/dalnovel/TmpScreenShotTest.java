package eu.dalnovel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.BaseFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpScreenShotTest extends GameScreenTest {
	static void shot(GameActivity a, String name) throws Exception {
		View screen = a.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("/tmp/work/screen/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		GameActivity screen = start(new int[] {40, 50}, new int[] {42});
		BoardView3 board = (BoardView3)screen.findViewById(R.id.boardView);
		shot(screen, "g1");
		tap(board, 40);
		shot(screen, "g2");
		tap(board, 41);
		until(() -> BaseFragment.findTopFragment(screen) != null);
		idle(1000);
		shot(screen, "g3");
	}
}
