/*
 * Checks that setting 4 sets the fullscreen flag on a running BaseActivity when 0 and clears it
 * when 1.
 */
package eu.almenex.core.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
	@Test
	public void theFullscreenSettingReachesTheResumedActivityAndIsKept() {
		Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		SettingsStore.instance.putSetting(4, 0L);
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		SettingsStore.instance.putSetting(4, 1L);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A newly built store must return the stored 1, not the default 7, so the value outlives
		// the instance that wrote it.
		new SettingsStore();
		assertEquals(1L, SettingsStore.getSetting(4, 7L));
	}
}
