/*
 * Downloads a URL into memory on the AsyncTask thread pool and hands the bytes to a weakly held
 * listener on the UI thread. start runs doInBackground, which fills data and size; onPostExecute
 * then calls deliverResult, unless abort or cancel intervened.
 */
package eu.almenex.core.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Void> {
	private WeakReference listener;
	public Object tag;
	public String url;

	// Data
	public byte[] data;
	public int size;

	public DownloadTask()
	{
	}

	public DownloadTask(DownloadListener l, String url, Object tag)
	{
		this.listener = new WeakReference(l);
		this.tag = tag;
		this.url = url;
	}

	public final boolean abort()
	{
		this.listener = null;
		return this.cancel(false);
	}

	public final void start()
	{
		this.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected final Void doInBackground(Void... nothing)
	{
		// Start
		HttpURLConnection conn = null;
		InputStream stream;
		try {
			// Any failure, including a null url left by the empty constructor, is swallowed,
			// leaving data null and size 0.
			conn = (HttpURLConnection) (new URL(this.url)).openConnection();
			stream = null;
			try {
				stream = new BufferedInputStream(conn.getInputStream());

				byte[] buffer= new byte[8192];
				int len;
				ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
				// Reads 8 KB chunks and stops early once cancelled; a cancelled task stores
				// nothing.
				while (((len = stream.read(buffer)) != -1) && (!this.isCancelled())) {
					out.write(buffer, 0, len);
				}
				if (!this.isCancelled()) {
					this.size = out.size();
					this.data = out.toByteArray();
				}
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
		} catch (Throwable e) {
			// Errors are ignored, no data is stored
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Done
		return null;
	}

	@Override
	protected final void onPostExecute(Void result)
	{
		this.deliverResult(result);
	}

	protected final void deliverResult(Void result)
	{
		if (!this.isCancelled()) {
			DownloadListener l = (this.listener != null) ? (DownloadListener) this.listener.get() : null;
			// The listener is cleared before the callback, so a result is delivered at most once.
			this.listener = null;
			if (l != null) {
				l.onDownloaded(this, this.tag, this.data, this.size);
			}
		}
	}
}
