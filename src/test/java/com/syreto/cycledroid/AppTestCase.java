/*
 * Base for the Robolectric tests: before each test it closes and clears the store, settings and
 * task-queue singletons by reflection, then makes AsyncTask execution synchronous. The helpers
 * drive the app as a user would: idle drains the main looper, point builds locations along one
 * meridian, follow opens the screen an activity started, and setSetting changes a preference
 * through the settings screen.
 */
package com.syreto.cycledroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.syreto.cycledroid.activity.settings.SettingsActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.asynctask.AsyncTaskQueueImpl;
import com.syreto.cycledroid.database.DatabaseSQLite;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Runs each test on a fresh application: the app's singletons outlive a test in Robolectric's
 * class loader, so they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Context context;

	@Before
	public void resetApp() throws Exception {
		// setAccessible lets the test read and write these static fields whatever their access.
		Field open = DatabaseSQLite.class.getDeclaredField("instance");
		open.setAccessible(true);
		// A store left open by an earlier test is finished with its counter forced to 1, and both
		// fields are zeroed below, so the next getInstance builds a new store whatever count was
		// left.
		if (open.get(null) != null) {
			clear(DatabaseSQLite.class, "instances", 1);
			((DatabaseSQLite) open.get(null)).finish(true);
		}
		clear(DatabaseSQLite.class, "instance", null);
		clear(DatabaseSQLite.class, "instances", 0);
		clear(SettingsSystem.class, "instance", null);
		clear(AsyncTaskQueueImpl.class, "instance", null);
		context = RuntimeEnvironment.getApplication();
		// Tasks run at once when executed; their results reach the screens when the test idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void clear(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Longitude is fixed at 14.0, so points differ only by latitude: 0.0001 degree is about 11.12
	 * m.
	 */
	protected static Location point(double latitude, double altitude, float speed, long time) {
		return LocationBuilder.createLocation(latitude, 14.0, altitude, speed, time);
	}

	/** Starts the screen that the given screen has just asked for, with the intent it sent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The screen class comes from the intent's component, so the cast to T is unchecked.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Sets a list or check box setting as the user does on the settings screen. */
	protected static void setSetting(String key, Object value) {
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		Preference preference = screen.get().findPreference(key);
		if (preference instanceof ListPreference) {
			((ListPreference) preference).setValue((String) value);
		} else {
			((CheckBoxPreference) preference).setChecked((Boolean) value);
		}
		// Closing the screen and idling lets whatever reacts to the changed setting run before the
		// test goes on.
		screen.pause().stop().destroy();
		idle();
	}
}
