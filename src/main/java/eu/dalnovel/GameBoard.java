/*
 * Holds the state and rules of a hexagonal capture game for up to three players. The board is a
 * 9x9 int array in which 61 cells form the hex board; 0 is empty, 1 to 3 are player stones and -1
 * is blocked. playMove checks a move with canPlayMove, clones or jumps a stone and converts
 * adjacent stones. advanceTurn then calls solveBoard, and a finished game drives
 * checkMoveAchievements, startHintPhase and afterMoveAchievements. Boards come from BoardCatalog,
 * indexed by the low 16 bits of state.slotId and filtered through ProgressStore unlocks by
 * moveIndex. readState and writeState must keep the same field order.
 */
package eu.dalnovel;

import android.util.SparseIntArray;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.DeviceRandom;
import eu.almenex.core.util.ToastManager;
import unnamed.GameApplication;
import unnamed.GameSession;
import unnamed.MultiplayerManager;
import unnamed.MultiplayerManager2;
import unnamed.ShopInventory;
import unnamed.SlotGrid;
import unnamed.Slot;
import unnamed.StateNode;

/**
 * A StateNode whose SlotGrid holds exactly three UndoableGameState seats; seats past playerCount
 * stay allocated but are not reset by loadVariant.
 */
public class GameBoard extends StateNode {
    public static final int MODE_MPA = 105;
    public static final int MODE_MPB = 104;
    public static final int MODE_LOCAL_A = 103;
    public static final int MODE_LOCAL_B = 102;
    public static final int MODE_LOCAL_C = 101;
    public static final int MODE_AI = 100;
    // neighbour offsets: first 6 are adjacent cells, the remaining 12 are jump cells
    public static final int[] DX = {-1, 1, 0, 0, -1, 1, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1, -2, -2};
    /**
     * Each direction d moves a flat 9-wide index by DY[d] * 9 + DX[d]; isJumpTarget relies on
     * this.
     */
    public static final int[] DY = {0, 0, -1, 1, -1, 1, -2, -2, -2, -1, 0, 1, 2, 2, 2, 1, 0, -1};
    /**
     * Prefix sums of the hex row lengths 5, 6, 7, 8, 9, 8, 7, 6, 5, so the 61 valid cells map to
     * bit numbers 0 to 60 of a long.
     */
    private static final int[] ROW_OFFSETS = {0, 5, 11, 18, 26, 34, 41, 47, 52};
    /**
     * One-based seat number, so the seat object is players[currentPlayer - 1].
     */
    public int currentPlayer;
    public int moveCount;
    /**
     * Set by solveBoard or startHintPhase; winnerState and the achievement checks return early
     * while it is false.
     */
    public boolean endgame;
    public Level variant;
    /**
     * Bit 1 marks a spent hint, 2 a granted online reward and 4 a recorded result; 8 and 32 come
     * from peer detection, and 16 and 64 are copied from startHintPhase's argument.
     */
    public int hintFlags;
    /**
     * Player bitmask in which bit b stands for seat b (bit 0 unused); when nonzero it overrides
     * the score-based result in activeMask.
     */
    public int pendingMask;
    public int[] board = new int[81];
    /**
     * Working copy for solveBoard's simulation, so the live board changes only when a result is
     * committed.
     */
    private int[] scratchBoard = new int[81];
    public int playerCount;
    public UndoableGameState[] players;

    public GameBoard(int mode) {
        super(mode);
        // players aliases the SlotGrid slots, so a change through either reference is seen by
        // both.
        this.state = new SlotGrid(3, UndoableGameState.class);
        this.playerCount = 2;
        this.players = new UndoableGameState[3];
        for (int i = 0; i < 3; i++) {
            this.players[i] = (UndoableGameState) this.state.slots[i];
            this.players[i].game = this;
        }
        layoutSlots(this.state, mode);
        // AI and LOCAL_C start at 0; other modes set the top byte to all ones, which is the entry
        // field read by slotId >>> 24.
        this.state.slotId = (this.id == MODE_AI || this.id == MODE_LOCAL_C) ? 0 : -16777216;
        if (this.id == MODE_MPB || this.id == MODE_MPA) {
            disable();
        }
    }

    final boolean isModeA() {
        return this.id == MODE_MPA || this.id == MODE_MPB;
    }

    final boolean isModeB() {
        return this.id == MODE_MPA || this.id == MODE_LOCAL_B;
    }

    final boolean isModeC() {
        return this.id == MODE_LOCAL_B || this.id == MODE_LOCAL_A || this.id == MODE_MPB;
    }

    /**
     * A hint is allowed once per game, because bit 1 stays set until readState or refreshBoard
     * clears it. MPB also needs more than three full rounds of moves and the local host; MPA needs
     * only the unused bit.
     */
    public final boolean canUseHint() {
        if ((this.hintFlags & 1) != 0) {
            return false;
        }
        if (this.id == MODE_MPB && this.moveCount > this.playerCount * 3 && MultiplayerManager2.instance.isLocalHost()) {
            return true;
        }
        if (this.id == MODE_MPA) {
            return true;
        }
        return false;
    }

