/*
 * Handles the next button of a MODE_MPA game. A non-null clicked view pops the top fragment and
 * marks the board view's dialog as shown. It then starts a hint phase of 8 on the MODE_MPA game
 * and hands the click to the FragmentLauncher base, which is built with QuickMatchScreen and the
 * game_layout container.
 */
package eu.dalnovel;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import unnamed.FragmentLauncher;

public class BackToMenuClickListener extends FragmentLauncher
{
	public BackToMenuClickListener()
	{
		super(QuickMatchScreen.class, R.id.game_layout, null, false, true);
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			Activity activity = (Activity)v.getContext();
			FragmentManager fm = activity.getFragmentManager();
			fm.popBackStackImmediate();

			BoardView3 boardView = (BoardView3)activity.findViewById(R.id.boardView);
			if (boardView != null)
				boardView.dialogShown = true;
		}

		// This step and the super call also run when v is null.
		GameBoard game = (GameBoard)GameBoard.findById(GameBoard.MODE_MPA);
		game.startHintPhase(8);

		super.onClick(v);
	}
}
