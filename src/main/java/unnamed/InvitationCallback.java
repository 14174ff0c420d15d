/*
 * Casts the delivered result to the multiplayer invitation result type and forwards it to
 * MultiplayerManager2.instance.service.onInvitation. The service passed to the constructor is kept
 * in a field but not read.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class InvitationCallback implements ResultCallback {
   final SocialService service;

   InvitationCallback(SocialService service) {
      this.service = service;
   }

   @Override
   public final void onResult(Result result) {
      this.handleInvitation((com.google.android.gms.games.multiplayer.f)result);
   }

   public final void handleInvitation(com.google.android.gms.games.multiplayer.f invitations) {
      MultiplayerManager2.instance.service.onInvitation(invitations);
   }
}
