/*
 * Builds the settings menu as a ChildLayoutGroup holding a single GridView backed by
 * SettingsAdapter. Clicking a toggle row flips its stored value between 0 and 1 and redraws only
 * that row's image. Clicking the board row opens BoardFragment, either in the game layout or in
 * the menu, depending on whether the host activity is a GameActivity. onCreateView sets
 * inGameScreen and backgroundColor, which onItemClick, onTimerTick and onCreateAnimator read
 * later. The enter and exit animation fades the children and, inside a game, the translucent
 * backdrop over 600ms.
 */
package eu.dalnovel;

import android.animation.Animator;
import android.os.Bundle;
import android.widget.AdapterView;

import unnamed.ChildLayoutGroup;
import unnamed.StyledLayout;
import unnamed.ThemeResources;

// Settings menu: a grid with three toggle items and one item that opens the board list.

public class SettingsFragment extends BaseMenuFragment implements AdapterView.OnItemClickListener {

    public SettingsFragment() {
        // Matches the 600ms that onTimerTick uses for the fade.
        animDuration = 600L;
        // 0 means no backdrop; onTimerTick only animates the background color when this is
        // nonzero.
        backgroundColor = 0;
    }

    public int backgroundColor;
    public boolean inGameScreen;
    public boolean openedDialog;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.content.Context ctx = getActivity();
        // Decides both whether the translucent backdrop is used and which container the board list
        // opens in.
        inGameScreen = ctx instanceof GameActivity;
        ChildLayoutGroup group = new ChildLayoutGroup(ctx, this);

        if (inGameScreen) {
            // Half-transparent dark grey; onTimerTick scales its alpha with the fade progress.
            backgroundColor = 0x80202020;
            group.setBackgroundColor(backgroundColor);
            group.intercepting = true;
        }

        android.widget.GridView grid = new android.widget.GridView(ctx);
        ThemeResources rm = ThemeResources.instance;
        // The grid is sized from the screen's short side, half of it wide and 74 percent of it
        // tall; a short side of 1080 gives 540 by 799.
        grid.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                Math.round(rm.shortSide * 0.5f),
                Math.round(rm.shortSide * 0.74f)));
        group.addView(grid);

        // three toggle items and one item that opens the board list
        java.util.ArrayList items = new java.util.ArrayList();
        items.add(new SettingsItem("view_settingsitem", R.raw.button_ok, R.raw.button_cancel, R.string.setting_music, 1, 1));
        items.add(new SettingsItem("view_settingsitem", R.raw.button_ok, R.raw.button_cancel, R.string.setting_sound, 2, 1));
        items.add(new SettingsItem("view_settingsitem", R.raw.button_ok, R.raw.button_cancel, R.string.setting_status_bar, 4, 1));
        items.add(new SettingsItem("view_settingsitem", R.raw.button_ok, R.raw.button_cancel, R.string.setting_board, 3, -1));
        // The list order is the grid order, so the position passed to onItemClick indexes this
        // list.
        SettingsAdapter adapter = new SettingsAdapter(items);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // Applies the column count once now; onConfigurationChanged repeats it for later changes.
        applyLayout(group, ctx.getResources().getConfiguration());
        return group;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // applyLayout ignores a null group or configuration, so a change arriving without a
        // container does nothing.
        applyLayout((ChildLayoutGroup) container, newConfig);
    }

    protected final void applyLayout(ChildLayoutGroup group, android.content.res.Configuration config) {
        // Both arguments are only null-checked; the grid has one column in every orientation.
        if (group != null && config != null) {
            ((android.widget.GridView) group.getChildAt(0)).setNumColumns(1);
        }
    }

    // Centers the grid in the given bounds.
    @Override
    public final void onAnimate(ChildLayoutGroup group, boolean enter, int l, int t, int r, int b) {
        // Only the center of the bounds is used, so l=0, r=800, t=0, b=600 centers at (400, 300);
        // enter plays no part.
        group.layoutCentered(0, 1, (l + r) / 2, (t + b) / 2);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
        // getItemAtPosition returns null past the list end, as SettingsAdapter.getItem does.
        if (item == null) return;

        // The click sound plays before either branch runs.
        eu.almenex.core.util.SoundManager.instance.playSound(-1);

        if (item.kind == 3) {
            // open the board list
            BoardFragment bwf = new BoardFragment();
            bwf.container2 = (ChildLayoutGroup) container;
            Bundle args = new Bundle(1);
            args.putInt("gm", -1);
            if (inGameScreen) {
                bwf.showInWithArgsAndRemove(getActivity(), R.id.game_layout, false, true, args, null);
            } else {
                bwf.showInWithArgsAndRemove(getActivity(), R.id.menu, false, true, args, null);
            }
            openedDialog = true;
        } else {
            // toggle the setting and refresh just this item's image
            long cur = eu.almenex.core.util.SettingsStore.getSetting(item.kind, item.settingKey);
            // Any nonzero value counts as on, so the value written is always 0 or 1.
            long next = (cur != 0) ? 0 : 1;
            eu.almenex.core.util.SettingsStore.instance.putSetting(item.kind, next);
            // The image is chosen from a fresh read instead of from next, so the row shows what
            // the store holds after the write.
            int newRes = (eu.almenex.core.util.SettingsStore.getSetting(item.kind, item.settingKey) != 0) ? item.onResId : item.offResId;
            ((StyledLayout) view).refreshLeftSlot(newRes, 2);
        }
    }

    @Override
    public final void onTimerTick(eu.almenex.core.util.TargetedAnimator timer2, long time) {
        // Returns early once onAnimationFinished reports the 600ms fade as done.
        if (onAnimationFinished(timer2, time, 600L)) return;
        float t = DECELERATE_INTERPOLATOR.getInterpolation((float) time / 600f);
        // An exit runs the same curve backwards, from fully shown to hidden.
        if (!entering) t = 1f - t;
        ChildLayoutGroup group = (ChildLayoutGroup) container;
        group.setChildrenAlpha(t, 0, 1);
        // Only the in-game backdrop fades with the content; in the plain menu backgroundColor is 0
        // and the background is left untouched.
        if (backgroundColor != 0) {
            group.setBackgroundColor(eu.almenex.core.util.AppUtils.withAlpha(backgroundColor, t));
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // The closing sound plays only when leaving from inside a game.
        if (!enter && inGameScreen) {
            eu.almenex.core.util.SoundManager sm = eu.almenex.core.util.SoundManager.instance;
            sm.playSound(-3);
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

}
