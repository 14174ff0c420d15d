/*
 * Stacks views in a full-size group over a centered background bitmap, and fades them in and out
 * by group bits. Each view added through addStyledEntry gets a ButtonEntry with its bits, a
 * gravity and style for each orientation, and a shown flag. onMeasure applies the style for the
 * current orientation, and onLayout centers every child, then re-places entry views by their
 * gravity bits. showGroup and hideGroup run 600 ms alpha animations, and hideGroup registers this
 * group as listener so onAnimationEnd can mark fully faded entries INVISIBLE.
 */
package eu.dalnovel;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import unnamed.BitmapCache;
import unnamed.ClearableView;
import unnamed.ThemeResources;

public class AnimatedButtonGroup extends ViewGroup
        implements Animator.AnimatorListener{
    /**
     * Built with the default factor, so the curve is 1-(1-x)^2; one object is shared by every
     * instance and every animation.
     */
    private static final TimeInterpolator DECELERATE_INTERPOLATOR =new DecelerateInterpolator();
    /**
     * Raw list of ButtonEntry in the order entries were added; each entry's view is also a child
     * of this group.
     */
    protected ArrayList entries;
    /**
     * Read only by the 0x40 gravity placement in onLayout.
     */
    protected float margin;
    protected Bitmap backgroundBitmap;
    protected int backgroundId;

    //initialize the view
    public AnimatedButtonGroup(Context pContext){
        super(pContext);
        initialize();
    }
    public final void initialize(){
        setId(R.id.menu);
        setWillNotCacheDrawing(false);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the background
        // bitmap.
        setWillNotDraw(false);
        // Example: a shortSide of 800 gives a margin of 336.
        margin =ThemeResources.instance.shortSide * 0.42f;
        entries =new ArrayList();
    }
    public void setBackground(int pBackgroundId){
        backgroundId =pBackgroundId;
        // Fetches the bitmap through BitmapCache with a key built from the theme's short side and
        // the resource id; onDraw reads it on every frame.
        backgroundBitmap =BitmapCache.instance.decodeNow(BitmapCache.makeKey(432345564227567616L,ThemeResources.instance.shortSide,-1,pBackgroundId),getContext());
    }

    public final View addStyledEntry(int pGroupFlag,int pPortrait,int pLandscape,String pPortStyle,String pLandStyle,View pView){
        final ButtonEntry entry=new ButtonEntry();
        entry.groupMask =pGroupFlag;
        entry.landscapeGravity =pLandscape;
        entry.portraitGravity =pPortrait;
        entry.landscapeStyle =pLandStyle;
        entry.portraitStyle =pPortStyle;
        entry.view =pView;
        // New entries start hidden and INVISIBLE, and appear only after a showGroup or
        // setGroupVisible whose flag shares a bit with groupMask.
        entry.visible =false;
        pView.setVisibility(INVISIBLE);
        entries.add(entry);
        addView(pView);
        return pView;
    }
    public final View addEntry(int pGroupFlag,int pGravity,View pView){
        // Uses one gravity for both orientations and null styles, so onMeasure never restyles this
        // view.
        return addStyledEntry(pGroupFlag, pGravity, pGravity, null, null, pView);
    }
    @Override
    protected void onLayout(boolean pChanged, int pL, int pT, int pR, int pB){
        final int width=pR - pL;
        final int height=pB - pT;
        //check orientation
        final boolean portrait=width<height;
        final int cx=width / 2;
        final int cy=height / 2;
        final int childCount=getChildCount();
        // The first pass centers every child, including views added without an entry; the second
        // pass then re-lays the entry views.
        for(int a=0;a<childCount;a++){
            final View child=getChildAt(a);
            final int w=child.getMeasuredWidth();
            final int h=child.getMeasuredHeight();
            child.layout(cx - w / 2,cy - h / 2,cx - w / 2 + w,cy - h / 2 + h);
        }
        final int entryCount=entries.size();
        for(int a=0;a<entryCount;a++) {
            final ButtonEntry entry = (ButtonEntry) entries.get(a);
            final int gravity = portrait ? entry.portraitGravity : entry.landscapeGravity;
            int x = 0;
            int y = 0;
            final int w = entry.view.getMeasuredWidth();
            final int h = entry.view.getMeasuredHeight();
            // Later tests win, so 0x4 overrides 0x2 for x and 0x20 overrides 0x10 for y; with no
            // bits set the view stays at the top-left corner.
            if((gravity & 0x2) != 0) x=width - w;
            if((gravity & 0x4) != 0) x=(width - w) / 2;
            if((gravity & 0x10) != 0) y=height - h;
            if((gravity & 0x20) != 0) y=(height - h) / 2;
            // This moves y in portrait and x in landscape. With cy 500, margin 336 and h 100, y =
            // (500-336-100)*0.3 = 19.2, truncated to 19.
            if((gravity & 0x40) != 0)
                if (portrait)
                    y=(int) ((cy - (int) margin - h) * 0.3f);
                else
                    x=(int) ((cx - (int) margin - w) * 0.3f);
            entry.view.layout(x,y,x + w,y + h);
        }
    }
    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec){
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
        // Uses the same test as onLayout, so equal sides count as landscape.
        final boolean v = MeasureSpec.getSize(pHeightMeasureSpec) > MeasureSpec.getSize(pWidthMeasureSpec);
        final int count=entries.size();
        for(int a=0;a<count;a++){
            final ButtonEntry entry=(ButtonEntry)entries.get(a);
            // Only entries with both styles set are restyled, and only when their view is a
            // ClearableView. This runs before measureChildren so the measured sizes match the new
            // style.
            if(entry.landscapeStyle!=null &&entry.portraitStyle!=null){
                if(entry.view instanceof ClearableView)((ClearableView)entry.view).setStyle(v?entry.portraitStyle:entry.landscapeStyle);
            }
        }
        measureChildren(pWidthMeasureSpec, pHeightMeasureSpec);
    }
    @Override
    protected void onDraw(Canvas pCanvas){
        // Painted before super.onDraw and before the children draw, so the bitmap stays behind the
        // buttons.
        ThemeResources.instance.drawCentered(backgroundBitmap, getWidth(), getHeight(), pCanvas);
        super.onDraw(pCanvas);
    }

    ///visibility
    public final void setGroupVisible(int pGroupFlag,boolean pAnimate){
        // hideGroup(~g) hides only entries with no bit of g, then showGroup shows entries with any
        // bit of g. Example: g=0x3 hides a 0x4 entry and shows 0x1 and 0x5 entries.
        hideGroup(~pGroupFlag, pAnimate);
        showGroup(pGroupFlag, pAnimate);
    }
    public final void showGroup(int pGroupFlag,boolean pAnimate){
        final int count=entries.size();
        final boolean vertical=getWidth() < getHeight();
        for(int a=0;a<count;a++){
            final ButtonEntry entry=(ButtonEntry)entries.get(a);
            // With pAnimate false, entries already shown are left alone; with true they restart
            // their fade from alpha 0. Either way, the entries that pass still fade over 600 ms.
            if((entry.groupMask & pGroupFlag)==0 ||(entry.visible && !pAnimate))continue;
            entry.visible =true;
            final View view=entry.view;
            view.setVisibility(VISIBLE);
            view.setAlpha(0.0f);
            final int gravity=vertical?entry.portraitGravity:entry.landscapeGravity;
            if((gravity & 0x40) != 0){
                // Example: a shortSide of 800 gives -100 px. The view starts shifted along the
                // long axis and slides back to 0 while it fades in.
                final int offset=-ThemeResources.instance.shortSide / 8;
                if(getWidth()<getHeight())
                    view.setTranslationY(offset);
                else
                    view.setTranslationX(offset);
                view.animate().setDuration(600).alpha(1.0f).translationX(0.0f).translationY(0.0f).setInterpolator(DECELERATE_INTERPOLATOR);
            }
            else view.animate().setDuration(600).alpha(1.0f).setInterpolator(DECELERATE_INTERPOLATOR);
        }
    }
    public final void hideGroup(int pGroupFlag,boolean pAnimate){
        // Acts only on entries whose groupMask has no bit outside pGroupFlag, so an entry with
        // groupMask 0 is hidden by any call.
        final int invMask=~pGroupFlag;
        final int count=entries.size();
        final boolean vertical=getWidth() < getHeight();
        for(int a=0;a<count;a++){
            final ButtonEntry entry=(ButtonEntry)entries.get(a);
            if((entry.groupMask & invMask)!=0 ||(!entry.visible && !pAnimate))continue;
            final View view=entry.view;
            // A view that is INVISIBLE is reset to alpha 0 with no offset, so making it VISIBLE
            // for the fade does not flash it at its old alpha.
            if(view.getVisibility()==INVISIBLE){
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setAlpha(0.0f);
            }
            view.setVisibility(VISIBLE);
            entry.visible =false;
            // Registering this group as listener lets onAnimationEnd turn the faded view INVISIBLE
            // afterwards.
            final ViewPropertyAnimator animator=view.animate().setDuration(600).alpha(0.0f).setInterpolator(DECELERATE_INTERPOLATOR).setListener(this);
            final int gravity=vertical?entry.portraitGravity:entry.landscapeGravity;
            // Slides toward the same offset that showGroup starts from, so hiding and showing move
            // along one path.
            if((gravity & 0x40) != 0){
                final int offset=-ThemeResources.instance.shortSide / 8;
                if(getWidth()<getHeight())
                    animator.translationY(offset);
                else
                    animator.translationX(offset);
            }
        }
    }
    @Override
    public void onAnimationStart(Animator animation){

    }
    @Override
    public void onAnimationEnd(Animator animation){
        // Scans every entry, not just the animated one. An entry shown again before its fade ended
        // has visible set and is skipped, and only an alpha of exactly 0 hides a view, so a fade
        // cut short leaves it visible.
        final int count=entries.size();
        for(int a=0;a<count;a++) {
            final ButtonEntry entry = (ButtonEntry) entries.get(a);
            if(!entry.visible){
                final View view=entry.view;
                if(view.getAlpha()==0.0f && view.getVisibility()==VISIBLE)
                    view.setVisibility(INVISIBLE);
            }
        }
    }
    @Override
    public void onAnimationCancel(Animator animation){

    }
    @Override
    public void onAnimationRepeat(Animator animation){

    }
}
