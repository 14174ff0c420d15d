/*
 * Shows a money header above a grid of shop items built from the peer registry's items followed by
 * a set of packs. The instance initializer fills shopItems at construction, and releaseView
 * refills that same list object later. A click checks that the app is online, then validates the
 * item. Non-redirect items activate at once through canHandleKey, while redirect items open a
 * confirm dialog first. pendingPosition remembers the row until canHandleKey runs. The fragment is
 * attached to the peer registry between onStart and onStop, and popToSelf runs whenever
 * MultiplayerManager2 reports no connection on resume or after a rebuild.
 */
package eu.dalnovel;

import android.os.Bundle;
import android.widget.AdapterView;

import unnamed.ChildLayoutGroup;
import unnamed.MoneyView;
import unnamed.PeerRegistry;
import unnamed.ThemeResources;

// Shop menu: a money header above a grid of shop items.
// The item list is rebuilt when the peer registry reports changes.

public class ShopFragment extends BaseMenuFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView and dropped in onDestroyView, so it is null while there is no view.
     */
    private unnamed.ShopItemAdapter shopAdapter;
    /**
     * -1 means no item is waiting; otherwise it is the row in shopItems that canHandleKey will
     * activate.
     */
    public int pendingPosition;
    public java.util.ArrayList shopItems;

    {
        animDuration = 600L;
        transitionStyle = 0;
        pendingPosition = -1;
        shopItems = new java.util.ArrayList();
        // Runs at construction, so shopItems is already full before onCreateView hands it to the
        // adapter.
        buildItems();
    }

    public final void reloadIfNeeded() {
        // Checked on each resume and after each rebuild.
        if (!unnamed.MultiplayerManager2.instance.isConnected()) {
            popToSelf();
        }
    }

    @Override
    public final void releaseView() {
        // The list is refilled in place rather than replaced. Only the fixed packs at its end wait
        // behind the confirm dialog, so a pending one keeps its distance from the end.
        int oldSize = shopItems.size();
        buildItems();
        // For example, if the registry grows from 3 to 5 items, a pending position 12 becomes 14
        // and still points at the same pack.
        if (pendingPosition >= 0) pendingPosition += shopItems.size() - oldSize;
        // Invalidated rather than changed, so the grid treats its old rows as no longer valid.
        shopAdapter.notifyDataSetInvalidated();
        super.releaseView();
        reloadIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfNeeded();
    }

    @Override
    public void onStart() {
        // Attached on start and detached on stop, so the registry is only linked to this fragment
        // while it is started.
        unnamed.MultiplayerManager2.instance.getPeerRegistry().attach(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        unnamed.MultiplayerManager2.instance.getPeerRegistry().detach(this);
        super.onStop();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.content.Context ctx = getActivity();
        ChildLayoutGroup group = new ChildLayoutGroup(ctx, this);

        MoneyView money = new MoneyView(ctx, "view_money_header", "text_money", MoneyView.FLAG_BOTTOM_ICON);
        group.addView(money);

        android.widget.GridView grid = new android.widget.GridView(ctx);
        group.addView(grid);

        shopAdapter = new unnamed.ShopItemAdapter("view_shopitem", shopItems);
        grid.setAdapter(shopAdapter);
        grid.setOnItemClickListener(this);

        // Applies the column count once now; onConfigurationChanged repeats it for later changes.
        applyLayout(group, ctx.getResources().getConfiguration());
        return group;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shopAdapter = null;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        applyLayout((ChildLayoutGroup) container, newConfig);
    }

    protected final void applyLayout(ChildLayoutGroup group, android.content.res.Configuration config) {
        // Returns without change when there is no group or configuration yet.
        if (group == null || config == null) return;

        // two columns only in landscape on screens that are not squareish
        android.widget.GridView grid = (android.widget.GridView) group.getChildAt(1);
        boolean squareish = ThemeResources.instance.isSquareish;
        // Portrait gives 1 column, landscape on a wide screen gives 2, and landscape on a
        // squareish screen gives 1.
        int cols = config.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE
                || squareish ? 1 : 2;
        grid.setNumColumns(cols);
    }

    // Lays out the money header above the grid.
    @Override
    public final void onAnimate(ChildLayoutGroup group, boolean enter, int l, int t, int r, int b) {
        // Money header takes its natural height; GridView fills the rest.
        MoneyView money = (MoneyView) group.getChildAt(0);
        // Uses the height from the last measure pass, so the header must be measured before this
        // layout runs.
        int headerH = money.getMeasuredHeight();
        money.layout(l, t, r, t + headerH);
        android.widget.GridView grid = (android.widget.GridView) group.getChildAt(1);
        // The grid gets the rest of the bounds; with t=0, b=1000 and a 150-pixel header, it spans
        // from 150 to 1000.
        grid.layout(l, t + headerH, r, b);
    }

    @Override
    public final void onTimerTick(eu.almenex.core.util.TargetedAnimator timer2, long time) {
        if (onAnimationFinished(timer2, time, 600L)) return;
        float t = DECELERATE_INTERPOLATOR.getInterpolation((float) time / 600f);
        if (!entering) t = 1f - t;
        ChildLayoutGroup group = (ChildLayoutGroup) container;
        // Only child alpha is faded; unlike the settings menu, there is no backdrop color here.
        group.setChildrenAlpha(t, 0, 2);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        unnamed.GameApplication app = unnamed.GameApplication.instance;
        // Offline clicks get the error sound and a message, and nothing else happens.
        if (!app.isOnlineAndActive()) {
            eu.almenex.core.util.SoundManager.instance.playSound(-2);
            eu.almenex.core.util.ToastManager.showSocialMessage(1);
            return;
        }
        eu.almenex.core.util.SoundManager.instance.playSound(-1);

        unnamed.ShopItem item = (unnamed.ShopItem) parent.getItemAtPosition(position);
        if (item == null) return;
        // Any nonzero result from validate ends the click with only the click sound played.
        if (item.validate(true) != 0) return;

        // Stored before either branch because canHandleKey reads this field and then clears it.
        pendingPosition = position;
        if (!item.isRedirect()) {
            // Non-redirect items skip the dialog: calling canHandleKey with the OK id activates
            // the item just stored.
            canHandleKey(R.id.button_ok);
        } else {
            Bundle bdl = new Bundle();
            bdl.putString("body", "view_shopdialog");
            bdl.putString("button", "button_voucher");
            bdl.putInt("txtres1", R.string.shop_confirm);
            bdl.putInt("txtres2", item.money);
            bdl.putInt("imgres1", item.amount);
            bdl.putInt("imgres2", item.quantity);
            bdl.putInt("imgtyp1", 2);
            bdl.putInt("imgtyp2", 2);
            // txtval3 is only added when the item's value is nonzero.
            if (item.value != 0) bdl.putString("txtval3", item.value + "");
            // While the dialog is open, pendingPosition stays set, and a rebuild in releaseView
            // moves it along with the list.
            new unnamed.ConfirmDialogFragment().showInWithArgs(getActivity(), R.id.menu, false, true, bdl);
        }
    }

    // Activates the pending item when the shop dialog key is handled.
    @Override
    public final boolean canHandleKey(int resid) {
        // Without a pending item the key is not claimed.
        if (pendingPosition < 0) return false;
        if (resid == R.id.button_ok) {
            // Bounds-checked because the list may have been rebuilt shorter since the click.
            unnamed.ShopItem item = pendingPosition < shopItems.size()
                    ? (unnamed.ShopItem) shopItems.get(pendingPosition) : null;
            if (item != null && item.activate(getActivity(), R.id.menu)) {
                if (item.isRedirect()) {
                    // The shop sound plays only for redirect items and only after activate
                    // succeeds.
                    eu.almenex.core.util.SoundManager.instance.playEffect(R.raw.sound_shop, true, false, false);
                }
                unnamed.ShopItemAdapter adapter = (unnamed.ShopItemAdapter) ((android.widget.GridView) container.getChildAt(1)).getAdapter();
                // Lets the rows redraw any state that the activation changed.
                adapter.notifyDataSetChanged();
            }
        }
        // Any key, OK or not, clears the pending item and is reported as handled, so a non-OK key
        // drops the purchase.
        pendingPosition = -1;
        return true;
    }

    // Rebuilds the item list from the peer registry's items plus the fixed packs.
    public final void buildItems() {
        // Cleared in place so the adapter built in onCreateView keeps the same list object.
        shopItems.clear();
        PeerRegistry registry = unnamed.MultiplayerManager2.instance.getPeerRegistry();
        // Registry items are included only once the registry reports ready; before that, only the
        // packs appear.
        if (registry.ready) {
            shopItems.addAll(registry.peers);
        }
        unnamed.ShopItem pack;
        // The order is fixed: three packs, then the timed packs past the deadline, then
        // unlock-all, then the debug items.
        pack = new unnamed.ShopItem(4, R.raw.shop_no_ads, R.string.shop_no_ads_title, R.string.shop_no_ads_desc, R.raw.coin, 50); pack.startEffect(48, Long.MAX_VALUE);             shopItems.add(pack);
        pack = new unnamed.ShopItem(5, R.raw.shop_free, R.string.shop_free_title, R.string.shop_referral_desc, 0,          0); shopItems.add(pack);
        pack = new unnamed.ShopItem(2, R.raw.shop_voucher, R.string.shop_free_title, R.string.shop_voucher_desc, 0,          0); shopItems.add(pack);
        // only shown after the deadline has passed
        if (eu.almenex.core.util.AppUtils.now() > unnamed.MultiplayerManager.instance.deadline) {
            // The deadline is compared at each rebuild, so these packs first appear on the first
            // rebuild after that time.
            pack = new unnamed.ShopItem(4, R.raw.shop_points_10, R.string.shop_points_title, R.string.shop_points_10_desc, R.raw.coin, 1);    pack.startEffect(2, 10);    shopItems.add(pack);
            pack = new unnamed.ShopItem(4, R.raw.shop_points_120, R.string.shop_points_title, R.string.shop_points_120_desc, R.raw.coin, 10);   pack.startEffect(2, 120);   shopItems.add(pack);
            pack = new unnamed.ShopItem(4, R.raw.shop_points_1500, R.string.shop_points_title, R.string.shop_points_1500_desc, R.raw.coin, 100);  pack.startEffect(2, 1500);  shopItems.add(pack);
            pack = new unnamed.ShopItem(4, R.raw.shop_bonus_win, R.string.shop_bonus_win_title, R.string.shop_bonus_win_desc, R.raw.coin, 100);  pack.startEffect(2048, Long.MAX_VALUE);       shopItems.add(pack);
            pack = new unnamed.ShopItem(4, R.raw.shop_bonus_loss, R.string.shop_bonus_loss_title, R.string.shop_bonus_loss_desc, R.raw.coin, 100);  pack.startEffect(4096, Long.MAX_VALUE);       shopItems.add(pack);
            pack = new unnamed.ShopItem(4, R.raw.shop_online_discount, R.string.shop_online_discount_title, R.string.shop_online_discount_desc, R.raw.coin, 100);  pack.startEffect(32768, Long.MAX_VALUE);      shopItems.add(pack);
            pack = new unnamed.ShopItem(4, R.raw.shop_supporter, R.string.shop_supporter_title, R.string.shop_supporter_desc, R.raw.coin, 100);  pack.startEffect(16384, Long.MAX_VALUE);      shopItems.add(pack);
        }
        pack = new unnamed.ShopItem(4, R.raw.shop_unlock_all, R.string.shop_unlock_all_title, R.string.shop_unlock_all_desc, R.raw.coin, 20);   pack.startEffect(8192, Long.MAX_VALUE);          shopItems.add(pack);
        // Debug items
        if (unnamed.GameApplication.instance.debugBuild) {
            // Added last, so they only ever follow the packs above.
            pack = new unnamed.ShopItem(3, R.raw.shop_free, R.string.shop_free_title, 0, R.raw.coin, -10);            shopItems.add(pack);
            pack = new unnamed.ShopItem(3, R.raw.shop_free, R.string.shop_free_title, 0, R.raw.coin,  10);            shopItems.add(pack);
            pack = new unnamed.ShopItem(3, R.raw.shop_free, R.string.shop_free_title, 0, R.raw.coin, 0);             shopItems.add(pack);
        }
    }
}
