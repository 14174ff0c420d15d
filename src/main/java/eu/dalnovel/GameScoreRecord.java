/*
 * Persistent state item 202 holding two ratings, each with the time it was last set: pair A for
 * MODE_MPA and pair B for MODE_LOCAL_B. recordResult checks eligibility, computes an Elo-like new
 * rating and stores it with the current time, then re-runs the achievement thresholds. readState
 * and writeState use one fixed field order. mergeFrom keeps whichever pair is newer, and reset
 * pushes both ratings to leaderboard keys.
 */
package eu.dalnovel;

import android.annotation.SuppressLint;

import java.nio.ByteBuffer;

import eu.almenex.core.util.AppUtils;
import unnamed.GameApplication;
import unnamed.MultiplayerManager2;
import unnamed.StateItem;

public class GameScoreRecord extends StateItem
{
	public int gamesPlayed;
	public int scoreA, scoreB;
	public long timeA, timeB;

	public static GameScoreRecord getInstance()
	{
		// The lookup id matches the one passed to super in the constructor.
		return (GameScoreRecord)GameApplication.instance.progressState.findItem(202);
	}

	public GameScoreRecord()
	{
		super(202);
	}

	@Override
	public final void onClear()
	{
		super.onClear();

		scoreA = 0;
		scoreB = 0;
		timeA = 0;
		timeB = 0;
		gamesPlayed = 0;
	}

	public final boolean recordResult(GameBoard game)
	{
		if (!isEligible(game))
			return false;

		int score = computeScore(game);
		long now = AppUtils.now();

		// isEligible passes only MODE_MPA and MODE_LOCAL_B, so the else branch always updates pair
		// B for MODE_LOCAL_B.
		if (game.id == GameBoard.MODE_MPA)
		{
			scoreA = score;
			timeA = now;
			unlockAchievementsA();
		}
		else
		{
			scoreB = score;
			timeB = now;
			unlockAchievementsB();
		}

		return true;
	}

	public final void unlockAchievementsA()
	{
		MultiplayerManager2 mm = MultiplayerManager2.instance;
		// Each threshold reached (500, 1000, 1500, 2000) calls removeValue with its key, and every
		// call repeats this for all thresholds reached so far.
		if (scoreA >= 500)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_1");
		if (scoreA >= 1000)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_2");
		if (scoreA >= 1500)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_3");
		if (scoreA >= 2000)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_4");
	}

	public final void unlockAchievementsB()
	{
		MultiplayerManager2 mm = MultiplayerManager2.instance;
		if (scoreB >= 500)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_5");
		if (scoreB >= 1000)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_6");
		if (scoreB >= 1500)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_7");
		if (scoreB >= 2000)
			mm.removeValue("YOUR_ACHIEVEMENT_ID_8");
	}

	@Override
	public final void reset()
	{
		MultiplayerManager2 mm = MultiplayerManager2.instance;
		mm.putLong("YOUR_LEADERBOARD_ID_1", scoreA);
		mm.putLong("YOUR_LEADERBOARD_ID_2", scoreB);
	}

	protected final int getScore(GameBoard game)
	{
		return game.id == GameBoard.MODE_MPA ? scoreA : scoreB;
	}

	protected final int getOpponentRating(GameBoard game)
	{
		int index;

		// Online, the opponent rating is the controller's remoteSeed. Offline, firstEmptySlot() -
		// 1 is taken as the seat index and the other seat's amount times 200 is used. For example,
		// firstEmptySlot 1 gives seat 0, and players[1].amount 3 gives 600. A negative index gives
		// 0.
		if (game.id == GameBoard.MODE_MPA)
		{
			GameController controller = (GameController)GameController.instance;
			index = controller.remoteSeed;
		}
		else
		{
			index = game.firstEmptySlot() - 1;
			index = index >= 0 ? game.players[1 - index].amount * 200 : 0;
		}

		return index;
	}

	protected final int getSeatRating(GameBoard game)
	{
		// The seat's undo count, always 0 online.
		int index = game.id != GameBoard.MODE_MPA ? game.firstEmptySlot() - 1 : -1;
		return index >= 0 ? game.players[index].undoCount : 0;
	}

	public final boolean isEligible(GameBoard game)
	{
		boolean onlineMode = game.id == GameBoard.MODE_MPA;
		// The own rating must not be more than 400 above the opponent's; online, the reverse gap
		// is rejected too. For example, own 1000 against 550 fails because 1000 > 950.
		if (game.needsHintCheck() && (game.id == GameBoard.MODE_LOCAL_B || onlineMode))
		{
			int ownRating = getScore(game);
			int opponentRating = getOpponentRating(game);

			if (ownRating > opponentRating + 400)
				return false;
			if (onlineMode && opponentRating > ownRating + 400)
				return false;

			return true;
		}

		return false;
	}

