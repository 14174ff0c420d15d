/*
 * A fragment that shows a single ItemGridView built from its argument bundle, centered inside a
 * ChildLayoutGroup that calls back into onAnimate. onTimerTick fades and scales the grid in or
 * out. Picking a cell pops this fragment and reports requestCode and the selection to the fragment
 * that becomes the top one.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import eu.almenex.core.util.TargetedAnimator;

public class ItemPickerFragment extends BaseFragment {

   public int requestCode, selection;

   public ItemPickerFragment() {
      animDuration = 300L;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      int gx = 0;
      int gy = 0;
      int esx = 0;
      int esy = 0;
      long[] lst = null;
      long cur = 0;
      int bckid = 0;
      int bckcol = 0;

      // Without arguments every grid value stays zero and the selection stays -1.
      selection = -1;

      Activity ctx = getActivity();
      Bundle b = getArguments();

      if (b != null) {
         requestCode = b.getInt("req", 0);
         selection = b.getInt("sel", -1);

         gx = b.getInt("gx");
         gy = b.getInt("gy");
         esx = b.getInt("esx");
         esy = b.getInt("esy");
         lst = b.getLongArray("lst");
         cur = b.getLong("cur", 0);
         bckid = b.getInt("bckimg");
         bckcol = b.getInt("bckcol");
      }

      ChildLayoutGroup layout = new ChildLayoutGroup(ctx, this);
      // Touches that reach the group around the grid are consumed.
      layout.intercepting = true;

      ItemGridView itempicker = new ItemGridView(ctx);
      itempicker.bind(this, bckid, bckcol, gx, gy, esx, esy, cur, lst, selection);

      layout.addView(itempicker);
      return layout;
   }

   public final void selectAndClose(int sel) {
      selection = sel;

      Activity ctx = getActivity();

      if (ctx != null) {
         // Popping first makes findTopFragment return the fragment below this one, and that
         // fragment receives onProgress. Nothing happens once the fragment is detached from its
         // activity.
         ctx.getFragmentManager().popBackStackImmediate();
         BaseFragment.findTopFragment(ctx).onProgress(requestCode, selection);
      }
   }

   @Override
   public final void onAnimate(ChildLayoutGroup layout, boolean changed, int l, int t, int r, int b) {
      // on resize, reposition the child view
      int w = (l + r) / 2;
      int h = (t + b) / 2;

      layout.layoutCentered(0, 1, w, h);
   }

   @Override
   public final void onTimerTick(TargetedAnimator anim, long removed) {
      if (onAnimationFinished(anim, removed, animDuration)) {
         return;
      }

      // po rises from 0 to 1 on entry and falls on exit. With extraX 0 there is no translation,
      // only alpha po and scale po + 0.3 * (1 - po).
      float t = removed / (float) animDuration;
      float eased = DECELERATE_INTERPOLATOR.getInterpolation(t);
      float po = entering ? eased : (1.0f - eased);
      ChildLayoutGroup lgroup = (ChildLayoutGroup) container;

      View child = lgroup.getChildAt(0);
      float w = child.getWidth();
      float h = child.getHeight();
      float l = child.getLeft();
      float tp = child.getTop();

      lgroup.applyTransform(po, 0, 1, l + w * 0.5f, tp + h * 0.5f, 0.0f, 0.3f);
   }

}
