/*
 * A referral-code dialog: onCreateView builds an overlay holding a titled panel, a filtered text
 * field and OK/Cancel buttons, onTimerTick animates it in or out, and OK sends a signed request
 * whose reply onDownloaded turns into a message. Child order matters: index 1 is read as the code
 * field, and the typed code survives in a static field between dialog instances.
 */
package unnamed;

import eu.dalnovel.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.DownloadListener;
import eu.almenex.core.util.DownloadTask;
import eu.almenex.core.util.LetterFilter;
import eu.almenex.core.util.LowerCaseFilter;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.TargetedAnimator;
import eu.almenex.core.util.ToastManager;

public class VoucherDialog extends BaseFragment implements View.OnClickListener, DownloadListener {
	/**
	 * Text kept across dialog instances; written on detach and restored into the field when the
	 * view is created.
	 */
	static public String savedVoucher = "";
	public VoucherDialog() {
		animDuration = 300;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ShopInventory.getInstance().hasValidSignature();
		Activity a = this.getActivity();
		ChildLayoutGroup root = new ChildLayoutGroup(a, this);
		root.setBackgroundColor(0x80202020);
		root.intercepting = true;
		StyledLayout controls = new StyledLayout(a, "view_voucher");
		controls.refreshTopSlot(R.string.shop_referring, null);
		root.addView(controls);
		EditText id = new EditText(a);
		
		id.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(ThemeResources.instance.shortSide * 0.06f));
		id.setWidth(Math.round(ThemeResources.instance.shortSide * 0.7f));
		
		id.setSingleLine(true);
		id.setText(savedVoucher);
		// The code is limited to 12 characters, lowercased and restricted to letters and digits.
		InputFilter[] filters = { new InputFilter.LengthFilter(12), new LowerCaseFilter(), new LetterFilter() };
		id.getText().setFilters(filters);
		root.addView(id);

		LabeledButton ok = new LabeledButton(a, ResourceIds.button_ok, "button_voucher", SoundResources.button_ok);
		root.addView(ok);
		ok.setOnClickListener(this);
		LabeledButton cancel = new LabeledButton(a, ResourceIds.button_cancel, "button_voucher", SoundResources.button_cancel);

		root.addView(cancel);
		cancel.setOnClickListener(this);
		// Starting at 1 makes the field and both buttons clickable but not the panel.
		for (int i = 1, n = root.getChildCount(); i < n; i++) {
			root.getChildAt(i).setClickable(true);
		}
		root.setAlpha(0);
		return root;		
	}

	@Override
	public final void onAnimate(ChildLayoutGroup g, boolean displayed, int l, int t, int r, int b) {
		// Centers on the group, shifted up by 7.5% of the short side; the value returned for the
		// panel places the field a sixth and the button ring half of it below that point.
		int sx = (l + r) / 2, sy = (t + b) / 2 - Math.round(ThemeResources.instance.shortSide * 0.075f);
		int cy = g.layoutColumn(0, 1, sx, sy);
		g.layoutColumn(1, 2, sx, sy + cy / 6);
		g.layoutRing(2, 4, sx, sy + cy / 2, Math.round(ThemeResources.instance.shortSide * 0.2f), -0.5f);		
	}
	@Override
	public void onDetach() {
		if (container != null) {
			savedVoucher = ((EditText)container.getChildAt(1)).getText().toString();
		}
		super.onDetach();
	}
	@Override
	public final void onTimerTick(TargetedAnimator animator, long elapsedMillis) {
		if (onAnimationFinished(animator, elapsedMillis, animDuration)) return;
		// s runs from 0 to 1 over animDuration; when leaving, the eased value is reversed so the
		// same path plays backwards.
		float s = (float) elapsedMillis / animDuration, t;
		t = DECELERATE_INTERPOLATOR.getInterpolation(s);
		if (!entering) {
			t = 1 - t;
		}
		ChildLayoutGroup g = (ChildLayoutGroup)container;
		g.setBackgroundColor(AppUtils.withAlpha(0x80202020, t));
		View child = g.getChildAt(0);
		g.applyTransform(t, 0, 4, child.getLeft() + child.getWidth() * 0.5f, child.getTop() + child.getHeight() * 0.5f, 0.6f, 0.3f);
	}
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.button_cancel) {
			popSelf();
		} else {
			// Checks run in order and each failure shows a message and stops: offline, a code that
			// decodes to 0 or less, no valid signature, or a failed signing.
			if (!GameApplication.instance.isOnlineAndActive()) {
				ToastManager.showSocialMessage(1);
				return;
			}
			String id = ((EditText)container.getChildAt(1)).getText().toString();
			long rid = AppUtils.decodeId(id);
			if (rid <= 0) {
				// immediately signal an invalid id
				ToastManager.showMessage(R.string.referral_error, R.string.referral_user, false);
				return;
			}
			ShopInventory shop = ShopInventory.getInstance();
			if (!shop.hasValidSignature()) {
				ToastManager.showMessage(R.string.referral_error, R.string.referral_server, false);
				return;
			}
			shop.initSignatures();
			String signature = null;
			try {
				// The signed text is the shop gid and referral id separated by a space, the same
				// values sent in the query.
				String param = shop.gid + " " + rid;
				shop.signer.update(param.getBytes());
				// URL-safe Base64 without padding or line breaks lets the signature go straight
				// into the query string.
				signature = Base64.encodeToString(shop.signer.sign(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			} catch (Throwable t) { }
			if (signature == null) {
				ToastManager.showMessage(R.string.referral_error, R.string.referral_server, false);
				return;
			}
			String url = (String)GameApplication.instance.stringTable.get(8);
			DownloadTask dt = new DownloadTask(this, url + "_refer.php?gid=" + shop.gid + "&rid=" + rid + "&sig=" + signature, null);			
			dt.start();	
		}
	}
	@Override
	public final void onDownloaded(DownloadTask dl, Object tag, byte[] data, int bytesRead) {
		if (data == null || data.length == 0) {
			ToastManager.showMessage(R.string.referral_error, R.string.referral_server, false);
		} else {
			ShopInventory shop = ShopInventory.getInstance();
			// The first byte is an ASCII digit read as a result code; for example '3' gives 3,
			// which shows the user message.
			int ret = data[0] - '0';
			// Example: a 200-byte reply starting with '0' becomes 1 and is reported as a server
			// error.
			if (ret == 0 && data.length <= 256) {
				// too short for a successful reply
				ret = 1;
			}
			switch (ret) {
			case 0:
				// Success hands the whole reply to the shop, confirms, plays the shop sound and
				// closes the dialog; error codes keep it open for another try.
				shop.onDownloaded(dl, tag, data, bytesRead);
				ToastManager.showMessage(0, R.string.referral_processed, false);
				SoundManager.instance.playEffect(SoundResources.sound_shop, true, false, false);
				this.popSelf();
				break;
			case 2:
				ToastManager.showMessage(R.string.referral_error, R.string.shop_error_referral, false);
				break;
			case 3:
				ToastManager.showMessage(R.string.referral_error, R.string.referral_user, false);
				break;
			case 4:
				ToastManager.showMessage(R.string.referral_error, R.string.referral_newer, false);
				break;
			default:
				ToastManager.showMessage(R.string.referral_error, R.string.referral_server, false);
			}
		}
	}
}
