/*
 * Displays an HTML asset, named by the "file" extra, as styled text in a scrolling TextView;
 * HelpOpener starts it with that extra set.
 */
package com.syreto.cycledroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows a help page from the assets.
 */
public class HelpActivity extends Activity {

	/**
	 * Extra key shared by HelpOpener, which writes it, and onCreate, which reads it.
	 */
	private static final String INTENT_FILE = "file";

	private ActivityManager activityManager;

	/**
	 * Opens the help page of the given asset file.
	 */
	public static class HelpOpener {
		private final Context context;
		private final String file;

		public HelpOpener(Context context, String file) {
			this.context = context;
			this.file = file;
		}

		public void openHelp() {
			context.startActivity(new Intent(context, HelpActivity.class).putExtra(INTENT_FILE, file));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = new ActivityManagerSettings(this, SettingsSystem.getInstance(this));
		TextView text = new TextView(this);
		text.setPadding(16, 16, 16, 16);
		// try-with-resources closes the scanner and the asset stream even when reading fails.
		try (InputStream input = getAssets().open(getIntent().getStringExtra(INTENT_FILE));
				Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A")) {
			text.setText(Html.fromHtml(scanner.next()));
		} catch (IOException e) {
			// A failed open shows the exception message in place of the help text instead of
			// closing the activity.
			text.setText(e.getMessage());
		}
		// The TextView is wrapped in a ScrollView so long pages can be scrolled.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.detachActivity(this);
	}
}
