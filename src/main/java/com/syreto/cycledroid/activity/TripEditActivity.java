/*
 * One screen for both creating and editing trips. The "new" extra picks the mode, and in edit mode
 * the trip is fetched by its "id" extra so its name and description can prefill the form. Save
 * checks the trimmed name, then creates or updates through the shared Database; cancel and a
 * successful save both just finish.
 */
package com.syreto.cycledroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

/**
 * Edits the name and description of a trip, or of a new one (extras "new" and "id").
 */
public class TripEditActivity extends Activity implements View.OnClickListener {

	private Database database;
	private ActivityManager activityManager;
	/**
	 * Stays null in create mode; onClick uses that null to choose create over update.
	 */
	private Trip trip = null;
	private EditText name;
	private EditText description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_edit);
		Settings settings = SettingsSystem.getInstance(this);
		database = DatabaseSQLite.getInstance(this, settings);
		activityManager = new ActivityManagerSettings(this, settings);
		name = (EditText) findViewById(R.id.name);
		description = (EditText) findViewById(R.id.description);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		// A missing "new" extra counts as true, so the screen opens in create mode by default.
		if (getIntent().getBooleanExtra("new", true)) {
			setTitle(R.string.add);
		} else {
			trip = database.getTripsList().getById(getIntent().getLongExtra("id", -1));
			setTitle(trip.getName());
			// Fill only on first creation: after recreation the EditTexts restore their own text,
			// and appending again would double it.
			if (savedInstanceState == null) {
				name.append(trip.getName());
				description.append(trip.getDescription());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.detachActivity(this);
		// Tells the database whether the activity is really finishing, as opposed to being
		// recreated.
		database.finish(isFinishing());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.save) {
			String newName = name.getText().toString().trim();
			String newDescription = description.getText().toString().trim();
			// Trimming first means a name of only spaces is rejected; the early return keeps the
			// screen open so the name can be entered.
			if (newName.length() == 0) {
				Toast.makeText(this, R.string.toast_name_required, Toast.LENGTH_LONG).show();
				return;
			}
			if (trip == null) {
				database.createTripAndAdd(newName, newDescription);
			} else {
				database.updateTrip(trip, newName, newDescription);
			}
		}
		// Reached for cancel and after a save.
		finish();
	}
}
