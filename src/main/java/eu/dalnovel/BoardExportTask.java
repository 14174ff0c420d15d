/*
 * Runs on an AsyncTask worker: for each catalog board that is its own start board, it loads the
 * board into the shared BoardView, rebuilds its bitmap and writes it as a PNG under
 * Pictures/boards on external storage, then publishes the board's position so the UI thread shows
 * a toast. Cancelling stops the loop before the next board.
 */
package eu.dalnovel;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import eu.almenex.core.util.ToastManager;

public class BoardExportTask extends AsyncTask<Void, Integer, Void>
{
	final BoardView boardView;

	public BoardExportTask(BoardView v)
	{
		boardView = v;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		showBoardDone(values);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return exportBoards(params);
	}

		protected final Void exportBoards(Void... voids)
	{
		long timeMs = SystemClock.currentThreadTimeMillis();

		BoardCatalog catalog = BoardCatalog.instance;

		for (int i = 0; i < catalog.boards.size() && !isCancelled(); i++)
		{
			Level v = (Level)catalog.boards.get(i);

			// skip levels which are duplicates
			if (v.index != v.startIndex) continue;

			boardView.setState(v);
			boardView.rebuild();

			// save this board to a PNG file

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect.
			boardView.boardBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

			File path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "boards" + File.separator);
			path.mkdirs();

			// Named by list position: position 7 gives b007.png, and positions above 999 just
			// print wider.
			File file = new File (path, String.format("b%03d.png", i));

			try
			{
				file.createNewFile();
				FileOutputStream outStream = new FileOutputStream(file);
				try
				{
					outStream.write(os.toByteArray());
				}
				finally
				{
					outStream.close();
				}

				// Reached only after a successful write, so a failed file is skipped with no
				// toast.
				publishProgress(i);
			} catch(Exception ignored) { }
		}

		timeMs = SystemClock.currentThreadTimeMillis() - timeMs;

		StringBuilder sb = new StringBuilder();
		sb.append("Board generation time: ").append(timeMs).append(" ms");

		return null;
	}

	protected final void showBoardDone(Integer... ints)
	{
		ToastManager.showCustomToast(0, "Board " + ints[0] + " done", 0, null, 55, false);
	}
}
