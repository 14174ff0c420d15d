/*
 * Handles clicks on three social buttons. The sign-in button calls signIn. The leaderboards and
 * achievements buttons first check under the service's lock that signInState is 1, showing a
 * "sign-in needed" toast otherwise. They then get an intent from the games API and start it for
 * result with request code 3 or 2. Other view ids are ignored.
 */
package unnamed;

import eu.dalnovel.R;

import android.content.Intent;
import android.view.View;

public class SocialClickListener implements android.view.View.OnClickListener {
   public SocialClickListener() {
   }

   @Override
   public void onClick(View view) {
      SocialService service = MultiplayerManager2.instance.service;
      int id = view.getId();
      if(id == ResourceIds.google_sign) {
         service.signIn(view);
      } else {
         if(id != ResourceIds.button_leaderboards) {
            if(id != ResourceIds.button_achievements) {
               return;
            }
         }

         // The lock covers only the state check; the launch below runs outside it.
         synchronized(service) {
            if(service.signInState != 1) {
               int message;
               if(id == ResourceIds.button_leaderboards) {
                  message = R.string.social_leaderboards_not_available;
               } else {
                  message = R.string.social_achievements_not_available;
               }

               eu.almenex.core.util.ToastManager.showMessage(R.string.social_google_signin_needed, message, false);
               return;
            }
         }

         // A failure to get the intent, or a context that is not a BaseActivity, goes to
         // onLaunchFailed.
         try {
            Object intent;
            if(id == ResourceIds.button_leaderboards) {
               intent = com.google.android.gms.games.d.j.a(service.apiClient);
            } else {
               intent = com.google.android.gms.games.d.g.a(service.apiClient);
            }

            ((BaseActivity)view.getContext()).startActivityForResult((Intent)intent, id == ResourceIds.button_leaderboards?3:2);
         } catch (Throwable e) {
            service.onLaunchFailed();
         }
      }

   }
}
