/*
 * Callback a TargetedAnimator invokes on every animation frame with elapsed milliseconds.
 */
package eu.almenex.core.util;

public interface AnimatorCallback {

    public void onTimerTick(TargetedAnimator animation, long time);

}
