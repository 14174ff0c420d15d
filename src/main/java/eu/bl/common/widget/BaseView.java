/*
 * Base view that gives subclasses a clickable flag, a hook for named styles and release through
 * ImageCache, and routes click sounds to the app's sound player. setState changes enabled and
 * clickable together and asks the Dispatcher to refresh the view only when something actually
 * changed. The static helpers tear down view trees: recycle strips listeners, drawables and
 * WebViews from a view and all its descendants, then empties each group. Each step is wrapped so
 * its exceptions are swallowed.
 */
package eu.bl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.Recyclable;
import eu.bl.common.util.Dispatcher;
import eu.bl.common.util.Flags;
import eu.bl.common.util.Owner;
import eu.bl.common.util.Releasable;
import eu.bl.common.util.SoundPlayer;

public class BaseView extends View implements Releasable {

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Used without a Context; init is not called, so clickable starts false.
     */
    public BaseView() {
        super(null);
    }

    public BaseView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        clickable = true;
    }

    @Override
    public void release() {
        // The owner is cleared and dropped. A Recyclable subclass is then unregistered from
        // ImageCache before the view is passed to cache.register.
        if (owner != null) {
            owner.clear();
            owner = null;
        }

        ImageCache cache = ImageCache.instance;
        if (this instanceof Recyclable) {
            cache.unregister((Recyclable) this);
        }
        cache.register(this);
    }

    public void setStyle(String style) {
    }

    public boolean setState(boolean enabled, boolean clickable) {
        // Returns true and dispatches only when either flag differs, so repeating the same values
        // does nothing.
        if (enabled != isEnabled() || clickable != this.clickable) {
            setEnabled(enabled);
            this.clickable = clickable;
            Dispatcher.instance.dispatch(this);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void playSoundEffect(int soundConstant) {
        // clicks go through the app's own sound player
        if (soundConstant == SoundEffectConstants.CLICK) {
            // Sound -1 plays for clickable views and -2 for the rest. Other effects reach the
            // platform only when Flags.get(2, 1L) is non-zero.
            SoundPlayer.instance.play(clickable ? -1 : -2);
        } else {
            if (Flags.get(2, 1L) != 0) {
                super.playSoundEffect(soundConstant);
            }
        }
    }

    public static void detachFromParent(View view) {
        // Only a view with a ViewGroup parent is detached, and any error from removeView is
        // ignored.
        if (view != null && view.getParent() instanceof ViewGroup) {
            try {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            } catch (Throwable e) {
            }
        }
    }

    public static void recycle(View view) {
        if (view == null) {
            return;
        }

        // The root's listeners are cleared first, then every descendant's. An exception escaping a
        // nested step ends the walk quietly.
        try {
            clearListeners(view);

            if (view instanceof ViewGroup) {
                recycleChildren((ViewGroup) view);
            }
        } catch (Throwable e) {
        }
    }

    private static void recycleChildren(ViewGroup view) {
        int count = view.getChildCount();
        // Children are visited last to first, and each nested group is emptied only after its own
        // children are handled, so removeAllViews runs bottom-up.
        for (int i = count - 1; i >= 0; --i) {
            View childView = view.getChildAt(i);
            clearListeners(childView);
            if (childView instanceof ViewGroup) {
                recycleChildren((ViewGroup) childView);
            }
        }

        try {
            view.removeAllViews();
        } catch (Throwable e) {
        }
    }

    private static void clearListeners(View view) {
        if (view == null) {
            return;
        }

        // Each setter is guarded on its own, so one failing call does not skip the rest.
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable ex) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable ex) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable ex) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable ex) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable ex) {
        }

        if (view instanceof AdapterView) {
            try {
                AdapterView adapterView = (AdapterView) view;
                adapterView.setOnItemClickListener(null);
                adapterView.setOnItemSelectedListener(null);
                adapterView.setOnItemLongClickListener(null);
            } catch (Throwable ex) {
            }
        }

        // This call is not wrapped, so a throw from release ends the surrounding recycle walk.
        if (view instanceof Releasable) {
            ((Releasable) view).release();
        }

        try {
            view.setBackgroundDrawable(null);
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            if (view instanceof TextView) {
                ((TextView) view).setCompoundDrawables(null, null, null, null);
            }
            view.destroyDrawingCache();
        } catch (Throwable e) {
        }

        // A WebView is removed from its parent and emptied before destroy is called.
        if (view instanceof WebView) {
            try {
                WebView webView = (WebView) view;
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Read by setState and playSoundEffect; init sets it to true.
     */
    public boolean clickable;
    public Owner owner;
}
