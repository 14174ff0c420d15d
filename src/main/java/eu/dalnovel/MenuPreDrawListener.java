/*
 * One-shot pre-draw hook: on the first pass after it is registered, it unregisters itself, calls
 * setGroupVisible(15, true) on the menu's AnimatedButtonGroup, and lets drawing proceed.
 */
package eu.dalnovel;

import android.view.ViewTreeObserver;

class MenuPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final MainMenuActivity activity;
	MenuPreDrawListener(MainMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreDraw() {
		AnimatedButtonGroup buttons = (AnimatedButtonGroup) 
			activity.findViewById(R.id.menu);
		buttons.getViewTreeObserver().removeOnPreDrawListener(this);
		buttons.setGroupVisible(15, true);
		return true;
	}
	
}
