/*
 * Base screen for picking several trips. It shows every trip of the shared Database as a
 * multiple-choice row labelled with its name and lets the ListView track the checks. The done
 * button passes the checked trip ids to the subclass's processSelection. The settings, database
 * and activity manager are set up in onCreate and released in onDestroy.
 */
package com.syreto.cycledroid.activity.tripslist;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

/**
 * Lists the trips of the store to be checked; the done button hands the checked trips' ids to
 * processSelection.
 */
public abstract class MultiSelectActivity extends ListActivity implements View.OnClickListener {

	private Database database;
	private ActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_select);
		Settings settings = SettingsSystem.getInstance(this);
		activityManager = new ActivityManagerSettings(this, settings);
		database = DatabaseSQLite.getInstance(this, settings);
		setListAdapter(new ArrayAdapter<Trip>(this, android.R.layout.simple_list_item_multiple_choice,
				database.getTripsList()) {
			@Override
			public long getItemId(int position) {
				// Row ids are trip ids, not positions, so getCheckedItemIds yields ids that
				// processSelection can use directly.
				return getItem(position).getId();
			}

			@Override
			public boolean hasStableIds() {
				// ListView.getCheckedItemIds returns ids only when the adapter reports stable ids;
				// without this the selection would come back empty.
				return true;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Replaces the default row text, the item's toString, with the trip name.
				view.setText(getItem(position).getName());
				return view;
			}
		});
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getDoneButton().setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.detachActivity(this);
		// Tells the database whether the activity is really finishing or only being recreated.
		database.finish(isFinishing());
	}

	@Override
	public void onClick(View view) {
		selectDone();
	}

	protected Button getDoneButton() {
		// Protected so subclasses can reach the button, for example to relabel it.
		return (Button) findViewById(R.id.done);
	}

	protected long[] getSelectedIds() {
		return getListView().getCheckedItemIds();
	}

	/** Goes on with the checked trips. */
	protected void selectDone() {
		processSelection(getSelectedIds());
	}

	protected abstract void processSelection(long[] ids);
}
