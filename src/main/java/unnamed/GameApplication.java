/*
 * Process-wide singleton that bootstraps the game. onCreate reads the build flags and signing
 * certificate, unpacks a string table from packedData, creates both StateStore instances and the
 * shared singletons, and subscribes to EventBus. Lifecycle callbacks then track the last created,
 * started and resumed activity, which drive getCurrentActivity, hasVisibleActivity and when the
 * connectivity receiver is registered. The first activity creation starts InitTask and
 * onFirstLaunch. onTrimMemory turns memory pressure into an eviction age for BitmapCache.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseArray;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.EventBus;
import eu.almenex.core.util.EventListener;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.Native;
import eu.almenex.core.util.SettingsStore;
import eu.almenex.core.util.SoundManager;
import eu.almenex.core.util.ToastManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GameApplication extends Application implements Application.ActivityLifecycleCallbacks, EventListener
{
    /**
     * Set in the constructor, so other classes can reach the application through it even before
     * onCreate runs.
     */
    public static GameApplication instance;

    public boolean debugBuild;
    public int versionCode;
    public String packageName;
    public int bufferSize = 16;
    public Handler mainHandler;
    public String androidId;
    /**
     * Must be non-null by the time onCreate reaches the string table, because ByteBuffer.wrap
     * throws on null.
     */
    protected byte[] packedData;
    /**
     * Written in onCreate and by ConnectivityReceiver; read by isOnlineAndActive.
     */
    protected boolean connected;

    public SparseArray stringTable;
    public StateStore gamesState;
    public StateStore progressState;

    protected BroadcastReceiver connectivityReceiver;

    /**
     * Holds every activity that has been created and not yet destroyed.
     */
    protected ArrayList activities;
    /**
     * The three slots below each hold the latest activity for their phase and are cleared only
     * when that same activity leaves it.
     */
    protected Activity resumedActivity;
    protected Activity startedActivity;
    protected Activity createdActivity;

    protected Native nativeBridge = new Native();

    /**
     * Ensures that only the first activity created starts InitTask and calls onFirstLaunch.
     */
    protected boolean initialized = false;
    public boolean trackingEnabled = true;

    public GameApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        ApplicationInfo info = getApplicationInfo();
        debugBuild = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        mainHandler = new Handler();

        // If package info cannot be read, cert stays "" and versionCode becomes -1; only the first
        // signature is used.
        String cert = "";
        try {
            PackageInfo myInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            versionCode = myInfo.versionCode;
            ByteBuffer data = ByteBuffer.wrap(myInfo.signatures[0].toByteArray());
            data.position(data.capacity());
            cert = AppUtils.toBase64(data);
        }
        catch (Throwable err) {
            versionCode = -1;
        }

        InvalidatorHolder.init();

        packageName = getPackageName();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // The fallback includes the launch time, so it differs on every process start.
            androidId = "android_id" + System.currentTimeMillis();
        }

        activities = new ArrayList();
        // Constructed before the decryptBlock call below, which goes through AppUtils.instance.
        new AppUtils();

        stringTable = new SparseArray();
        ByteBuffer buffer = ByteBuffer.wrap(packedData);
        buffer.position(packedData.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The loop below reads packedData directly, so it depends on decryptBlock writing into the
        // wrapped array.
        AppUtils.instance.decryptBlock(buffer, AppUtils.instance.key, 0);
        // Entries after a 12-byte header: id byte, 16-bit little-endian length, then the string bytes
        int length = packedData.length;
        int i2 = 12;
        // Example: the bytes 5, 3, 0 give id 5 with a 3-byte string, and a repeated id overwrites
        // the earlier entry. An entry that runs past the end means the package name's key did not
        // open the table (a build under another package): the table is then left empty.
        try {
            while (i2 < length) {
                int id = (int)packedData[i2++] & 255;
                int lengthLow = (int)packedData[i2++] & 255;
                int lengthHigh = (int)packedData[i2++] & 255;
                int stringLength = lengthLow + (lengthHigh << 8);
                String s = new String(packedData, i2, stringLength);
                stringTable.put(id, s);
                i2 += stringLength;
            }
        }
        catch (IndexOutOfBoundsException unopened) {
            stringTable.clear();
        }

        // Entry 7 is always replaced by the certificate string, whatever the table held.
        stringTable.put(7, cert);

        gamesState = createGamesState();
        progressState = createProgressState();

        // debugBuild stays true only when the app is debuggable and the certificate also equals
        // entry 12.
        debugBuild = debugBuild & AppUtils.stringEquals((String)stringTable.get(7), (String)stringTable.get(12));

        // These singletons are used from the lifecycle callbacks (SoundManager, BitmapCache,
        // MultiplayerManager2, GameSession), so they must exist before
        // registerActivityLifecycleCallbacks at the end.
        new SettingsStore();

        new EventBus();

        new SoundManager();

        new ThemeResources();

        new BitmapCache();

        new MultiplayerManager();

        new MultiplayerManager2();

        // Keeps a GameSession that already exists.
        if (GameSession.instance == null) {
            new GameSession(2);
        }

        (EventBus.instance).addListener(1, -1, this);

        super.onCreate();

        ConnectivityManager man = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info2 = man.getActiveNetworkInfo();
        connected = info2 != null && info2.isConnectedOrConnecting();

        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onEvent(int type, Object[] mDatas) {
        // mDatas[0] must be an Integer id: 4 reapplies window flags to the current activity, 1
        // updates music, and any other id is ignored.
        Activity current = getCurrentActivity();
        int id = ((Integer)mDatas[0]).intValue();
        if (id == 4) {
            if (current != null && InvalidatorHolder.invalidator != null) {
                InvalidatorHolder.invalidator.applyWindowFlags(current);
            }
        }
        if (id == 1) {
            SoundManager.instance.updateMusic();
        }
    }

    /**
     * Called on a background thread by InitTask.runInit.
     */
    protected void initSounds() {
        SoundManager manager = SoundManager.instance;
        manager.loadSound(-3, SoundResources.sound_menu_change);
        manager.loadSound(-1, SoundResources.sound_button_normal);
        manager.loadSound(-2, SoundResources.sound_button_disabled);
    }

    public final boolean isOnlineAndActive() {
        return connected && hasVisibleActivity();
    }

    public final boolean hasVisibleActivity() {
        // The created slot is cleared only on destroy, so an activity that has been stopped but
        // not destroyed still counts as visible.
        return createdActivity != null || startedActivity != null || resumedActivity != null;
    }

    public StateStore createGamesState() {
        return new StateStore("gamesstates");
    }

    public StateStore createProgressState() {
        return new StateStore("progressstates");
    }

    public final boolean isFeatureEnabled(int feature) {
        BaseActivity activity = getCurrentGameHost();
        // Gives false when the current activity is not a BaseActivity.
        return activity != null && activity.handleKeyEvent(feature);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ToastManager.onConfigurationChanged(newConfig);
    }

    public final Activity getCurrentActivity() {
        // Prefers the resumed activity, then the started one; an activity that has only been
        // created is never returned.
        return (resumedActivity != null) ? resumedActivity : (startedActivity != null ? startedActivity : null);
    }

    public final BaseActivity getCurrentGameHost() {
        Activity activity = getCurrentActivity();
        if (activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    /**
     * Idempotent: it is called on both create and start, and the receiver is dropped again in
     * onActivityStopped.
     */
    protected final void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, filter);
        }
    }

    public void onFirstLaunch(Activity activity) {
        MultiplayerManager2.instance.getPeerRegistry().start();
        // In a non-debug build, a certificate that differs from entry 17 only logs a marker.
        if (!debugBuild && !AppUtils.stringEquals((String)stringTable.get(7), (String)stringTable.get(17))) {
            AppUtils.logFormat("--cv--", new Object[0]);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity != null) {
            // Every activity gets its own new ActivityCallbacks.
            ActivityHelper.attach(activity, new ActivityCallbacks());

            createdActivity = activity;
            activities.add(activity);

            if (!initialized) {
                initialized = true;
                InitTask task = new InitTask();
                // InitTask runs on the thread pool, and onFirstLaunch runs right away on the main
                // thread without waiting for it.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                onFirstLaunch(activity);
            }
            MultiplayerManager2.instance.onActivityChanged(activity, 1);
            registerConnectivityReceiver();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (createdActivity == activity) {
            createdActivity = null;
        }
        activities.remove(activity);
        BitmapCache.instance.releaseForOwner(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
        // Game state is saved on every pause, not only when the app goes to the background.
        GameSession.instance.save(true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        MultiplayerManager2.instance.onActivityChanged(activity, 3);
        SoundManager.instance.attachActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivity = activity;
        registerConnectivityReceiver();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the activity that started last unregisters the receiver; if another one has started
        // since, the slot points to it and the receiver stays registered.
        if (startedActivity == activity) {
            startedActivity = null;
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
        }
        SoundManager.instance.detachActivity(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        // Higher pressure gives a shorter age: for example TRIM_MEMORY_RUNNING_LOW passes 10000
        // ms, and any level not listed keeps 60000.
        long ms = 60000;
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                ms = 20000;
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                ms = 10000;
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                ms = 5000;
                break;
            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                ms = 500;
                break;
        }
        if (BitmapCache.instance != null) {
            BitmapCache.instance.evictStale(ms);
        }
    }
}
