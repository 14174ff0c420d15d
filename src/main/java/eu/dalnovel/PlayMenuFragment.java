/*
 * Presents the play menu: child 0 is an arrow wheel, children 1 to 6 are game-mode buttons, and
 * child 7 is the play button, sized from the main menu's play button. A first tap on a mode
 * selects it and shows its label; a second tap on it, or a tap on play, calls activateSelection,
 * which opens a board, a quick match or another mode. selectedIndex holds the child index of the
 * chosen mode.
 */
package eu.dalnovel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.TargetedAnimator;
import eu.almenex.core.util.ToastManager;
import unnamed.ChildLayoutGroup;
import unnamed.LabeledButton;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;
import unnamed.ThemeResources;

public class PlayMenuFragment extends BaseMenuFragment{
    public PlayMenuFragment(){
        animDuration =600;
    }
    /**
     * 0 means no mode; 1 to 6 match the mode children and the entries of gameModes and iconResIds
     * at selectedIndex-1.
     */
    public int selectedIndex;
    public View.OnClickListener clickListener=new ButtonClickListener();
    @Override
    public final void releaseView(){
        // Before the base release, drops a selection that no longer points at an interactive
        // LabeledButton.
        if(selectedIndex!=0){
            if(selectedIndex>=container.getChildCount()){
                selectedIndex=0;
            }
            else{
                final View view=container.getChildAt(selectedIndex);
                if(view instanceof LabeledButton && !((LabeledButton)view).interactive)selectedIndex=0;
            }
        }
        super.releaseView();
    }
    public final void onMenuButtonClick(View pView){
        final Activity context=getActivity();
        // Taps are ignored unless this fragment is on top.
        if(context==null || findTopFragment(context)!=this)return;
        if(pView.getId()==R.id.button_play){
            activateSelection();
        }
        else{
            final int index=container.indexOfChild(pView);
            // Index 0 is the wheel and -1 a view outside the container. Modes 3 and 5 also need
            // MultiplayerManager.canPlay, so they can't be selected without it.
            if(index<=0 || ((index==3||index==5) && !MultiplayerManager.instance.canPlay(true)))return;
            // A second tap on the selected mode starts it, just as the play button does.
            if(selectedIndex==index){
                activateSelection();
            }
            else{
                selectedIndex=index;
                // Example: selectedIndex 2 shows iconResIds[1], mode_pvp_loc.
                ToastManager.showMessage(0, iconResIds[index-1], false);
                final View playView=container.findViewById(R.id.button_play);
                if(playView!=null){
                    // Pulses the play button to 1.3 times its size and back over 400 ms.
                    final AnimatorSet set=new AnimatorSet().setDuration(400);
                    set.setInterpolator(DECELERATE_INTERPOLATOR);
                    set.playTogether(
                            ObjectAnimator.ofFloat(playView,"scaleX",1f,1.3f,1f),
                            ObjectAnimator.ofFloat(playView,"scaleY",1f,1.3f,1f));
                    set.start();
                }
                // Re-checks the new selection against its button's interactive state.
                releaseView();
            }
        }
    }
    public final void activateSelection(){
        final MultiplayerManager2 mManager=MultiplayerManager2.instance;
        if(selectedIndex==0){
            ToastManager.showCustomToast(0,null, R.string.pick_mode_first,null,2,false);
        }
        else if(selectedIndex==5){
            mManager.isServiceBound();
        }
        else if(selectedIndex==3){
            // Quick match opens only while its points cost can be paid (a toast tells otherwise).
            if(GameController.instance.canAfford(GameBoard.MODE_MPA,true)){
                new QuickMatchScreen().showInWithArgs(getActivity(),R.id.menu,true,true,null);
            }
        }
        else{
            final Bundle args=new Bundle();
            // Example: selectedIndex 2 passes gameModes[1], MODE_LOCAL_A, as "gm".
            args.putInt("gm",gameModes[selectedIndex-1]);
            new BoardFragment().showInWithArgs(getActivity(),R.id.menu,true,true,args);
        }
    }
    /**
     * One entry per mode button, in the order onCreateView adds them.
     */
    static final int[] gameModes=new int[]{
            GameBoard.MODE_LOCAL_C,
            GameBoard.MODE_LOCAL_A,
            GameBoard.MODE_MPA,
            GameBoard.MODE_AI,
            GameBoard.MODE_MPB,
            GameBoard.MODE_LOCAL_B
    };
    static final int[] iconResIds=new int[]{
            R.string.mode_ai_rank,
            R.string.mode_pvp_loc,
            R.string.mode_pvp_elo,
            R.string.mode_ai_stars,
            R.string.mode_pvp_net,
            R.string.mode_ai_elo
    };
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pInstanceState){
        final Activity context=getActivity();
        final ChildLayoutGroup root=new ChildLayoutGroup(context, this);
        final String theme="pmenu_button";
        // Child order matters: the wheel must be 0, the modes 1 to 6 and play 7, because
        // onAnimate, onTimerTick and both arrays depend on it.
        root.addView(new ArrowWheelView(this));
        root.addView(new LabeledButton(context,R.id.button_play_ai_rank,theme,R.raw.label_ai_rank));
        root.addView(new LabeledButton(context,R.id.button_play_pvp_loc,theme,R.raw.label_pvp_loc));
        root.addView(new LabeledButton(context,R.id.button_play_pvp_elo,theme,R.raw.label_pvp_elo));
        root.addView(new LabeledButton(context,R.id.button_play_ai_stars,theme,R.raw.label_ai_stars));
        root.addView(new LabeledButton(context,R.id.button_play_pvp_net,theme,R.raw.label_pvp_net));
        root.addView(new LabeledButton(context,R.id.button_play_ai_elo,theme,R.raw.label_ai_elo));
        // Needs the "pw" and "ph" arguments that MainMenuFragment's play launcher passes, so this
        // fragment must be launched with them.
        final int width=getArguments().getInt("pw");
        final int height=getArguments().getInt("ph");
        root.addView(new LabeledButton(context,R.id.button_play,"menu_button_ply",R.raw.menu_play,width,height));
        final int childCount=root.getChildCount();
        for(int a=0;a<childCount;a++){
            final View btn=root.getChildAt(a);
            // Every child gets the shared listener and a tag pointing back here, but the wheel at
            // 0 is not made clickable.
            if(a!=0)btn.setClickable(true);
            btn.setOnClickListener(clickListener);
            btn.setTag(this);
        }
        root.setAlpha(0);
        return root;
    }
    @Override
    public final boolean handleKey(int pKeyCode){
        // Key code 5 is consumed only while mode 5 is selected; other keys are left to the caller.
        if(pKeyCode ==5 && selectedIndex==5){
            MultiplayerManager2.instance.checkFlags(1,2);
            return true;
        }
        return false;
    }
    @Override
    public final void onAnimate(ChildLayoutGroup pRoot, boolean pIsContainerView, int pL, int pT, int pR, int pB){
        final int centerX=(pL+pR)/2;
        final int centerY=(pT+pB)/2;
        pRoot.layoutCentered(0,1,centerX,centerY);
        final float radius=0.25f * ThemeResources.instance.shortSide;
        // Example: a shortSide of 800 gives a mode ring radius of 200 px. The play button is then
        // centered over the wheel.
        pRoot.layoutRing(1,7,centerX,centerY,radius,0.0f);
        pRoot.layoutCentered(7,8,centerX,centerY);
    }

    @Override
    public final void onTimerTick(TargetedAnimator pCaller, long pCurrentTime){
        if(onAnimationFinished(pCaller, pCurrentTime,animDuration))return;
        final float gt=(float)pCurrentTime/animDuration;
        float t=DECELERATE_INTERPOLATOR.getInterpolation(gt);
        t=entering?t:1.0f-t;
        final ChildLayoutGroup root=(ChildLayoutGroup)container;
        // Despite the name, child 0 is the arrow wheel; the mode buttons are transformed around
        // its center.
        final View playView=root.getChildAt(0);
        final float playViewX=playView.getLeft() + 0.5f * playView.getWidth();
        final float playViewY=playView.getTop() + 0.5f * playView.getHeight();
        // For any exitAnim other than 0 and 3, both the wheel and the play button fade with t.
        if(exitAnim!=0&&exitAnim!=3){
            // Scale runs from 0.44 at t=0 to 1 at t=1, e.g. 0.72 at t=0.5.
            playView.setScaleX(t + (1.0f - t) * 0.44f);
            playView.setScaleY(t + (1.0f - t) * 0.44f);
            playView.setAlpha(t);
            root.applyTransform(t,1,7,playViewX,playViewY,0.6f,0.4f);
            root.getChildAt(7).setAlpha(t);
        }
        else{
            playView.setScaleX(t + (1.0f - t) * 0.44f);
            playView.setScaleY(t + (1.0f - t) * 0.44f);
            // Here the play button stays opaque. On exit the wheel fades only in the last quarter
            // of t: t=0.1 gives alpha 0.4.
            playView.setAlpha(entering || t >= 0.25f ? 1.0f : t * 4.0f);
            root.applyTransform(t,1,7,playViewX,playViewY,0.6f,0.4f);
            root.getChildAt(7).setAlpha(1.0f);
        }
    }
}
