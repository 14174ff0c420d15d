/*
 * Connects this board game to the shared session: it loads the saved board, icon keys and message
 * handlers, starts or resumes games, renders icons and reacts to room and chat events. getRoomId
 * has to run first, since it creates seenValues, cachedBitmap and the icon sizes that loadIcon and
 * onRoomChanged use. allowAction normalises the save slot, makes the board the current settings,
 * then refreshes the open GameActivity or starts one. StateSyncHandler shares seenValues and both
 * seeds, filling them from peers and sending them out.
 */
package eu.dalnovel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.SparseIntArray;

import java.util.ArrayList;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ToastManager;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.ItemMessageHandler;
import unnamed.GameApplication;
import unnamed.GameSession;
import unnamed.Message;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;
import unnamed.PeerInfo;
import unnamed.RenderContext;
import unnamed.ShopInventory;
import unnamed.SlotGrid;
import unnamed.ThemeResources;
import unnamed.VectorRenderer;

public class GameController extends GameSession {
	/**
	 * Indexed by id for card 12 in loadIcon; entry 0 is 0, so piece id 0 gives no bitmap.
	 */
	protected static final int[] pieceResIds = {
		0, R.raw.piece_0, R.raw.piece_1, R.raw.piece_2, R.raw.piece_3,
		R.raw.piece_4, R.raw.piece_5, R.raw.piece_6, R.raw.piece_7,
		R.raw.piece_8, R.raw.piece_9, R.raw.piece_10, R.raw.piece_11, R.raw.piece_12
	};

	protected static final int[] buttonResIds = {
		R.raw.beginner, R.raw.intermediate, R.raw.expert, R.raw.master, R.raw.hexxagon_master
	};

	/**
	 * Used for ids 1 to 3 in loadIcon; id 0 returns null before this lookup, and larger ids are
	 * treated as peer ids.
	 */
	static final int[] iconResIds = {
		R.raw.avatar_seat1, R.raw.avatar_seat1, R.raw.avatar_seat2, R.raw.avatar_seat3
	};

	/**
	 * The hex rendered at rWidth in getRoomId, handed back to renderShadowedHex for reuse when
	 * that same side is asked for.
	 */
	protected Bitmap cachedBitmap;

	/**
	 * Move values seen in the current room; reset on room change and merged with peers' values by
	 * StateSyncHandler.
	 */
	public SparseIntArray seenValues;
	public int localSeed;
	public int remoteSeed;

	/** Icon sides: a tenth of the short screen side, and the avatar size. */
	public int rWidth, rHeight;
	/** Icon keys at those sides: hexes (card 8) and pieces (card 12). */
	public static long pepper, relative, save, path;
	/** True while a game runs on the game screen. */
	public boolean playing;

	public GameController() {
		super(3);
	}

	@Override
	public final void getRoomId() {
		settings = (GameBoard)GameApplication.instance.gamesState.findItem(100);
		inventory = snapshot(100);
		rWidth = (int)(ThemeResources.instance.shortSide * 0.1f);
		rHeight = MultiplayerManager2.instance.avatarSize;

		// Bitmap keys: size in bits 32..42, type in bits 52..55
		pepper = (long)rWidth << 32 | 0x880000000000000L;
		relative = (long)rHeight << 32 | 0x880000000000000L;

		// The 0x8C… constant puts 12 in bits 52..55, which loadIcon reads as the card, so these
		// two keys take the piece branch; the 0x88… keys above carry card 8, the hex branch.
		save = (long)rWidth << 32 | 0x8C0000000000000L;
		path = (long)rHeight << 32 | 0x8C0000000000000L;

		// Rendered once with no shared canvas, path or paint.
		cachedBitmap = HexagonRenderer.renderShadowedHex(/* id */ 0, rWidth, null, null, null, true, null);

		seenValues = new SparseIntArray();

		final MultiplayerManager network = MultiplayerManager.instance;
		// Codes 10 and 14 are sent by onChatSent and finishTurn, which makes StateSyncHandler and
		// FinishTurnHandler build those payloads.
		network.registerHandler(11, new ItemMessageHandler());
		network.registerHandler(12, new GameMessageHandler());
		network.registerHandler(13, new MoveSyncHandler());
		network.registerHandler(10, new StateSyncHandler());
		network.registerHandler(14, new FinishTurnHandler());
		// super runs last, after settings, inventory and the handlers are set.
		super.getRoomId();
	}

