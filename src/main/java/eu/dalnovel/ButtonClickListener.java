/*
 * Forwards a click to the PlayMenuFragment held in the view's tag; untagged views are ignored.
 */
package eu.dalnovel;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		if (view.getTag() != null) {
			((PlayMenuFragment) view.getTag()).onMenuButtonClick(view);
		}
	}
}
