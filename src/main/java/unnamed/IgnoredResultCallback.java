/*
 * A result callback that stores a SocialService and a slot number but does nothing with the
 * delivered result, because onResult is empty.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class IgnoredResultCallback implements ResultCallback {
   final SocialService service;
   public int slot;

   public IgnoredResultCallback(SocialService service, int slot) {
      this.service = service;
      this.slot = slot;
   }

   @Override
   public final void onResult(Result result) {
   }
}
