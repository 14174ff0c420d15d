/*
 * Runs a quick-match search: it joins a multiplayer room, rejoins on a widening schedule while no
 * peer appears, and shows the elapsed search time. onCreateView builds the layout and forces a
 * first poll. onResume registers for MultiplayerManager events and starts the ticker, whose ticks
 * rebuild the status text and poll again whenever the shown seconds change. Room events update the
 * labels and may stop the ticker, and tryCancelSearch pops the screen once the connection or
 * online state is lost.
 */
package eu.dalnovel;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.TargetedAnimator;
import unnamed.BaseActivity;
import unnamed.ChildLayoutGroup;
import unnamed.GameApplication;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;
import unnamed.PeerInfo;
import unnamed.StatusListener;
import unnamed.StyledLayout;

public class QuickMatchScreen extends BaseMenuFragment implements StatusListener {
	/**
	 * True when hosted by GameActivity; the screen then shows as a translucent overlay, and canPop
	 * skips the back-press confirmation.
	 */
	protected boolean inGame;
	/**
	 * Zero means no running search; startTicker waits for a nonzero value, and onOpened clears it.
	 */
	protected long startTime;
	protected String statusText;
	protected int stepIndex;
	/**
	 * Zero means never polled, which makes pollOpponents restart the step schedule.
	 */
	protected long lastPollTime;
	protected TargetedAnimator ticker;

	public QuickMatchScreen() {
		animDuration = 600L;
		transitionStyle = 133;
		ticker = new TargetedAnimator();
	}

	public final boolean tryCancelSearch() {
		boolean cancelled;

		// Returns true only after popping the screen, so callers treat true as the screen leaving.
		if (!MultiplayerManager2.instance.isConnected() || !GameApplication.instance.isOnlineAndActive()) {
			popSelf();
			cancelled = true;
			return cancelled;
		}

		cancelled = false;
		return cancelled;
	}

