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

	// The search clock animates without end, so time is run for a while instead of to idle.
	static void run(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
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

	static void serverMinimum(int version) {
		String feed = "<rss><channel><item><guid>m</guid><title>MULTIPLAYER</title><description>" + version
			+ "</description></item></channel></rss>";
		MultiplayerManager2.instance.session.onDownloaded(null, null, feed.getBytes(), feed.length());
	}

	@Test
	public void quickMatchWaitsInARoomAndLeavingReturnsToTheMenu() {
		tap(R.id.google_sign);
		tap(R.id.button_play);
		ViewGroup ring = (ViewGroup)top().getView();
		// The news carries the server's minimum version: above this build, quick match stays shut.
		serverMinimum(GameApplication.instance.versionCode + 1);
		assertEquals(R.string.multiplayer_version, MultiplayerManager.instance.serverStatus);
		ring.getChildAt(3).performClick();
		assertEquals(R.string.multiplayer_version, toastBody());
		assertFalse(MultiplayerManager.instance.isActive());

		serverMinimum(GameApplication.instance.versionCode);
		ring.getChildAt(3).performClick();
		ring.getChildAt(3).performClick();
		run(Duration.ofSeconds(1));
		assertTrue(top() instanceof QuickMatchScreen);
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_LOBBY, MultiplayerManager.instance.getState());

		// No opponent comes: after a minute the search still waits in its room.
		run(Duration.ofMinutes(1));
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertFalse(MultiplayerManager2.instance.hasPeers());

		// Back asks first, then leaves the room and returns to the play menu.
		menu.onBackPressed();
		assertTrue(top() instanceof QuickMatchScreen);
		menu.onBackPressed();
		run(Duration.ofSeconds(1));
		assertFalse(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_OFF, MultiplayerManager.instance.getState());
		assertTrue(top() instanceof PlayMenuFragment);
	}
}
