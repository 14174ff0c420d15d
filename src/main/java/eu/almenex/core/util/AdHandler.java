/*
 * Manages a banner ad slot. Static setup sorts the screen's shorter and longer sides into size
 * tiers. attachSized or attachToGroup clamp the requested tiers against these and either report
 * that a subclass can attach or insert a placeholder view. sizeBanner turns a tier into pixel
 * dimensions. scheduleRequest gates loading on connectivity, block flags and the time of the last
 * display, which markShown records in setting 100 and isStale reads. The activity and banner view
 * are held weakly; release clears both and recycles the view, and subclasses supply loading and
 * attaching through onLoad and canAttachTo.
 */
package eu.almenex.core.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import unnamed.ResourceIds;
import unnamed.GameApplication;
import unnamed.ShopInventory;
import unnamed.ClearableView;

public class AdHandler extends Handler {
	// Globals
	protected static float density;
	protected static int minSizeTier, maxSizeTier;

	protected WeakReference activityRef;
	protected WeakReference viewRef;
	protected boolean enabled = true;
	protected int state = 0;
	protected int lastState = 0;

	protected int pendingDelay;
	protected boolean loading;
	public int widthTier;
	public int heightTier;

	// Global info
	static {
		DisplayMetrics metrics = GameApplication.instance.getResources().getDisplayMetrics();
		density = metrics.density;
		// Shorter screen side in dp, rounded up; for example 1080x1920 px at density 3 gives 360.
		int min = (int) Math.ceil(((metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels) / density);
		int max = (int) Math.ceil(((metrics.widthPixels > metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels) / density);
		// Tier 3 starts at 768 dp, tier 2 at 468 dp, otherwise tier 1; the 360/640 dp example
		// gives minSizeTier 1 and maxSizeTier 2.
		minSizeTier = (min >= 768) ? 3 : ((min >= 468) ? 2 : 1);
		maxSizeTier = (max >= 768) ? 3 : ((max >= 468) ? 2 : 1);
	}

	// Setup helpers
	public final void setActivity(Activity activity)
	{
		// Set as requested
		this.activityRef = new WeakReference(activity);
	}

	public final boolean attachSized(int maxWidth, int maxHeight)
	{
		// Setup
		boolean done = false;

		// Save changes
		if ((maxWidth != 0) || (maxHeight != 0)) {
			// The width tier is capped by the shorter side and the height tier by the longer one,
			// so asking for 3 on a 360 dp wide screen yields 1.
			this.widthTier = (maxWidth <= minSizeTier) ? maxWidth : minSizeTier;
			this.heightTier = (maxHeight <= maxSizeTier) ? maxHeight : maxSizeTier;

			// Grab activity
			Activity a = (this.activityRef != null) ? (Activity) this.activityRef.get() : null;

			// Attach if possible
			if ((this.viewRef == null) && (a != null)) {
				// Grab content view
				View cv = a.findViewById(android.R.id.content);
				if ((cv instanceof ViewGroup) && (((ViewGroup) cv).getChildCount() != 0)) {
					// The first child of the window content becomes the host group; with no child
					// nothing is attached.
					done = this.attachToGroup((ViewGroup) ((ViewGroup) cv).getChildAt(0), maxWidth, maxHeight);
				}
			}
		}

		// Done
		return done;
	}

	public final boolean attachToGroup(ViewGroup vp, int maxWidth, int maxHeight)
	{
		// Setup
		boolean done = false;

		// Save changes
		if ((maxWidth != 0) || (maxHeight != 0)) {
			this.widthTier = (maxWidth > minSizeTier) ? minSizeTier : maxWidth;
			this.heightTier = (maxHeight > maxSizeTier) ? maxSizeTier : maxHeight;

			// Change code
			if ((this.viewRef == null) && (vp != null)) {
				// The group counts as attached only when block flag 16 is clear and a subclass
				// accepts it; the default canAttachTo refuses, so a placeholder is added instead.
				if (!ShopInventory.getInstance().isBlocked(16) && this.canAttachTo(vp)) {
					done = true;
				} else {
					// Add placeholder banner view if we don't have one already
					if (vp.findViewById(ResourceIds.ad) == null) {
						this.addBannerView(vp, new View(vp.getContext()), this.isPortrait());
					}
				}
			}
		}

		// Done
		return done;
	}

	// Default impl
	protected void onLoad()
	{
	}

	// Utility
	public void reset()
	{
		this.state = 0;
	}

	public final boolean isStale(int minutesMax)
	{
		// Test
		long now = AppUtils.now();
		long dt = SettingsStore.getSetting(100, 0L);
		// Times are in milliseconds (minutes times 60000); a stored time in the future also counts
		// as stale.
		return ((dt > now) || (now > (dt + minutesMax * 60000L)));
	}

	public final void scheduleRequest(int delay, int code)
	{
		// Test
		if (GameApplication.instance.isOnlineAndActive() && ((code == 1) || (code == 2))) {
			ShopInventory inv = ShopInventory.getInstance();
			if ((inv == null) || !inv.isBlocked(32)) {
				// See if we already displayed something recently
				if ((code != 1) || this.isStale(delay)) {
					// Process
					this.state = code;
					this.pendingDelay = delay;
					this.onLoad();
				}
			}
		}
	}

	// Status update
	public boolean markShown()
	{
		// Restarts the clock read by isStale, then keeps the finished request code in lastState.
		SettingsStore.instance.putSetting(100, AppUtils.now());
		this.lastState = this.state;
		this.state = 0;
		return true;
	}

	public boolean canShow()
	{
		return false;
	}

	// Default, no attaching
	protected boolean canAttachTo(ViewGroup vp)
	{
		return false;
	}

	// Preps what we have for re-use
	public void prepareView(View view)
	{
		ClearableView.detachFromParent(view);

		// Reset
		ClearableView.recycleView(view);
	}

	// Response handling
	public final void onConfigChanged(Configuration cfg)
	{
		View v = (this.viewRef != null) ? (View) this.viewRef.get() : null;
		if (v != null) {
			this.sizeBanner(v, cfg.orientation == Configuration.ORIENTATION_PORTRAIT);
		}
	}

	public final void release()
	{
		// Start chain
		this.reset();
		// The view is unparented before prepareView recycles it, and both references are dropped
		// so the handler can be reused after setActivity.
		if (viewRef != null) {
			View v = (View) this.viewRef.get();
			if (v != null) {
				// Detach from old part if we have one
				if (v.getParent() instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}

				// Proxy call
				this.prepareView(v);
			}
		}

		// Finish
		this.viewRef = null;
		this.activityRef = null;
	}

	public final void disableRefresh()
	{
		this.enabled = false;
	}

	public final void enableRefresh()
	{
		this.enabled = true;
	}

	// Sizing
	public final boolean isPortrait()
	{
		// Check aspect ratio
		DisplayMetrics metrics = GameApplication.instance.getResources().getDisplayMetrics();
		// Square screens count as portrait.
		return (metrics.widthPixels <= metrics.heightPixels);
	}

	protected final void addBannerView(ViewGroup vg, View v, boolean isPortrait)
	{
		// Add to list
		v.setId(ResourceIds.ad);
		vg.addView(v);

		// Place it
		this.layoutBanner(v, isPortrait);
	}

	public final void layoutBanner(View v, boolean isPortrait)
	{
		// Resize v as needed and position correctly
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			((RelativeLayout.LayoutParams) p).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (p instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) p).gravity = Gravity.RIGHT | Gravity.BOTTOM;
		}

		// Size if needed
		this.sizeBanner(v, isPortrait);
	}

	protected final void sizeBanner(View v, boolean isPortrait)
	{
		// Grab banner size based on tiers
		int tier = isPortrait ? this.widthTier : this.heightTier;
		// Tiers map to 320x50, 468x60 and 728x90 dp, scaled by density and rounded up; tier 2 at
		// density 2 gives 936x120 px.
		int width = (int) Math.ceil((tier >= 3 ? 728 : tier >= 2 ? 468 : 320) * density);
		int height = (int) Math.ceil((tier >= 3 ? 90 : tier >= 2 ? 60 : 50) * density);
		if (isPortrait) {
			// We use full width
			DisplayMetrics metrics = GameApplication.instance.getResources().getDisplayMetrics();
			// Portrait banners span the shorter screen side in pixels instead of the tier width.
			width = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
		}

		// We actually have to resize and reposition to fit correctly
		ViewGroup.LayoutParams p = v.getLayoutParams();
		// Layout is requested only when the size actually changes.
		if ((p != null) && ((p.width != width) || (p.height != height))) {
			// Set
			p.width = width;
			p.height = height;

			// Layout
			v.requestLayout();
		}
	}
}
