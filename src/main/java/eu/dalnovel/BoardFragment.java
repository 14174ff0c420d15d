/*
 * Shows the game board view for one game mode as an animated menu screen. onCreateView takes the
 * mode from the "gm" argument or from the controller's current settings node, fits the
 * controller's inventory slots to that mode and keeps a snapshot of them; canPop hands that
 * snapshot back when leaving. onTimerTick drives the enter and exit animation, and onResume
 * refreshes a score label on the host activity for some modes. In MODE_MPB the fragment calls
 * popToSelf whenever the multiplayer manager reports no room, checked on resume and on
 * releaseView.
 */
package eu.dalnovel;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.TargetedAnimator;

import unnamed.BaseActivity;
import unnamed.ChildLayoutGroup;
import unnamed.GameApplication;
import unnamed.MultiplayerManager2;
import unnamed.SlotGrid;
import unnamed.StateNode;
import unnamed.StyledLayout;

public class BoardFragment extends BaseMenuFragment {
    /**
     * Game mode id, or -1 when no board mode applies; several branches below key off -1.
     */
    public int gameMode;
    /**
     * The controller's live inventory slots; null when gameMode is -1.
     */
    public SlotGrid selectedHint;
    /**
     * A separate slots object copied from selectedHint when the view is created, and passed to
     * selectedHint.copySlotId in canPop.
     */
    public SlotGrid pendingHint;
    /**
     * True when the host activity is a GameActivity; switches to a tinted background that fades
     * with the animation.
     */
    public boolean embedded;
    public int tint;
    /**
     * Optional group whose children are faded opposite to the board in onTimerTick; every use
     * null-checks it.
     */
    public ChildLayoutGroup container2;

    public BoardFragment() {
        // Base transition flags; onCreateView ORs one extra bit per mode, and animDuration is the
        // divisor for animation progress in onTimerTick.
        transitionStyle = 0x5;
        animDuration = 600;
    }

