/*
 * Base view group that releases itself through ImageCache the way BaseView does, minus the owner
 * handling. Its onLayout positions nothing, so subclasses must place their own children.
 */
package eu.bl.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.Recyclable;
import eu.bl.common.util.Releasable;

public class BaseViewGroup extends ViewGroup implements Releasable {
    public BaseViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void release() {
        // A Recyclable subclass is unregistered first, and then the group is passed to
        // cache.register.
        ImageCache cache = ImageCache.instance;
        if (this instanceof Recyclable) {
            cache.unregister((Recyclable) this);
        }
        cache.register(this);
    }
}