	public final void pollOpponents(boolean force) {
		MultiplayerManager2 roomTracker = MultiplayerManager2.instance;
		MultiplayerManager engine = MultiplayerManager.instance;

		boolean inRoom = roomTracker.isInRoom();
		boolean inPrivateRoom = roomTracker.isInPrivateRoom();

		// Searching only happens outside a room or inside a private one
		if (!inRoom || inPrivateRoom) {
			try {
				long now = AppUtils.now();
				int gamesPlayed = GameScoreRecord.getInstance().gamesPlayed;

				if (gamesPlayed <= 0) {
					gamesPlayed = 0;
				}

				// One step plus one per 100 games, with negative counts clamped to zero; 250 games
				// give 3 steps.
				int maxSteps = 1 + gamesPlayed / 100;

				// On the first or a forced poll, any room is left and the schedule restarts at the
				// top step.
				if (lastPollTime == 0L || force) {
					if (inRoom) {
						roomTracker.scheduleLeave(3, 0);
						inRoom = false;
					}

					stepIndex = maxSteps;
				}

				if (inRoom) {
					// Stays in the current room while it has peers, or when there is only one
					// step.
					if (roomTracker.hasPeers() || maxSteps == 1) {
						return;
					}

					int waitMillis;
					// With maxSteps 3, step 3 waits 10 s and then drops to 2, step 2 waits 6 s and
					// drops to 1, and step 1 waits 4 s and jumps back to 3, because both 1 and
					// maxSteps-2 reset.
					if (stepIndex < maxSteps) {
						if (stepIndex == maxSteps - 1) {
							waitMillis = 6000;
						} else {
							waitMillis = 4000;
						}
					} else {
						waitMillis = 10000;
					}

					if (lastPollTime + waitMillis > now) {
						return;
					}

					if (stepIndex == 1 || stepIndex == maxSteps - 2) {
						stepIndex = maxSteps;
					} else {
						stepIndex--;
					}

					roomTracker.scheduleLeave(3, 0);
				}

				// Joins again after the leave scheduled above or the forced reset; if checkFlags
				// fails and the connection check pops the screen, leaveRoom follows.
				engine.joinRoom(GameBoard.MODE_MPA);
				if (!roomTracker.checkFlags(1, stepIndex) && tryCancelSearch()) {
					engine.leaveRoom();
				}

				// startTime is set only by the first join of a search, so the elapsed text counts
				// from there.
				lastPollTime = now;
				if (startTime == 0L) {
					startTime = now;
				}

				startTicker();
			} catch (Throwable error) {
				// Any failure falls back to the connection check, which pops the screen when
				// offline and otherwise drops the error.
				tryCancelSearch();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!tryCancelSearch()) {
			if (!inGame) {
				StyledLayout sl = (StyledLayout) getActivity().findViewById(R.id.view_classic);

				if (sl != null) {
					sl.refreshTopSlot(0, Integer.toString(GameScoreRecord.getInstance().gamesPlayed));
				}
			}

			MultiplayerManager.instance.addListener(this);
			startTicker();
		}
	}

	public final void startTicker() {
		// Starts once per search and only after a poll has set startTime; the callback routes
		// ticks to onTimerTick.
		if (startTime != 0L && !ticker.isStarted()) {
			ticker.setCallback(this);
			ticker.start();
		}
	}

	@Override
	public void onPause() {
		MultiplayerManager.instance.removeListener(this);
		super.onPause();
	}

	@Override
	public final boolean canPop() {
		boolean allowed;

		// Outside a game, a false confirmDoubleBackPress leaves the room and stops the ticker
		// before deferring to the superclass; a true result allows the pop without either step.
		if (!inGame) {
			if (!BaseActivity.confirmDoubleBackPress(R.string.messageOfferCancel)) {
				MultiplayerManager2.instance.scheduleLeave(1, 0);
				ticker.cancel();
				allowed = super.canPop();
				return allowed;
			}

			allowed = true;
			return allowed;
		}

		ticker.cancel();
		allowed = super.canPop();
		return allowed;
	}

	@Override
	public final void releaseView() {
		super.releaseView();
		tryCancelSearch();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
		Activity host = getActivity();

		inGame = host instanceof GameActivity;

		ChildLayoutGroup root = new ChildLayoutGroup(host, this);

		if (inGame) {
			root.setBackgroundColor(0x80202020);
			root.intercepting = true;
		}

		GameScoreRecord record = GameScoreRecord.getInstance();
		int gamesPlayed = record.gamesPlayed;
		StyledLayout view = new StyledLayout(host, "view_quickmatch");

		view.refreshTopSlot(R.string.quick_title, null);
		view.refreshBottomSlot(R.string.quick_games_played, String.valueOf(gamesPlayed));
		statusText = buildStatusText();
		view.refreshCenterSlot(0, statusText);

		root.addView(view);
		pollOpponents(true);

		return root;
	}

	@Override
	public void onDetach() {
		if (ticker != null) {
			ticker.release();
			ticker = null;
		}

		super.onDetach();
	}

	public final String buildStatusText() {
		Resources res = GameApplication.instance.getResources();
		// Counts in whole seconds, so the text, and with it the poll in onTimerTick, changes at
		// most once a second.
		long elapsed = (AppUtils.now() - startTime) / 1000L;
		String elapsedText = res.getString(R.string.quick_elapsed, Long.toString(elapsed));

		return res.getString(R.string.quick_searching) + "    " + elapsedText;
	}

	@Override
	public final void onAnimate(ChildLayoutGroup container, boolean animating, int left, int top, int right, int bottom) {
		container.layoutCentered(0, 1, (left + right) / 2, (top + bottom) / 2);
	}

	@Override
	public final void onTimerTick(TargetedAnimator animator, long elapsed) {
		// The search ticker and the transition animator share this callback, and the animator
		// reference decides which branch runs.
		if (ticker == animator) {
			if (container == null && startTime != 0L) {
				ticker.cancel();
			} else {
				StyledLayout sl = (StyledLayout) container.getChildAt(0);
				String label = buildStatusText();

				if (!AppUtils.stringEquals(statusText, label)) {
					statusText = label;
					sl.refreshCenterSlot(0, label);
					sl.refreshEdgeSlot(0, null);
					pollOpponents(false);
				}
			}
		} else if (!onAnimationFinished(animator, elapsed, animDuration)) {
			// Progress of 300 out of 600 ms gives a fraction of 0.5 before deceleration; when
			// leaving, the eased value runs back from 1.
			float fraction = (float) elapsed / animDuration;
			float eased = DECELERATE_INTERPOLATOR.getInterpolation(fraction);

			if (!entering) {
				eased = 1.0F - eased;
			}

			ChildLayoutGroup container = (ChildLayoutGroup) this.container;

			if (inGame) {
				container.setBackgroundColor(AppUtils.withAlpha(0x80202020, eased));
			}

			View slot = container.getChildAt(0);
			float cx = 0.5F * (float) slot.getWidth() + slot.getLeft();
			float pivotY = 0.5F * (float) slot.getHeight() + slot.getTop();

			container.applyTransform(eased, 0, 1, cx, pivotY, 0.0F, 0.3F);
		}
	}

	@Override
	public final void onOpened(int event, int roomId, PeerInfo peer, String playerName) {
		MultiplayerManager2 roomTracker = MultiplayerManager2.instance;

		// Events about the local player or the local peer are ignored.
		if (container != null && (playerName == null || !roomTracker.isLocalPlayer(playerName)) && (peer == null || !roomTracker.isLocalPeer(peer))) {
			StyledLayout sl = (StyledLayout) container.getChildAt(0);
			boolean resetTicker = false;

			switch (event) {
				case 3:
					sl.refreshCenterSlot(R.string.quick_opponent, roomTracker.findPeer(playerName).displayName);
					sl.refreshEdgeSlot(R.string.quick_opponent_found, null);
					lastPollTime = AppUtils.now();
					resetTicker = true;
					break;
				case 4:
					sl.refreshEdgeSlot(R.string.quick_search_stopped, null);
					resetTicker = true;
					break;
				case 5:
					pollOpponents(true);
					break;
				case 10:
					resetTicker = true;
			}

			// Clearing startTime lets the next successful join restart the elapsed count, and
			// startTicker stays idle until then.
			if (resetTicker) {
				ticker.cancel();
				statusText = null;
				startTime = 0L;
			}
		}
	}

	@Override
	public final void onClosed(int event, int roomId, PeerInfo peer, String playerName) {
		if (container != null && (playerName == null || !MultiplayerManager2.instance.isLocalPlayer(playerName))) {
			if (event == 10) {
				StyledLayout sl = (StyledLayout) container.getChildAt(0);
				PeerInfo peerInfo = MultiplayerManager2.instance.findPeer(playerName);
				// The label reads the peer's display name followed by the controller's remoteSeed
				// in parentheses.
				String opponentLabel = peerInfo.displayName + " (" + ((GameController) GameController.instance).remoteSeed + ")";

				sl.refreshCenterSlot(R.string.quick_opponent, opponentLabel);
				sl.refreshEdgeSlot(R.string.quick_match_ready, null);
			}
		}
	}
}
