/*
 * Robolectric tests of the main menu: its music follows the resumed screen and stops when setting
 * 1 is 0, and back first pops the help fragment, then finishes the activity.
 */
package eu.almenex.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import eu.dalnovel.HelpFragment;
import eu.dalnovel.MainMenuActivity;
import eu.dalnovel.R;
import unnamed.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class SoundAndBackTest {
	MainMenuActivity open() {
		MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
		// A second of looper time lets posted work and animations run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return menu;
	}

	@Test
	public void theResumedScreensMusicPlaysUntilTheMusicSettingTurnsItOff() {
		// Each media source is reported as 1000 ms long with no preparation delay, so the shadow
		// player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainMenuActivity menu = open();
		assertEquals(menu.mode, SoundManager.instance.musicResId);
		assertTrue(SoundManager.instance.musicPlayer.isPlaying());

		SettingsStore.instance.putSetting(1, 0L);
		assertFalse(SoundManager.instance.musicPlayer.isPlaying());
	}

	@Test
	public void backLeavesTheHelpForTheMainMenuThenTheMainMenuForGood() {
		MainMenuActivity menu = open();
		menu.findViewById(R.id.button_help).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(BaseFragment.findTopFragment(menu) instanceof HelpFragment);

		menu.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, menu.getFragmentManager().getBackStackEntryCount());
		assertFalse(menu.isFinishing());

		// With the back stack empty, back finishes the activity; isFinishing is true at once, so
		// no idling is needed.
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
}
