/*
 * Hosts the game screen. onCreate builds a BoardLayout, attaches ad placement to it and shows it.
 * It also picks the background music from the selected board's mode, which it reads through
 * GameController.instance.settings as a GameBoard. While the screen is open, tick animates the
 * board, and refreshBoard and updateUi rebuild or rebind it. onDestroy unbinds the board's views
 * and deactivates the controller. A back press goes to the base class's own back handling first
 * and leaves the game only after that, with a double-press prompt and, in the two multiplayer
 * modes, a scheduled room leave.
 */
package eu.dalnovel;

import android.os.Bundle;
import android.view.View;

import eu.almenex.core.util.AdHandler;
import eu.almenex.core.util.AppUtils;
import unnamed.BaseActivity;
import unnamed.BitmapCache;
import unnamed.GameApplication;
import unnamed.MoPubInterstitialAd;
import unnamed.MultiplayerManager2;

public class GameActivity extends BaseActivity {
	public BoardLayout boardView;

    /**
     * onCreate passes the section and child ids set here to attachToGroup. stateKind starts at 4,
     * and onCreate may set it to 1.
     */
    public GameActivity()
    {
        super(MoPubInterstitialAd.class);
        this.contentSectionId = 3;
        this.contentChildId = 1;
        this.pendingFlags = 4;
        this.stateKind = 4;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boardView = new BoardLayout(this);

        // The base-class handler is cast to AdHandler here, so it must be an AdHandler by the time
        // onCreate runs.
        AdHandler adHandler = (AdHandler)handler;
        adHandler.attachToGroup(boardView, contentSectionId, contentChildId);

		// When string table entries 7 and 17 differ, stateKind becomes 1 and a corner view gets a
		// banner layout. The view is added only while the board holds fewer than five children.
		if (!AppUtils.stringEquals((String)((GameApplication)GameApplication.instance).stringTable.get(7), (String)((GameApplication)GameApplication.instance).stringTable.get(17))) {
            stateKind = 1;
			if (boardView.getChildCount()<5) {
                boardView.addView((boardView.cornerView = new View(this)));
                adHandler.layoutBanner(boardView.cornerView, adHandler.isPortrait());
            }
		}

		// Layout content
		setContentView(boardView);
		// The overlay is attached after the board becomes the content view and before
		// super.onCreate runs.
		boardView.attachOverlay();
		super.onCreate(savedInstanceState);

		BitmapCache.instance.releaseForOwner(this);

		slowDownAnimations();

		GameBoard board = (GameBoard)GameController.instance.settings;
		// Only MODE_AI, MODE_LOCAL_C and MODE_LOCAL_B get the AI music. Every other mode falls
		// through to the PvP track, including MODE_LOCAL_A and both multiplayer modes.
		if (board.id == GameBoard.MODE_AI || board.id == GameBoard.MODE_LOCAL_C || board.id == GameBoard.MODE_LOCAL_B) {
            this.mode = R.raw.music_game_ai;
        } else {
            this.mode = R.raw.music_game_pvp;
		}

        BitmapCache.instance.evictStale(2000L);
	}
	
	public final void refreshBoard()
	{
		if (this.boardView != null) {
			this.boardView.renderer.rebuild();
			// The rebuilt bitmap shows only once the layout draws again.
			this.boardView.invalidate();
		}
	}

	/**
	 * Runs when a game starts while this screen is open: the result menu and any screen stacked
	 * over the board are closed, and the board and panels are bound to the game now selected.
	 */
	public final void updateUi()
	{
		popAllBackStack();

		GameBoard board = (GameBoard)GameController.instance.settings;
		// Rebinding happens only when the settings board, the layout and its inner board all
		// exist. Otherwise the call changes no bindings.
		if (board != null && this.boardView != null && this.boardView.board != null)
			board.bindListeners(this.boardView.board, this.boardView.leftPanel, this.boardView.rightPanel, this.boardView.bottomPanel);
	}

	@Override
	public void onDestroy()
	{
		GameBoard board = (GameBoard)GameController.instance.settings;

		// The four views bound by updateUi are replaced with nulls before the controller is
		// deactivated and the base teardown runs.
		if (board != null)
			board.bindListeners(null, null, null, null);

		GameController controller = ((GameController)GameController.instance);
		if (controller != null)
			controller.setActive(false);

		if (this.boardView != null)
			this.boardView.run();

		super.onDestroy();
	}

	@Override
	public final void onDataReceived(Object item)
	{
		// Only TileBitmapCache items refresh the panels. The layout is looked up by id rather than
		// through boardView, so nothing happens until it is in the view tree.
		if (item instanceof TileBitmapCache) {
            BoardLayout view = ((BoardLayout)findViewById(R.id.game_layout));
            if (view != null) {
                view.refreshPanels();
            }
		}
	}
	
	public final void tick(long currentTime)
	{
		BoardLayout view = ((BoardLayout)findViewById(R.id.game_layout));
		// Animation is skipped until the layout has a nonzero width and height. slowDownAnimations
		// then runs on every tick either way.
		if ((view != null) && (view.getWidth()>0) && (view.getHeight()>0))
			view.animate(currentTime);

		slowDownAnimations();
	}
	
	public final void slowDownAnimations()
	{
		BoardLayout view = ((BoardLayout)findViewById(R.id.game_layout));
		GameBoard board = (GameBoard)GameController.instance.settings;
		
		// Because && stops at a null view, spendHint is called only when the layout exists. Each
		// true result resets all three panels' remainingTime to 30000.
		if (view != null && board.spendHint()) {
			view.leftPanel.remainingTime = 30000;
			view.rightPanel.remainingTime = 30000;
			view.bottomPanel.remainingTime = 30000;
		}
	}

	@Override
	public void onBackPressed()
	{
        // A true handleBackPress ends the press here. The room is then left only if one is joined.
        if (this.handleBackPress()) {
            if (MultiplayerManager2.instance.isInRoom())
                MultiplayerManager2.instance.scheduleLeave(1, 0);
        } else if (canGoBack() || canFragmentBack()) {
            // NOP
        } else {
            GameBoard board = (GameBoard)GameController.instance.settings;

            // In the multiplayer modes the double-press prompt is shown only while in a room.
            // Outside a room, the leave is scheduled and the screen finishes on the first press.
            // Other modes finish only once confirmDoubleBackPress returns false.
            if ((board.id == GameBoard.MODE_MPA) || (board.id == GameBoard.MODE_MPB)) {
                if (MultiplayerManager2.instance.isInRoom()
                        && confirmDoubleBackPress(R.string.messageOfferCancel))
                    return;

                MultiplayerManager2.instance.scheduleLeave(1, 0);
            } else if (confirmDoubleBackPress(R.string.prompt_leave_game))
                return;

            finishIfAllowed(false, false, false);
        }
	}
}
