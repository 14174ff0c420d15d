/*
 * Builds the board catalog: the constructor seeds a position-to-board-index table, and load() must
 * run afterwards to decrypt and inflate two raw resources into Level and Stats records, prune that
 * table against the loaded boards, derive hexagon tile geometry from the screen's short side, and
 * register a BoardTileRenderer for board keys. Each Level is linked to the earliest earlier board
 * with equal detail and to the earliest with an equal start position, and those links decide which
 * table entries survive and which image key a board uses. The static lookups read the last
 * constructed instance and the shared static table.
 */
package eu.dalnovel;

import android.graphics.Path;
import android.os.SystemClock;
import android.util.SparseIntArray;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.SettingsStore;
import unnamed.BitmapCache;
import unnamed.GameApplication;
import unnamed.ThemeResources;

public class BoardCatalog
{
	public static BoardCatalog instance = null;

	// resource IDs
	public static final int tileResIds[] =
	{
		R.raw.strip_flip_b,
		R.raw.strip_flip_y,
		R.raw.strip_flip_g,

		R.raw.strip_piece_b,
		R.raw.strip_piece_y,
		R.raw.strip_piece_g,

		R.raw.strip_clone_b,
		R.raw.strip_clone_y,
		R.raw.strip_clone_g,
	};

	public float halfWidth, halfHeight;
	public int tileSize;
	public int hexWidth, hexHeight;
	public Path  hexPath;

	public int loadTimeMs = -1;

	public TileBitmapCache tileCache = null; // current active cache
	public TileBitmapCache tileCaches[] = null;

	public ArrayList<Level> boards = null;
	public ArrayList<Stats> boardEntries = null;
	/**
	 * Maps a display position (key 0 to 76) to an index into boards; load() deletes entries whose
	 * board is missing or is a detail duplicate of an earlier board, so keys can have gaps
	 * afterwards.
	 */
	public static SparseIntArray boardIndex;

	public BoardCatalog()
	{
		instance = this;

		tileCaches = new TileBitmapCache[1];
		tileCaches[0] = new TileBitmapCache(tileResIds);
		tileCache = tileCaches[0];

		boards = new ArrayList();
		boardEntries = new ArrayList();

		boardIndex = new SparseIntArray();

		int boardId[] =
		{
			 169,
			 154,
			 158,
			 152,
			   1,
			   2,
			   3,
			   4,
			   5,
			   7,
			   9,
			  10,
			  11,
			  14,
			  21,
			  26,
			  28,
			  29,
			  32,
			  33,
			  34,
			  35,
			  36,
			  37,
			  42,
			  43,
			  49,
			  50,
			  52,
			  54,
			  56,
			  57,
			  59,
			  60,
			  65,
			  66,
			  70,
			  71,
			  73,
			  75,
			  76,
			  77,
			  79,
			  86,
			 126,
			 127,
			 128,
			 129,
			 130,
			 131,
			 132,
			 133,
			 134,
			 136,
			 137,
			 138,
			 139,
			 141,
			 142,
			 144,
			 145,
			 146,
			 147,
			 148,
			 149,
			 150,
			 151,
			 155,
			 157,
			 160,
			 161,
			 162,
			 163,
			 164,
			 165,
			 166,
			 170
		};

		// The bound must equal the number of literals above, or the loop reads past the end of
		// boardId.
		for (int i = 0; i < 77; i++)
			boardIndex.append(i, boardId[i]);
	}