	@Override
	public final void getState() {
		checkOtherApps("CgkInc2fxpIbEAIQKg");
	}

	@Override
	public final void setState(int state) {
		final MultiplayerManager2 network = MultiplayerManager2.instance;

		network.putInt("CgkInc2fxpIbEAIQKw", state);
		network.putInt("CgkInc2fxpIbEAIQLA", state);
		network.putInt("CgkInc2fxpIbEAIQLQ", state);
	}

	@Override
	public final void collectMessages(ArrayList mailIdx, ArrayList idx, boolean isLogin) {
		Message message;
		int i = 0;

		// super fills the list first; after that, only the first message with the shop-disabled
		// title is removed.
		super.collectMessages(mailIdx, idx, isLogin);

		final int count = mailIdx.size();
		for (; i<count; ++i) {
			message = (Message)mailIdx.get(i);
			if (message.titleRes == R.string.shop_multi_disabled_title) {
				mailIdx.remove(i);
				break;
			}
		}

		if (GameApplication.instance.debugBuild) {
			message = new Message();
			message.title = "Generate Boards";
			mailIdx.add(message);
		}
	}

	@Override
	public final Message filterMessage(final Message message, final boolean isSignedIn) {
		Message followUp;
		// For "WELCOME" with a signed-in user, a signed-in welcome message is both returned and
		// stored as the original's replacement; any other message goes to the superclass.
		if (message.title != null && message.title.contentEquals("WELCOME") && isSignedIn) {
			followUp = new Message();
			followUp.titleRes = R.string.welcome_title;
			followUp.descriptionRes = R.string.welcome_signed_in;
			message.replacement = followUp;
		} else {
			followUp = super.filterMessage(message, isSignedIn);
		}
		return followUp;
	}

	@Override
	public final int getMaxAmount(final int roomId) {
		final MultiplayerManager network = MultiplayerManager.instance;
		int maxAmount = 0;

		// Zero before the network deadline and for rooms other than 104 and 105; in room 104 the
		// value drops by one when isBlocked(32768) holds.
		if (AppUtils.now() >= network.deadline) {
			if (roomId == 105) {
				maxAmount = network.tickRate;
			} else if (roomId == 104) {
				maxAmount = network.minPlayers;
				if (ShopInventory.getInstance().isBlocked(32768)) {
					--maxAmount;
				}
			}
		}

		return maxAmount;
	}

	@Override
	public final int getMinAmount(int mode) {
		final MultiplayerManager network = MultiplayerManager.instance;
		int minAmount = 0;
		// Only room 105 after the deadline gets a minimum: retryLimit when winnerState is 1,
		// otherwise level (winner 0) or version, provided hintFlags has none of bits 0x58 set;
		// each adds one when its isBlocked check holds.
		if (mode == 105 && AppUtils.now() >= network.deadline) {
			final GameBoard board = (GameBoard)GameBoard.findById(mode);
			final int winner = board.winnerState();

			if (winner == 1) {
				minAmount = network.retryLimit + (ShopInventory.getInstance().isBlocked(2048) ? 1 : 0);
			} else if ((board.hintFlags & 0x58) == 0) {
				minAmount = (winner == 0 ? network.level : network.version) + (ShopInventory.getInstance().isBlocked(4096) ? 1 : 0);
			}
		}

		return minAmount;
	}

	public final void startGameAction(final boolean isNewBoard) {
		final MultiplayerManager network = MultiplayerManager.instance;
		// Online, the network decides when to start; offline the current mode starts through
		// allowAction with save set.
		if (network.isActive()) {
			network.startIfReady();
		} else {
			allowAction(-1/* current mode */, isNewBoard, true);
		}
	}

