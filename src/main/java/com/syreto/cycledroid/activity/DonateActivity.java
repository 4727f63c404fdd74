/*
 * Shows a donation text in a padded TextView built in code, and ties its lifetime to an
 * ActivityManagerSettings created from the shared settings.
 */
package com.syreto.cycledroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

/**
 * The donate page: it tells how to support the app.
 */
public class DonateActivity extends Activity {

	private ActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = new ActivityManagerSettings(this, SettingsSystem.getInstance(this));
		TextView text = new TextView(this);
		// setPadding takes pixels, so the 16 is not scaled by screen density.
		text.setPadding(16, 16, 16, 16);
		text.setText(R.string.donate_text);
		setContentView(text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the manager created in onCreate, so every created instance is detached once
		// when it is destroyed.
		activityManager.detachActivity(this);
	}
}
