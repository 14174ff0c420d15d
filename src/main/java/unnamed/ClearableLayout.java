/*
 * A ViewGroup that places no children itself. Its run() removes it from BitmapCache's listeners
 * when it is a BitmapListener, then releases the bitmaps held for it.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import eu.almenex.core.util.Action;

public class ClearableLayout extends ViewGroup implements Action {

   public ClearableLayout(Context ctx) {
      super(ctx);
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
   }

   @Override
   public void run() {
      // remove bitmap listener
      BitmapCache global = BitmapCache.instance;

      if (this instanceof BitmapListener)
         global.removeListener((BitmapListener) this);

      // recycle any held bitmaps
      global.releaseForOwner(this);
   }

}
