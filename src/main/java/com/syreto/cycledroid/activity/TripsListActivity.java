/*
 * Shows the stored trips in a list and lets the user add, open, edit, delete and import trips. The
 * store is opened by a background task, and only when that task ends does storeOpened build the
 * adapter, restore any trips that were waiting on a dialog, and register as observer of the trips
 * list, settings and formatter. Observer notices refresh the list at once while the activity is
 * started, or mark it for one refresh in onStart. An import goes from the options menu to a file
 * chooser, then to an ImportTripTask, then to a rename dialog. Both tasks and their progress
 * dialogs survive configuration changes by being detached, handed to the next instance and
 * attached again.
 */
package com.syreto.cycledroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.asynctask.AsyncTaskActivity;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.GetSQLiteInstanceTask;
import com.syreto.cycledroid.exporter.CSVExporter;
import com.syreto.cycledroid.exporter.ImportTripTask;
import com.syreto.cycledroid.mapped.MappedTrip;
import com.syreto.cycledroid.mapped.MappedTripsList;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripsList;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * update tells its three observed sources apart by identity, and the task callbacks tell the two
 * tasks apart by comparing them with the task fields.
 */
public class TripsListActivity extends ListActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        Observer, AsyncTaskActivity {

    /**
     * Bundle keys for the ids of trips waiting on a dialog; on restore a missing key reads back as
     * -1, meaning no trip.
     */
    private static final String KEY_TRIP_TO_DELETE_ID = "trip_to_delete";
    private static final String KEY_IMPORTED_TRIP_ID = "imported_trip";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_CONFIRM_DELETE = 0;
    private static final int DIALOG_TRIP_IMPORTED = 1;

    /**
     * Request code for ChooseFileActivity, checked in onActivityResult.
     */
    private static final int REQUEST_IMPORT_TRIP = 0;

    /**
     * Keys of the map that onRetainNonConfigurationInstance hands to the next instance.
     */
    private static final int INDEX_IMPORT_TASK = 0;
    private static final int INDEX_GET_INSTANCE_TASK = 1;

    /**
     * Null until storeOpened runs.
     */
    private Database database;
    private Settings settings;
    private FormatterSettings formatter;
    private ActivityManager activityManager;
    /**
     * Null until the store is open; onDestroy and onCreateDialog treat null as meaning the list
     * was never set up.
     */
    private TripsList tripsList;

    /**
     * Trips waiting on the delete and import dialogs; they are saved by id so a recreated activity
     * can find them again.
     */
    private Trip tripToDelete = null;
    private Trip importedTrip = null;

    /**
     * Set by taskStarts and dismissed and cleared by taskFinishes or onDestroy.
     */
    private ProgressDialog progressDialog = null;

    private ImportTripTask importTripTask = null;
    /**
     * Set to null when handed on in onRetainNonConfigurationInstance; onDestroy reads null as
     * meaning the store now belongs to the next instance.
     */
    private GetSQLiteInstanceTask getInstanceTask = null;
    /**
     * Kept because storeOpened, which reads it, runs only after the open-store task ends, well
     * after onCreate returns.
     */
    private Bundle savedState;

