/*
 * Supplies the rows of a settings grid from a list of SettingsItem objects. A recycled
 * StyledLayout is reused, and otherwise one is built from the item's layoutName. For each item,
 * the left slot is filled from SettingsStore.getSetting. Kind 3 gets a numeric board id, and any
 * other kind gets onResId or offResId depending on whether the stored value is nonzero.
 */
package eu.dalnovel;

import unnamed.StyledLayout;

// Adapter for the settings grid. Toggle items show their on or off image,
// the board item shows the stored board.

public class SettingsAdapter extends android.widget.BaseAdapter {
    public java.util.ArrayList items;

    public SettingsAdapter(java.util.ArrayList items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null instead of throwing, and getView and
        // SettingsFragment.onItemClick both treat a null item as an empty row.
        return position < items.size() ? (SettingsItem) items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public android.view.View getView(int position, android.view.View view, android.view.ViewGroup parent) {
        SettingsItem item = position < items.size() ? (SettingsItem) items.get(position) : null;
        StyledLayout item2 = (StyledLayout)view;

        if (item2 == null) {
            // Only a fresh view is built here, with an empty layout name when the position has no
            // item; a recycled view keeps the layout it was created with.
            item2 = new StyledLayout(parent.getContext(), item != null ? item.layoutName : "");
        }
        if (item != null) {
            if (item.kind == 3) {
                // stored board, 80 when none is stored
                int skin = (int) eu.almenex.core.util.SettingsStore.getSetting(item.kind, item.settingKey);
                // Any negative stored value counts as no board, so -1 gives 80, while 0 or more is
                // passed on unchanged.
                int boardId = skin < 0 ? 80 : skin;
                item2.refreshLeftSlotWithLong(boardId, 72057594037927936L, 1);
            } else {
                int res;
                long val = eu.almenex.core.util.SettingsStore.getSetting(item.kind, item.settingKey);
                // Any nonzero stored value counts as on, so 1 picks onResId and 0 picks offResId.
                res = val != 0 ? item.onResId : item.offResId;
                item2.refreshLeftSlot(res, 2);
            }
            item2.refreshTopSlot(item.iconResId, null);
        } else {
            // Both slots are cleared with resource 0 so a recycled view shows nothing left over
            // from an earlier row.
            item2.refreshLeftSlot(0, 2);
            item2.refreshTopSlot(0, null);
        }
        return item2;
    }
}
