package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.f;
import com.google.android.gms.games.snapshot.l;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Play Games service wrapper. No Play Games service and no game server are here:
 * signIn signs in one local player; checkFlags (auto-match) opens a room that the local player
 * joins and no opponent ever does, so nothing is sent to anyone; achievements and scores are
 * accepted while signed in; saved games, invitations, the player picker and the Play Games
 * screens do not exist.
 */
public class SocialService {
	/** The local player's persistent id and name, and its participant id while in a room. */
	public static final String PLAYER_ID = "local_player", PLAYER_NAME = "Player",
		PARTICIPANT_ID = "local_participant";

	/** Bit 1 leaves without the peer-left notice; set by MultiplayerManager2.scheduleLeave. */
	public int leaveFlags;
	/** Null outside rooms, "_room" while the requested room is being made. */
	public String currentRoom;
	/** No connection steps to report here: stays 0. */
	public int connectionState;
	/** 1 once signed in. */
	public int signInState;
	/** The Play Games client that the screens' intents are asked of: none here. */
	public Object apiClient;
	/** Counts room requests, so a room made late for an old request is dropped. */
	protected int roomRequests;

	public static void notifyActivity(Activity activity, Object state) {
	}

	public boolean isConnected() {
		return signInState == 1;
	}

	public boolean isReady() {
		return signInState == 1;
	}

	public boolean isServiceBound() {
		return signInState == 1;
	}

	/**
	 * Signs the local player in, then lets the game reload the state kept for that player.
	 */
	public void signIn(View view) {
		synchronized (this) {
			if (signInState == 1)
				return;
			signInState = 1;
		}
		MultiplayerManager2 manager = MultiplayerManager2.instance;
		manager.setRoomId(PLAYER_ID);
		GameSession.instance.syncIfChanged();
		manager.refreshButtons();
	}

	/**
	 * Asks for an auto-matched room. The room is made on the main thread after this returns, and
	 * the local player joins it.
	 */
	public boolean checkFlags(int tasksMask, int invitersMask) {
		final int request;
		synchronized (this) {
			if (signInState != 1)
				return false;
			currentRoom = "_room";
			request = ++roomRequests;
		}
		MultiplayerManager2.instance.handler.post(new Runnable() {
			public void run() {
				onRoomMade(request);
			}
		});
		return true;
	}

	protected void onRoomMade(int request) {
		synchronized (this) {
			if (request != roomRequests || currentRoom == null)
				return;
			currentRoom = "room" + request;
		}
		// Alone in the room it made, the local player hosts it.
		GameSession.instance.inventory.subtitle = PARTICIPANT_ID;
		MultiplayerManager2.instance.addOrUpdatePeer(PARTICIPANT_ID, PLAYER_ID, PLAYER_NAME, null, true);
	}

	/**
	 * Leaves the room: its peers go, and the game's room state ends.
	 */
	public void leaveRoom() {
		synchronized (this) {
			if (currentRoom == null)
				return;
			currentRoom = null;
		}
		MultiplayerManager2.instance.removeAllPeers();
		leaveFlags = 0;
		MultiplayerManager.instance.leaveRoom();
	}

	/**
	 * No game server is here to carry a message, and no opponent is in a room to get it.
	 */
	public boolean putBytes(String participantId, byte type, ByteBuffer data) {
		return false;
	}

	public boolean putLong(String leaderboardId, long score) {
		return isConnected();
	}

	public boolean putInt(String achievementId, int steps) {
		return isConnected();
	}

	public boolean removeValue(String achievementId) {
		return isConnected();
	}

	/** No saved games here. */
	public void setSessionEnabled(boolean onPause) {
	}

	/** No invitations here. */
	public boolean hasPermission(int tasksMask, int invitersMask) {
		return false;
	}

	public boolean isIntentAllowed(Intent intent) {
		return false;
	}

	/** No player picker here, so no picked players arrive. */
	public boolean handleIntent(Intent intent) {
		return false;
	}

	public void resetState() {
	}

	public void attachActivity(BaseActivity host) {
	}

	public void detachActivity(BaseActivity host) {
	}

	/** Sign-in never asks the user for a resolution here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return false;
	}

	public void onLaunchFailed() {
	}

	public void onStatus(Status status) {
	}

	public void onInvitation(f invitations) {
	}

	public void saveSnapshot(l snapshot, int slot, byte[] data) {
	}

	public void onResult(ApiResult result) {
	}
}
