/*
 * Keeps the last export directory in its own private SharedPreferences file, apart from the app
 * settings, so it survives restarts; callers get null until a path has been set.
 */
package com.syreto.cycledroid;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app remembers between runs beside the settings: the last export directory.
 */
public class AppInfo {

	/** The last export path when none was remembered yet. */
	public static final String NO_IMPORT_PATH = null;

	private static final String PREFERENCES = "app_info";
	private static final String KEY_LAST_EXPORT_PATH = "last_export_path";

	private final SharedPreferences preferences;

	public AppInfo(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getLastExportPath() {
		return preferences.getString(KEY_LAST_EXPORT_PATH, NO_IMPORT_PATH);
	}

	public void setLastExportPath(String path) {
		// apply writes to disk in the background, but a later getLastExportPath in the same
		// process already sees the new value.
		preferences.edit().putString(KEY_LAST_EXPORT_PATH, path).apply();
	}
}
