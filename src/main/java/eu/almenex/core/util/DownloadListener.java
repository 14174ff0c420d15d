/*
 * Receives a finished DownloadTask with its tag, bytes and size; bytes are null on failure.
 */
package eu.almenex.core.util;

public interface DownloadListener {
	public void onDownloaded(DownloadTask task, Object tag, byte[] data, int size);
}
