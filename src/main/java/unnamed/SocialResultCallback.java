/*
 * Casts the delivered result to ApiResult and forwards it to
 * MultiplayerManager2.instance.service.onResult; the constructor's service field is not read.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class SocialResultCallback implements ResultCallback {
   final SocialService service;

   SocialResultCallback(SocialService service) {
      this.service = service;
   }

   @Override
   public final void onResult(Result result) {
      this.handleResult((ApiResult)result);
   }

   public final void handleResult(ApiResult result) {
      MultiplayerManager2.instance.service.onResult(result);
   }
}
