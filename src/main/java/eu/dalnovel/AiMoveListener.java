/*
 * Callback that receives a finished AI search's request id and chosen move index.
 */
package eu.dalnovel;

public interface AiMoveListener {
	public void onMoveFound(int completedId, int moveIndex);
}