	@Override
	public final boolean allowAction(final int mode, boolean reset, boolean save) {
		final int roomId = (mode == -1 ? instance.settings.id : mode);
		final GameBoard gameState = (GameBoard)GameApplication.instance.gamesState.findItem(roomId);
		boolean result = false;

		// Returns false after a toast when the room needs an online room that has not been joined.
		if (roomId == GameBoard.MODE_MPB && !MultiplayerManager2.instance.isInRoom()) {
			ToastManager.showMessage(0, R.string.need_online_room, true);
		} else {
			if (roomId == GameBoard.MODE_MPA) {
				BaseFragment fragment = BaseFragment.findTopFragment(GameApplication.instance.getCurrentActivity());
				if (fragment instanceof QuickMatchScreen) {
					fragment.popToSelf();
				}
			}

			// With save, the session inventory is edited and then copied into the board's state;
			// without it, the board's own state is edited in place.
			final SlotGrid saveState = save ? instance.inventory : gameState.state;
			if (roomId == GameBoard.MODE_LOCAL_C || roomId == GameBoard.MODE_AI) {
				final BoardCatalog db = BoardCatalog.instance;

				// Slot id: board index in bits 24..31, level in bits 16..23, board value below
				int select = saveState.slotId >>> 24;
				// A board index past the end of the catalogue falls back to the other slot's id if
				// its index is valid, otherwise to 0.
				if (select >= db.boardEntries.size()) {
					int compared = (save ? gameState.state : instance.inventory).slotId;
					if ((compared >>> 24) < db.boardEntries.size()) {
						saveState.slotId = compared;
					} else {
						saveState.slotId = 0;
					}
					select = saveState.slotId >>> 24;
				}

				int levelId = saveState.slotId >>> 16 & 255;
				if (levelId >= 18) { levelId = 0; }
				// Repacks the id, putting the board's stored value for that level in the low 16
				// bits; slot 0x02050000 (board 2, level 5) becomes (values.get(5) & 0xFFFF) +
				// 0x050000 + 0x02000000.
				saveState.slotId = (((Stats)db.boardEntries.get(select)).values.get(levelId) & 65535) + (((levelId & 255) << 16) + ((select & 255) << 24));

				int sliders = ((Stats)db.boardEntries.get(select)).phase;
				if (roomId == GameBoard.MODE_AI && sliders < 3) {
					saveState.setActiveCount(1);
					// In room 100, phases below 3 are mirrored: phase 0 puts the player at index
					// 2, and phase 2 at index 0.
					sliders = 3 - sliders;
				}
				// Outside the mirrored case the empty-slot index is phase − 1, so phase 4 gives 3.
				sliders--;
				saveState.moveToEmpty(sliders);
			}

			if (save) {
				// A forced reset or a changed saved state runs afterMoveAchievements and sets
				// reset for refreshBoard.
				if (reset || !gameState.state.matchesState(saveState, false)) {
					gameState.afterMoveAchievements();
					reset = true;
				}

				gameState.state.copyFrom(instance.inventory, true);
			} else if (reset) {
				gameState.afterMoveAchievements();
			}

			instance.settings = gameState;
			gameState.refreshBoard(reset);

			final Activity activity = GameApplication.instance.getCurrentActivity();
			if (activity instanceof GameActivity) {
				final GameActivity gameActivity = (GameActivity)activity;
				gameActivity.updateUi();
				gameActivity.tick(gameState.isModeA() ? 0L : 1200L);
				BoardView3 boardView = (BoardView3)gameActivity.findViewById(R.id.boardView);
				if (boardView != null) {
					boardView.dialogShown = false;
				}
			} else if (activity != null) {
				activity.startActivity(new Intent().setClass(activity, GameActivity.class));
				// Only starting a new GameActivity returns true; refreshing an open one returns
				// false.
				result = true;
			}
		}

		return result;
	}

	public final void setActive(final boolean active) {
		playing = active;
	}

	public final boolean undo(final UndoableGameState player) {
		boolean result;
		if (player.undo()) {
			final Activity activity = GameApplication.instance.getCurrentActivity();
			if (activity instanceof GameActivity) {
				((GameActivity)activity).tick(0L);
			}
			result = true;
		} else {
			ToastManager.showDebugMessage("Undo failed");
			result = false;
		}
		return result;
	}

	/** Returns the player whose move can be undone, or null; optionally shows the reason why not */
	public final UndoableGameState getUndoPlayer(final boolean showMessage) {
		UndoableGameState result = null;
		if (GameApplication.instance.getCurrentActivity() instanceof GameActivity) {
			final UndoableGameState player = ((GameBoard)settings).findPlayableSlot();
			int error;
			if (player != null) {
				// A non-zero hint id blocks the undo and is also the toast text; outside
				// GameActivity the result is null.
				error = player.getUndoHintId();
			} else {
				error = R.string.undo_no_player;
			}
			if (error != 0 && showMessage) {
				ToastManager.showMessage(0, error, false);
			}
			result = error != 0 ? null : player;
		}
		return result;
	}

