/*
 * Holds the single current game session: a slot inventory that the local host edits and sends to
 * peers, and the save and reload cycle of the two state stores kept on GameApplication.
 * collectMessages builds the news list by passing each message through filterMessage, which can
 * also rewrite MultiplayerManager's serverStatus. It then appends notes drawn from that status,
 * the shop's ad block and referral, and the multiplayer deadline. The constructor publishes itself
 * in the static instance that the multiplayer classes read, so it must run before they call in.
 * The non-final empty methods and fixed returns are hooks a subclass can override.
 */
package unnamed;

import eu.dalnovel.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ToastManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameSession {
	/**
	 * Set by the most recent constructor call and read statically across the multiplayer code, so
	 * only one session is reachable at a time.
	 */
	public static GameSession instance;
	public int mode;
	public int slotCount;
	public int status;
	/**
	 * Gates save, unload and syncIfChanged, which all do nothing until getRoomId sets it to true.
	 */
	public boolean active = false;

	public StateNode settings;
	/**
	 * May be null; ItemMessageHandler checks for that before reading or sending it.
	 */
	public SlotGrid inventory;
	
	public static long startTime;
	public static long endTime;
	public static long lastSyncTime;
	public static long lastPingTime;

	public GameSession(int slotCount) {
		this.slotCount = slotCount;
		instance = this;
	}

	/**
	 * rateUpdate is passed on as updateState, so serverStatus is refreshed only on rate updates.
	 * Because serverStatus is read after the loop, a MULTIPLAYER message in this same list already
	 * decides whether the unavailable note is added.
	 */
	public void collectMessages(ArrayList result, ArrayList messages, boolean rateUpdate) {
		// filter for removed items and remove low version warning
		Message message;
		for (int i = 0, iLen = messages.size(); i < iLen; i++) {
			message = (Message) messages.get(i);
			message = filterMessage(message, rateUpdate);
			if (message != null) {
				// Inserting at index 0 puts a WELCOME message ahead of everything added before or
				// after it; with two WELCOME messages the later one ends up first.
				if (AppUtils.stringEquals(message.title, "WELCOME")) {
					result.add(0, message);
				} else {
					result.add(message);
				}
			}
		}

		// add offline error messages
		if (MultiplayerManager.instance.serverStatus != 0) {
			message = new Message();
			message.titleRes = R.string.multiplayer_unavailable;
			// The status value is itself a string resource id, for example multiplayer_version, so
			// it serves directly as the description text.
			message.descriptionRes = MultiplayerManager.instance.serverStatus;
			result.add(message);
		}

		// When getInstance gives null, both the ad and the referral notes are skipped.
		ShopInventory shop = ShopInventory.getInstance();
		if (shop != null) {
			if (shop.isBlocked(48)) {
				long blockedUntil = shop.getBlockedUntil(48);
				// A block ending at or after farFuture counts as permanent and gets no note; only
				// a timed block shows its expiry as a medium date, a space, and a short time.
				if (blockedUntil < AppUtils.instance.farFuture) {
					Date expiryDate = new Date(blockedUntil);
	
					// add ad-free info message
					message = new Message();
					message.titleRes = R.string.shop_ads_disabled_title;
					message.descriptionRes = R.string.shop_ads_disabled_desc;
					message.description = DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiryDate)
						+ " " + DateFormat.getTimeInstance(DateFormat.SHORT).format(expiryDate);
					result.add(message);
				}
			}
			// Any positive signedUntil triggers the note, and its value is passed through encodeId
			// into the title rather than shown as a date.
			if (shop.signedUntil > 0) {
				// add referral info message
				message = new Message();
				message.titleRes = R.string.referral_news_title;
				message.descriptionRes = R.string.referral_news_desc;
				message.title = AppUtils.encodeId(shop.signedUntil);
				result.add(message);
			}
		}

		// add multiplayer info message
		MultiplayerManager multiplayer = MultiplayerManager.instance;
		// Only a deadline still in the future yields a note; setDeadline stores 0 for a past date,
		// and 0 never exceeds the current time.
		if (multiplayer.deadline > AppUtils.now()) {
			Date expiryDate = new Date(multiplayer.deadline);

			// add multiplayer disabled message
			message = new Message();
			message.titleRes = R.string.shop_multi_disabled_title;
			message.descriptionRes = R.string.shop_multi_disabled_desc;
			message.description = DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiryDate);
			result.add(message);
		}
	}

	/**
	 * A MULTIPLAYER message carries the minimum version code as text. An older app gives
	 * multiplayer_version, a newer one 0, and unparseable text leaves multiplayer_server. Messages
	 * whose title matches flag 8 are marked shown, so never toasted, and return null.
	 */
	public Message filterMessage(Message message, boolean updateState) {
		// check for server's minimum version
		if (message.title != null && message.title.contentEquals("MULTIPLAYER") && updateState) {
			int status = R.string.multiplayer_server;
			try {
				int version = Integer.parseInt(message.description);
				status = GameApplication.instance.versionCode < version
					? R.string.multiplayer_version : 0;
			} catch (Throwable e) { }
			// Written on every MULTIPLAYER message seen with updateState, so any earlier status is
			// replaced even when parsing failed.
			MultiplayerManager.instance.serverStatus = status;
		}
		// The flag test runs after the version check, so a MULTIPLAYER message still updates
		// serverStatus before it can be dropped here.
		if (AppUtils.matchesFlags(message.title, 8)) {
			message.flags |= Message.FLAG_SHOWN;
			return null;
		}
		return message;
	}

	public void getState() {
	}

	public void setState(int id) {
	}

	/**
	 * Walks the installed packages from PackageManager, skips this app's own package, and on the
	 * first other package with the prefix calls removeValue once and stops. Any exception from the
	 * query is swallowed, so the check then does nothing.
	 */
	protected final void checkOtherApps(String current) {
		// check if other "eu.bl." apps are installed
		try {
			String packageName = GameApplication.instance.getPackageName();

			List<ApplicationInfo> apps = GameApplication.instance.getPackageManager().getInstalledApplications(0);
			int size = apps.size();

			for (int i = 0; i < size; i++) {

				String item = apps.get(i).packageName;
				if (item != null
						&& !AppUtils.stringEquals(item, packageName)
						&& item.startsWith("eu.bl.")) {

					// on a match - pass the current value to the social client
					MultiplayerManager2.instance.removeValue(current);
					break;
				}
			}
		} catch (Throwable e) { }
	}

	/**
	 * active is set after the stores are cleared, so that clearing saves nothing over the saved
	 * state, and before unload, which does nothing while inactive.
	 */
	public void getRoomId() {
		// clear local state
		GameApplication.instance.gamesState.clearItems();
		GameApplication.instance.progressState.clearItems();

		active = true;
		unload();
	}

	/**
	 * If either store's userId differs from the id MultiplayerManager2 reports, the state is saved
	 * first and then reloaded. Saving before unload matters because load would otherwise replace
	 * unsaved changes.
	 */
	public final void syncIfChanged() {
		// save and unload on state change
		if (active) {
			String currentValue = MultiplayerManager2.instance.getRoomId();
			GameApplication app = GameApplication.instance;
			if (!AppUtils.stringEquals(app.gamesState.userId, currentValue)
					|| !AppUtils.stringEquals(app.progressState.userId, currentValue)) {

				save(false);
				unload();
			}
		}
	}

	public final void save(boolean onPause) {
		if (active) {
			GameApplication app = GameApplication.instance;

			// save state
			StateStore games = app.gamesState;
			StateStore progress = app.progressState;
			try {
				// Both stores write into one editor and are committed together, synchronously. If
				// anything throws, the error is only logged and setSessionEnabled is skipped.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
				SharedPreferences.Editor editor = prefs.edit();

				games.save(editor);
				progress.save(editor);

				editor.commit();
				MultiplayerManager2.instance.setSessionEnabled(onPause);
			} catch (Throwable e) {
				AppUtils.logFormat("save state error: %s", e.toString());
			}
		}
	}

	public final void unload() {
		if (active) {
			StateStore games = GameApplication.instance.gamesState;
			StateStore progress = GameApplication.instance.progressState;
			// Both stores reload before resetSession runs.
			games.load();
			progress.load();
			MultiplayerManager2.instance.resetSession();
		}
	}

	public int getMinAmount(int roomId) {
		return 0;
	}

	public int getMaxAmount(int roomId) {
		return 0;
	}

	/**
	 * The base getMinAmount returns 0, so this passes unless a subclass sets a cost. A missing
	 * shop also passes. A negative balance or a cost above the balance fails: cost 5 against
	 * balance 3 returns false and shows social message 3 when showError is set.
	 */
	public final boolean canAfford(int roomId, boolean showError) {
		int cost = getMinAmount(roomId);
		if (cost > 0) {
			ShopInventory shop = ShopInventory.getInstance();
			if (shop != null && (shop.secondaryBalance < 0 || cost > shop.secondaryBalance)) {
				if (showError) {
					ToastManager.showSocialMessage(3);
				}
				return false;
			}
		}
		return true;
	}
	
	public boolean allowAction(int roomId, boolean showToast, boolean withBalance) {
		return false;
	}
	
	public Bitmap loadIcon(long year, RenderContext cache) {
		return null;
	}

	/**
	 * Each new grid holds slotCount Slot objects whose slotIndex runs from 1 to slotCount.
	 */
	public final SlotGrid newSlots() {
		return new SlotGrid(slotCount, Slot.class);
	}

	/**
	 * The fresh grid is filled by the fillSnapshot hook, which the base class leaves empty, so by
	 * default the snapshot keeps its defaults.
	 */
	public final SlotGrid snapshot(int slotId) {
		SlotGrid result = newSlots();
		fillSnapshot(result, slotId);
		return result;
	}

	public void fillSnapshot(SlotGrid result, int slotId) {
	}

	/**
	 * Only the local host may change the selection; it then queues a type 11 message with no
	 * target, which sendMessage drops before lobby state.
	 */
	public final void setCurrentIndex(int slotId) {
		if (MultiplayerManager2.instance.isLocalHost()) {
			inventory.slotId = slotId;
			MultiplayerManager.instance.sendMessage(null, 11);
		}
	}

	/**
	 * swapSlots silently ignores out-of-range indexes, but the type 11 message is sent either way.
	 */
	public final void moveItem(int slotIndex1, int slotIndex2) {
		if (MultiplayerManager2.instance.isLocalHost()) {
			inventory.swapSlots(slotIndex1, slotIndex2);
			MultiplayerManager.instance.sendMessage(null, 11);
		}
	}

	public void onMultiplayerIntent(Intent intent) {
		ToastManager.showDebugMessage("Multiplayer is not yet supported.");
	}

	public void forwardIntent(Intent intent) {
		MultiplayerManager2.instance.handleIntent(intent);
	}

	public void onRoomChanged(int type) { }

	/**
	 * text is passed as the id, so the state rises to lobby only when text is null or names the
	 * local player.
	 */
	public void onChat(int id, String text) {
		MultiplayerManager.instance.raiseState(MultiplayerManager.STATE_LOBBY, text);
	}

	public void onChatSent(int id, String text) {
		// Trace: with the state at INVITE (10) and text naming the local player, the state becomes
		// 20, and the host sends type 11. Once the state is ACTIVE the host sends type 12 instead.
		int state = MultiplayerManager.instance.raiseState(MultiplayerManager.STATE_LOBBY, text);
		if (MultiplayerManager2.instance.isLocalHost()) {
			if (state < MultiplayerManager.STATE_ACTIVE) {
				// notify other players
				MultiplayerManager.instance.sendMessage(text, 11);
			}
			if (state == MultiplayerManager.STATE_ACTIVE) {
				MultiplayerManager.instance.sendMessage(text, 12);
			}
		}
	}

	public void onMessageData(int id, PeerInfo sender, String text) {
	}
}
