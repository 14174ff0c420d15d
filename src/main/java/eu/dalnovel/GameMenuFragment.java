/*
 * Builds the end-of-game overlay: a result panel as child 0, then a mode-dependent set of buttons.
 * onAnimate places the buttons in a row or ring under the panel and pins the help buttons to spots
 * on the panel. onTimerTick fades and scales the overlay in or out, plays the result sound once,
 * and may open a rate dialog. onClick handles the quit button. showRateDialog and canHandleKey
 * open and answer the rating prompt.
 */
package eu.dalnovel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.TargetedAnimator;
import eu.almenex.core.util.ToastManager;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.ChildLayoutGroup;
import unnamed.ConfirmDialogFragment;
import unnamed.LabeledButton;
import unnamed.MultiplayerManager2;
import unnamed.ThemeResources;

public class GameMenuFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Counts only the buttons laid out in a row or ring; help buttons are left out because
	 * onAnimate positions them against the result panel instead.
	 */
	public int buttonCount;
	/**
	 * Set once the result sound has played; only the constructor clears it, so each fragment
	 * instance plays the sound at most once.
	 */
	public boolean ratePromptShown;

	@Override
	public final void releaseView()
	{
		super.releaseView();
		// The first child is the result panel.
		if (container != null)
			InvalidatorHolder.invalidator.postInvalidate(container.getChildAt(0));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle settings)
	{
		Activity activity = getActivity();
		ChildLayoutGroup v = new ChildLayoutGroup(activity, this);
		v.setBackgroundColor(0x80202020);
		v.intercepting = true;

		// Must stay child 0: onAnimate and onTimerTick fetch it with getChildAt(0), and the
		// clickable loop below starts at 1 to skip it.
		ResultPanel rp = new ResultPanel(activity);
		v.addView(rp);

		buttonCount = 0;

		LabeledButton button;
		GameBoard game = (GameBoard)GameController.instance.settings;

		// Back button.
		if (game.notBlocked())
		{
			button = new LabeledButton(activity, R.id.backbutton, "game_button", R.raw.label_undo);
			v.addView(button);
			UndoableGameState slot = game.findPlayableSlot();
			// Interactive only when there is a playable slot and getUndoHintId returns 0, i.e. not
			// an online mode, history not empty and fewer than 5 undos used.
			button.interactive = (slot != null && slot.getUndoHintId() == 0);

			// Without a slot the label shows zero undos left.
			button.setValues(slot != null ? slot.getUndoLabelId() : R.raw.label_undo_0);
			button.setOnClickListener(new BackClickListener());
			buttonCount++;
		}

		if (game.id != GameBoard.MODE_MPA)
		{
			button = new LabeledButton(activity, R.id.quitbutton, "game_button", R.raw.label_quit);
			v.addView(button);
			button.setOnClickListener(this);
			buttonCount++;
		}

		// Next button.
		button = new LabeledButton(activity, R.id.nextbutton, "game_button", R.raw.label_next);
		v.addView(button);
		// MODE_MPA has no quit button, and its next button goes back through
		// BackToMenuClickListener instead of starting a new game.
		if (game.id != GameBoard.MODE_MPA)
			button.setOnClickListener(new StartClickListener());
		else
			button.setOnClickListener(new BackToMenuClickListener());
		buttonCount++;

		// Help button.
		if (game.id == GameBoard.MODE_LOCAL_B)
		{
			button = new LabeledButton(activity, R.id.result_help, "button_result_help", R.raw.label_info);
			v.addView(button);
			// Both help buttons use the result panel as their click listener.
			button.setOnClickListener(rp);
		}

		if (game.isModeC())
		{
			button = new LabeledButton(activity, R.id.computerhelp, "button_result_help", R.raw.label_deal);
			v.addView(button);
			button.setOnClickListener(rp);
		}

		// Every child after the panel is made clickable, help buttons included.
		int count = v.getChildCount();
		for (int i = 1; i < count; i++)
			v.getChildAt(i).setClickable(true);

		// Starts fully transparent; onTimerTick drives the fade-in.
		v.setAlpha(0);
		return v;
	}

	@Override
	public final void onAnimate(ChildLayoutGroup v, boolean sizeChanged, int left, int top, int right, int bottom)
	{
		ThemeResources thm = ThemeResources.instance;

		int d = thm.shortSide;
		int centerX = (left + right) / 2;
		// The layout center is raised by 7.5% of the short side, e.g. 60 px when shortSide is 800.
		int centerY = (top + bottom) / 2 - Math.round(d * 0.075f);

		int h = v.layoutColumn(0, 1, centerX, centerY);

		// Two or fewer counted buttons go in a row spaced half the short side apart (400 px for
		// 800). Three use a ring whose center is raised a further 0.95 of the short side (760 px
		// for 800). Counted buttons directly follow the panel, so a range starting at child 1
		// covers them.
		if (buttonCount < 3)
		{
			centerY += h / 2;
			v.layoutRowSpaced(1, buttonCount + 1, centerX, centerY, Math.round(d * 0.5f));
		}
		else
		{
			centerY += h / 2 - Math.round(d * 0.95f);
			v.layoutRingSized(1, buttonCount + 1, centerX, centerY, d, -1.0f, 20);
		}

		GameBoard game = (GameBoard)GameController.instance.settings;
		if (game.id == GameBoard.MODE_LOCAL_B)
		{
			ResultPanel resultPanel = (ResultPanel)v.getChildAt(0);
			View rp = v.findViewById(R.id.result_help);
			if (rp != null)
			{
				// The info button sits at the panel's left edge plus subtitleWidth and at its top
				// plus iconOffset, keeping its measured size.
				rp.layout(resultPanel.getLeft() + resultPanel.subtitleWidth, resultPanel.getTop() + resultPanel.iconOffset, resultPanel.getLeft() + resultPanel.subtitleWidth + rp.getMeasuredWidth(), resultPanel.getTop() + resultPanel.iconOffset + rp.getMeasuredHeight());
			}
		}

		if (game.isModeC())
		{
			ResultPanel resultPanel = (ResultPanel)v.getChildAt(0);
			View rp = v.findViewById(R.id.computerhelp);
			if (rp != null)
			{
				// The deal button is right-aligned to the panel's scoreX, at the panel's iconY.
				rp.layout(resultPanel.getLeft() + resultPanel.scoreX - rp.getMeasuredWidth(), resultPanel.getTop() + resultPanel.iconY, resultPanel.getLeft() + resultPanel.scoreX, resultPanel.getTop() + resultPanel.iconY + rp.getMeasuredHeight());
			}
		}
	}

	public GameMenuFragment()
	{
		animDuration = 600;
		ratePromptShown = false;
	}

	@Override
	public final void onTimerTick(TargetedAnimator animator, long currentTime)
	{
		// The step runs only while onAnimationFinished returns false.
		if (!onAnimationFinished(animator, currentTime, animDuration))
		{
			// With the 600 ms duration, 300 ms gives progress 0.5.
			float progress = (float)currentTime / animDuration;
			float value = DECELERATE_INTERPOLATOR.getInterpolation(progress);

			// Short-circuit order means showRateDialog is attempted only when the other conditions
			// hold; dispatchStop is called only if no dialog was shown.
			if (entering && currentAnimator == null && animator.isRunning() && getActivity() instanceof BaseActivity && !showRateDialog())
				((BaseActivity)getActivity()).dispatchStop();
			// Leaving reverses the eased value so the same transforms play backwards.
			if (!entering)
				value = 1 - value;

			// Plays the result sound once, early in the entering animation.
			if (entering && progress > 0.15f && !ratePromptShown)
			{
				ratePromptShown = true;
				GameBoard game = (GameBoard)GameController.instance.settings;
				SoundManager.instance.playEffect(game.statusIconId(), true, true, true);
			}

			ChildLayoutGroup v = (ChildLayoutGroup)container;
			// The background's alpha follows the eased value.
			v.setBackgroundColor(AppUtils.withAlpha(0x80202020, value));

			final View child = v.getChildAt(0);
			final int left = child.getLeft();
			final int top = child.getTop();
			final float centerX = left + child.getWidth() * 0.5f;
			final float centerY = top + child.getHeight() * 0.5f;

			// Both transforms are centered on the result panel; the panel and the later children
			// get different trailing arguments.
			v.applyTransform(value, 0, 1, centerX, centerY, 0.0f, 0.3f);
			v.applyTransform(value, 1, 7, centerX, centerY, 0.3f, 0.3f);
		}
	}

	@Override
	public void onClick(final View v)
	{
		final Activity activity = getActivity();
		if (activity == null)
			return;

		// Only the quit button has this fragment as its listener; other ids are ignored.
		int id = v.getId();
		if (id == R.id.quitbutton)
		{
			// In MODE_MPB, quitting needs an online room; otherwise a toast is shown and nothing
			// opens.
			if (GameController.instance.settings.id == GameBoard.MODE_MPB && !MultiplayerManager2.instance.isInRoom())
				ToastManager.showMessage(0, R.string.need_online_room, true);
			else
				new BoardFragment().showIn(activity, R.id.game_layout, false, true);
		}
	}

	public final boolean showRateDialog()
	{
		GameBoard game = (GameBoard)GameController.instance.settings;
		// Only a MODE_LOCAL_C or MODE_AI game with winnerState 1 qualifies. AppUtils must allow
		// the prompt, and at least 6 moves must be available. True means the dialog was shown.
		if (!(game.id == GameBoard.MODE_LOCAL_C || game.id == GameBoard.MODE_AI) || game.winnerState() != 1)
			return false;
		if (!AppUtils.shouldShowRateDialog(getActivity()))
			return false;
		if (game.countAvailableMoves() < 6)
			return false;

		Bundle params = new Bundle();
		params.putString("body", "view_ratedialog");
		params.putString("button", "button_voucher");
		params.putInt("txtres1", R.string.rate_title);
		params.putInt("txtres2", R.string.rate_desc);
		params.putInt("imgres1", R.raw.rate_image);
		params.putInt("imgtyp1", 2);
		params.putInt("imgtyp2", 2);

		// The dialog's buttons come back through canHandleKey.
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.backgroundColor = 0xD0202020;
		dialog.showInWithArgs(getActivity(), R.id.game_layout, false, true, params);
		return true;
	}

	@Override
	public final boolean canHandleKey(int id)
	{
		// OK marks rating done only if the rate page actually opened. Cancel marks it done
		// directly. Other ids return false so they are left to other handlers.
		switch (id)
		{
			case R.id.button_ok:
				if (AppUtils.openRatePage(getActivity()))
					AppUtils.markRateDone();
				break;
			case R.id.button_cancel:
				AppUtils.markRateDone();
				break;
			default:
				return false;
		}
		return true;
	}
}