	@Override
	public final Bitmap loadIcon(final long initCode, RenderContext rc) {
		if (rc == null) {
			rc = RenderContext.instance;
		}
		final int id = (int)initCode;
		// Unpacks a key built as in getRoomId: id from the low 32 bits, card from bits 52..55,
		// side from bits 32..42 (0 to 2047); side 0 gives null.
		final int card = (int)(initCode >>> 52) & 15;
		final int side = (int)(initCode >> 32) & 2047;

		Bitmap bitmap;
		if (side == 0) {
			bitmap = null;
		} else if (card == 8) {
			// The cached hex is reused only at side rWidth and while rc.enabled is false.
			final Bitmap reuse = !rc.enabled && side == rWidth ? cachedBitmap : null;
			bitmap = HexagonRenderer.renderShadowedHex(id, side, rc.canvas, rc.path, rc.paint, false, reuse);
		} else if (card != 12 && card != 10 && card != 9) {
			if (id == 0) {
				bitmap = null;
			} else {
				if (id >= iconResIds.length) {
					// Avatar of a peer, scaled to fit and centred
					final PeerInfo peer = MultiplayerManager2.instance.findPeerById(id);
					if (peer == null) {
						return null;
					}
					final Bitmap avatar = peer.avatar;
					if (avatar == null || avatar.isRecycled()) {
						return null;
					}
					bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
					final Canvas canvas = rc.beginCanvas(bitmap);
					final int width = avatar.getWidth();
					final int height = avatar.getHeight();
					int scaledW;
					if (width > height) {
						scaledW = side;
					} else {
						// Keeps the aspect ratio with the long side equal to side, rounded to
						// nearest: side 100 and a 200 by 100 avatar give 100 by (100 × 100 + 100)
						// / 200 = 50, centred at top 25.
						scaledW = (side * width + height / 2) / height;
					}
					int scaledH;
					if (height > width) {
						scaledH = side;
					} else {
						scaledH = (side * height + width / 2) / width;
					}
					final float left = (side - scaledW) * 0.5f;
					final float top = (side - scaledH) * 0.5f;
					rc.boundsF.set(left, top, scaledW + left, scaledH + top);
					canvas.drawBitmap(avatar, null, rc.boundsF, rc.paint);
					rc.reset();
				} else {
					final VectorRenderer renderer = rc.renderState;
					renderer.setBitmapTarget((Bitmap)null, (SparseIntArray)null);
					renderer.drawRawResource(iconResIds[id], 0.0f, 0.0f, side, side, 0.0f, 0);
					bitmap = renderer.targetBitmap;
					renderer.reset();
				}

				// The low three card bits choose a mask, and only 1, a circle, is drawn; the
				// path's fill type and contents are reset afterwards because rc.path is shared.
				final int mask = card & 7;
				if (mask != 0) {
					final Path path = rc.path;
					final Paint paint = rc.paint;
					final Canvas canvas = rc.beginCanvas(bitmap);
					if (mask == 1) {
						// Clear everything outside the inscribed circle
						final float radius = side * 0.5f;
						path.addCircle(radius, radius, radius, Path.Direction.CCW);
						path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
						paint.setXfermode(eu.almenex.core.util.RenderContext.instance.clearXfermode);
						canvas.drawPath(path, paint);
						paint.setXfermode(null);
					}
					path.setFillType(Path.FillType.WINDING);
					path.reset();
					rc.reset();
				}
			}
		} else {
			int resId;
			// Cards 12, 10 and 9 draw a fixed resource: the piece for this id, or one of two
			// badges.
			if (card == 12) {
				resId = pieceResIds[id];
			} else if (card == 10) {
				resId = R.raw.badge_hint;
			} else {
				resId = R.raw.badge_signature;
			}
			if (resId == 0) {
				bitmap = null;
			} else {
				final VectorRenderer renderer = rc.renderState;
				renderer.setBitmapTarget((Bitmap)null, (SparseIntArray)null);
				renderer.drawRawResource(resId, 0.0f, 0.0f, -1.0f, side, 0.0f, 0);
				bitmap = renderer.targetBitmap;
				renderer.reset();
			}
		}
		return bitmap;
	}