    @Override
    public final void onProgress(int progress, int max) {
        // The active count is one more than max, so a max of 4 gives 5; then the board view, the
        // container's first child, is asked to redraw.
        GameController.instance.inventory.setActiveCount(max + 1);
        if (this.container != null) {
            InvalidatorHolder.invalidator.postInvalidate(this.container.getChildAt(0));
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // On exit only, and only when container2 has a child, a GridView in that first slot
        // rebuilds its item views before the exit animator runs.
        if (!enter && container2 != null && this.container2.getChildCount() > 0) {
            View view = this.container2.getChildAt(0);
            if(view instanceof GridView) {
                ((GridView)view).invalidateViews();
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    public final void showIfNeeded() {
        // Only multiplayer mode B without a room closes the screen; other modes are left alone.
        if(gameMode == GameBoard.MODE_MPB && !MultiplayerManager2.instance.isInRoom()) {
            popToSelf();
        }
    }

    @Override
    public final void releaseView() {
        super.releaseView();
        showIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChildLayoutGroup layout;
        Activity activity = getActivity();
        embedded = activity instanceof GameActivity;
        StateNode node = GameController.instance.settings;
        // The current settings node's id is the default mode.
        gameMode = node.id;

        Bundle args = getArguments();
        if(args != null && args.containsKey("gm")) {

            // A "gm" of -1 keeps node as the current settings node and changes nothing else; any
            // other value makes the matching node the current settings and copies its board state
            // into the inventory.
            gameMode = args.getInt("gm");
            if (gameMode != -1) {
                node = (StateNode) GameApplication.instance.gamesState.findItem(gameMode = args.getInt("gm"));
                GameController.instance.settings = node;
                GameController.instance.inventory.copyFrom(((GameBoard)node).state, false);
            }
        }
        if(gameMode != -1) {
            // Both the node's state and the inventory are fitted to the mode so they agree; mode
            // -1 skips this.
            GameBoard.adjustSlots(node.state, gameMode);
            GameBoard.adjustSlots(GameController.instance.inventory, gameMode);
        }

        layout = new ChildLayoutGroup(activity, this);
        if(embedded) {
            tint = 0x80202020;
            layout.setBackgroundColor(tint);
            layout.intercepting = true;
        }
        else {
            // Modes without a case here, such as MPB, keep the base transition flags.
            switch(gameMode) {
                case -1:
                    layout.intercepting = true;
                    break;
                case GameBoard.MODE_AI:
                    transitionStyle |= 0x20;
                    break;
                case GameBoard.MODE_LOCAL_C:
                    transitionStyle |= 0x10;
                    break;
                case GameBoard.MODE_MPA:
                    transitionStyle |= 0x80;
                    break;
                case GameBoard.MODE_LOCAL_B:
                    transitionStyle |= 0x40;
                    break;
            }
        }

        if(gameMode != -1) {
            // selectedHint is the live inventory itself, while pendingHint is a new slots object
            // filled from it.
            selectedHint = GameController.instance.inventory;
            pendingHint = GameController.instance.newSlots();
            pendingHint.copyFrom(selectedHint, false);
        }
        else {
            pendingHint = selectedHint = null;
        }
        // The board view is the only child, so getChildAt(0) elsewhere always finds it; the loop
        // makes it clickable and tags it with this fragment.
        layout.addView(new BoardView2(this));
        for (int i = 0, n = layout.getChildCount(); i < n; i++) {
            View child = layout.getChildAt(i);
            child.setClickable(true);
            child.setTag(this);
        }
        layout.setAlpha(0.0f);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        showIfNeeded();
        if(container != null) {
            ((BoardView2)container.getChildAt(0)).scrollToSelection();
        }
        if(!embedded) {
            String text = null;
            int gridId = 0;
            // The quick and challenge modes show "total/max" from progress slots 200 and 201, e.g.
            // "12/30"; the two scored modes show a single score. Other modes leave gridId at 0, so
            // no label is touched.
            if (gameMode == GameBoard.MODE_AI || gameMode == GameBoard.MODE_LOCAL_C) {
                boolean mode100 = gameMode == GameBoard.MODE_AI;
                gridId = mode100 ? R.id.view_quick : R.id.view_challenge;
                ProgressStore moveTable = ProgressStore.forSlot(mode100 ? 200 : 201);
                text = moveTable.totalScore + "/" + moveTable.maxScore();
            }
            if (gameMode == GameBoard.MODE_LOCAL_B || gameMode == GameBoard.MODE_MPA) {
                gridId = gameMode == GameBoard.MODE_LOCAL_B ? R.id.view_multiplayer : R.id.view_classic;
                GameScoreRecord record = GameScoreRecord.getInstance();
                int score = gameMode == GameBoard.MODE_LOCAL_B ? record.scoreB : record.scoreA;
                text = Integer.toString(score);
            }
            if (gridId != 0) {
                StyledLayout obj = (StyledLayout) getActivity().findViewById(gridId);
                // The label view may be absent from the current layout, so a null lookup is
                // skipped.
                if (obj != null) {
                    obj.refreshTopSlot(0, text);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When embedded, pausing this screen resumes the host activity's fragments.
        if(embedded) {
            Activity activity = getActivity();
            if(activity instanceof BaseActivity) {
                ((BaseActivity)activity).resumeFragments();
            }
        }
    }

    @Override
    public final boolean canPop() {
        boolean did = true;
        // Outside embedded mode, the multiplayer modes need confirmDoubleBackPress. When it
        // returns false, leaving the room is scheduled and super.canPop decides; when it returns
        // true, super is not called and true is returned.
        if(!embedded && (gameMode == GameBoard.MODE_MPB || gameMode == GameBoard.MODE_MPA)) {
            if(!BaseActivity.confirmDoubleBackPress(R.string.messageOfferCancel)) {
                MultiplayerManager2.instance.scheduleLeave(1, 0);
                did = super.canPop();
            }
        }
        else {
            if(selectedHint != null) {
                // Other modes pass the snapshot to copySlotId before popping.
                selectedHint.copySlotId(pendingHint);
            }
            did = super.canPop();
        }
        return did;
    }

    @Override
    public final void onAnimate(ChildLayoutGroup container, boolean forwardDirection, int padLeft, int padTop, int padRight, int padBottom) {
        // Passes the mean of each padding pair, e.g. left 20 and right 40 give 30.
        container.layoutCentered(0, 1, (padLeft + padRight) / 2, (padTop + padBottom) / 2);
    }

    @Override
    public final void onTimerTick(TargetedAnimator animator, long duration) {
        if(!onAnimationFinished(animator, duration, this.animDuration)) {

            // Linear progress is elapsed time over animDuration, e.g. 300 ms of 600 gives 0.5,
            // then eased by the decelerate curve and mirrored on exit so the board goes from 1 to
            // 0.
            float scale, sx, alpha = (float)duration / this.animDuration;
            scale = DECELERATE_INTERPOLATOR.getInterpolation(alpha);
            if(!this.entering) {
                scale = 1.0f - scale;
            }
            ChildLayoutGroup group = (ChildLayoutGroup)container;
            sx = alpha;
            if (this.embedded) {
                group.setBackgroundColor(AppUtils.withAlpha(tint, scale));
            }
            BoardView2 view = (BoardView2)group.getChildAt(0);
            // The sx term is multiplied by zero, so both axes take the eased value, the same as
            // the alpha.
            view.setScaleX((sx * 0.0f) + ((1.0f - 0.0f) * scale));
            view.setScaleY((sx * 0.0f) + ((1.0f - 0.0f) * scale));
            view.setAlpha(scale);
            if(entering) {
                // While entering, scroll alpha follows the remaining linear progress through the
                // accelerate-decelerate curve.
                view.setScrollAlpha(ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(1.0f - sx));
            }
            if (this.container2 != null) {
                // container2's children 0 to 1 get the opposite fade, so they show while the board
                // hides.
                this.container2.setChildrenAlpha(1.0f - scale, 0, 1);
            }
        }
    }
}
