/*
 * Robolectric tests of the saved progress store. One records a value, saves it by pausing an
 * activity, re-runs the application's onCreate and reads the value back. The other saves while the
 * device key is altered and shows that a fresh store then loads nothing for that item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.almenex.core.util.AppUtils;
import eu.dalnovel.ProgressStore;

@RunWith(RobolectricTestRunner.class)
public class StateStoreTest {
	@Test
	public void progressSavedOnPauseIsThereAfterARestart() {
		// The host gives the device its ANDROID_ID, as a phone does: the device key is made from it.
		GameApplication app = GameApplication.instance;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1b2d4e6f");
		// onCreate runs again after ANDROID_ID is set, so the store and key are rebuilt from it.
		app.onCreate();
		ProgressStore stars = (ProgressStore) app.progressState.findItem(201);
		assertTrue(stars.recordValue(2, 5, 3));
		// Pausing the activity is what saves the recorded value.
		Robolectric.buildActivity(BaseActivity.class).setup().pause();

		app.onCreate();
		assertEquals(3, ((ProgressStore) app.progressState.findItem(201)).getValue(2, 5));
	}

	@Test
	public void aRecordSealedWithAnotherDeviceKeyLoadsNothing() {
		GameApplication app = GameApplication.instance;
		((ProgressStore) app.progressState.findItem(201)).recordValue(2, 5, 3);
		// Flips one bit of the key only for the save, then restores it, so the saved record was
		// sealed with a key other than the current one.
		AppUtils.instance.deviceKey[0] ^= 1;
		GameSession.instance.save(false);
		AppUtils.instance.deviceKey[0] ^= 1;

		StateStore fresh = app.createProgressState();
		fresh.load();
		// -1 is what getValue gives when nothing was loaded for that slot.
		assertEquals(-1, ((ProgressStore) fresh.findItem(201)).getValue(2, 5));
	}
}