    /**
     * isVisible is true between onStart and onStop; listChanged records changes seen while
     * stopped, so they cost one refresh in onStart instead of one per change.
     */
    private boolean isVisible = false;
    private boolean listChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trips_list);
        setTitle(R.string.label_trips_list);

        // The add button and the add menu item both lead to editActivity(true, null).
        findViewById(R.id.add).setOnClickListener(this);

        settings = SettingsSystem.getInstance(this);
        formatter = new FormatterSettings(this, settings);
        activityManager = new ActivityManagerSettings(this, settings);
        // Stored for storeOpened, because the trips these ids name cannot be looked up until the
        // store is open.
        savedState = savedInstanceState;

        // A configuration change hands back the map built in onRetainNonConfigurationInstance. The
        // tasks in it are attached again so their progress and results reach this new instance:
        // the task that opens the store, running or done, and a running import task. On a fresh
        // start the map is null and the store is opened by a new task. storeOpened sets the list
        // up once the store is open.
        @SuppressWarnings("unchecked")
        Map<Integer, Object> previousInstance =
                (Map<Integer, Object>) getLastNonConfigurationInstance();
        if (previousInstance != null) {
            importTripTask = (ImportTripTask) previousInstance.get(INDEX_IMPORT_TASK);
            getInstanceTask = (GetSQLiteInstanceTask) previousInstance.get(INDEX_GET_INSTANCE_TASK);
        }
        if (getInstanceTask != null) getInstanceTask.attach(this);
        else {
            getInstanceTask = new GetSQLiteInstanceTask(this, this, settings);
            getInstanceTask.execute();
        }
        if (importTripTask != null) importTripTask.attach(this);
    }

    /**
     * Called from taskFinishes once the open-store task ends; it takes the database from the
     * task's result.
     */
    private void storeOpened() {
        database = getInstanceTask.getResult();
        tripsList = database.getTripsList();

        // from and to are paired by index, so MappedTrip key i is shown in view to[i];
        // EmptyFieldsAdapter walks both with the same index, so they must keep the same length and
        // order.
        String[] from = {MappedTrip.KEY_NAME, MappedTrip.KEY_DESCRIPTION, MappedTrip.KEY_AVERAGE_SPEED, MappedTrip.KEY_DISTANCE, MappedTrip.KEY_TIME};
        int[] to = {R.id.name, R.id.description, R.id.average_speed, R.id.distance, R.id.time};
        EmptyFieldsAdapter adapter = new EmptyFieldsAdapter(
                this,
                new MappedTripsList(tripsList, formatter),
                R.layout.trip_item,
                from, to);
        setListAdapter(adapter);

        // Row clicks and the context menu are wired only here, so no row action can run before
        // tripsList is set.
        registerForContextMenu(getListView());
        getListView().setOnItemClickListener(this);

        // With saved trip_to_delete 42, tripToDelete becomes tripsList.getById(42), so a dialog
        // shown later finds its trip again.
        if (savedState != null) {
            long tripToDeleteId =
                    savedState.getLong(KEY_TRIP_TO_DELETE_ID, -1);
            if (tripToDeleteId != -1) tripToDelete = tripsList.getById(tripToDeleteId);

            long importedTripId =
                    savedState.getLong(KEY_IMPORTED_TRIP_ID, -1);
            if (importedTripId != -1) importedTrip = tripsList.getById(importedTripId);
        }

        // Observers are added last and removed in onDestroy under the same tripsList != null
        // check, so they are only removed if they were added.
        tripsList.addObserver(this);
        settings.addObserver(this);
        formatter.addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on, list changes are deferred to the next onStart.
        isVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        // Any change seen while stopped is shown once, on return.
        if (listChanged) {
            listChanged = false;
            updateTripsList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog belongs to this window and is closed with it; a retained task shows
        // a new one in the next instance.
        if (progressDialog != null) progressDialog.dismiss();
        // Closed before the store is open, the list was never set up, and the task no longer
        // reports here. A store handed on with its task is finished by the next instance.
        if (getInstanceTask != null) getInstanceTask.detach();
        if (tripsList != null) {
            tripsList.deleteObserver(this);
            settings.deleteObserver(this);
            formatter.deleteObserver(this);
            // database.finish runs only if this instance still holds the task, that is, it was not
            // handed on; it is told whether the activity is finishing.
            if (getInstanceTask != null) database.finish(isFinishing());
        }
        // Releases this activity from the manager built in onCreate.
        activityManager.detachActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids are saved only when the activity will be recreated, since a finishing activity will
        // not read them back.
        if (!isFinishing()) {
            if (tripToDelete != null) outState.putLong(KEY_TRIP_TO_DELETE_ID, tripToDelete.getId());
            if (importedTrip != null) outState.putLong(KEY_IMPORTED_TRIP_ID, importedTrip.getId());
        }
    }

    /**
     * runOnUiThread lets an observer notice from any thread redraw the rows, which
     * notifyDataSetChanged rebuilds from the adapter's data.
     */
    private void updateTripsList() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                ((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
            }
        };
        runOnUiThread(run);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                editActivity(true, null);
                break;
            default:
                break;
        }
    }

    /**
     * Positions are taken to index tripsList in the same order as the adapter rows, which wrap the
     * same database.getTripsList().
     */
    private Trip getTripByPosition(int position) {
        return tripsList.get(position);
    }

    /**
     * With add true only the "new" extra is sent; otherwise position must be non-null, because it
     * is unboxed to look up the trip whose id is sent under "id".
     */
    private void editActivity(boolean add, Integer position) {
        Intent intent = new Intent();
        intent.setClass(this, TripEditActivity.class);
        intent.putExtra("new", add);
        if (!add) intent.putExtra("id", getTripByPosition(position).getId());
        startActivity(intent);
    }

    /**
     * Opens the trip at the given row, passing its id under TripActivity.INTENT_TRIP_ID.
     */
    private void tripActivity(int position) {
        Intent intent = new Intent();
        intent.setClass(this, TripActivity.class);
        intent.putExtra(TripActivity.INTENT_TRIP_ID, getTripByPosition(position).getId());
        startActivity(intent);
    }

    /**
     * Only records the trip and asks for confirmation; the delete itself runs in the dialog's
     * positive button.
     */
    private void delete(int position) {
        tripToDelete = getTripByPosition(position);
        showDialog(DIALOG_CONFIRM_DELETE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_trips_list, menu);
    }

    /**
     * info.position is the row index, which getTripByPosition maps to a trip; items this menu does
     * not know go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        boolean handled;

        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;

        switch (item.getItemId()) {
            case R.id.open:
                tripActivity(position);
                handled = true;
                break;
            case R.id.edit:
                editActivity(false, position);
                handled = true;
                break;
            case R.id.delete:
                delete(position);
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * A plain tap opens the trip, the same as the context menu's open item.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        tripActivity(position);
    }

    private void importData() {
        Intent intent = new Intent();
        intent.setClass(this, ChooseFileActivity.class);
        // ChooseFileActivity receives the mode and the starting directory. The chosen file comes
        // back under ChooseFileActivity.RESULT_PATH in onActivityResult.
        intent.putExtra(ChooseFileActivity.INTENT_MODE, ChooseFileActivity.MODE_OPEN_SINGLE);
        // The chooser starts at the root of external storage.
        String startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        intent.putExtra(ChooseFileActivity.INTENT_START_PATH, startPath);
        startActivityForResult(intent, REQUEST_IMPORT_TRIP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMPORT_TRIP) {
            String importPath =
                    data.getStringExtra(ChooseFileActivity.RESULT_PATH);
            // The import reads the chosen file through a CSVExporter over the open database; its
            // start, progress and end come back through taskStarts, updateProgress and
            // taskFinishes.
            importTripTask = new ImportTripTask(this, importPath, new CSVExporter(database));
            importTripTask.execute();
        }
    }

    /**
     * The three menu resources are inflated into one menu, in this order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_add, menu);
        inflater.inflate(R.menu.option_import, menu);
        inflater.inflate(R.menu.option_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.add:
                editActivity(true, null);
                break;
            case R.id.import_data:
                importData();
                break;
            case R.id.settings:
                intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The tasks are detached before they are handed to the next instance, so they stop calling
        // back into this one. onCreate attaches them to the new activity.
        if (importTripTask != null) importTripTask.detach();
        // onCreate always sets getInstanceTask and only this method clears it, so it is non-null
        // here.
        getInstanceTask.detach();
        Map<Integer, Object> map = new HashMap<Integer, Object>();
        map.put(INDEX_IMPORT_TASK, importTripTask);
        map.put(INDEX_GET_INSTANCE_TASK, getInstanceTask);
        // Clearing the field tells onDestroy that the store now belongs to the next instance, so
        // database.finish is skipped.
        getInstanceTask = null;
        return map;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // A dialog restored before the store is open is dropped, as its trip is not known yet.
        if (tripsList == null) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CONFIRM_DELETE:
                DialogInterface.OnClickListener confirmDeleteListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // The delete goes through the database; the refresh follows
                                    // only through a change notice that tripsList sends to update.
                                    database.deleteTrip(tripToDelete);
                                    tripToDelete = null;
                                }
                                // removeDialog, not dismiss, so that the next showDialog builds a
                                // new dialog titled with the next trip's name instead of reusing
                                // the cached one.
                                removeDialog(id);
                            }
                        };
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // The title reads tripToDelete, so it must be set before showDialog; delete and
                // storeOpened set it.
                builder.setTitle(tripToDelete.getName());
                builder.setMessage(R.string.confirm_message_delete_trip);
                builder.setPositiveButton(R.string.yes, confirmDeleteListener);
                builder.setNegativeButton(R.string.no, confirmDeleteListener);
                dialog = builder.create();
                break;
            case DIALOG_TRIP_IMPORTED:
                LayoutInflater inflater = (LayoutInflater)
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated EditText is the dialog's whole content and starts out holding the
                // imported trip's name.
                final EditText editText = (EditText) inflater.inflate(R.layout.trip_name_dialog, null);
                editText.append(importedTrip.getName());
                DialogInterface.OnClickListener tripImportedListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK is the only button and the dialog cannot be cancelled, so
                                // this branch always runs before the dialog closes. A name that is
                                // blank after trimming keeps the imported name. The imported
                                // description is kept.
                                if (which == DialogInterface.BUTTON_NEUTRAL) {
                                    String name = editText.getText().toString().trim();
                                    if (!name.equals("")) {
                                        // Only the name changes; the description is passed back
                                        // unchanged.
                                        database.updateTrip(importedTrip, name, importedTrip.getDescription());
                                    }
                                    String message = getString(R.string.toast_imported) + " " +
                                            importedTrip.getName() + ".";
                                    Toast.makeText(TripsListActivity.this, message,
                                            Toast.LENGTH_LONG).show();
                                    importedTrip = null;
                                }
                                removeDialog(id);
                            }
                        };
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(R.string.dialog_imported_title);
                builder.setMessage(R.string.dialog_imported_message);
                builder.setView(editText);
                builder.setNeutralButton(R.string.ok, tripImportedListener);
                builder.setCancelable(false);
                final Dialog createdDialog = builder.create();
                dialog = createdDialog;
                // When the name field gains focus, the window pans so the field stays above the
                // keyboard, and the keyboard's shown or hidden state is left as it is.
                View.OnFocusChangeListener focusChangeListener =
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                if (hasFocus){
                                    createdDialog.getWindow().setSoftInputMode(
                       WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                               | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
                                }
                            }
                        };
                editText.setOnFocusChangeListener(focusChangeListener);
                break;
        }
        return dialog;
    }

    /**
     * A null trip means the import failed: for the path /sdcard/trip.csv the toast reads failed1 +
     * " /sdcard/trip.csv " + failed2. Otherwise the trip is kept for the rename dialog.
     */
    private void tripImported(String importPath, Trip importedTrip) {
        if (importedTrip == null) {
            String message = getString(R.string.toast_import_failed1) + " ";
            message += importPath + " " + getString(R.string.toast_import_failed2);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            this.importedTrip = importedTrip;
            showDialog(DIALOG_TRIP_IMPORTED);
        }
    }

    /**
     * Each finishing task closes the progress dialog first. The import task is then cleared so a
     * later import starts fresh, while getInstanceTask is kept for onDestroy and
     * onRetainNonConfigurationInstance.
     */
    @Override
    public void taskFinishes(ExtendedAsyncTask task) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (task == importTripTask) {
            String importPath = importTripTask.getImportPath();
            Trip importedTrip = importTripTask.getImportedTrip();
            tripImported(importPath, importedTrip);
            importTripTask = null;
        } else if (task == getInstanceTask) {
            storeOpened();
        }
    }

    /**
     * A new horizontal, non-cancellable progress dialog is made for each task start; any task
     * other than the import is labelled as opening the store.
     */
    @Override
    public void taskStarts(ExtendedAsyncTask task) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        if (task == importTripTask) {
            progressDialog.setMessage(getString(R.string.progress_importing));
        } else {
            progressDialog.setMessage(getString(R.string.progress_opening_store));
        }
        progressDialog.show();
    }

    /**
     * Uses the dialog made by taskStarts; value is passed to setProgress, whose default maximum is
     * 100.
     */
    @Override
    public void updateProgress(ExtendedAsyncTask task, int value) {
        progressDialog.setProgress(value);
    }

    /**
     * Refreshes now while visible; otherwise only sets the flag that onStart checks.
     */
    public void onTripsListChanged() {
        if (isVisible) updateTripsList();
        else listChanged = true;
    }

    @Override
    public void update(Observable observable, Object data) {
        // data is read as a SettingType only for notices from settings; any source other than
        // settings or formatter is taken to be tripsList.
        if (observable == settings) {
            onSettingsChanged((Settings.SettingType) data);
        } else if (observable == formatter) {
            onTripValuesChanged();
        } else {
            onTripsListChanged();
        }
    }

    public void onSettingsChanged(Settings.SettingType setting) {
        // Only distance and speed unit changes alter the displayed rows, so other settings cause
        // no refresh.
        if (setting == Settings.SettingType.DISTANCE_UNIT ||
                setting == Settings.SettingType.SPEED_UNIT) {
            onTripsListChanged();
        }
    }

    public void onTripValuesChanged() {
        onTripsListChanged();
    }

    /**
     * Works like SimpleAdapter but hides any field whose text is empty, so a blank line takes no
     * space in the row.
     */
    private class EmptyFieldsAdapter extends SimpleAdapter {
        private final List<? extends Map<String, String>> data;
        private final int layout;
        private final String[] from;
        private final int[] to;
        private final LayoutInflater inflater;

        public EmptyFieldsAdapter(Context context, List<? extends Map<String, String>> data,
                                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.data = data;
            this.layout = resource;
            this.from = from;
            this.to = to;
            this.inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is; only its texts and visibility are reset below.
            if (convertView == null) {
                convertView = inflater.inflate(layout, parent, false);
            }

            for (int i=0; i< to.length; i++) {
                TextView textView = (TextView) convertView.findViewById(to[i]);
                String text = data.get(position).get(from[i]);
                // Each row map must hold a string for every key in from. GONE hides the view
                // without keeping its space, and the else sets VISIBLE again because a recycled
                // view may have been hidden for an earlier row.
                if (text.equals("")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(text);
                }
            }

            return convertView;
        }
    }
}
