package eu.dalnovel;

// One row of the settings grid: the style name of its view, the on and off images, the label
// string, the SettingsStore key (kind) and the value read when that key was never stored.

public class SettingsItem {
    public String layoutName;
    public int onResId;
    public int offResId;
    public int iconResId;
    public int kind;
    public long settingKey;

    public SettingsItem(String layoutName, int onResId, int offResId, int iconResId, int kind, long settingKey) {
        this.layoutName = layoutName;
        this.onResId = onResId;
        this.offResId = offResId;
        this.iconResId = iconResId;
        this.kind = kind;
        this.settingKey = settingKey;
    }
}
