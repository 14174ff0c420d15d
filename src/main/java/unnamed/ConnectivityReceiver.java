/*
 * Reacts to three broadcasts that GameApplication registers it for. Unlocking the screen updates
 * music and screen off pauses it, both through SoundManager. A connectivity change refreshes
 * GameApplication.connected and, if an activity is visible and MultiplayerManager2 exists, resumes
 * its session; other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.almenex.core.util.SoundManager;

public class ConnectivityReceiver extends BroadcastReceiver
{
    protected ConnectivityReceiver() { }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            SoundManager.instance.updateMusic();
        }
        else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            SoundManager.instance.pauseMusic();
        }
        else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager man = (ConnectivityManager)GameApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = man.getActiveNetworkInfo();
            // A network that is still connecting counts as connected; no active network (null
            // info) gives false.
            GameApplication.instance.connected = info != null && info.isConnectedOrConnecting();
            if (GameApplication.instance.hasVisibleActivity() && MultiplayerManager2.instance != null) {
                MultiplayerManager2.instance.resumeSession();
            }
        }
    }
}
