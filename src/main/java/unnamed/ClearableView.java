/*
 * A base view that keeps an interactive flag, sends click sounds to SoundManager and offers static
 * helpers that strip listeners, drawables and children from a view tree. clearListeners calls
 * run() on any view that is an Action, so recycling a tree also runs each view's own cleanup. Here
 * that cleanup releases the timer animator, unregisters from BitmapCache and frees the bitmaps
 * owned by the view.
 */
package unnamed;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import eu.almenex.core.util.Action;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.SettingsStore;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.TargetedAnimator;

public class ClearableView extends View implements Action {

   /**
    * Picks which click sound plays and is read by subclasses when they draw. It is set by
    * initialize and updateState.
    */
   public boolean interactive;
   public TargetedAnimator listener;

   /**
    * Called from the Context constructor. The no-argument constructor skips it, which leaves
    * interactive false.
    */
   protected void initialize() {
      interactive = true;
   }

   public void setStyle(String style) {
      // do nothing
   }

   /**
    * Returns true and posts one invalidate only when either flag actually changes.
    */
   public boolean updateState(boolean enable, boolean interactive) {
      boolean update = enable != isEnabled() || interactive != this.interactive;
      if (update) {
         setEnabled(enable);
         this.interactive = interactive;

         InvalidatorHolder.invalidator.postInvalidate(this);
      }

      return update;
   }

   /**
    * Constructor.
    */
   public ClearableView() {
      super(null);
   }

   /**
    * Constructor.
    */
   public ClearableView(Context ctx) {
      super(ctx);
      initialize();
   }

   @Override
   public void playSoundEffect(int soundConstant) {
      // Clicks play sound -1 on SoundManager for an interactive view and -2 otherwise. Other sound
      // constants reach the platform only when setting 2 reads non-zero.
      if (soundConstant == SoundEffectConstants.CLICK) {
         SoundManager.instance.playSound(interactive ? -1 : -2);
      } else if (SettingsStore.getSetting(2, 1L) != 0L) {
         super.playSoundEffect(soundConstant);
      }
   }

   /* BEGIN weak memory management helpers */

   public static void detachFromParent(View v) {
      if (v == null || !(v.getParent() instanceof ViewGroup))
         return;

      // A failed removal is ignored so the cleanup can carry on.
      try {
         ((ViewGroup) v.getParent()).removeView(v);
      } catch (Throwable t) {
      }
   }

   public static void recycleView(View v) {
      if (v == null)
         return;

      try {
         clearListeners(v);

         if (v instanceof ViewGroup)
            recycleChildren((ViewGroup) v);
      } catch (Throwable t) {
      }
   }

   private static void recycleChildren(ViewGroup group) {
      // clear each child view
      int childCount = group.getChildCount();

      // Each child is cleared depth first before its own group is emptied, so nested groups are
      // stripped before they are removed.
      for (int i = childCount - 1; i >= 0; i--) {
         View child = group.getChildAt(i);

         clearListeners(child);

         if (child instanceof ViewGroup)
            recycleChildren((ViewGroup) child);
      }

      // now clear children
      try {
         group.removeAllViews();
      } catch (Throwable t) {
      }
   }

   private static void clearListeners(View view) {
      if (view == null)
         return;

      // Each setter has its own try, so one failure does not skip the rest.
      try {
         view.setOnCreateContextMenuListener(null);
      } catch (Throwable t) {
      }

      try {
         view.setOnFocusChangeListener(null);
      } catch (Throwable t) {
      }

      try {
         view.setOnKeyListener(null);
      } catch (Throwable t) {
      }

      try {
         view.setOnLongClickListener(null);
      } catch (Throwable t) {
      }

      try {
         view.setOnClickListener(null);
      } catch (Throwable t) {
      }

      if (view instanceof AdapterView) {
         try {
            AdapterView av = (AdapterView) view;
            av.setOnItemClickListener(null);
            av.setOnItemSelectedListener(null);
            av.setOnItemLongClickListener(null);
         } catch (Throwable t) {
         }
      }

      // Runs the view's own cleanup, such as ClearableView.run releasing its animator and bitmaps.
      if (view instanceof Action) {
         ((Action) view).run();
      }

      try {
         view.setBackgroundDrawable(null);

         if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(null);

         if (view instanceof TextView)
            ((TextView) view).setCompoundDrawables(null, null, null, null);

         view.destroyDrawingCache();
      } catch (Throwable t) {
      }

      // A WebView is also detached from its parent, emptied and destroyed.
      if (view instanceof WebView) {
         try {
            WebView webv = (WebView) view;

            if (webv.getParent() instanceof ViewGroup) {
               ViewGroup parent = (ViewGroup) webv.getParent();
               parent.removeView(webv);
            }

            webv.removeAllViews();
            webv.destroy();

         } catch (Throwable t) {
         }
      }

   }

   /* ENDOF weak memory management helpers */

   @Override
   public void run() {
      // recycle timer listener
      if (listener != null) {
         // Nulling the field after release stops a second run from releasing the same animator
         // again.
         listener.release();
         listener = null;
      }

      // remove bitmap listener
      BitmapCache global = BitmapCache.instance;

      if (this instanceof BitmapListener)
         global.removeListener((BitmapListener) this);

      // recycle any held bitmaps
      global.releaseForOwner(this);
   }

}
