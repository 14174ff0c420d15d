/*
 * Casts the delivered result to Status and forwards it to
 * MultiplayerManager2.instance.service.onStatus, ignoring the service stored by the constructor.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class StatusCallback implements ResultCallback {
   final SocialService service;

   StatusCallback(SocialService service) {
      this.service = service;
   }

   @Override
   public final void onResult(Result result) {
      this.handleStatus((Status)result);
   }

   public final void handleStatus(Status status) {
      MultiplayerManager2.instance.service.onStatus(status);
   }
}
