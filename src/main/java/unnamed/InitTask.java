/*
 * Runs one-time startup work off the main thread. doInBackground loads the UI sounds and prepares
 * the AppUtils and ToastManager helpers; onPostExecute, on the main thread, then shows a "Debug
 * version" toast when debugBuild is true. GameApplication starts it once, on the first activity
 * creation.
 */
package unnamed;

import android.os.AsyncTask;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ToastManager;

public class InitTask extends AsyncTask<Void, Void, Void>
{
    @Override
    protected Void doInBackground(Void[] params) {
        return runInit(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onInitDone(result);
    }

    protected final Void runInit(Void... v) {
        GameApplication.instance.initSounds();
        AppUtils.instance.getHelper();
        ToastManager.instance.initShadow();
        return null;
    }

    protected final void onInitDone(Void r) {
        if (GameApplication.instance.debugBuild) {
            ToastManager.showTwoLineMessage("Debug version", null, false);
        }
    }
}