	public final void load()
	{
		long startTime = SystemClock.currentThreadTimeMillis();

		try
		{
			int bufSize = 0;

			{
				InputStream is = GameApplication.instance.getResources().openRawResource(R.raw.boards_2p);

				// The buffer is sized from available() plus slack; readFully's return value
				// becomes the position, recording how many bytes were actually read.
				bufSize = is.available() + 16;

				ByteBuffer bb = ByteBuffer.allocate(bufSize);
				((Buffer)bb).position(AppUtils.readFully(is, bb.array(), bb.arrayOffset(), bufSize));

				is.close();

				// decrypt

				bb.order(ByteOrder.LITTLE_ENDIAN);

				ByteBuffer sb = ByteBuffer.allocate(bb.getInt(0));

				sb.order(ByteOrder.LITTLE_ENDIAN);

				AppUtils.instance.decryptAndInflate(bb, sb, AppUtils.instance.key, 0);

				// load

				int pos = 0;
				int limit = sb.position();

				while (pos < limit)
				{
					Level v = new Level(boards.size());
					boards.add(v);

					// Level.load returns the offset just past its record; the loop ends only once
					// that offset reaches limit.
					pos = v.load(sb, pos);

					// check if an equivalent board already exists

					int count = boards.size() - 1;

					// Only earlier boards are compared and the first match wins, so a duplicate
					// points at the lowest equivalent index.
					for (int i = 0; i < count; i++)
					{
						Level v_other = (Level)boards.get(i);

						if (v.matchesDetail(v_other))
						{
							v.currentIndex = i;
							break;
						}
					}

					// check for equivalent start boards

					count = boards.size() - 1;

					for (int i = 0; i < count; i++)
					{
						Level v_other = (Level)boards.get(i);

						if (v.matches(v_other))
						{
							v.startIndex = i;
							break;
						}
					}
				}
			}

		} catch (Throwable t) { }

		// remove replaced indices

		{
			// An entry is kept only if its board exists and its currentIndex points at itself; if
			// nothing loaded, every entry is dropped. i advances only on a keep, because removeAt
			// shifts later entries down.
			for (int i = 0; i < boardIndex.size();)
			{
				int index = boardIndex.valueAt(i);

				boolean keep = (index >= 0 && index < boards.size());

				if (keep)
					{
						Level v = (Level)boards.get(index);

						keep = (v.currentIndex == index);
					}

				if (!keep)
					boardIndex.removeAt(i);

				else
					i++;
			}
		}

		try
		{
			InputStream is = GameApplication.instance.getResources().openRawResource(R.raw.smilies_2p);

			int bufSize = is.available() + 16;

			ByteBuffer bb = ByteBuffer.allocate(bufSize);
			((Buffer)bb).position(AppUtils.readFully(is, bb.array(), bb.arrayOffset(), bufSize));

			is.close();

			// decrypt

			bb.order(ByteOrder.LITTLE_ENDIAN);

			ByteBuffer sb = ByteBuffer.allocate(bb.getInt(0));

			sb.order(ByteOrder.LITTLE_ENDIAN);

			AppUtils.instance.decryptAndInflate(bb, sb, AppUtils.instance.key, 0);

			// load

			int pos = 0;
			int limit = sb.position();

			while (pos < limit)
			{
				Stats r = new Stats(boardEntries.size());
				boardEntries.add(r);

				pos = r.load(sb, pos);
			}
		} catch (Throwable t) { }

		tileCache.release();

		// For a short side of 1080: 1080 * 0.9 / 5 = 194.4, truncated to 194, so halfWidth = 97
		// (integer division) and halfHeight = 194 / sqrt(12) ≈ 56.0.
		tileSize = (int)(ThemeResources.instance.shortSide * 0.90f / 5);

		halfWidth = tileSize / 2;
		halfHeight = (float)(tileSize / Math.sqrt(12.0));

		float scaledHalfWidth = halfWidth * 0.95f;
		float scaledHalfHeight = halfHeight * 0.95f;

		// After the 0.95 inset, width is 2 * halfWidth and height 4 * halfHeight = tileSize *
		// 2/sqrt(3), a regular hexagon's corner-to-corner span for a side-to-side span of
		// tileSize; 194 gives 185 by 213.
		hexWidth = (int)Math.ceil(scaledHalfWidth * 2);
		hexHeight = (int)Math.ceil(scaledHalfHeight * 4);

		hexPath = HexagonRenderer.addHexPath(new Path(), scaledHalfWidth, scaledHalfHeight, 0.1f);
		hexPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

		// register async loader

		BitmapCache.instance.registerAsyncDecoder(0x100000000000000L,
			new BoardTileRenderer(hexWidth, hexHeight, hexPath));

		loadTimeMs = (int)(SystemClock.currentThreadTimeMillis() - startTime);
	}

	public final long getBoardKey(int index)
	{
		// Uses the same marker bit the decoder was registered under, with startIndex in the low
		// bits, so boards sharing a start share one image; startIndex must be non-negative, since
		// a negative int sign-extends across the high bits.
		return ((Level)boards.get(index)).startIndex | 0x100000000000000L;
	}

	public static int getSelectedBoard()
	{
		// select board (stored setting 3)

		int index = (int)SettingsStore.getSetting(3, -1L);

		// check index validity

		int totalBoards = (instance.boards != null) ? instance.boards.size() : -1;

		// An index counts only if it lies within boards and is still a value in boardIndex; when
		// boards is null the bound is -1 and every index is rejected.
		if (index < 0 || index >= totalBoards || boardIndex.indexOfValue(index) == -1)
			index = -1;

		return index;
	}

	public static int getSelectedBoardOrDefault()
	{
		int index = getSelectedBoard();

		if (index == -1) index = 80;

		return index;
	}
}
