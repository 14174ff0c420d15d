/*
 * Shows the news list in a GridView that is the only child of a ChildLayoutGroup, with one column
 * in portrait and two in landscape. A tap opens the message's link when online, and onTimerTick
 * fades the grid in or out over 600 ms.
 */
package eu.dalnovel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.TargetedAnimator;
import eu.almenex.core.util.ToastManager;
import unnamed.ChildLayoutGroup;
import unnamed.GameApplication;
import unnamed.Message;
import unnamed.MultiplayerManager2;

public class NewsFragment extends BaseMenuFragment implements AdapterView.OnItemClickListener{
    public NewsFragment(){
        animDuration =600;
        transitionStyle=0;
    }
    @Override
    public final void releaseView(){
        super.releaseView();
        // After the base release, the adapter is told its data changed, so the grid rebuilds its
        // rows from the current peer list.
        if(container!=null)(((NewsAdapter)((GridView)container.getChildAt(0)).getAdapter())).notifyDataSetChanged();
    }
    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pInstanceState){
        final Activity context=getActivity();
        final ChildLayoutGroup root=new ChildLayoutGroup(context, this);
        final GridView gridView=new GridView(context);
        root.addView(gridView);
        gridView.setAdapter(new NewsAdapter("view_newsitem"));
        gridView.setOnItemClickListener(this);
        // Applied here for the starting configuration and again from onConfigurationChanged.
        applyLayout(root,context.getResources().getConfiguration());
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration pConfig){
        applyLayout((ChildLayoutGroup)container,pConfig);
    }
    protected final void applyLayout(ChildLayoutGroup pGroup, Configuration pConfig){
        // The null checks cover a configuration change arriving before the view exists.
        if(pGroup!=null && pConfig!=null){
            final GridView gridView=(GridView)pGroup.getChildAt(0);
            gridView.setNumColumns(pConfig.orientation==Configuration.ORIENTATION_LANDSCAPE?2:1);
        }
    }
    @Override
    public final void onAnimate(ChildLayoutGroup pRoot, boolean pIsContainerView, int pL, int pT, int pR, int pB){
        // The grid fills the whole bounds; there is no motion, only the fade in onTimerTick.
        pRoot.getChildAt(0).layout(pL, pT, pR, pB);
    }

    @Override
    public final void onTimerTick(TargetedAnimator pCaller, long pCurrentTime){
        // Uses the constant 600 instead of animDuration, which the constructor also sets to 600.
        if(onAnimationFinished(pCaller, pCurrentTime,600))return;
        final float gt=pCurrentTime/600.0f;
        float t=DECELERATE_INTERPOLATOR.getInterpolation(gt);
        t=entering?t:1.0f-t;
        final ChildLayoutGroup root=(ChildLayoutGroup)container;
        root.setChildrenAlpha(t,0,1);
    }
    @Override
    public void onItemClick(AdapterView pParent, View pView, int pIdx, long pId){
        SoundManager.instance.playSound(-1);
        final ArrayList entries=MultiplayerManager2.instance.getSessionPeers();
        // The index is checked against the current list, which may have changed since the grid was
        // drawn.
        final Message msg=(entries!=null && pIdx<entries.size())?(Message)entries.get(pIdx):null;
        // A null or empty link does nothing. Without a connection, a social toast is shown instead
        // of opening the link.
        if(msg!=null && msg.url!=null && !msg.url.isEmpty())
            if(GameApplication.instance.isOnlineAndActive())AppUtils.openUrl(getActivity(), msg.url, true);
            else ToastManager.showSocialMessage(1);
        // A message titled "Generate Boards" starts a board export only once per process, because
        // the static field stays set after the first.
        if(msg!=null && AppUtils.stringEquals(msg.title,"Generate Boards") && boardGenerator==null){
            boardGenerator=new BoardView();
            boardGenerator.startBoardExport();
        }
    }
    private static BoardView boardGenerator =null;

}
