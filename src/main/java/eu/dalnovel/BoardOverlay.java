package eu.dalnovel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BaseFragment;
import unnamed.ChildLayoutGroup;

/**
 * Layer over the game board, shown as a widget (off the back stack) in the game root by
 * BoardLayout.attachOverlay. BoardLayout gives its container the board's bounds, and the board
 * reports each new game, turn and move to it. The layer is transparent and lets touches through
 * to the board.
 */
public class BoardOverlay extends BaseFragment {

	public BoardOverlay() {
		// No fade: the layer is there as long as the game screen is.
		animDuration = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle settings) {
		return new ChildLayoutGroup(getActivity(), this);
	}

	/**
	 * Children of the layer cover the board's bounds.
	 */
	@Override
	public void onAnimate(ChildLayoutGroup v, boolean sizeChanged, int left, int top, int right, int bottom) {
		final int count = v.getChildCount();
		for (int i = 0; i < count; i++)
			v.getChildAt(i).layout(0, 0, right - left, bottom - top);
	}

	/**
	 * Called on every new game and undo: shows the layer if it is hidden.
	 */
	public final void showIfNeeded() {
		if (container != null && container.getVisibility() != View.VISIBLE)
			container.setVisibility(View.VISIBLE);
	}

	/** Called when a player's turn starts; nothing on the layer reacts to it. */
	public final void onTurnStarted() {
	}

	/** Called when a stone starts to move; nothing on the layer reacts to it. */
	public final void onMoveStarted() {
	}
}
