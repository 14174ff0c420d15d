/*
 * Robolectric tests that drive the main menu the way a user would and check which screen or toast
 * each step leads to. Before each test, AsyncTask work is made to run inline and MainMenuActivity
 * is launched and settled. The helpers click or tap a view, advance the main looper by a second,
 * draw one frame, and then read the top fragment. The tests check the ring buttons and the shop's
 * sign-in gate, the path from the play menu through game setup to GameActivity, the piece picker,
 * saved settings and the news list. The FeedHost class rule spans the whole class.
 */
package eu.dalnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import eu.almenex.core.util.SettingsStore;
import unnamed.BaseFragment;
import unnamed.ItemGridView;
import unnamed.Message;
import unnamed.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	@ClassRule
	public static FeedHost feedHost = new FeedHost();
	Activity activity;

	@Before
	public void openMainMenu() {
		// AsyncTask bodies then run on the calling thread, so their results are already posted
		// when the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setupActivity takes the activity through create, start and resume, and makes it visible,
		// so its views have a size before the first draw.
		activity = Robolectric.setupActivity(MainMenuActivity.class);
		idle();
	}

	// Runs a second of the main loop, then draws a frame (which lets scrollers settle).
	void idle() {
		// Runs every main-looper task that falls due within one second of the paused clock,
		// including delayed posts and animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out with a nonzero size, because createBitmap
		// rejects zero width or height.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Returns whatever fragment is on top after the click settles. This can be null, as when the
	 * shop refuses to open before sign-in.
	 */
	BaseFragment click(int id) {
		activity.findViewById(id).performClick();
		idle();
		return BaseFragment.findTopFragment(activity);
	}

	void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events share the same down time and a meta state of 0. The coordinates are in the
		// view's own frame.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	// Taps the board strip cell at row/column, or the start button at row 3, column 5.
	void tapStrip(BoardView2 strip, int row, int column) {
		// "row + 1 & 1" parses as (row + 1) & 1, so even rows sit on whole spacings and odd rows
		// sit one spacing off. For row 1, column 1: 2 + 0 - 6 = -4, so x = width/2 - 4·spacingX.
		// For row 3, column 5: 10 + 0 - 6 = 4, so x = width/2 + 4·spacingX.
		float x = strip.getWidth() * 0.5f + (2 * column + (row + 1 & 1) - 6) * strip.cellSpacingX;
		// Rows count up from the bottom edge. Row 3 gives 9 - 9 = 0, so its y is half a ring above
		// the bottom, and row 1 is 6·spacingY higher than that.
		float y = strip.getHeight() - (9 - 3 * row) * strip.cellSpacingY - strip.ringHeight * 0.5f;
		tap(strip, x, y);
	}

	static int toastBody() {
		// Reads the private label and its string id by reflection, so a toast must have been shown
		// before this is called.
		Object label = ReflectionHelpers.getField(ShadowToast.getLatestToast().getView(), "messageLabel");
		return ReflectionHelpers.<Integer>getField(label, "stringResId");
	}

	static BoardView2 strip(BaseFragment setup) {
		// The board strip is the first child of the fragment's root view, which must be a
		// ViewGroup.
		return (BoardView2)((ViewGroup)setup.getView()).getChildAt(0);
	}

	@Test
	public void eachRingButtonOpensItsScreenAndTheShopWaitsForSignIn() {
		// The two arrays are parallel: buttons[i] must open screens[i].
		int[] buttons = {R.id.button_play, R.id.button_news, R.id.button_settings, R.id.button_help};
		Class[] screens = {PlayMenuFragment.class, NewsFragment.class, SettingsFragment.class, HelpFragment.class};
		View signIn = activity.findViewById(ResourceIds.google_sign);
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i], click(buttons[i]).getClass());
			// The menu header, the sign-in button with it, is off over News and Help only.
			assertEquals(i % 2 == 1 ? View.INVISIBLE : View.VISIBLE, signIn.getVisibility());
			// Popping the back stack returns to the menu, and the idle lets the header come back
			// before the check.
			activity.getFragmentManager().popBackStackImmediate();
			idle();
			assertEquals(View.VISIBLE, signIn.getVisibility());
		}
		// Before sign-in the shop opens nothing, so no fragment is on top, and a toast explains
		// why.
		assertNull(click(R.id.button_shop));
		assertEquals(R.string.anim_heap, toastBody());
		click(ResourceIds.google_sign);
		// After the sign-in click, the same button opens the shop.
		assertEquals(ShopFragment.class, click(R.id.button_shop).getClass());
	}

	@Test
	public void aModePickedAndStartedInThePlayMenuOpensItsSetupWhoseStartOpensTheGame() {
		BaseFragment menu = click(R.id.button_play);
		// Play with no mode picked, then the first tap on a mode, only show their toasts.
		assertEquals(menu, click(R.id.button_play));
		// Toast ids are compared as raw resource ids here.
		assertEquals(2131165332, toastBody());
		assertEquals(menu, click(R.id.button_play_pvp_loc));
		assertEquals(2131165246, toastBody());
		// Once a mode is picked, Play opens its setup, which carries the mode's number.
		BaseFragment setup = click(R.id.button_play);
		assertEquals(103, ((BoardFragment)setup).gameMode);

		BoardView2 strip = strip(setup);
		// Picks cell (1, 1) on the strip. The next tap hits the start button, and the started
		// intent is then popped and checked.
		tapStrip(strip, 1, 1);
		tapStrip(strip, 3, 5);
		assertEquals(GameActivity.class.getName(),
			shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPiecePickedInThePickerReachesTheSetupAndThePickerIsReleased() {
		click(R.id.button_play);
		click(R.id.button_play_ai_elo);
		// The first click only picks the mode. Clicking the same mode again opens its setup.
		BaseFragment setup = click(R.id.button_play_ai_elo);
		BoardView2 strip = strip(setup);
		// A tap one pixel in from the strip's top-right corner opens the piece picker.
		tap(strip, strip.getWidth() - 1, 1);
		BaseFragment picker = BaseFragment.findTopFragment(activity);
		ItemGridView grid = (ItemGridView)((ViewGroup)picker.getView()).getChildAt(0);
		// The grid is four cells across its width less padding on both sides. For example, a width
		// of 420 with a padding of 10 gives cells of 100.
		int pad = grid.frame.padding, cell = (grid.getWidth() - 2 * pad) / 4;
		// Row 1, column 0 of the 4x4 grid is piece 5.
		tap(grid, pad + cell / 2, pad + cell * 3 / 2);
		assertEquals(setup, BaseFragment.findTopFragment(activity));
		assertEquals(5, GameController.instance.inventory.getActiveCount());
		// A closed picker leaves its container field null.
		assertNull(picker.container);
	}

	@Test
	public void aToggledSettingIsSaved() {
		GridView grid = (GridView)((ViewGroup)click(R.id.button_settings).getView()).getChildAt(0);
		// The value before the toggle. The check expects it to flip: 0 becomes 1, and any nonzero
		// value becomes 0.
		long effects = SettingsStore.getSetting(2, 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// A new SettingsStore is built before the second read, as it is again after the background
		// board is chosen.
		new SettingsStore();
		assertEquals(effects == 0 ? 1 : 0, SettingsStore.getSetting(2, 1));
	}

	@Test
	public void theChosenBackgroundBoardIsKept() {
		GridView grid = (GridView)((ViewGroup)click(R.id.button_settings).getView()).getChildAt(0);
		// Item 3 of the settings grid opens the board chooser as a new top fragment.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		idle();
		BoardView2 chooser = strip(BaseFragment.findTopFragment(activity));
		// The chooser's strip carries game mode -1.
		assertEquals(-1, chooser.gameMode);
		// Position 1 of the chooser is the first catalog board.
		tapStrip(chooser, 3, 1);
		tapStrip(chooser, 3, 5);
		// The first value in the catalog's board index is the board that position 1 should store.
		int board = BoardCatalog.boardIndex.valueAt(0);
		new SettingsStore();
		// Setting 3 is read with -1 as its default.
		assertEquals(board, SettingsStore.getSetting(3, -1));
		assertTrue(BaseFragment.findTopFragment(activity) instanceof SettingsFragment);
	}

	@Test
	public void theNewsListShowsTheFeedItemsForThisApp() {
		ListAdapter news = ((GridView)((ViewGroup)click(R.id.button_news).getView()).getChildAt(0)).getAdapter();
		ArrayList titles = new ArrayList();
		// Walks every adapter item and keeps only its title, in list order.
		for (int i = 0; i < news.getCount(); i++) titles.add(((Message)news.getItem(i)).title);
		// Newest first; the other platform's and the excluded app's items are left out.
		assertEquals(Arrays.asList("Two new puzzle pages", "Quick match weekend"), titles.subList(0, 2));
		assertTrue(!titles.contains("Other platform release") && !titles.contains("Other app notice"));
	}
}
