package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import eu.almenex.core.util.AppUtils;
import eu.dalnovel.BoardView3;
import eu.dalnovel.FeedHost;
import eu.dalnovel.GameActivity;
import eu.dalnovel.GameScreenTest;
import eu.dalnovel.GameBoard;
import eu.dalnovel.GameController;
import eu.dalnovel.MainMenuActivity;
import eu.dalnovel.PlayMenuFragment;
import eu.dalnovel.QuickMatchScreen;
import eu.dalnovel.R;
import eu.dalnovel.SignedPackageManager;

/** Sign-in, quick match and network moves over the Play Games stand-in, and the game screen's ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignedPackageManager.class)
public class MultiplayerTest {
	ActivityController<MainMenuActivity> menuScreen;
	Activity menu;

	// The feed stand-in brings the server's MULTIPLAYER minimum, which the signed package's version meets.
	@ClassRule
	public static FeedHost feedHost = new FeedHost();

	@Before
	public void start() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The search clock and the board animate without end: frames run only as the test moves
		// the clock.
		ShadowChoreographer.setPaused(true);
		menuScreen = Robolectric.buildActivity(MainMenuActivity.class).setup();
		menu = menuScreen.get();
		run(1000);
	}

	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void tap(int id) {
		menu.findViewById(id).performClick();
		run(1000);
	}

	static int toastBody() {
		return ((MessageToast)ShadowToast.getLatestToast().getView()).messageLabel.stringResId;
	}

	BaseFragment top() {
		return BaseFragment.findTopFragment(menu);
	}

	/** The server's minimum version, as the news feed brings it. */
	static void serverMinimum(int version) {
		String feed = "<rss><channel><item><guid>m</guid><title>MULTIPLAYER</title><description>" + version
			+ "</description></item></channel></rss>";
		MultiplayerManager2.instance.session.onDownloaded(null, null, feed.getBytes(), feed.length());
	}

	ViewGroup playMenu() {
		tap(R.id.button_play);
		return (ViewGroup)top().getView();
	}

	void quickMatch(ViewGroup playMenu) {
		playMenu.getChildAt(3).performClick();
		playMenu.getChildAt(3).performClick();
		run(1000);
	}

	@Test
	public void theLeagueButtonsWaitForSignInWhichSwitchesTheSavesToThePlayerAndOpensTheLeague() {
		tap(R.id.button_leaderboards);
		assertEquals(R.string.social_leaderboards_not_available, toastBody());
		tap(R.id.button_achievements);
		assertEquals(R.string.social_achievements_not_available, toastBody());
		assertEquals("", GameApplication.instance.progressState.userId);

		tap(R.id.google_sign);
		assertEquals(SocialService.PLAYER_ID, MultiplayerManager2.instance.getRoomId());
		assertEquals(SocialService.PLAYER_ID, GameApplication.instance.progressState.userId);
		assertEquals(SocialService.PLAYER_ID, GameApplication.instance.gamesState.userId);

		tap(R.id.button_leaderboards);
		ShadowActivity.IntentForResult league = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("games.screen.leaderboards", league.intent.getAction());
		assertEquals(3, league.requestCode);
	}

	@Test
	public void quickMatchWaitsInARoomAndLeavingReturnsToTheMenu() {
		tap(R.id.google_sign);
		ViewGroup playMenu = playMenu();
		// A server minimum above this build keeps quick match shut.
		serverMinimum(GameApplication.instance.versionCode + 1);
		playMenu.getChildAt(3).performClick();
		assertEquals(R.string.multiplayer_version, toastBody());
		assertFalse(MultiplayerManager.instance.isActive());

		serverMinimum(GameApplication.instance.versionCode);
		quickMatch(playMenu);
		assertTrue(top() instanceof QuickMatchScreen);
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_LOBBY, MultiplayerManager.instance.getState());

		// No opponent comes: after a minute the search still waits in its room.
		run(60000);
		assertTrue(MultiplayerManager2.instance.isInRoom());
		assertFalse(MultiplayerManager2.instance.hasPeers());

		// Back asks first, then leaves the room and returns to the play menu.
		menu.onBackPressed();
		assertTrue(top() instanceof QuickMatchScreen);
		menu.onBackPressed();
		run(1000);
		assertFalse(MultiplayerManager2.instance.isInRoom());
		assertEquals(MultiplayerManager.STATE_OFF, MultiplayerManager.instance.getState());
		assertTrue(top() instanceof PlayMenuFragment);
	}

	/** A message from sender as it comes off the wire: type, then payload bytes, encrypted. */
	static void receive(String sender, int type, int... bytes) {
		ByteBuffer data = ByteBuffer.allocate(64);
		for (int b : bytes)
			data.put((byte)b);
		MultiplayerManager.instance.receiveBytes(sender, AppUtils.instance.wrapMessage((byte)type, data));
	}

	static int[] legalMove(GameBoard board, int seat) {
		for (int from = 0; from < 81; from++)
			for (int to = 0; to < 81; to++)
				if (board.board[from] == seat && board.board[to] == 0 && board.canPlayMove(seat, from, to))
					return new int[] {from, to};
		return null;
	}

	@Test
	public void aPeersMoveLandsOnTheBoardOnItsTurnOnly() {
		tap(R.id.google_sign);
		quickMatch(playMenu());
		// The game server's part: an opponent joins and connects, then sends its state (seed 1500,
		// no boards of its own), and the host starts the match.
		MultiplayerManager2.instance.addOrUpdatePeer("peer", "peer_player", "Opponent", null, true);
		MultiplayerManager2.instance.findPeer("peer").invited = true;
		MultiplayerManager.instance.broadcast(MultiplayerManager.STATUS_PLAYER_CHAT_SENT, null, "peer");
		receive("peer", 10, 0, 0, 5, 220, 0, 0, 0, 0);
		assertEquals(MultiplayerManager.STATE_ACTIVE, MultiplayerManager.instance.getState());
		GameActivity screen = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		BoardView3 view = (BoardView3)screen.findViewById(R.id.boardView);
		GameBoard board = (GameBoard)GameController.instance.settings;
		int peer = "peer".equals(board.players[0].name) ? 1 : 2;
		GameScreenTest.until(() -> view.state == 4 || view.state == 6);
		if (board.currentPlayer != peer) {
			int[] move = legalMove(board, 3 - peer);
			GameScreenTest.tap(view, move[0]);
			GameScreenTest.tap(view, move[1]);
			GameScreenTest.until(() -> view.state == 6);
		}

		int[] move = legalMove(board, peer);
		receive("peer", 13, peer, move[0], move[1]);
		GameScreenTest.until(() -> view.state == 4);
		assertEquals(peer, board.board[move[1]]);
		assertEquals(3 - peer, board.currentPlayer);
		// Now it is the other seat's turn: a further move from the peer is refused.
		move = legalMove(board, peer);
		receive("peer", 13, peer, move[0], move[1]);
		run(1000);
		assertEquals(0, board.board[move[1]]);
		assertEquals(3 - peer, board.currentPlayer);
	}

	ActivityController<GameActivity> gameScreen() {
		assertTrue(((GameController)GameController.instance).allowAction(103, true, false));
		return Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	@Test
	public void theGameScreenKeepsItsBannerPlaceAndTheAdFreeFlagDropsTheBanner() {
		// MoPub never fills here: the banner view stays empty in its place.
		ActivityController<GameActivity> screen = gameScreen();
		assertTrue(screen.get().findViewById(R.id.ad) instanceof MoPubView);
		screen.pause().stop().destroy();
		menuScreen.pause().resume();

		ShopEntry adFree = new ShopEntry();
		adFree.type = 48;
		adFree.limit = Long.MAX_VALUE;
		ShopInventory.getInstance().addEntry(adFree);
		screen = gameScreen();
		assertTrue(screen.get().findViewById(R.id.ad) != null);
		assertFalse(screen.get().findViewById(R.id.ad) instanceof MoPubView);
	}
}
