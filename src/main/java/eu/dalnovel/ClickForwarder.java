package eu.dalnovel;

import android.view.View;

/**
 * Sends every click to target.handleClick, whichever view was clicked.
 */
class ClickForwarder implements View.OnClickListener {
	final ClickTarget target;
	
	ClickForwarder(final ClickTarget target) {
		super();
		this.target = target;
	}
	
	@Override
	public void onClick(final View view) {
		this.target.handleClick();
	}
}
