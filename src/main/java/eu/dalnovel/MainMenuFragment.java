/*
 * Builds the main menu as a ChildLayoutGroup with the play button at child 0 and six buttons after
 * it, each wired to a FragmentLauncher or to a shared SocialClickListener. onAnimate centers the
 * play button and lays the others on a ring around it. onTimerTick drives the enter and exit
 * motion and the fade from the elapsed time.
 */
package eu.dalnovel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.TargetedAnimator;
import unnamed.ChildLayoutGroup;
import unnamed.FragmentLauncher;
import unnamed.LabeledButton;
import unnamed.SocialClickListener;
import unnamed.ThemeResources;

public class MainMenuFragment extends BaseMenuFragment {

    public MainMenuFragment(){
        // onTimerTick reads this 600 ms both as the end time and as the divisor for progress.
        animDuration =600;
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pInstanceState){
        final Activity context=getActivity();
        final ChildLayoutGroup root=new ChildLayoutGroup(context,this);
        final String theme="menu_button";
        //add menu buttons
        final LabeledButton play=new LabeledButton(context,R.id.button_play,theme+"_big",R.raw.menu_play);
        root.addView(play);
        // PlayMenuFragment reads "pw" and "ph" to give its own play button this one's foreground
        // size.
        final Bundle args=new Bundle(2);
        args.putInt("pw",play.getForegroundWidth());
        args.putInt("ph",play.getForegroundHeight());
        play.setOnClickListener(new FragmentLauncher(PlayMenuFragment.class,R.id.menu,args,true,true));
        root.addView(new LabeledButton(context,R.id.button_leaderboards,theme,R.raw.menu_league));
        root.addView(new LabeledButton(context,R.id.button_achievements,theme,R.raw.menu_stats));
        final SocialClickListener social=new SocialClickListener();
        // Both buttons share one listener.
        root.findViewById(R.id.button_leaderboards).setOnClickListener(social);
        root.findViewById(R.id.button_achievements).setOnClickListener(social);
        final LabeledButton news=new LabeledButton(context,R.id.button_news,theme,R.raw.menu_news);
        root.addView(news);
        news.setOnClickListener(new FragmentLauncher(NewsFragment.class,R.id.menu,null,true,true));
        final LabeledButton options=new LabeledButton(context,R.id.button_settings,theme,R.raw.menu_options);
        root.addView(options);
        options.setOnClickListener(new FragmentLauncher(SettingsFragment.class,R.id.menu,null,true,true));
        final LabeledButton shop=new LabeledButton(context,R.id.button_shop,theme,R.raw.menu_shop);
        root.addView(shop);
        shop.setOnClickListener(new FragmentLauncher(ShopFragment.class,R.id.menu,null,true,true,0,R.string.anim_heap));
        final LabeledButton back=new LabeledButton(context,R.id.button_help,theme,R.raw.menu_help);
        root.addView(back);
        back.setOnClickListener(new FragmentLauncher(HelpFragment.class,R.id.menu,null,true,true));

        // Makes every child clickable.
        final int childCount=root.getChildCount();
        for(int a=0;a<childCount;a++){
            final View btn=root.getChildAt(a);
            btn.setClickable(true);
        }
        // Starts transparent; onTimerTick raises the alpha during the enter animation.
        root.setAlpha(0);
        return root;
    }

    @Override
    public final void onAnimate(ChildLayoutGroup pRoot, boolean pIsContainerView, int pL, int pT, int pR, int pB){
        final int centerX=(pL+pR)/2;
        final int centerY=(pT+pB)/2;
        pRoot.layoutCentered(0,1,centerX,centerY);
        // Example: a shortSide of 1000 gives a ring radius of 350 px.
        final float radius=0.35f * ThemeResources.instance.shortSide;
        pRoot.layoutRing(1,7,centerX,centerY,radius,1.5f);
    }

    @Override
    public final void onTimerTick(TargetedAnimator pCaller, long pCurrentTime){
        if(onAnimationFinished(pCaller, pCurrentTime,animDuration))return;
        // Progress runs from 0 to 1 over animDuration, e.g. 0.5 at 300 ms. On exit t is mirrored,
        // so the same transform plays in reverse.
        final float gt=(float)pCurrentTime/animDuration;
        float t=DECELERATE_INTERPOLATOR.getInterpolation(gt);
        t=entering?t:1.0f-t;
        final ChildLayoutGroup root=(ChildLayoutGroup)container;
        final View playView=root.getChildAt(0);
        final float playViewX=playView.getLeft() + 0.5f * playView.getWidth();
        final float playViewY=playView.getTop() + 0.5f * playView.getHeight();
        // Transforms children in the range 1 to 7 relative to the play button's center as the last
        // layout left it.
        root.applyTransform(t,1,7,playViewX,playViewY,-0.75f,1.0f);
        //root alpha
        if(entering&&exitAnim!=1) root.setChildrenAlpha(ACCELERATE_2X_INTERPOLATOR.getInterpolation(gt),0,1);
        else root.setChildrenAlpha(t,0,1);
    }
}
