/*
 * Undoes the last move when the back control is clicked. It asks the shared GameController for an
 * undoable state, and when there is one it pops the top back-stack fragment if any, applies the
 * undo and plays a click sound. Either way it then calls update on the listener, if one is still
 * reachable.
 */
package eu.dalnovel;

import android.app.FragmentManager;
import android.view.View;

import java.lang.ref.WeakReference;

import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.Updatable;

import unnamed.GameApplication;

public class BackClickListener implements View.OnClickListener {

    public final BackClickListener setListener(final Updatable listener) {
        // The listener is held only weakly, so it can be collected while registered; returning
        // this allows chained setup.
        this.listener = new WeakReference(listener);
        return this;
    }

    protected WeakReference listener;

    @Override
    public void onClick(final View v) {
        GameController controller = (GameController) GameController.instance;
        UndoableGameState state = controller.getUndoPlayer(true);

        if (state != null) {
            FragmentManager m = GameApplication.instance.getCurrentActivity().getFragmentManager();
            if (m.getBackStackEntryCount() > 0)
                m.popBackStack();
            controller.undo(state);
            SoundManager.instance.playEffect(R.raw.btnclick, true, false, false);
        }

        Updatable target = (listener != null) ? (Updatable) listener.get() : null;
        if (target != null)
            target.update();
    }
}
