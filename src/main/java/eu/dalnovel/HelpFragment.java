/*
 * Builds the help screen as one scrolling column of manual images, captions and piece pictures,
 * and fades it in or out. The fragment hands itself to its ChildLayoutGroup as the
 * AnimatorCallback. onAnimate lays out the scroller, and onTimerTick sets the children's alpha
 * until the 600 ms run ends.
 */
package eu.dalnovel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.AnimatorCallback;
import eu.almenex.core.util.TargetedAnimator;
import unnamed.ChildLayoutGroup;
import unnamed.ScrollingRowView;
import unnamed.TextStyle3;
import unnamed.ThemeResources;

public class HelpFragment extends BaseMenuFragment implements AnimatorCallback {

	/**
	 * Same 600 ms span that onTimerTick uses for its fade, so change both together.
	 */
	public HelpFragment() {
		animDuration = 600L;
		transitionStyle = 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity activity = getActivity();
		ChildLayoutGroup layout = new ChildLayoutGroup(activity, this);
		ScrollingRowView scroller = new ScrollingRowView(activity);
		layout.addView(scroller);
		scroller.setClickable(true);
		// One style from ThemeResources is shared by every caption on the page.
		TextStyle3 textStyle = ThemeResources.instance.findElement("text_help");
		// Manual entries come in the order 01, 02, 03, 05, 06, 04. Each caption carries the number
		// of the image added just before it, so reorder the two calls as a pair.
		scroller.addItem(R.drawable.bg_manual_01, 0.145f, 0.145f,
				0.020f, 0.000f, 0.0f, 0.020f);
		scroller.attachText(R.string.bt_help_01, textStyle, 
				0.155f, 0.000f, 0.78f, 0.145f);
		scroller.addItem(R.drawable.bg_manual_02, 0.145f, 0.145f,
				0.000f, 0.145f, 0.0f, 0.145f);
		scroller.attachText(R.string.bt_help_02, textStyle, 
				0.155f, 0.000f, 0.78f, 0.145f);
		scroller.addItem(R.drawable.bg_manual_03, 0.145f, 0.145f,
				0.000f, 0.290f, 0.0f, 0.145f);
		scroller.attachText(R.string.bt_help_03, textStyle, 
				0.155f, 0.000f, 0.78f, 0.145f);
		scroller.addItem(R.drawable.bg_manual_05, 0.145f, 0.145f,
				0.000f, 0.435f, 0.0f, 0.145f);
		scroller.attachText(R.string.bt_help_05, textStyle, 
				0.155f, 0.000f, 0.78f, 0.145f);
		scroller.addItem(R.drawable.bg_manual_06, 0.145f, 0.145f,
				0.000f, 0.580f, 0.0f, 0.145f);
		scroller.attachText(R.string.bt_help_06, textStyle, 
				0.155f, 0.000f, 0.78f, 0.145f);
		scroller.addItem(R.drawable.bg_manual_04, 0.145f, 0.145f,
				0.000f, 0.72499996f, 0.0f, 0.145f);
		scroller.attachText(R.string.bt_help_04, textStyle,
				0.155f, 0.000f, 0.78f, 0.145f);
		
		// The next three five-item groups repeat one layout for the p_y_, p_b_ and p_g_ images.
		// Only the fourth value of gr_base and the first of g_l_base_01 differ: 0.16499999f and
		// 0.93499994f here, against 0.5f in the other two groups.
		scroller.addItem(R.drawable.gr_base, 0.480f, 0.060f,
				0.000f, -100.f, 0.240f, 0.16499999f);
		scroller.addItem(R.drawable.g_l_base_01, 0.060f, 0.480f,
				0.93499994f, 0.1975f, -100.f, 0.000f);
		scroller.addItem(R.drawable.p_y_normal, 0.480f, 0.480f,
				0.080f, 0.020f, 0.000f, 0.080f);
		scroller.addItem(R.drawable.p_y_hidden, 0.480f, 0.480f,
				0.28800002f, 0.3750f, 0.450f, 0.24959998f);
		scroller.addItem(R.drawable.p_y_stone, 0.480f, 0.480f,
				0.28800002f, 0.020f, 0.000f, 0.24959998f);

		scroller.addItem(R.drawable.gr_base, 0.480f, 0.060f,
				0.000f, -100.f, 0.240f, 0.5f);
		scroller.addItem(R.drawable.g_l_base_01, 0.060f, 0.480f,
				0.5f, 0.1975f, -100.f, 0.000f);
		scroller.addItem(R.drawable.p_b_normal, 0.480f, 0.480f,
				0.080f, 0.020f, 0.000f, 0.080f);
		scroller.addItem(R.drawable.p_b_hidden, 0.480f, 0.480f,
				0.28800002f, 0.3750f, 0.450f, 0.24959998f);
		scroller.addItem(R.drawable.p_b_stone, 0.480f, 0.480f,
				0.28800002f, 0.020f, 0.000f, 0.24959998f);

		scroller.addItem(R.drawable.gr_base, 0.480f, 0.060f,
				0.000f, -100.f, 0.240f, 0.5f);
		scroller.addItem(R.drawable.g_l_base_01, 0.060f, 0.480f,
				0.5f, 0.1975f, -100.f, 0.000f);
		scroller.addItem(R.drawable.p_g_normal, 0.480f, 0.480f,
				0.080f, 0.020f, 0.000f, 0.080f);
		scroller.addItem(R.drawable.p_g_hidden, 0.480f, 0.480f,
				0.28800002f, 0.3750f, 0.450f, 0.24959998f);
		scroller.addItem(R.drawable.p_g_stone, 0.480f, 0.480f,
				0.28800002f, 0.020f, 0.000f, 0.24959998f);

		// Apart from the manual images, g_bluestone is the only item given a caption. That caption
		// uses its own values instead of the 0.155f, 0.000f, 0.78f, 0.145f set shared above.
		scroller.addItem(R.drawable.g_bluestone, 0.295625f, 0.860f,
				0.080f, 0.000f, 0.000f, 0.080f);
		scroller.attachText(R.string.bt_help_08, textStyle,
				0.2838f, 0.0086f, 1.72f, 0.860f);
		scroller.addItem(R.drawable.gr_base, 0.480f, 0.060f,
				0.000f, -100.f, 0.240f, 0.89345f);
		scroller.addItem(R.drawable.g_l_base_01, 0.060f, 0.480f,
				0.89345f, 0.1975f, -100.f, 0.000f);

		// addItem takes R.raw resources as well as drawables. Each help_move_ item is followed by
		// the p_ move image with the same letter, and only the first pair also gets h_y_center.
		scroller.addItem(R.raw.help_move_y, 0.43199998f, 0.43199998f,
				0.080f, 0.020f, 0.000f, 0.080f);
		scroller.addItem(R.drawable.p_y_move, 0.43199998f, 0.43199998f,
				0.40320003f, 0.3750f,  0.450f, 0.24959998f);
		scroller.addItem(R.drawable.h_y_center, 0.43199998f, 0.43199998f,
				0.43200004f, 0.0200f, 0.000f, 0.24959998f);
		scroller.addItem(R.raw.help_move_b, 0.43199998f, 0.43199998f,
				0.40320003f, 0.3750f,  0.450f, 0.24959998f);
		scroller.addItem(R.drawable.p_b_move, 0.43199998f, 0.43199998f,
				0.43200004f, 0.0200f, 0.000f, 0.24959998f);
		scroller.addItem(R.raw.help_move_g, 0.43199998f, 0.43199998f,
				0.40320003f, 0.3750f,  0.450f, 0.24959998f);
		scroller.addItem(R.drawable.p_g_move, 0.43199998f, 0.43199998f,
				0.43200004f, 0.0200f, 0.000f, 0.24959998f);
		
		scroller.addOffset(0.02f, 0.02f);
		return layout;
	}
	
	@Override
	final public void onAnimate(ChildLayoutGroup container,
			boolean changed, int left, int top, int right, int bottom) {
		// Child 0 is the ScrollingRowView added first in onCreateView, and it gets the whole
		// bounds handed to the group.
		View sv = container.getChildAt(0);
		sv.layout(left, top, right, bottom);
	}
	
	@Override
	public final void onTimerTick(TargetedAnimator animator, long elapsed) {
		// Once onAnimationFinished reports the 600 ms run as done, this tick sets no alpha.
		if(onAnimationFinished(animator, elapsed, 600L))
			return;

		// elapsed / 600 runs from 0 to 1; for example, 300 ms gives 0.5 before easing. When
		// leaving, 1 - t turns the same curve into a fade-out.
		float t = DECELERATE_INTERPOLATOR.getInterpolation(
				elapsed / 600.0f);
		if(!entering) t = 1.0f - t;
		((ChildLayoutGroup) container).setChildrenAlpha(t, 0, 1);
	}
}
