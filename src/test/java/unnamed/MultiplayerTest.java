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
		System.err.println("DBGA sel=" + ((PlayMenuFragment)top()).selectedIndex + " ring=" + (ring == top().getView()) + " idx=" + ((ViewGroup)top().getView()).indexOfChild(ring.getChildAt(3)));
		assertFalse(MultiplayerManager.instance.isActive());

		serverMinimum(GameApplication.instance.versionCode);
		System.err.println("DBGS status=" + MultiplayerManager.instance.serverStatus + " top=" + top() + " v=" + GameApplication.instance.versionCode + " can=" + MultiplayerManager.instance.canPlay(false) + " inter=" + ((LabeledButton)ring.getChildAt(3)).interactive + " top=" + BaseFragment.findTopFragment(menu));
		System.err.println("DBGB inter=" + ((LabeledButton)ring.getChildAt(3)).interactive + " en=" + ring.getChildAt(3).isEnabled() + " n=" + ring.getChildCount() + " toast=" + toastBody());
		ring.getChildAt(3).performClick();
		System.err.println("DBGC sel=" + ((PlayMenuFragment)top()).selectedIndex + " toast=" + toastBody());
		System.err.println("DBG0 top=" + top()+ " sel=" + ((PlayMenuFragment)top()).selectedIndex);
		ring.getChildAt(3).performClick();
		System.err.println("DBG1 top=" + top()+ " sel=" + ((PlayMenuFragment)top()).selectedIndex);
		idle();
		System.err.println("DBG2 top=" + top());
		run(Duration.ofSeconds(1));
		System.err.println("DBG top=" + top() + " toast=" + toastBody() + " sel=" + ((PlayMenuFragment)top()).selectedIndex);assertTrue(top() instanceof QuickMatchScreen);System.err.println("DBG room=" + MultiplayerManager2.instance.service.currentRoom + " mm=" + MultiplayerManager.instance.getState() + "/" + MultiplayerManager.instance.getRoomId() + " req=" + MultiplayerManager2.instance.service.roomRequests + " online=" + GameApplication.instance.isOnlineAndActive());
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_LOBBY, MultiplayerManager.instance.getState());

		// No opponent comes: after a minute the search still waits in its room.
		run(Duration.ofMinutes(1));
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertFalse(MultiplayerManager2.instance.hasPeers());

		// Back asks first, then leaves the room and returns to the play menu.
		menu.onBackPressed();
		System.err.println("DBG top=" + top() + " toast=" + toastBody() + " sel=" + ((PlayMenuFragment)top()).selectedIndex);assertTrue(top() instanceof QuickMatchScreen);System.err.println("DBG room=" + MultiplayerManager2.instance.service.currentRoom + " mm=" + MultiplayerManager.instance.getState() + "/" + MultiplayerManager.instance.getRoomId() + " req=" + MultiplayerManager2.instance.service.roomRequests + " online=" + GameApplication.instance.isOnlineAndActive());
		menu.onBackPressed();
		run(Duration.ofSeconds(1));
		assertFalse(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_OFF, MultiplayerManager.instance.getState());
		assertTrue(top() instanceof PlayMenuFragment);
	}
}
