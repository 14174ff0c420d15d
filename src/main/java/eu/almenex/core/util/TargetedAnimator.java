/*
 * A ValueAnimator used as a frame timer: it animates a dummy 0-to-1 int, and on each update it
 * passes elapsed milliseconds, capped at the duration, to an AnimatorCallback it holds only
 * weakly. Update listeners from outside are ignored; the animator adds itself as listener in start
 * and removes itself in end. Once the callback has been collected or cleared by release, the next
 * update ends the animator.
 */
package eu.almenex.core.util;

import android.animation.ValueAnimator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class TargetedAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Static setDurationScale looked up by reflection once; it stays null when unavailable, and
     * setDuration then skips it.
     */
    private static Method durationScaleMethod = null;

    static {
        try {
            Class c = ValueAnimator.class;
            durationScaleMethod = c.getMethod("setDurationScale", float.class);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Weak, so the animator does not keep the callback alive.
     */
    private volatile WeakReference target;
    /**
     * Blocks re-entrant ticks while the callback is running.
     */
    private volatile boolean updating;
    private volatile boolean ended;

    public TargetedAnimator(AnimatorCallback callback, long duration) {
        setIntValues(0, 1);
        setDuration(duration);
        setCallback(callback);
    }

    public TargetedAnimator() {
        setIntValues(0, 1);
        // 0xFFFFFFFFFFFF ms is 2^48 − 1 ms, about 8,900 years, so without a callback the animator
        // effectively runs until ended.
        setDuration(0xFFFFFFFFFFFFL);
    }

    /**
     * Outside listeners are ignored, so only this class's own handler runs.
     */
    public void addUpdateListener(AnimatorUpdateListener listener) {
        // ignore
    }

    public void removeUpdateListener(AnimatorUpdateListener listener) {
        // ignore
    }

    public void removeAllUpdateListeners() {
        // ignore
    }

    public void start() {
        ended = false;
        super.addUpdateListener(this);
        super.start();
    }

    public void end() {
        try {
            // Ends only once per start. After that, end and release do nothing until restarted.
            if (!ended) {
                ended = true;
                super.end();
                super.removeUpdateListener(this);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public final void release() {
        this.target = null;
        end();
    }

    public ValueAnimator setDuration(long duration) {
        try {
            if (durationScaleMethod != null) {
                // Invoked on null because the method is static; it sets the global scale to 1 each
                // time a duration is set.
                durationScaleMethod.invoke(null, 1.0f);
            }
        } catch (Throwable t) {
            // ignore
        }

        return super.setDuration(duration);
    }

    public final void setCallback(AnimatorCallback callback) {
        this.target = new WeakReference(callback);
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        if (!updating) {
            WeakReference target = this.target;
            AnimatorCallback callback = (target != null) ? (AnimatorCallback) target.get() : null;
            if (callback != null) {
                // Milliseconds capped at the duration.
                long elapsed = getCurrentPlayTime();
                if (elapsed > getDuration()) {
                    elapsed = getDuration();
                }
                updating = true;
                callback.onTimerTick(this, elapsed);

                updating = false;
                return;
            }
            // Reached when no callback remains, which stops the timer.
            end();
        }
    }

}
