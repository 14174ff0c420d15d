/*
 * Feeds ShopItem rows into a list, filling a reusable StyledLayout's five slots from each item and
 * enabling the row when validation passes.
 */
package unnamed;

import eu.dalnovel.R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class ShopItemAdapter extends BaseAdapter {
	public ArrayList items;
	public String styleName;
	public ShopItem emptyItem;
	public ShopItemAdapter(String styleName, ArrayList items) {
		this.styleName = styleName;
		this.items = items;
		emptyItem = new ShopItem(0, 0, 0, 0, 0, 0);
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return position < items.size() ? (ShopItem) items.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end get an all-zero placeholder item instead of failing.
		ShopItem si = position < items.size() ? (ShopItem)items.get(position) : emptyItem;
		// Recycled rows are assumed to be StyledLayouts made by this adapter; otherwise a new one
		// is built with styleName.
		StyledLayout controls = (StyledLayout)convertView;
		if (controls == null) {
			controls = new StyledLayout(parent.getContext(), styleName);
		}
		controls.refreshLeftSlot(si.amount, 2);
		controls.refreshRightSlot(si.quantity, 2);
		controls.refreshTopSlot(si.count, si.topLabel);
		controls.refreshBottomSlot(si.money, si.bottomLabel);
		// The center shows value when quantity is nonzero, else the placeholder text.
		controls.refreshCenterSlot(0, si.quantity != 0 ? Integer.toString(si.value) : si.placeholderText);
		int err = si.validate(false);
		// A money shortfall still counts as enabled; any other error disables the row.
		controls.updateState(true, err == 0 || err == R.string.shop_error_money);
		return controls;
	}

}
