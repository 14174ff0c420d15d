/*
 * Offscreen board drawer whose height is ceil(370 / sqrt(0.75)) = 428, the hexagon ratio
 * 2/sqrt(3); startBoardExport runs BoardExportTask on the thread pool.
 */
package eu.dalnovel;

import android.graphics.Paint;
import android.os.AsyncTask;

public class BoardView extends BoardDrawer
{
	public Paint paint;
	public BoardExportTask exportTask;

	public BoardView()
	{
		int height = (int)Math.ceil(370 / Math.sqrt(0.75));
		svgSize = Math.round(370 / 0.5625f);
		setSize(370, height);
		setGeometry(17, (height - 374) / 2, 336, 374);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		styleOverride = GameBoard.MODE_LOCAL_C;
	}

	public final void startBoardExport()
	{
		// An AsyncTask can execute only once, so a finished task is replaced while a running one
		// is left alone.
		if (exportTask == null || exportTask.getStatus() != AsyncTask.Status.RUNNING)
		{
			exportTask = new BoardExportTask(this);
			exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}
}
