package unnamed;

import eu.dalnovel.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.DownloadListener;
import eu.almenex.core.util.DownloadTask;
import eu.almenex.core.util.LowerCaseFilter;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.TargetedAnimator;
import eu.almenex.core.util.ToastManager;
import eu.almenex.core.util.UpperCaseFilter;

/**
 * Lets the user enter a voucher code and submits it to the server.
 */
public class VoucherDialog2 extends BaseFragment
	implements View.OnClickListener, DownloadListener
{
	
	/**
	 * Stores the voucher code user entered, if any.
	 */
	public static String lastVoucherCode = "";


	/**
	 * Builds a new voucher dialog instance.
	 */
	public VoucherDialog2()
	{
		this.animDuration = 300;
	}
	
    /**
     * Creates the activity's layout on demand.
     * @param inflater The inflater that will load the views.
     * @param root The parent container.
     * @param data The previously saved state or null if the activity is instantiated for the first time.
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data)
	{
        Activity currActivity = this.getActivity();
        ChildLayoutGroup mainView = new ChildLayoutGroup(currActivity, this);

        mainView.setBackgroundColor(0x80202020);
		mainView.intercepting = true;
		
		StyledLayout headerLayout = new StyledLayout(currActivity, "view_voucher");
        headerLayout.refreshTopSlot(R.string.shop_voucher, null);
        mainView.addView(headerLayout);
        
        EditText textBox = new EditText(currActivity);
        textBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        	Math.round(ThemeResources.instance.shortSide*0.06f));
        textBox.setWidth(Math.round(ThemeResources.instance.shortSide*0.7f));
        textBox.setSingleLine(true);
        textBox.setText(VoucherDialog2.lastVoucherCode);
        // Input is capped at 12 characters.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new InputFilter.LengthFilter(12);
        filters[1] = new LowerCaseFilter();
        filters[2] = new UpperCaseFilter();
        textBox.getText().setFilters(filters);
        mainView.addView(textBox);
        
        LabeledButton okButton = new LabeledButton(currActivity,
        	ResourceIds.button_ok, "button_voucher", SoundResources.button_ok);
        mainView.addView(okButton);
        okButton.setOnClickListener(this);
        
        LabeledButton cancelButton = new LabeledButton(currActivity,
        	ResourceIds.button_cancel, "button_voucher", SoundResources.button_cancel);
        mainView.addView(cancelButton);
        cancelButton.setOnClickListener(this);
        
        // Starts at 1, so the header stays non-clickable and only the text box and buttons take
        // touches.
        for(int index = 1, count = mainView.getChildCount(); index < count; index++)
		{
            mainView.getChildAt(index).setClickable(true);
    	}

        // Starts fully transparent; onTimerTick fades the dialog in.
        mainView.setAlpha(0);
		return mainView;
	}
	
	/**
	 * Lays out children for a frame update.
	 * @param inView The parent view.
	 * @param exiting The animation direction flag.
     * @param bgLeft The background image's horizontal offset within the parent view.
     * @param bgTop The background image's vertical offset within the parent view.
     * @param bgRight The background image's horizontal bound within the parent view.
     * @param bgBottom The background image's vertical bound within the parent view.
	 */
	@Override
	public final void onAnimate(ChildLayoutGroup inView, boolean exiting,
		int bgLeft, int bgTop, int bgRight, int bgBottom)
	{
		// The header is centred, then raised by 7.5% of the short side, for example 75 px for a
		// 1000 px short side. The text box sits a sixth of the header height lower.
		int shortSide = ThemeResources.instance.shortSide,
		x = (bgLeft + bgRight)/2,
			y = (bgTop + bgBottom)/2 - Math.round(shortSide*0.075f),
			height = inView.layoutColumn(0, 1, x, y);
		inView.layoutColumn(1, 2, x, y + height/6);
		float angle = -0.5f;
        // The OK and cancel buttons, children 2 and 3, are placed on a ring with a radius of 20%
        // of the short side.
        inView.layoutRing(2, 4, x, y + height/2,
        	Math.round(ThemeResources.instance.shortSide*0.2f), angle);
	}

    /**
     * Stores the entered voucher code before detaching.
     */
    @Override
    public void onDetach()
    {
        if(this.container != null)
        {
            // Child 1 is the text box because of the order views are added in onCreateView.
            // onClick relies on the same index.
            VoucherDialog2.lastVoucherCode = ((EditText)container.getChildAt(1)).getText().toString();
        }
        super.onDetach();
    }

    /**
     * Alters view alpha for a frame.
     * @param timer The timer invoking this method.
     * @param deltaTime The milliseconds elapsed from animation start to current frame.
     */
	@Override
	public final void onTimerTick(TargetedAnimator timer, long deltaTime)
	{
		if(!this.onAnimationFinished(timer, deltaTime, this.animDuration))
		{
			// theta is the elapsed fraction of the 300 ms fade. It is reversed when exiting, so
			// the dialog fades out.
			float theta = (float)deltaTime / this.animDuration;
			theta = this.DECELERATE_INTERPOLATOR.getInterpolation(theta);
			theta = this.entering ? theta : 1 - theta;
            ChildLayoutGroup mainLayout = (ChildLayoutGroup)this.container;
			// Same half-transparent background as onCreateView, scaled by theta.
			int fillColor = 0x80202020;
			mainLayout.setBackgroundColor(AppUtils.withAlpha(fillColor, theta));
            View toastView = mainLayout.getChildAt(0);
            float pivotX = toastView.getLeft() + 0.5f*toastView.getWidth(),
			pivotY = toastView.getTop() + 0.5f*toastView.getHeight();
			mainLayout.applyTransform(theta, 0, 4, pivotX, pivotY, 0.6f, 0.3f);
		}
	}
	
	/**
	 * Handles handle clicks for this activity's views.
	 * @param button The view that was clicked.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View button)
	{
		if(button.getId() == ResourceIds.button_cancel)
		{
			this.popSelf();
		}
		else if(!GameApplication.instance.isOnlineAndActive())
		{
			// While offline nothing is sent and only a message is shown.
			ToastManager.showSocialMessage(1);
		}
		else
		{
			String scriptUri = ((EditText)this.container.getChildAt(1)).getText().toString();
			// The code becomes the vc parameter appended to settings entry 8. For a base value P
			// this gives "P_voucher.php?vc=CODE".
			scriptUri = String.format("%s_voucher.php?vc=%s",
				(String)GameApplication.instance.stringTable.get(8), scriptUri);
			new DownloadTask(this, scriptUri, null).start();
		}
	}

	/**
	 * Called when DownloadTask is finished fetching script results.
	 * @param task The download task that fetched.
	 * @param param A dynamic parameter object to distinguish between download instances.
	 * @param data The binary data that was fetched. May be null if download process failed.
	 * @param result The download result code.
	 */
	@Override
	public final void onDownloaded(DownloadTask task, Object param, byte[] data, int result)
	{
		// A null or one-byte response is reported as a server error. An empty response is reported
		// as an invalid code.
		boolean failed = data == null || data.length == 1;
		if(!failed && data.length >= 2)
		{
			ShopInventory inventory = ShopInventory.getInstance();
			ShopEntry voucherEntry = new ShopEntry();
			switch(voucherEntry.verifyResponse(inventory, voucherEntry.parseCode(inventory, new String(data))))
			{
				case 0:
					// A valid voucher whose key is already among the entries is reported as used
					// and not added again.
					if(voucherEntry.hasSameKeyIn(inventory.entries, -1))
					{
						ToastManager.showMessage(R.string.voucher_error, R.string.voucher_used, false);
						break;
					}
					inventory.addEntry(voucherEntry);
					ToastManager.showMessage(0, R.string.voucher_processed, false);
					SoundManager.instance.playEffect(SoundResources.sound_shop, true, false, false);
					// The dialog closes only after a voucher is accepted.
					this.popSelf();
					break;
				case 1:
					ToastManager.showMessage(R.string.voucher_error, R.string.voucher_game, false);
					break;
				case 2:
					ToastManager.showMessage(R.string.voucher_error, R.string.voucher_expired, false);
					break;
				case 3:
					ToastManager.showMessage(R.string.voucher_error, R.string.voucher_user, false);
					break;
				default:
					ToastManager.showMessage(R.string.voucher_error, R.string.voucher_invalid, false);
					break;
			}
		}
		else
		{
			ToastManager.showMessage(R.string.voucher_error,
				failed ? R.string.voucher_server : R.string.voucher_invalid, false);
		}
	}
}
