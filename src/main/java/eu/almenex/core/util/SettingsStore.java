/*
 * Keeps int-keyed long settings in memory and mirrors them to the default shared preferences under
 * "settings". The stored form is Base64 of a count followed by (int key, long value) pairs. The
 * constructor loads that record and then publishes itself as instance. Until that happens,
 * getSetting returns the default.
 */
package eu.almenex.core.util;

import android.preference.PreferenceManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import unnamed.GameApplication;

public class SettingsStore {

	public static long getSetting(int key, long defaultValue) {
		return instance != null ? instance.table.get(key, defaultValue)
				: defaultValue;
	}

	public final void putSetting(int key, long value) {
		// Using ~value as the default means a missing key never compares equal to value, so new
		// keys are always saved. Unchanged values skip both the save and the event.
		if (table.get(key, ~value) != value) {
			table.put(key, value);

			((Buffer) buffer).clear();

			buffer.putInt(table.size());

			for (int i = 0, n = table.size(); i < n; i++) {
				buffer.putInt(table.keyAt(i));
				buffer.putLong(table.valueAt(i));
			}

			String encoded = AppUtils.toBase64(buffer);
			PreferenceManager.getDefaultSharedPreferences(
					GameApplication.instance).edit()
					.putString("settings", encoded).commit();

			EventBus.dispatch(1, key, value);
		}

	}

	public static SettingsStore instance = null;

	protected SparseLongArray table;
	
	protected ByteBuffer buffer;

	public SettingsStore() {
		table = new SparseLongArray();
		// 1024 bytes hold the 4-byte count plus 85 twelve-byte entries.
		buffer = ByteBuffer.allocate(1024);
		try {
			String setting = PreferenceManager.getDefaultSharedPreferences(
					GameApplication.instance).getString("settings", null);

			if (setting != null) {
				byte[] serialized = AppUtils.fromBase64(setting);

				ByteBuffer buffer = ByteBuffer.wrap(serialized);

				int size = buffer.getInt();

				for (int i = 0; i < size; i++) {
					int key = buffer.getInt();
					long value = buffer.getLong();

					table.append(key, value);
				}
			}
		} catch (Throwable e) {
		}

		instance = this;
	}
}
