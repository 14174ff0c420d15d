/*
 * Keeps the multiplayer room id and state, a table of MessageHandlers keyed by message type, and
 * weakly held StatusListeners. Incoming bytes are decrypted and split into a type byte and a
 * payload. The manager reports them through broadcast, runs the registered handler, then reports
 * again through notifyStatus. Outgoing messages go through the handler's onSend using one shared
 * buffer. States are ordered numbers, so tests such as >= STATE_LOBBY include every later state.
 * The constructor stores itself in instance, which must happen before other classes call through
 * it.
 */
package unnamed;

import eu.dalnovel.R;

import android.util.SparseArray;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ToastManager;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MultiplayerManager {
	public final static int STATUS_PLAYER_JOINED = 1;
	public final static int STATUS_PLAYER_LEFT = 2;
	public final static int STATUS_PLAYER_CHAT = 3;
	public final static int STATUS_PLAYER_CHAT_SENT = 4;
	public final static int STATUS_GAME_RUNNING = 5;

	// multiplayer states
	public final static int STATE_OFF = 0;
	public final static int STATE_INVITE = 10;
	public final static int STATE_LOBBY = 20;
	public final static int STATE_ACTIVE = 30;

	public static MultiplayerManager instance;
	/**
	 * 0 means multiplayer is usable; any other value is a string resource id that is shown as
	 * toast or news text. filterMessage rewrites it.
	 */
	public int serverStatus = R.string.multiplayer_server_check;
	/**
	 * Holds WeakReferences, so a listener that is otherwise unreachable drops out; dead entries
	 * are pruned whenever the list is walked.
	 */
	protected ArrayList listeners = new ArrayList();
	protected SparseArray handlers = new SparseArray();
	/**
	 * One 1120-byte buffer is reused for every send; a handler writing past its capacity gets a
	 * BufferOverflowException.
	 */
	protected ByteBuffer sendBuffer = ByteBuffer.allocate(1120);
	protected int roomId;
	protected int state;

	public int minPlayers = 2;
	public long deadline = 0;

	public int tickRate = 5;
	public int retryLimit = 5;

	public int level = 2;
	public int version = 1;

	public MultiplayerManager() {
		instance = this;
	}

	// set specific deadline or none
	public final void setDeadline(int year, int month, int day) {
		long deadline = AppUtils.dateMillis(year, month, day);

		if (AppUtils.now() < deadline) {
			this.deadline = deadline;
		} else {
			this.deadline = 0;
		}
	}

	/**
	 * Checks run in a fixed order: online, then the MultiplayerManager2 connection, then
	 * serverStatus. The first failure picks the toast, so an offline user sees the internet
	 * message even when the server status is also bad.
	 */
	public final boolean canPlay(boolean showToast) {
		if (!GameApplication.instance.isOnlineAndActive()) {
			if (showToast) {
				ToastManager.showMessage(R.string.social_offline,
					R.string.social_multiplayer_not_available_internet, false);
			}
		} else if (!MultiplayerManager2.instance.isConnected()) {
			if (showToast) {
				ToastManager.showMessage(R.string.social_google_signin_needed,
					R.string.social_multiplayer_not_available_google, false);
			}
		} else if (serverStatus != 0) {
			if (showToast) {
				ToastManager.showMessage(R.string.multiplayer_unavailable,
					serverStatus, false);
			}
		} else {
			return true;
		}

		return false;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	/**
	 * Only raises, never lowers, and does nothing when id names a remote player. For example, with
	 * the state at 30, raiseState(20, null) returns 30 unchanged.
	 */
	public final int raiseState(int state, String id) {
		if (id == null || MultiplayerManager2.instance.isLocalPlayer(id)) {
			if (state > this.state) {
				this.state = state;
			}
		}
		return this.state;
	}

	public final int getRoomId() {
		return roomId;
	}

	public final void registerHandler(int id, MessageHandler handler) {
		handlers.put(id, handler);
	}

	public final boolean isActive() {
		return state != 0;
	}

	/**
	 * A room id of 0 means no room. Switching rooms broadcasts LEFT for the old room before JOINED
	 * for the new one.
	 */
	public final void joinRoom(int id) {
		if (roomId != 0) {
			leaveRoom();
		}
		roomId = id;
		state = STATE_INVITE;
		broadcast(MultiplayerManager.STATUS_PLAYER_JOINED, null, null);
	}

	public final void leaveRoom() {
		int previous = roomId;

		// update current states
		roomId = 0;
		state = STATE_OFF;
		// The old id travels as text because broadcast reads it back from localId for LEFT events,
		// roomId already being 0 here.
		broadcast(MultiplayerManager.STATUS_PLAYER_LEFT, null, Integer.toString(previous));
	}

	/**
	 * A non-host gets the leader toast. A host must pass canAfford, which shows its own toast on
	 * failure, then allowAction runs, the state becomes ACTIVE and type 12 goes to all others.
	 * Below lobby nothing happens.
	 */
	public final void startIfReady() {
		// start if in lobby state and the local player is the host
		if (state >= STATE_LOBBY) {
			if (!MultiplayerManager2.instance.isLocalHost()) {
				ToastManager.showMessage(0, R.string.multiplayer_leader, false);
			} else if (GameSession.instance.canAfford(roomId, true)) {
				GameSession.instance.allowAction(roomId, true, true);

				state = STATE_ACTIVE;
				sendMessage(null, 12);
			}
		}
	}

	// handle incoming messages

	public final void receiveBytes(String participantId, byte[] encryptedData) {
		// The array is decrypted in place; byte 8 holds the type and the payload starts at byte 9,
		// so shorter input is ignored.
		if (encryptedData == null || encryptedData.length < 9) {
			return;
		}
		AppUtils.instance.decryptMessage(encryptedData);

		int type = encryptedData[8];
		ByteBuffer data = ByteBuffer.wrap(encryptedData, 9, encryptedData.length - 9);
		data.position(9);

		dispatchReceived(participantId, type, data);
	}

	/**
	 * Ignored while off. Listeners get onOpened before the handler runs and onClosed after it, so
	 * they can observe both sides of its effect.
	 */
	public final void dispatchReceived(String participantId, int type, ByteBuffer data) {
		if (state != STATE_OFF) {
			// notify listeners and game session
			broadcast(type, null, participantId);

			MessageHandler handler = (MessageHandler) handlers.get(type);
			if (handler != null) {
				handler.onReceive(participantId, type, data);
			} else {
				ToastManager.showDebugMessage("Unknown rmsg (receive)");
			}

			// dispatch to listeners
			notifyStatus(type, null, participantId);
		}
	}

	// handle outgoing messages

	public final void sendMessage(String participantId, int type, Object... args) {
		// drop unless in lobby or later and not addressed to the local player
		if (state >= STATE_LOBBY && !MultiplayerManager2.instance.isLocalPlayer(participantId)) {
			// An unregistered type only produces a debug toast.
			MessageHandler handler = (MessageHandler) handlers.get(type);
			if (handler != null) {
				// Locking the shared buffer keeps concurrent sends from interleaving their writes;
				// clear resets position and limit before each handler writes.
				synchronized (sendBuffer) {
					sendBuffer.clear();
					handler.onSend(participantId, type, sendBuffer, args);
				}
			} else {
				ToastManager.showDebugMessage("Unknown rmsg (send)");
			}
		}
	}

	// dispatch to listeners

	public final void addListener(StatusListener listener) {
		if (listener != null) {
			synchronized (this) {
				for (int i = 0; i < listeners.size(); i++) {
					WeakReference ref = (WeakReference) listeners.get(i);
					StatusListener item = (StatusListener) ref.get();
					if (item == listener) {
						return;
					} else if (item == null) {
						listeners.remove(i--);
					}
				}
				listeners.add(new WeakReference(listener));
			}
		}
	}

	public final void removeListener(StatusListener listener) {
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				WeakReference ref = (WeakReference) listeners.get(i);
				StatusListener item = (StatusListener) ref.get();
				if (item == null || item == listener) {
					listeners.remove(i--);
				}
			}
		}
	}

	// dispatch to listeners

	public final void broadcast(int type, PeerInfo participant, String localId) {
		// get listeners input params
		int currentId = roomId;
		if (type == STATUS_PLAYER_LEFT) {
			currentId = Integer.parseInt(localId);
			localId = null;
		}

		// notify current listeners
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				WeakReference ref = (WeakReference) listeners.get(i);
				StatusListener item = (StatusListener) ref.get();
				if (item == null) {
					listeners.remove(i--);
				} else {
					item.onOpened(type, currentId, participant, localId);
				}
			}
		}

		// dispatch to game session
		GameSession session = GameSession.instance;
		// Only these four types reach the session; LEFT and any message type outside them are not
		// forwarded.
		switch (type) {
			case MultiplayerManager.STATUS_PLAYER_JOINED:
				session.onRoomChanged(currentId);
				break;
			case MultiplayerManager.STATUS_PLAYER_CHAT:
				session.onChat(currentId, localId);
				break;
			case MultiplayerManager.STATUS_PLAYER_CHAT_SENT:
				session.onChatSent(currentId, localId);
				break;
			case MultiplayerManager.STATUS_GAME_RUNNING:
				session.onMessageData(currentId, participant, localId);
				break;
		}
	}

	/**
	 * Unlike broadcast, this always passes the current roomId and calls onClosed.
	 */
	public final void notifyStatus(int type, PeerInfo participant, String localId) {
		// notify current listeners
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				WeakReference ref = (WeakReference) listeners.get(i);
				StatusListener item = (StatusListener) ref.get();
				if (item == null) {
					listeners.remove(i--);
				} else {
					item.onClosed(type, roomId, participant, localId);
				}
			}
		}
	}
}
