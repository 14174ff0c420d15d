package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.dalnovel.MainMenuActivity;
import eu.dalnovel.PlayMenuFragment;
import eu.dalnovel.QuickMatchScreen;
import eu.dalnovel.R;
import eu.dalnovel.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	Activity menu;

	@Before
	public void start() {
		// Requests go to a closed loopback port, so nothing leaves this machine.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		menu = Robolectric.setupActivity(MainMenuActivity.class);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int id) {
		menu.findViewById(id).performClick();
		idle();
	}

	static int toastBody() {
		return ((MessageToast)ShadowToast.getLatestToast().getView()).messageLabel.stringResId;
	}

	BaseFragment top() {
		return BaseFragment.findTopFragment(menu);
	}

	@Test
	public void signInOpensTheShopGateAndTheLeagueScreens() {
		tap(R.id.button_shop);
		assertEquals(R.string.anim_heap, toastBody());
		assertFalse(top() instanceof ShopFragment);
		tap(R.id.button_leaderboards);
		assertEquals(R.string.social_leaderboards_not_available, toastBody());
		tap(R.id.button_achievements);
		assertEquals(R.string.social_achievements_not_available, toastBody());

		tap(R.id.google_sign);
		assertEquals(SocialService.PLAYER_ID, MultiplayerManager2.instance.getRoomId());
		tap(R.id.button_shop);
		assertTrue(top() instanceof ShopFragment);
	}

	@Test
	public void quickMatchWaitsInARoomAndLeavingReturnsToTheMenu() {
		tap(R.id.google_sign);
		// The server's minimum version arrives with the news; this build is new enough.
		String feed = "<rss><channel><item><guid>m</guid><title>MULTIPLAYER</title><description>1</description>"
			+ "<pubDate>Mon, 02 Dec 2024 09:00:00 +0000</pubDate></item></channel></rss>";
		MultiplayerManager2.instance.session.onDownloaded(null, null, feed.getBytes(), feed.length());
		assertEquals(0, MultiplayerManager.instance.serverStatus);

		tap(R.id.button_play);
		ViewGroup ring = (ViewGroup)top().getView();
		ring.getChildAt(3).performClick();
		ring.getChildAt(3).performClick();
		idle();
		assertTrue(top() instanceof QuickMatchScreen);
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_LOBBY, MultiplayerManager.instance.getState());

		// No opponent comes: after a minute the search still waits in its room.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertFalse(MultiplayerManager2.instance.hasPeers());

		// Back asks first, then leaves the room and returns to the play menu.
		menu.onBackPressed();
		assertTrue(top() instanceof QuickMatchScreen);
		menu.onBackPressed();
		idle();
		assertFalse(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_OFF, MultiplayerManager.instance.getState());
		assertTrue(top() instanceof PlayMenuFragment);
	}
}
