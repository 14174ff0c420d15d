/*
 * Starts a game on click by calling the controller's startGameAction with true.
 */
package eu.dalnovel;

import android.view.View;

public class StartClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        ((GameController) GameController.instance).startGameAction(true);
    }
}
