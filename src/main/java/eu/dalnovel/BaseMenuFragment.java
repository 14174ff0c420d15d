package eu.dalnovel;

import android.animation.Animator;
import android.app.Activity;

import eu.almenex.core.util.SoundManager;
import unnamed.BaseFragment;

//base menu fragment
public class BaseMenuFragment extends BaseFragment{
    /**
     * This value is sent to MainMenuActivity.setMenuPage each time the entering screen's animator is
     * created, so the page of the screen that ends on top holds.
     * Subclasses change the default of 15; NewsFragment uses 0.
     */
    protected int transitionStyle;

    public BaseMenuFragment(){
        transitionStyle=15;
    }

    @Override
    public Animator onCreateAnimator(int pTransit, boolean pEnter, int pNextAnim){
        if(pEnter){
            // The sound and the page come only on enter, never on exit.
            SoundManager.instance.playSound(-3);
            final Activity activity=getActivity();
            if(activity instanceof MainMenuActivity)((MainMenuActivity)activity).setMenuPage(transitionStyle);
        }
        return super.onCreateAnimator(pTransit, pEnter, pNextAnim);
    }
}