	@Override
	public final void fillSnapshot(final SlotGrid initialValue, final int selectedState) {
		GameBoard.layoutSlots(initialValue, selectedState);
	}

	@Override
	public final void onMultiplayerIntent(Intent intent) {
		final BaseActivity activity = (BaseActivity)GameApplication.instance.getCurrentGameHost();
		if (activity != null) {
			final Bundle args = new Bundle();

			MultiplayerManager.instance.joinRoom(GameBoard.MODE_MPB);
			MultiplayerManager2.instance.isIntentAllowed(intent);

			args.putInt("gm", GameBoard.MODE_MPB);

			new BoardFragment().showInWithArgs(activity, R.id.menu, true, true, args);
		}
	}

	@Override
	public final void forwardIntent(final Intent intent) {
		final BaseActivity activity = (BaseActivity)GameApplication.instance.getCurrentGameHost();
		if (activity != null) {
			final Bundle args = new Bundle();

			super.forwardIntent(intent);

			MultiplayerManager.instance.joinRoom(GameBoard.MODE_MPB);

			args.putInt("gm", GameBoard.MODE_MPB);

			new BoardFragment().showInWithArgs(activity, R.id.menu, true, true, args);
		}
	}

	@Override
	public final void onRoomChanged(final int mode) {
		super.onRoomChanged(mode);

		// The seeds stay -1 until the StateSyncHandler exchange sets them, and seenValues is
		// rebuilt from this room's board.
		remoteSeed = localSeed = -1;
		seenValues.clear();
		((GameBoard)GameBoard.findById(mode)).collectMoves(seenValues, -1, mode == GameBoard.MODE_MPA);
	}

	@Override
	public final void onChat(final int roomId, final String message) {
		final MultiplayerManager network = MultiplayerManager.instance;
		final int state = network.getState();
		// A local player's chat moves the network to state 20, unless it is already in 20 or 30.
		if (MultiplayerManager2.instance.isLocalPlayer(message) && state != 20 && state != 30) {
			network.setState(20);
		}
	}

	@Override
	public final void onChatSent(final int roomId, final String id) {
		final MultiplayerManager network = MultiplayerManager.instance;
		network.raiseState(20, id);

		// Code 10 goes to StateSyncHandler, whose onSend writes this device's seed and seen values
		// for that peer.
		network.sendMessage(id, 10, new Object[0]);

		if (roomId != GameBoard.MODE_MPA) {
			super.onChatSent(roomId, id);
		}
	}

	@Override
	public final void onMessageData(final int roomId, final PeerInfo inviteInfo, final String name) {
		final GameBoard state = (GameBoard)GameBoard.findById(roomId);
		if (state != null) {
			final UndoableGameState player = state.findPlayerByName(name);

			if (player != null) {
				// A null invite id resets the player: kind made negative, amount -1 and name
				// cleared; in MODE_MPB with an id, only the name is cleared.
				if (inviteInfo.id == null) {
					// The kind is forced negative while keeping its magnitude: 2 becomes -2, and
					// -2 stays -2.
					player.kind = (player.kind < 0 ? player.kind : -(player.kind));
					player.amount = -1;
					player.name = null;
				} else if (roomId == GameBoard.MODE_MPB) {
					player.name = null;
				}
			}

			if (roomId == GameBoard.MODE_MPA && MultiplayerManager.instance.getState() >= 30) {
				state.startHintPhase(8);
			}
			refreshBoardView();
		}
	}

	public final void finishTurn() {
		final MultiplayerManager network = MultiplayerManager.instance;
		// Only in state 30: starts hint phase 16 on the current room's board and sends code 14
		// with a null target id.
		if (network.getState() == 30) {
			((GameBoard)GameBoard.findById(network.getRoomId())).startHintPhase(16);
			network.sendMessage(null, 14, new Object[0]);
			refreshBoardView();
		}
	}

	protected static void refreshBoardView() {
		final Activity activity = GameApplication.instance.getCurrentActivity();
		if (activity instanceof GameActivity) {
			((BoardView3)activity.findViewById(R.id.boardView)).clearTimeout();
		}
	}
}
