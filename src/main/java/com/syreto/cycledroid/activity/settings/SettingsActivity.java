/*
 * Shows the preference screen and keeps it in step with the Settings object. onCreate loads the
 * layout, attaches validators to the weight and birth-year fields, and disables the individual
 * unit choices unless the units system is custom. The Controller then forwards each preference
 * change to Settings and re-evaluates that enabled state.
 */
package com.syreto.cycledroid.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.DonateActivity;
import com.syreto.cycledroid.activity.HelpActivity;
import com.syreto.cycledroid.activity.settings.Settings.SettingType;
import com.syreto.cycledroid.activity.settings.Settings.UnitsSystemType;
import com.syreto.cycledroid.mapper.CachedStringMapper;
import com.syreto.cycledroid.mapper.StringMapper;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;
import com.syreto.cycledroid.widget.ValidatablePreference;
import com.syreto.cycledroid.widget.ValidatablePreference.ValueValidator;

/**
 * Activity for settings preferences. Unique in application.
 * 
 */
public final class SettingsActivity extends PreferenceActivity {

	/**
	 * Accepts any text Integer.parseInt can read, e.g. "70" passes while "70.5" or an empty field
	 * fails.
	 */
	private static final ValueValidator NUMBER_VALIDATOR = new ValueValidator() {

		@Override
		public boolean validate(Editable text) {
			try {
				Integer.parseInt(text.toString());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	};

	/**
	 * Accepts only whole years from 1850 to 2014 inclusive; "1850" and "2014" pass, "1849" and
	 * non-numeric text fail.
	 */
	private static final ValueValidator YEAR_VALIDATOR = new ValueValidator() {

		@Override
		public boolean validate(Editable text) {
			try {
				int value = Integer.parseInt(text.toString());
				return value >= 1850 && value <= 2014;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	};

	/**
	 * A single instance is kept so the same listener object registered in onCreate can be
	 * unregistered in onDestroy.
	 */
	private final Controller controller = new Controller();

	private StringMapper<SettingType> keys;
	private ActivityManager activityManager;
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be loaded before any findPreference call below, or those lookups
		// return null.
		addPreferencesFromResource(R.xml.settings);

		keys = new CachedStringMapper<SettingType>(KeyResourceMapper.getInstance(), this);
		// The cast assumes the layout declares this preference as a ValidatablePreference; any
		// other type fails with ClassCastException.
		ValidatablePreference birthYear = (ValidatablePreference) findPreference(keys.getString(SettingType.CALORIES_BIRTH_YEAR));
		birthYear.setValidator(YEAR_VALIDATOR);
		ValidatablePreference weight = (ValidatablePreference) findPreference(keys.getString(SettingType.CALORIES_WEIGHT));
		weight.setValidator(NUMBER_VALIDATOR);
		
		// settings must be assigned before setUnitsState, which reads the current units system
		// through it.
		settings = SettingsSystem.getInstance(this);
		setUnitsState();

		activityManager = new ActivityManagerSettings(this, settings);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(controller);
	}

	private void setUnitsState() {
		setSingleUnitState(SettingType.ALTITUDE_UNIT);
		setSingleUnitState(SettingType.DISTANCE_UNIT);
		setSingleUnitState(SettingType.PACE_UNIT);
		setSingleUnitState(SettingType.SPEED_UNIT);
		setSingleUnitState(SettingType.VOLUME_UNIT);
		setSingleUnitState(SettingType.WEIGHT_UNIT);
	}

	private void setSingleUnitState(SettingType type) {
		// Unit preferences are editable only in the custom system; with imperial or metric they
		// are disabled.
		boolean enable = settings.getUnitsSystem() == UnitsSystemType.CUSTOM;
		Preference pref = findPreference(keys.getString(type));
		pref.setEnabled(enable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.detachActivity(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.unregisterOnSharedPreferenceChangeListener(controller);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_help, menu);
		inflater.inflate(R.menu.option_donate, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// hide donate option if requested
		menu.findItem(R.id.donate).setVisible(!settings.getRemoveDonate());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// Help and donate are consumed here and report true; any other item falls back to the
		// default handling.
		switch (item.getItemId()) {
		case R.id.help:
			new HelpActivity.HelpOpener(this, getString(R.string.help_file)).openHelp();
			result = true;
			break;
		case R.id.donate:
			startActivity(new Intent(this, DonateActivity.class));
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private class Controller implements OnSharedPreferenceChangeListener {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Settings is told about the changed key first, then the unit preferences are
			// re-enabled or disabled, so choosing the custom system unlocks them immediately.
			settings.onSharedPreferenceChanged(key);
			setUnitsState();
		}
	}
}
