/*
 * Builds a full-screen confirm dialog from fragment arguments: a tinted ChildLayoutGroup holding
 * one StyledLayout, filled with up to four text slots and two image slots, followed by zero, one
 * or two LabeledButton views. onAnimate places the layout just above the vertical centre and
 * spreads the buttons in a row below it. onTimerTick fades the tint and transforms the children
 * over animDuration, both when entering and when leaving. A button click or a back press pops the
 * back stack first and then forwards a button id to the hosting BaseActivity through canHandleKey.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.TargetedAnimator;

public class ConfirmDialogFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * ARGB tint for the whole screen; onTimerTick scales its alpha by the animation value, so it
     * reaches this colour only at the end of the enter animation.
     */
    public int backgroundColor = 0x80202020;
    /**
     * Read from the "buttons" argument in onCreateView; canPop uses it so that a dialog with no
     * buttons sends no cancel id on back.
     */
    protected int buttonCount = 0;

    public ConfirmDialogFragment() {
        animDuration = 300;
        delayAfterCreate = 1000;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Arguments must be set before the view is created, because Fragment.getArguments()
        // returns null otherwise and every read below would throw.
        Bundle args = getArguments();

        Activity context = getActivity();
        ChildLayoutGroup group = new ChildLayoutGroup(context, this);
        group.setBackgroundColor(backgroundColor);
        group.intercepting = true;

        // Each text slot pairs a resource id (0 when absent) with a literal string (null when
        // absent) under keys "txtresN"/"txtvalN"; each image slot pairs a resource id with an
        // "imgtypN" value.
        StyledLayout layout = new StyledLayout(context, args.getString("body", "confirm_body"));
        layout.refreshTopSlot(args.getInt("txtres1", 0), args.getString("txtval1", null));
        layout.refreshBottomSlot(args.getInt("txtres2", 0), args.getString("txtval2", null));
        layout.refreshCenterSlot(args.getInt("txtres3", 0), args.getString("txtval3", null));
        layout.refreshEdgeSlot(args.getInt("txtres4", 0), args.getString("txtval4", null));
        layout.refreshLeftSlot(args.getInt("imgres1", 0), args.getInt("imgtyp1", 0));
        layout.refreshRightSlot(args.getInt("imgres2", 0), args.getInt("imgtyp2", 0));
        group.addView(layout);

        // Defaults to two: a count of 1 adds only OK, 2 or more adds OK then cancel, and 0 or less
        // adds none. Both buttons share one body name and differ only in id and sound.
        buttonCount = args.getInt("buttons", 2);
        String buttonBody = args.getString("button", "confirm_button");
        if (buttonCount > 0) {
            LabeledButton button = new LabeledButton(context, ResourceIds.button_ok, buttonBody, SoundResources.button_ok);
            group.addView(button);
            button.setOnClickListener(this);
        }
        if (buttonCount > 1) {
            LabeledButton button = new LabeledButton(context, ResourceIds.button_cancel, buttonBody, SoundResources.button_cancel);
            group.addView(button);
            button.setOnClickListener(this);
        }
        // Child 0 is the StyledLayout, so starting at index 1 makes only the buttons clickable.
        int childCount = group.getChildCount();
        for (int i = 1; i < childCount; ++i) {
            group.getChildAt(i).setClickable(true);
        }

        group.setAlpha(0);
        return group;
    }

    @Override
    public final void onAnimate(ChildLayoutGroup viewGroup, boolean isEntering, int left, int top, int right, int bottom) {
        // Example: bounds 0..1000 with shortSide 800 give a midpoint of 500, h = round(60) = 60,
        // so the column is placed at 440 and the button row at 440 + h2/2, spaced by round(480).
        int center = (left + right) / 2;
        top = (top + bottom) / 2;
        int h = Math.round(ThemeResources.instance.shortSide * 0.075f);
        top -= h;

        int h2 = viewGroup.layoutColumn(0, 1, center, top);
        top = top + (h2 / 2);
        viewGroup.layoutRowSpaced(1, 3, center, top, Math.round(ThemeResources.instance.shortSide * 0.6f));
    }

    @Override
    public final void onTimerTick(TargetedAnimator animator, long elapsed) {
        // Runs only while onAnimationFinished reports false. Example: elapsed 150 of 300 gives 0.5
        // before deceleration; when leaving, the value is mirrored so the tint and the transform
        // run from 1 back to 0.
        if (!onAnimationFinished(animator, elapsed, animDuration)) {
            float value = (float)elapsed / animDuration;
            value = DECELERATE_INTERPOLATOR.getInterpolation(value);
            if (!entering) {
                value = 1.0f - value;
            }
            ChildLayoutGroup group = (ChildLayoutGroup)container;
            group.setBackgroundColor(AppUtils.withAlpha(backgroundColor, value));

            View child = group.getChildAt(0);
            // The transform pivots on the centre of child 0, the StyledLayout, so the buttons
            // scale around the dialog body and not around their own centres.
            float horiz = child.getLeft();
            horiz += child.getWidth() * 0.5f;
            float vert = child.getTop();
            vert += child.getHeight() * 0.5f;
            group.applyTransform(value, 0, 4, horiz, vert, 0.6f, 0.3f);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is popped before the host sees the id (ResourceIds.button_ok or
        // button_cancel), so the host reacts with the dialog already gone.
        Activity activity = getActivity();
        activity.getFragmentManager().popBackStackImmediate();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).canHandleKey(v.getId());
        }
    }

    @Override
    public final boolean canPop() {
        Activity activity = getActivity();
        activity.getFragmentManager().popBackStackImmediate();
        if ((activity instanceof BaseActivity) && buttonCount > 0) {
            ((BaseActivity)activity).canHandleKey(ResourceIds.button_cancel);
        }
        return true;
    }
}
