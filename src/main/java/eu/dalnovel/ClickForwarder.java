package eu.dalnovel;

import android.view.View;

import eu.almenex.core.util.Action;

/**
 * Sends every click to target.run, whichever view was clicked.
 */
class ClickForwarder implements View.OnClickListener {
	final Action target;
	
	ClickForwarder(final Action target) {
		super();
		this.target = target;
	}
	
	@Override
	public void onClick(final View view) {
		this.target.run();
	}
}
