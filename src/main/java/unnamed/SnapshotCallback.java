/*
 * Stores a slot and a byte array reference, then casts the delivered result to the snapshot result
 * type. It passes both to MultiplayerManager2.instance.service.saveSnapshot; the constructor's
 * service field is not read.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class SnapshotCallback implements ResultCallback {
   final SocialService service;
   public byte[] data;
   public int slot;

   public SnapshotCallback(SocialService service, int slot, byte[] data) {
      this.service = service;
      this.slot = slot;
      this.data = data;
   }

   @Override
   public final void onResult(Result result) {
      this.handleSnapshot((com.google.android.gms.games.snapshot.l)result);
   }

   public final void handleSnapshot(com.google.android.gms.games.snapshot.l snapshot) {
      MultiplayerManager2.instance.service.saveSnapshot(snapshot, this.slot, this.data);
   }
}