    public final boolean spendHint() {
        // Holding the lock across the check and the flag update stops two callers on this object
        // from both passing canUseHint.
        synchronized (this) {
            if (canUseHint()) {
                this.hintFlags |= 1;
                int cost = GameSession.instance.getMaxAmount(this.id);
                // A zero cost still spends the hint but charges and shows nothing.
                if (cost != 0) {
                    ShopInventory.getInstance().addAmount(0, -cost);
                    ToastManager.showCustomToast(0, null, R.string.toast_hint_cost, String.valueOf(cost), 0, true);
                    ToastManager.showSocialMessage(4);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Only in the modes accepted by isModeC. Copies the current state into slot, then replaces its
     * board with a random pick among the moves countMoves counts for the current player count.
     */
    public final void dealSlot(SlotGrid slot) {
        if (isModeC()) {
            DeviceRandom random = AppUtils.instance.getHelper();
            slot.copyFrom(this.state, false);
            // The shift clears the sign bit so the remainder is never negative. countMoves must be
            // nonzero here, or the long division throws.
            int idx = (int) ((random.nextLong() >>> 1) % ((long) countMoves(this.playerCount, isModeB())));
            slot.slotId = 0xff000000 | findNthMove(idx, this.playerCount, isModeB());
            int winner = BoardCatalog.instance.boards.get(slot.slotId & 0xFFFF).winner;
            // Bit 1 of r decides whether seats 0 and 1 swap. For a three-player board, (r >>> 2) %
            // 3 picks a seat to swap into seat 2; for example, 1 swaps seats 1 and 2, and 2 leaves
            // the order unchanged.
            int r = random.nextInt();
            if ((r & 2) != 0) {
                slot.swapSlots(0, 1);
            }
            if (winner == 3) {
                int swap = (r >>> 2) % 3;
                if (swap != 2) {
                    slot.swapSlots(swap, 2);
                }
            }
        }
    }

    /**
     * Static form of dealSlot over a ready list. moves.get(idx) reads by key, so the list must be
     * keyed 0 to size-1, as collectMoves and collectAllMoves build it. An empty list makes the
     * modulo throw.
     */
    public static void dealSlotFromMoves(SlotGrid into, int mode, SparseIntArray moves) {
        layoutSlots(into, mode);
        DeviceRandom random = AppUtils.instance.getHelper();
        int idx = (int) ((random.nextLong() >>> 1) % moves.size());
        into.slotId = 0xff000000 | moves.get(idx);
        int winner = BoardCatalog.instance.boards.get(into.slotId & 0xFFFF).winner;
        int r = random.nextInt();
        if ((r & 2) != 0) {
            into.swapSlots(0, 1);
        }
        if (winner == 3) {
            int swap = (r >>> 2) % 3;
            if (swap != 2) {
                into.swapSlots(swap, 2);
            }
        }
    }

    /**
     * Counts unlocked (entry, cell) pairs that moveIndex accepts. findNthMove walks the same
     * order, so any index below this count resolves to a pair.
     */
    public final int countMoves(int targetPlayers, boolean flaggedOnly) {
        BoardCatalog catalog = BoardCatalog.instance;
        ProgressStore a = ProgressStore.forSlot(201);
        ProgressStore b = ProgressStore.forSlot(200);
        int total = 0;
        int boardCount = catalog.boardEntries.size();
        for (int b2 = 0; b2 < boardCount; b2++) {
            if (a.isUnlocked(b2) || b.isUnlocked(b2)) {
                for (int cell = 0; cell < 18; cell++) {
                    int idx = moveIndex(catalog, a, b, b2, cell, targetPlayers, flaggedOnly);
                    if (idx != -1) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Counts cells with a positive recorded value in either progress store, with no unlock or
     * player-count filter.
     */
    public final int countAvailableMoves() {
        ProgressStore a = ProgressStore.forSlot(201);
        ProgressStore b = ProgressStore.forSlot(200);
        int total = 0;
        int boardCount = BoardCatalog.instance.boardEntries.size();
        for (int i = 0; i < boardCount; i++) {
            SparseIntArray va = (SparseIntArray) a.cellValues.get(i);
            SparseIntArray vb = (SparseIntArray) b.cellValues.get(i);
            if (va != null || vb != null) {
                for (int c = 0; c < 18; c++) {
                    if ((va != null && va.get(c) > 0) || (vb != null && vb.get(c) > 0)) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Returns the board index of the idx-th accepted pair, counting from 0 in countMoves order.
     */
    public final int findNthMove(int idx, int targetPlayers, boolean flaggedOnly) {
        BoardCatalog catalog = BoardCatalog.instance;
        ProgressStore a = ProgressStore.forSlot(201);
        ProgressStore b = ProgressStore.forSlot(200);
        int boardCount = catalog.boardEntries.size();
        for (int b2 = 0; b2 < boardCount; b2++) {
            if (a.isUnlocked(b2) || b.isUnlocked(b2)) {
                for (int cell = 0; cell < 18; cell++) {
                    int result = moveIndex(catalog, a, b, b2, cell, targetPlayers, flaggedOnly);
                    if (result != -1) {
                        if (idx == 0) {
                            return result;
                        }
                        idx--;
                    }
                }
            }
        }
        // When idx is out of range, falls back to the first board of entry 0.
        return catalog.boardEntries.get(0).values.get(0);
    }

    /**
     * Appends accepted board indices keyed by position 0, 1, 2 and so on; duplicates are kept.
     */
    public final void collectMoves(SparseIntArray out, int targetPlayers, boolean flaggedOnly) {
        out.clear();
        BoardCatalog catalog = BoardCatalog.instance;
        ProgressStore a = ProgressStore.forSlot(201);
        ProgressStore b = ProgressStore.forSlot(200);
        int boardCount = catalog.boardEntries.size();
        for (int b2 = 0; b2 < boardCount; b2++) {
            if (a.isUnlocked(b2) || b.isUnlocked(b2)) {
                for (int cell = 0; cell < 18; cell++) {
                    int result = moveIndex(catalog, a, b, b2, cell, targetPlayers, flaggedOnly);
                    if (result != -1) {
                        out.append(out.size(), result);
                    }
                }
            }
        }
    }

    /**
     * Same listing as collectMoves but ignores unlocks and availability and scans every catalog
     * entry.
     */
    public final void collectAllMoves(SparseIntArray out, int targetPlayers, boolean flaggedOnly) {
        out.clear();
        BoardCatalog catalog = BoardCatalog.instance;
        int boardCount = catalog.boardEntries.size();
        for (int b = 0; b < boardCount; b++) {
            for (int cell = 0; cell < 18; cell++) {
                int result = moveIndexForTable(catalog, b, cell, targetPlayers, flaggedOnly);
                if (result != -1) {
                    out.append(out.size(), result);
                }
            }
        }
    }

    /**
     * Uses each board index as the key with value 1, so the result works as a set: a board
     * reachable from two cells appears once, ordered by index.
     */
    public final void collectPlayableMoves(SparseIntArray out, int targetPlayers, boolean flaggedOnly) {
        out.clear();
        BoardCatalog catalog = BoardCatalog.instance;
        ProgressStore a = ProgressStore.forSlot(201);
        ProgressStore b = ProgressStore.forSlot(200);
        int boardCount = catalog.boardEntries.size();
        for (int b2 = 0; b2 < boardCount; b2++) {
            if (a.isUnlocked(b2) || b.isUnlocked(b2)) {
                for (int cell = 0; cell < 18; cell++) {
                    int result = moveIndex(catalog, a, b, b2, cell, targetPlayers, flaggedOnly);
                    if (result != -1) {
                        out.append(result, 1);
                    }
                }
            }
        }
    }

    /**
     * Maps an (entry, cell) pair to a board index, or -1 if the pair is unavailable, empty in the
     * catalog, has the wrong player count (targetPlayers -1 accepts any) or, when flaggedOnly is
     * set, is unflagged.
     */
    protected static int moveIndex(BoardCatalog catalog, ProgressStore a, ProgressStore b, int boardEntry, int cell, int targetPlayers, boolean flaggedOnly) {
        // Entry 0 cell 0 passes even with both stores null, so at least that pair can always be
        // reached.
        if (!((a != null && a.isAvailable(boardEntry, cell)) || ((b != null && b.isAvailable(boardEntry, cell)) || (boardEntry == 0 && cell == 0)))) {
            return -1;
        }
        int idx = catalog.boardEntries.get(boardEntry).values.get(cell, -1);
        if (idx == -1) {
            return -1;
        }
        Level v = catalog.boards.get(idx);
        if (targetPlayers != -1 && v.winner != targetPlayers) {
            return -1;
        }
        if (flaggedOnly && !v.flagged) {
            return -1;
        }
        return idx;
    }

    /**
     * moveIndex without the ProgressStore availability check.
     */
    protected static int moveIndexForTable(BoardCatalog catalog, int boardEntry, int cell, int targetPlayers, boolean flaggedOnly) {
        int idx = catalog.boardEntries.get(boardEntry).values.get(cell, -1);
        if (idx == -1) {
            return -1;
        }
        Level v = catalog.boards.get(idx);
        if (targetPlayers != -1 && v.winner != targetPlayers) {
            return -1;
        }
        if (flaggedOnly && !v.flagged) {
            return -1;
        }
        return idx;
    }

    public final int hintLevel() {
        if (this.id == MODE_LOCAL_B || this.id == MODE_MPA) {
            return 4;
        }
        if (this.id == MODE_AI) {
            return 2;
        }
        return 0;
    }

    /**
     * LOCAL_C and AI load the best move from their progress store; every other mode copies the
     * current state.
     */
    public final void initSlot(SlotGrid into) {
        if (this.id == MODE_LOCAL_C) {
            ProgressStore prog = ProgressStore.forSlot(201);
            int count = this.state.getActiveCount();
            into.slotId = prog.findBestMove();
            int peak = prog.getPacked(into.slotId);
            // A recorded peak at or above the current count raises it to one past the peak, capped
            // at 9. With count 3 and peak 5 the new count is 6; peak 9 gives 9.
            if (peak >= count) {
                count = Math.min(peak + 1, 9);
            }
            into.setActiveCount(count);
            into.moveToEmpty(BoardCatalog.instance.boardEntries.get(into.slotId >>> 24).phase - 1);
        } else if (this.id == MODE_AI) {
            ProgressStore prog = ProgressStore.forSlot(200);
            into.slotId = prog.findBestMove();
            into.setActiveCount(1);
            int phase = BoardCatalog.instance.boardEntries.get(into.slotId >>> 24).phase;
            // Phase 0 gives 2, phase 1 gives 1, phase 2 gives 0, and phase 3 or more gives 2.
            into.moveToEmpty(phase < 3 ? 2 - phase : 2);
        } else {
            into.copyFrom(this.state, false);
        }
    }

    @Override // unnamed.StateNode
    public final void onClear() {
        super.onClear();
        // Layout and slotId must be reset before refreshBoard, which reads the board index from
        // slotId.
        layoutSlots(this.state, this.id);
        this.state.slotId = (this.id == MODE_AI || this.id == MODE_LOCAL_C) ? 0 : -16777216;
        // Adds the board index of entry 0 cell 0 to the low bits.
        this.state.slotId |= BoardCatalog.instance.boardEntries.get(0).values.get(0);
        refreshBoard(false);
    }

    @Override // unnamed.StateNode
    public final boolean readState(boolean peer, ByteBuffer in, int dataVersion) {
        // The base state is read first, because the board index below comes from its slotId.
        if (!this.state.readFrom(peer, in)) {
            return false;
        }
        this.hintFlags = 0;
        this.pendingMask = 0;
        int boardIdx = this.state.slotId & 65535;
        BoardCatalog catalog = BoardCatalog.instance;
        // An out-of-range index falls back to board 0 rather than failing.
        if (boardIdx >= catalog.boards.size()) {
            boardIdx = 0;
        }
        this.variant = catalog.boards.get(boardIdx);
        // Reads 24 bytes as three bitmasks, then an int and three bytes, matching writeState.
        decodeBoard(in, this.board);
        int moves = in.getInt();
        int players = in.get();
        int current = in.get();
        boolean ended = in.get() != 0;
        // Allows 1 to 3 players and a current seat within that count; board and variant are
        // already overwritten when this rejects.
        if (players < 1 || players > this.players.length || current < 1 || current > players) {
            return false;
        }
        this.moveCount = moves;
        this.playerCount = players;
        this.currentPlayer = current;
        this.endgame = ended;
        UndoableGameState cur = this.players[this.currentPlayer - 1];
        // flagged is not in the stream, so it is recomputed from the decoded board, as are the
        // per-seat counts.
        cur.flagged = hasMoveFor(this.board, this.currentPlayer, cur.stoneCount);
        recountSlots();
        return true;
    }

    @Override // unnamed.StateNode
    public final boolean writeState(boolean peer, ByteBuffer out) {
        if (!this.state.writeTo(peer, out)) {
            return false;
        }
        encodeBoard(out, this.board);
        out.putInt(this.moveCount);
        out.put((byte) this.playerCount);
        out.put((byte) this.currentPlayer);
        out.put((byte) (this.endgame ? 1 : 0));
        return true;
    }

    /**
     * In MPA and MPB, makes each seat's kind positive and sets amount to three times it.
     */
    public static void adjustSlots(SlotGrid slot, int mode) {
        if (mode == MODE_MPA || mode == MODE_MPB) {
            for (int i = 0; i < 3; i++) {
                Slot s = slot.slots[i];
                s.kind = s.kind < 0 ? -s.kind : s.kind;
                s.amount = s.kind * 3;
            }
        }
    }

    /**
     * Defaults to kinds 1, 2, 3 and amounts 3, 6, 9. LOCAL_B, LOCAL_C and AI then give seat 0 kind
     * and amount -1 and seat 1 amount 1 (AI) or 2. LOCAL_A gives seat 0 kind -1 and every seat
     * amount -1.
     */
    public static void layoutSlots(SlotGrid slot, int mode) {
        for (int i = 0; i < 3; i++) {
            Slot s = slot.slots[i];
            s.kind = i + 1;
            s.amount = (i + 1) * 3;
        }
        if (mode == MODE_LOCAL_B || mode == MODE_LOCAL_C || mode == MODE_AI) {
            slot.slots[1].amount = mode == MODE_AI ? 1 : 2;
            slot.slots[0].amount = -1;
            slot.slots[0].kind = -1;
        }
        if (mode == MODE_LOCAL_A) {
            slot.slots[0].kind = -1;
            for (int i2 = 0; i2 < 3; i2++) {
                slot.slots[i2].amount = -1;
            }
        }
    }

    /**
     * Without a pending mask, returns the seats holding the most stones. Counts 10, 10 and 4 give
     * bits 2 and 4, mask 6; counts 3, 9 and 0 give mask 4.
     */
    public final int activeMask() {
        if (this.pendingMask != 0) {
            return this.pendingMask;
        }
        int winningScore = -1;
        int mask = 0;
        for (int i = 0; i < 3; i++) {
            int score = this.players[i].seatIndex;
            if (score > winningScore) {
                winningScore = score;
                mask = 1 << (i + 1);
            }
            if (score == winningScore) {
                mask |= 1 << (i + 1);
            }
        }
        return mask;
    }

    /**
     * Only in AI mode and only when a seat has amount -1. Counts that seat's stones on cells whose
     * catalog value carries bit 4, which loadVariant strips from the board.
     */
    public final int countHintCells() {
        int target = firstEmptySlot();
        if (target <= 0 || this.id != MODE_AI) {
            return -1;
        }
        int n = 0;
        for (int i = 0; i < 81; i++) {
            if (board[i] == target && (variant.cells[i] & 4) != 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Searches only the first playerCount seats and returns null when none match.
     */
    public final UndoableGameState findPlayerByName(String name) {
        for (int i = 0; i < this.playerCount; i++) {
            if (AppUtils.stringsEqualNonNull(this.players[i].name, name)) {
                return this.players[i];
            }
        }
        return null;
    }

    public final boolean notBlocked() {
        return this.id != MODE_MPA && this.id != MODE_MPB;
    }

    /**
     * Walks the seats downward from the current one with wraparound, visiting each active seat
     * once; with seat 1 current and three players the order is 1, 3, 2.
     */
    public final UndoableGameState findPlayableSlot() {
        int idx = this.currentPlayer;
        MultiplayerManager2 mp = MultiplayerManager2.instance;
        do {
            UndoableGameState s = this.players[idx - 1];
            if (mp.isEligible(s) && mp.matchesRequirement(s)) {
                return s;
            }
            idx = idx > 1 ? idx - 1 : this.playerCount;
        } while (idx != this.currentPlayer);
        return null;
    }

    public final int statusTextId() {
        switch (winnerState()) {
            case 0:
                return R.raw.result_draw;
            case 1:
                return R.raw.result_win;
            default:
                return R.raw.result_loss;
        }
    }

    /**
     * Negative values are returned as they are; a loss uses the sound resource when hint bit 16 or
     * 64 is set.
     */
    public final int statusIconId() {
        switch (winnerState()) {
            case 0:
                return -10;
            case 1:
                return -8;
            default:
                return (this.hintFlags & 80) != 0 ? R.raw.sound_forfeit : -9;
        }
    }

    /**
     * Returns -1 while play goes on, 1 when every leading seat is available, 0 when leaders are
     * mixed, and -1 when no leader is available. Mask 6 with seat 1 available and seat 2 not gives
     * 0.
     */
    public final int winnerState() {
        if (!this.endgame) {
            return -1;
        }
        int mask = activeMask();
        int best = -1;
        for (int b = 1; b <= 3; b++) {
            if (((1 << b) & mask) != 0 && this.players[b - 1].isAvailable()) {
                best = 1;
            }
        }
        if (best == 1) {
            for (int b2 = 1; b2 <= 3; b2++) {
                if (((1 << b2) & mask) != 0 && !this.players[b2 - 1].isAvailable()) {
                    best = 0;
                }
            }
        }
        return best;
    }

    /**
     * The first seat, counting from 1, that is available in a multiplayer mode or has a negative
     * kind; 0 when none qualifies.
     */
    public final int activeSlotIndex() {
        for (int i = 1; i <= 3; i++) {
            UndoableGameState s = this.players[i - 1];
            if (((this.id == MODE_MPA || this.id == MODE_MPB) && s.isAvailable()) || s.kind < 0) {
                return i;
            }
        }
        return 0;
    }

    public final void refreshBoard(boolean force) {
        // Unless forced, skips the reload when the loaded board already matches the index in
        // slotId, so the game in progress is kept.
        if (!force && this.variant != null && this.variant.index == (this.state.slotId & 65535)) {
            return;
        }
        this.hintFlags = 0;
        this.pendingMask = 0;
        loadVariant(this.state.slotId & 65535);
    }

    /**
     * Returns early unless needsHintCheck holds. Then updates the games counter and string-keyed
     * values for the active seat, records a result, and may grant an online reward.
     */
    public final void afterMoveAchievements() {
        if (!needsHintCheck()) {
            return;
        }
        MultiplayerManager2 mp = MultiplayerManager2.instance;
        int activeSlot = activeSlotIndex();
        int slotBit = 1 << activeSlot;
        if (this.endgame && activeSlot != 0) {
            UndoableGameState played = this.players[activeSlot - 1];
            GameScoreRecord scoreRecord = GameScoreRecord.getInstance();
            int old = scoreRecord.gamesPlayed;
            // The counter wraps at 100 and the deltas use the unwrapped sum. With old 95 and 12
            // stones: stored 7, posted values 120, 12, 1 and 1.
            scoreRecord.gamesPlayed = (old + played.seatIndex) % 100;
            int newGames = old + played.seatIndex;
            mp.putInt("CgkInc2fxpIbEAIQDQ", (newGames - old) * 10);
            mp.putInt("CgkInc2fxpIbEAIQDg", newGames - old);
            mp.putInt("CgkInc2fxpIbEAIQDw", (newGames / 10) - (old / 10));
            mp.putInt("CgkInc2fxpIbEAIQEA", (newGames / 100) - (old / 100));
            if (this.id == MODE_LOCAL_A) {
                mp.removeValue("CgkInc2fxpIbEAIQEQ");
            }
        }
        if (this.id == MODE_LOCAL_B || this.id == MODE_LOCAL_C || this.id == MODE_AI) {
            int mask = this.endgame ? activeMask() : 0;
            if (this.endgame) {
                // Three cases: the active seat leads alone, the active seat is not among the
                // leaders, or it shares the lead.
                if (mask == slotBit) {
                    mp.removeValue("CgkInc2fxpIbEAIQIw");
                    // With two players, 2 - activeSlot indexes the other seat (seat 1 gives index
                    // 1, seat 2 gives index 0), so this means winning by exactly one stone.
                    if (this.playerCount == 2 && this.players[activeSlot - 1].seatIndex == this.players[(2 - activeSlot)].seatIndex + 1) {
                        mp.removeValue("CgkInc2fxpIbEAIQKA");
                    }
                } else if ((mask & slotBit) == 0) {
                    mp.removeValue("CgkInc2fxpIbEAIQJA");
                } else {
                    mp.removeValue("CgkInc2fxpIbEAIQJw");
                }
            }
        }
        boolean online = this.id == MODE_MPA;
        // In MPA, bit 4 limits recording to once per game and waits for a pending mask; LOCAL_B
        // records on every call.
        if ((online && (this.hintFlags & 4) == 0 && this.pendingMask != 0) || this.id == MODE_LOCAL_B) {
            this.hintFlags |= 4;
            if (GameScoreRecord.getInstance().recordResult(this)) {
                GameSession.instance.save(false);
            }
        }
        // Once per MPA game, after a pending mask exists, adds the minimum amount to inventory
        // slot 0.
        if (online && (this.hintFlags & 2) == 0 && this.pendingMask != 0) {
            this.hintFlags |= 2;
            int amt = GameSession.instance.getMinAmount(this.id);
            if (amt != 0) {
                ShopInventory.getInstance().addAmount(0, amt);
                ToastManager.showCustomToast(0, null, R.string.toast_penalty, String.valueOf(amt), 0, true);
                ToastManager.showSocialMessage(4);
            }
        }
    }

    /**
     * Runs once per game, because it returns when a pending mask already exists; it fixes the
     * result mask, ends the game and schedules leaving.
     */
    public final void startHintPhase(int randomHints) {
        boolean onlyPlayer;
        if (this.pendingMask != 0) {
            return;
        }
        if (this.endgame) {
            this.pendingMask = activeMask();
        } else if ((randomHints & 8) != 0) {
            MultiplayerManager2 mpm = MultiplayerManager2.instance;
            for (int i = 0; i < this.playerCount; i++) {
                String part = this.players[i].name;
                if (part != null && mpm.findPeer(part) != null) {
                    this.pendingMask |= 1 << (i + 1);
                    this.hintFlags |= this.players[i].kind < 0 ? 32 : 8;
                }
            }
        } else if ((randomHints & 80) != 0) {
            int active = activeSlotIndex();
            this.hintFlags |= randomHints & 80;
            // Marks the active seat when bit 64 is set, otherwise seat 3 - active; with active
            // seat 1 and no bit 64 the mask is 4, seat 2.
            this.pendingMask |= 1 << ((randomHints & 64) == 0 ? 3 - active : active);
        }
        if (this.pendingMask == 0) {
            // When nothing was chosen, all seats are marked: 6 for two players, 14 for three.
            this.pendingMask = this.playerCount == 2 ? 6 : 14;
        }
        this.endgame = true;
        afterMoveAchievements();
        if ((randomHints & 8) != 0) {
            onlyPlayer = true;
        } else {
            onlyPlayer = false;
        }
        // With bit 8 the leave is scheduled with delay argument 0, otherwise 3000.
        MultiplayerManager2.instance.scheduleLeave(1, onlyPlayer ? 0 : 3000);
    }

    /**
     * Called by advanceTurn once the game is over; updates string-keyed values and ProgressStore
     * records, then passes on to the online and end checks.
     */
    protected final void checkMoveAchievements() {
        MultiplayerManager2 mp = MultiplayerManager2.instance;
        int active = activeSlotIndex();
        int slotBit = 1 << active;
        int localMask = this.endgame ? activeMask() : 0;
        // A sole local win with two players, on board 55, where the other seat ends with no
        // stones.
        if ((this.id == MODE_LOCAL_B || this.id == MODE_LOCAL_C || this.id == MODE_AI)
                && localMask == slotBit && this.playerCount == 2 && this.players[2 - active].seatIndex == 0 && (this.state.slotId & 65535) == 55) {
            mp.removeValue("CgkInc2fxpIbEAIQKQ");
        }
        if (this.id == MODE_LOCAL_C || this.id == MODE_AI) {
            // LOCAL_C and AI record progress only when the active seat leads alone.
            if (localMask == 0 || localMask != slotBit) {
                return;
            }
            // Splits slotId into entry (top byte) and cell (next byte) to key the progress record.
            int entry = this.state.slotId >>> 24;
            int cell = (this.state.slotId >>> 16) & 255;
            if (this.id == MODE_LOCAL_C) {
                ProgressStore prog = ProgressStore.forSlot(201);
                // LOCAL_C records the active count, and depth from highestMinimum gates thresholds
                // 1, 3, 6 and 9.
                prog.recordValue(entry, cell, this.state.getActiveCount());
                if (prog.minValue(0) >= 0) {
                    mp.removeValue("CgkInc2fxpIbEAIQJg");
                }
                int depth = prog.highestMinimum();
                if (depth >= 1) {
                    mp.removeValue("CgkInc2fxpIbEAIQHQ");
                }
                if (depth >= 3) {
                    mp.removeValue("CgkInc2fxpIbEAIQHg");
                }
                if (depth >= 6) {
                    mp.removeValue("CgkInc2fxpIbEAIQHw");
                }
                if (depth >= 9) {
                    mp.removeValue("CgkInc2fxpIbEAIQIA");
                }
            }
            if (this.id == MODE_AI) {
                // AI records the bonus-cell count, which is -1 when countHintCells does not apply.
                int hits = countHintCells();
                ProgressStore prog2 = ProgressStore.forSlot(200);
                prog2.recordValue(entry, cell, hits);
                if (hits == 3 && this.players[active - 1].undoCount == 0) {
                    mp.removeValue("CgkInc2fxpIbEAIQIQ");
                }
                if (prog2.minValue(0) >= 0) {
                    mp.removeValue("CgkInc2fxpIbEAIQJg");
                }
                if (prog2.highestMinimum() == 3) {
                    mp.removeValue("CgkInc2fxpIbEAIQIg");
                }
            }
            // Counted across both progress stores.
            if (countAvailableMoves() >= 8) {
                mp.removeValue("CgkInc2fxpIbEAIQJQ");
            }
        }
        if (this.id == MODE_MPA) {
            startHintPhase(0);
        }
        checkEndAchievements();
    }

    public final void checkEndAchievements() {
        if (!this.endgame) {
            return;
        }
        // Games with peer-marked results (bits 8 or 16) qualify only when winnerState is a clear
        // win.
        if ((this.hintFlags & 24) != 0 && winnerState() != 1) {
            return;
        }
        if (activeSlotIndex() == 0) {
            return;
        }
        MultiplayerManager2 mp = MultiplayerManager2.instance;
        if (this.id == MODE_MPB) {
            mp.removeValue("CgkInc2fxpIbEAIQEg");
            if (this.playerCount == 3 && this.players[0].name != null && this.players[1].name != null && this.players[2].name != null) {
                mp.removeValue("CgkInc2fxpIbEAIQEw");
            }
        }
        if (this.id == MODE_MPA) {
            mp.removeValue("CgkInc2fxpIbEAIQFA");
        }
    }

    /**
     * Outside MPA, finds the first seat with amount -1 at index i; turnsLeft / playerCount then
     * equals ceil((moveCount - i) / playerCount), that seat's moves so far. Five moves, two
     * players, i = 1, no undos: 5 / 2 = 2, false; at six moves: 3, true.
     */
    public final boolean needsHintCheck() {
        if (this.id == MODE_MPA) {
            return true;
        }
        int turnsLeft = this.moveCount + this.playerCount - 1;
        int extraUndos = 0;
        int i = 0;
        while (true) {
            if (i >= this.playerCount) {
                break;
            }
            UndoableGameState s = this.players[i];
            if (s.amount == -1) {
                turnsLeft -= i;
                extraUndos = 0 + s.undoCount;
                break;
            }
            i++;
        }
        return extraUndos + (turnsLeft / this.playerCount) >= 3;
    }

    /**
     * Returns the one-based seat of the first active seat with amount -1, or -1 when none.
     */
    public final int firstEmptySlot() {
        for (int i = 0; i < this.playerCount; i++) {
            if (this.players[i].amount == -1) {
                return i + 1;
            }
        }
        return -1;
    }

    // index of a hex cell in the 61-cell board, or -1 if (x, y) is outside it
    public static int cellIndex(int x, int y) {
        if (x < 0 || x > 8 || y < 0 || y > 8) {
            return -1;
        }
        // Rows above the middle start at x = 0 and end at y + 4; rows below start at y - 4, so the
        // offsets stay contiguous: (4, 8) is 52 + 4 = 56 and (8, 8) is 60.
        if ((y >= 4 || x <= y + 4) && (y <= 4 || x >= y - 4)) {
            return ROW_OFFSETS[y] + x;
        }
        return -1;
    }

    // packs the board into one bitmask per player; blocked cells (-1) are set in all three
    public static void encodeBoard(ByteBuffer out, int[] cells) {
        long p1 = 0;
        long p2 = 0;
        long p3 = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                int owner = cells[c + (r * 9)];
                if (owner != 0) {
                    // Cells outside the hex are skipped, so only 61 bits of each long are used.
                    int bit = cellIndex(c, r);
                    if (bit != -1) {
                        long mask = 1L << bit;
                        if (owner == 1 || owner == -1) {
                            p1 |= mask;
                        }
                        if (owner == 2 || owner == -1) {
                            p2 |= mask;
                        }
                        if (owner == 3 || owner == -1) {
                            p3 |= mask;
                        }
                    }
                }
            }
        }
        out.putLong(p1);
        out.putLong(p2);
        out.putLong(p3);
    }

    public static void decodeBoard(ByteBuffer in, int[] cells) {
        long p1 = in.getLong();
        long p2 = in.getLong();
        long p3 = in.getLong();
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                int owner = -1;
                int bit = cellIndex(c, r);
                if (bit != -1) {
                    long mask = 1L << bit;
                    // Both p1 and p2 set means blocked, p1 alone means seat 1, p2 seat 2, p3 seat
                    // 3, none empty. Cells outside the hex decode as -1.
                    owner = (p1 & mask) != 0 ? (p2 & mask) != 0 ? -1 : 1 : (p2 & mask) != 0 ? 2 : (p3 & mask) != 0 ? 3 : 0;
                }
                cells[c + (r * 9)] = owner;
            }
        }
    }

    /**
     * All three seats share one weak reference to the view, so the seats do not keep it from being
     * collected. When board is non-null, every timer must be non-null, since each is refreshed.
     */
    public final void bindListeners(BoardView3 board, TimerSlotView timer1, TimerSlotView timer2, TimerSlotView timer3) {
        WeakReference<BoardView3> ref;
        if (board != null) {
            ref = new WeakReference<>(board);
        } else {
            ref = null;
        }
        this.players[0].bindListeners(ref, timer1);
        this.players[1].bindListeners(ref, timer2);
        this.players[2].bindListeners(ref, timer3);
        if (board != null) {
            timer1.refresh();
            timer2.refresh();
            timer3.refresh();
        }
    }

    protected final int computeAiMove(UndoableGameState player) {
        int level = player.amount - 1;
        if (this.id == MODE_LOCAL_C) {
            // LOCAL_C raises the level by 2 above 5 and by 1 above 2; amount 5 gives level 4,
            // raised to 5.
            level += level > 5 ? 2 : level > 2 ? 1 : 0;
        }
        GameApplication app = GameApplication.instance;
        // After five full rounds, outside debug builds, the level rises by 6 when two string table
        // entries differ.
        if (this.moveCount >= this.playerCount * 5 && !app.debugBuild && !AppUtils.stringEquals((String) app.stringTable.get(7), (String) app.stringTable.get(17))) {
            level += 6;
        }
        // Passes each seat's stoneCount so the AI can tell which seats may still jump.
        return HexxagonAI.submitRequest(player, player.slotIndex, level, this.board, this.players[0].stoneCount, this.players[1].stoneCount, this.players[2].stoneCount);
    }

    /**
     * Rejects moves out of turn or illegal by canPlayMove. From and to both -1 is a pass.
     * Afterwards the turn moves to the next seat, wrapping to 1.
     */
    public final boolean playMove(int slot, int from, int to) {
        if (this.currentPlayer != slot || !canPlayMove(slot, from, to)) {
            return false;
        }
        // In multiplayer modes the move is sent to peers only when this seat is eligible.
        if (isModeA() && MultiplayerManager2.instance.isEligible(this.players[slot - 1])) {
            MultiplayerManager.instance.sendMessage(null, 13, Integer.valueOf(slot), Integer.valueOf(from), Integer.valueOf(to));
        }
        UndoableGameState cur = this.players[slot - 1];
        TimerSlotView timer = (cur.listenerRef != null) ? (TimerSlotView) cur.listenerRef.get() : null;
        if (timer != null) {
            timer.extendTimer();
        }
        if (from != -1 || to != -1) {
            // Saved before the board changes, so undo returns to the state before this move.
            cur.saveState();
            this.board[to] = slot;
            // A destination among the first six directions is a clone that keeps the source stone;
            // a farther destination is a jump that empties it.
            if (!isJumpTarget(from, to, 0, 6)) {
                this.board[from] = 0;
            }
            int startSlots = cur.seatIndex;
            int srcX = to % 9;
            int srcY = to / 9;
            // Every occupied adjacent cell becomes the mover's; -1 and empty cells are skipped.
            for (int d = 0; d < 6; d++) {
                int nx = DX[d] + srcX;
                int ny = DY[d] + srcY;
                if (nx >= 0 && nx < 9 && ny >= 0 && ny < 9) {
                    int[] iArr = this.board;
                    int i = nx + (ny * 9);
                    if (iArr[i] > 0 && this.board[i] > 0) {
                        this.board[i] = slot;
                    }
                }
            }
            recountSlots();
            // If the stone count did not change (a jump with no captures), stoneCount drops by
            // one; otherwise it resets to 5. Five such jumps in a row leave 0, and canPlayMove
            // then allows only the six adjacent steps.
            cur.stoneCount = startSlots == cur.seatIndex ? cur.stoneCount - 1 : 5;
        } else {
            cur.stoneCount = 5;
        }
        this.moveCount++;
        int next = slot + 1;
        if (next > this.playerCount) {
            next = 1;
        }
        this.currentPlayer = next;
        advanceTurn();
        return true;
    }

    /**
     * flagged becomes true when the new current seat has a legal move, which is what canPlayMove
     * checks before allowing a pass.
     */
    public final void advanceTurn() {
        UndoableGameState cur = this.players[this.currentPlayer - 1];
        cur.flagged = hasMoveFor(this.board, this.currentPlayer, cur.stoneCount);
        this.endgame = solveBoard();
        if (this.endgame) {
            checkMoveAchievements();
        }
    }

    /**
     * seatIndex ends up as the number of board cells each seat owns; blocked and empty cells are
     * not counted.
     */
    public final void recountSlots() {
        for (int i = 0; i < 3; i++) {
            this.players[i].seatIndex = 0;
        }
        for (int i2 = 0; i2 < 81; i2++) {
            if (this.board[i2] > 0) {
                this.players[this.board[i2] - 1].seatIndex++;
            }
        }
    }

    public final boolean canPlayMove(int slot, int from, int to) {
        // A pass is allowed only when the seat has no legal move.
        if (from == -1 && to == -1) {
            return !this.players[slot - 1].flagged;
        }
        if (from < 0 || to < 0) {
            return false;
        }
        // The source must be the mover's stone and the target empty (blocked cells hold -1). Jump
        // directions are allowed only while stoneCount is positive.
        return this.board[from] == slot && this.board[to] == 0 && isJumpTarget(from, to, 0, this.players[slot - 1].stoneCount > 0 ? 18 : 6);
    }

    public final UndoableGameState currentSlot() {
        return this.players[this.currentPlayer - 1];
    }

    /**
     * Falls back to board 0 for an out-of-range index, then resets the turn, the move count, the
     * player count and the active seats.
     */
    private void loadVariant(int index) {
        BoardCatalog catalog = BoardCatalog.instance;
        if (index >= catalog.boards.size()) {
            index = 0;
        }
        this.variant = catalog.boards.get(index);
        for (int i = 0; i < this.board.length; i++) {
            int val = this.variant.cells[i];
            // Bit 4 is cleared from non-negative catalog values: 5 becomes 1 and 4 becomes 0,
            // while -1 stays blocked.
            this.board[i] = val >= 0 ? val & -5 : val;
        }
        recountSlots();
        this.currentPlayer = 1;
        this.moveCount = 0;
        // The catalog's winner field is used as the player count.
        this.playerCount = this.variant.winner;
        for (int p = 0; p < this.playerCount; p++) {
            this.players[p].reset();
        }
        this.players[this.currentPlayer - 1].flagged = hasMoveFor(this.board, this.currentPlayer, this.players[this.currentPlayer - 1].stoneCount);
        this.endgame = solveBoard();
    }

    /**
     * True when any of the six adjacent cells holds another seat's stone; empty and blocked cells
     * do not count.
     */
    public static boolean hasAdjacentEnemy(int[] b, int owner, int index) {
        int col = index % 9;
        int row = index / 9;
        for (int d = 0; d < 6; d++) {
            int c2 = DX[d] + col;
            int r2 = DY[d] + row;
            if (c2 >= 0 && c2 < 9 && r2 >= 0 && r2 < 9) {
                int ni = c2 + (r2 * 9);
                if (b[ni] > 0 && b[ni] != owner) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks directions from oddStart up to, but not including, distance for an in-bounds empty
     * cell.
     */
    public static boolean hasEmptyNeighbor(int[] b, int owner, int index, int oddStart, int distance) {
        int col = index % 9;
        int row = index / 9;
        for (int c2 = oddStart; c2 < distance; c2++) {
            int c3 = DX[c2] + col;
            int r2 = DY[c2] + row;
            if (c3 >= 0 && c3 < 9 && r2 >= 0 && r2 < 9 && b[c3 + (r2 * 9)] == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A positive movesLeft widens the search from the 6 adjacent cells to all 18 reachable cells.
     */
    public static boolean hasMoveFor(int[] b, int owner, int movesLeft) {
        int step = 6;
        if (movesLeft > 0) {
            step = 18;
        }
        for (int i = 0; i < 81; i++) {
            if (b[i] == owner && hasEmptyNeighbor(b, owner, i, 0, step)) {
                return true;
            }
        }
        return false;
    }

    protected static boolean isJumpTarget(int from, int to, int oddStart, int distance) {
        int delta = to - from;
        int col = from % 9;
        int row = from / 9;
        for (int c2 = oddStart; c2 < distance; c2++) {
            // The in-bounds check is needed because a flat delta can wrap rows: from column 8,
            // delta 1 would match direction (1, 0) but lands on the next row, and column 8 + 1 is
            // rejected.
            if (((DY[c2] * 9) + DX[c2]) == delta) {
                int c3 = DX[c2] + col;
                if (c3 >= 0 && c3 < 9) {
                    int r2 = DY[c2] + row;
                    if (r2 >= 0 && r2 < 9) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // decides whether the game is over; when only one player can still move, the remaining cells are awarded to them
    protected final boolean solveBoard() {
        // The game can end only when at most one seat can still move.
        int winner = singleWinner(this.board);
        if (winner < 0) {
            return false;
        }
        int[] test = copyBoard(this.scratchBoard, this.board);
        // When no seat can move the game is over, and the board stays as it is.
        if (winner == 0) {
            return true;
        }
        // When the only mover owns every stone, all empty cells go to that seat and the result is
        // committed at once.
        if (this.players[0].seatIndex + this.players[1].seatIndex + this.players[2].seatIndex == this.players[winner - 1].seatIndex) {
            for (int i = 0; i < 81; i++) {
                if (test[i] == 0) {
                    test[i] = winner;
                }
            }
            copyBoard(this.board, this.scratchBoard);
            recountSlots();
            return true;
        }
        // Otherwise the test copy fills empty cells next to the mover's stones. When no cell can
        // be filled, it tries one jump at a time that keeps the mover the only seat able to move.
        // depth counts jumps since the last fill.
        int depth = 0;
        boolean changed;
        boolean empty;
        do {
            changed = false;
            empty = false;
            for (int r = 0; r < 81; r++) {
                if (test[r] == 0) {
                    int col = r % 9;
                    int row = r / 9;
                    for (int c = 0; c < 6; c++) {
                        int nx = DX[c] + col;
                        int ny = DY[c] + row;
                        if (nx >= 0 && nx < 9 && ny >= 0 && ny < 9 && test[nx + (ny * 9)] == winner) {
                            // A fill resets depth, and the fill shows up later in the same pass,
                            // so a chain of empty cells can fill in one pass.
                            test[r] = winner;
                            depth = 0;
                            break;
                        }
                    }
                    if (test[r] == winner) {
                        changed = true;
                    } else {
                        empty = true;
                    }
                }
            }
            if (empty && !changed) {
                for (int i2 = 0; i2 < 81 && !changed; i2++) {
                    if (test[i2] == 0) {
                        int col2 = i2 % 9;
                        int row2 = i2 / 9;
                        for (int delta = 0; delta < 12 && !changed; delta++) {
                            // Starting the 12 jump directions at depth rotates which direction is
                            // tried first after each successful jump.
                            int c2 = DX[(delta + depth) % 12 + 6] + col2;
                            int r2 = DY[(delta + depth) % 12 + 6] + row2;
                            if (c2 >= 0 && c2 < 9 && r2 >= 0 && r2 < 9) {
                                int hop = c2 + (r2 * 9);
                                if (test[hop] == winner) {
                                    test[i2] = winner;
                                    test[hop] = 0;
                                    // A jump that leaves another seat able to move, or none, is
                                    // undone.
                                    changed = singleWinner(test) == winner;
                                    if (!changed) {
                                        test[hop] = winner;
                                        test[i2] = 0;
                                    } else {
                                        depth++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } while (changed && empty && depth < 200);
        // After 200 jumps in a row without a fill, the remaining empty cells are awarded directly.
        if (depth == 200) {
            for (int i3 = 0; i3 < 81; i3++) {
                if (test[i3] == 0) {
                    test[i3] = winner;
                }
            }
            empty = false;
        }
        // A fully filled test board is committed to the live board, and the counts are recomputed.
        if (!empty) {
            copyBoard(this.board, this.scratchBoard);
            recountSlots();
            return true;
        }
        // If empty cells remain, the game counts as over only when nobody can move on the test
        // board, and the live board is left unchanged.
        return singleWinner(test) == 0;
    }

    // the only player that can still move, 0 if none can, -1 if several can
    protected static int singleWinner(int[] cells) {
        // Uses movesLeft 1, so jump moves count toward a seat still being able to move.
        int winner = 0;
        for (int owner = 1; owner <= 3; owner++) {
            if (hasMoveFor(cells, owner, 1)) {
                if (winner != 0) {
                    return -1;
                }
                winner = owner;
            }
        }
        return winner;
    }

    /**
     * Copies all 81 cells and returns out, so a call can copy and bind the result in one step.
     */
    protected static int[] copyBoard(int[] out, int[] src) {
        for (int i = 0; i < 81; i++) {
            out[i] = src[i];
        }
        return out;
    }

    /**
     * True when any of the 81 cells differ.
     */
    protected static boolean boardsDiffer(int[] b1, int[] b2) {
        boolean different = false;
        for (int i = 0; i < 81; i++) {
            if (b1[i] != b2[i]) {
                different = true;
            }
        }
        return different;
    }
}