	public final int computeScore(GameBoard game)
	{
		if (game.id == GameBoard.MODE_LOCAL_B || game.id == GameBoard.MODE_MPA)
		{
			int ownRating = getScore(game);

			if (!isEligible(game))
				return ownRating;

			int opponentRating = getOpponentRating(game);
			int usedUndos = getSeatRating(game);

			// Elo-like update: actual result minus the expected one, weighted by the own rating.
			double expectedRatio = 1.0 / (Math.pow(10.0, (opponentRating - ownRating) / 400.0) + 1.0);
			double transferredScore = (Math.max(game.winnerState() * 5 + 5 - usedUndos, 0) * 0.1 - expectedRatio) * (ownRating < 500 ? 16 : 8);
			int newScore = ownRating + (int)(transferredScore + 0.5);

			// The new rating is clamped to 0 and to 400 above the opponent.
			if (newScore < 0)
				newScore = 0;
			if (newScore > opponentRating + 400)
				newScore = opponentRating + 400;

			return newScore;
		}

		return 0;
	}

	@SuppressLint("DefaultLocale")
	public final String formatScore(GameBoard game)
	{
		if (!isEligible(game))
			return "";

		boolean onlineMode = game.id == GameBoard.MODE_MPA;
		int ownRating, opponentRating, usedUndos;

		// Online at endgame, both ratings come from the controller's seeds and undos count as 0.
		if (onlineMode && game.endgame)
		{
			GameController controller = (GameController)GameController.instance;
			ownRating = controller.localSeed;
			opponentRating = controller.remoteSeed;
			usedUndos = 0;
		}
		else
		{
			ownRating = getScore(game);
			opponentRating = getOpponentRating(game);
			usedUndos = getSeatRating(game);
		}

		float difficultyBase = 5;
		// Same actual-result term as computeScore, e.g. a win with 2 undos gives 0.8; offline
		// output adds the undo count as a third line.
		float difficulty = (Math.max(game.winnerState() * 5 + difficultyBase - usedUndos, 0)) * 0.1f;

		if (onlineMode)
			return String.format("%d\n%d\n%.1f", ownRating, opponentRating, difficulty);

		return String.format("%d\n%d\n%d\n%.1f", ownRating, opponentRating, usedUndos, difficulty);
	}

	public final int getRankIconId(GameBoard game)
	{
		boolean onlineMode = game.id == GameBoard.MODE_MPA;

		if (game.id == GameBoard.MODE_LOCAL_B || onlineMode)
		{
			// Rated modes with needsHintCheck false report a game too short to rate.
			if (!game.needsHintCheck())
				return R.string.rating_too_short;

			int ownRating = onlineMode && game.endgame ? ((GameController)GameController.instance).localSeed : getScore(game);
			int opponentRating = getOpponentRating(game);
			if (ownRating > opponentRating + 400)
				return R.string.rating_gap;

			return onlineMode ? R.string.rating_online : R.string.rating_offline;
		}

		return 0;
	}

	@Override
	public final boolean readState(boolean b, ByteBuffer buffer, int version)
	{
		// Order must match writeState: two longs, then three ints, 32 bytes in all.
		timeA = buffer.getLong();
		timeB = buffer.getLong();
		scoreA = buffer.getInt();
		scoreB = buffer.getInt();
		gamesPlayed = buffer.getInt();
		return false;
	}

	@Override
	public final boolean writeState(boolean b, ByteBuffer buffer)
	{
		buffer.putLong(timeA);
		buffer.putLong(timeB);
		buffer.putInt(scoreA);
		buffer.putInt(scoreB);
		buffer.putInt(gamesPlayed);
		return true;
	}

	@Override
	public final boolean mergeFrom(StateItem item)
	{
		boolean modified = false;

		if (item instanceof GameScoreRecord)
		{
			GameScoreRecord record = (GameScoreRecord)item;
			// Each pair is taken separately when the incoming timestamp is newer, and its
			// achievements are re-checked.
			if (record.timeA > timeA)
			{
				scoreA = record.scoreA;
				timeA = record.timeA;
				modified = true;
				unlockAchievementsA();
			}
			if (record.timeB > timeB)
			{
				scoreB = record.scoreB;
				timeB = record.timeB;
				modified = true;
				unlockAchievementsB();
			}
		}

		return modified;
	}

	@Override
	public final boolean isItemIdle()
	{
		// gamesPlayed is not part of the idle test.
		return timeA == 0 && timeB == 0 && scoreA == 0 && scoreB == 0;
	}
}
