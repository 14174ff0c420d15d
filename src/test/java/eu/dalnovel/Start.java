package eu.dalnovel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start in its host, Robolectric (run it with `mvn -B test -Dtest=Start`): GameApp is
 * made from the manifest and given a signing certificate by the host (SignedPackageManager), as a
 * phone gives one, the native stand-ins come from stubs/native and the news feed from the
 * stand-in server in stubs/, reached through the JVM's proxy setting. MainMenuActivity is launched,
 * the main looper runs, and the screen is written to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SignedPackageManager.class)
public class Start {
	@ClassRule
	public static FeedHost feed = new FeedHost();

	@Test
	public void start() throws Exception {
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
