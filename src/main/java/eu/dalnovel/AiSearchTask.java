/*
 * Runs the AI search off the UI thread and reports the move back on it. runSearch copies the
 * shared request under HexxagonAI.lock, searches, and repeats while pendingId no longer matches
 * the copied id. notifyResult calls the callback only if that id is still pending.
 */
package eu.dalnovel;

import android.os.AsyncTask;

import java.nio.Buffer;

public class AiSearchTask extends AsyncTask<Void, Void, Integer> {

	protected AiSearchTask() {}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Integer doInBackground(Void... params) {
		return runSearch(params);
	}
	
	@Override
	protected void onPostExecute(Integer directed) {
		notifyResult(directed);
	}
	
	protected final Integer runSearch(Void... params) {
		Integer searching = null;
		while(true) {
			synchronized(HexxagonAI.lock){
				// A pendingId of zero or below means nothing is wanted: free the worker slot and
				// end with null.
				if(HexxagonAI.pendingId <= 0) {
					HexxagonAI.worker = null;
					return searching;
				}
				((Buffer) HexxagonAI.responseBuffer).clear();
				HexxagonAI.responseBuffer.put(HexxagonAI.requestBuffer);
			}
			// Runs outside the lock so pendingId and requestBuffer can change while it searches.
			int directed = HexxagonAI.aiExecute(HexxagonAI.responseBuffer);
			synchronized(HexxagonAI.lock){
				HexxagonAI.responseBuffer.putInt(HexxagonAI.structSize + 4, directed);
				// The id copied in at offset structSize; on a mismatch the loop re-runs with the
				// newer request.
				if(HexxagonAI.responseBuffer.getInt(HexxagonAI.structSize) == HexxagonAI.pendingId){
					HexxagonAI.worker = null;
					searching = HexxagonAI.pendingId;
					break;
				}
			}
		}
		return searching;
	}
	
	protected final void notifyResult(Integer directed) {
		synchronized(HexxagonAI.lock){
			if(directed != null && directed == HexxagonAI.pendingId 
					&& HexxagonAI.callback != null) {
				HexxagonAI.callback.onMoveFound(HexxagonAI.pendingId, 
						HexxagonAI.responseBuffer.getInt(HexxagonAI.structSize + 4));
			}
		}
	}
	
	
}
