/*
 * Exports the trips picked in a multi-select list to files in one chosen directory, in a format
 * the user picks. Confirming the selection opens a format dialog, and the picked format's ordinal
 * becomes the request code of a directory chooser. When the chooser returns, one export task per
 * trip is queued on a shared async task queue. The inner Controller gets the queue's callbacks,
 * ignores tasks whose ids are not in tasksIds, drives a progress dialog, counts finished and
 * successful exports, and closes the activity after the last one. The counters, export path and
 * task ids go into the instance state, so a recreated activity keeps following tasks that are
 * already queued.
 */
package com.syreto.cycledroid.activity.tripslist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.syreto.cycledroid.AppInfo;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.TextFormatter;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.asynctask.AsyncTaskQueue;
import com.syreto.cycledroid.asynctask.AsyncTaskQueueImpl;
import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.exporter.CSVExporter;
import com.syreto.cycledroid.exporter.ExportTripTask;
import com.syreto.cycledroid.exporter.Exporter;
import com.syreto.cycledroid.exporter.GPXExporter;
import com.syreto.cycledroid.exporter.KMLExporter;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripsList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MultiExportActivity extends MultiSelectActivity {
    
    /**
     * Id for showDialog/onCreateDialog; only this id builds the format chooser here, and other ids
     * go to the superclass.
     */
    private final static int DIALOG_FILE_FORMAT = 2;
    
    /**
     * Ordinals do double duty: they index the format list shown in the dialog and serve as the
     * request code of the directory chooser.
     */
    private enum ExportType {
        CSV, GPX, KML
    };
    
    /**
     * Each constant's name() is used as its Bundle key.
     */
    private enum SavedInstanceKey {
        TRIPS_COUNT, TRIPS_DONE, TRIPS_EXPORTED, EXPORT_PATH, TASKS_IDS
    };
    
    private Controller controller;
    private AsyncTaskQueue asyncTaskQueue;
    private Database database;
    private AppInfo appInfo;
    
    /**
     * Stays null until the first task of this export starts, and is set back to null when it is
     * dismissed.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Ids of the tasks queued by the last export; callbacks for any other id are ignored.
     */
    private long[] tasksIds;
    private int tripsCount, tripsDone, tripsExported;
    private String exportPath;
    
    private class Controller implements AsyncTaskReceiver {
        
        /**
         * Linear scan over tasksIds; an empty array matches nothing.
         */
        private boolean ourTask(ExtendedAsyncTask task) {
            boolean isOur = false;
            for (long id : tasksIds)
                if (task.getId() == id) {
                    isOur = true;
                    break;
                }
            return isOur;
        }
        
        @Override
        public void updateProgress(ExtendedAsyncTask task, int progress) {
            if (!ourTask(task))
                return;
            
            if (progressDialog != null)
                progressDialog.setProgress((tripsDone * 100 + progress) / tripsCount);
        }
        
        @Override
        public void taskStarts(ExtendedAsyncTask task) {
            if (!ourTask(task))
                return;
            
            // Built on the first own task that starts, including the first one after the activity
            // is recreated, since a new instance starts with null.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(MultiExportActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progress_exporting_trips));
                progressDialog.show();
            }
            
            // Secondary progress marks where the current trip's share ends, e.g. tripsDone 1 of 4
            // gives 50.
            progressDialog.setSecondaryProgress((tripsDone + 1) * 100 / tripsCount);
        }

        @Override
        public void taskFinishes(ExtendedAsyncTask task) {
            if (!ourTask(task))
                return;
            
            // The cast relies on tasksIds holding only ids of ExportTripTask objects created in
            // onActivityResult.
            ExportTripTask exportTask = (ExportTripTask)task;
            Trip trip = exportTask.getTrip();
            String path = exportTask.getExportPath();
            CharSequence toast;
            if (exportTask.wasExported()) {
                tripsExported++;
                toast = TextFormatter.getText(
                        MultiExportActivity.this, R.string.toast_trip_exported, trip.getName(), path);
            }
            else
                toast = TextFormatter.getText(
                        MultiExportActivity.this, R.string.toast_trip_not_exported, trip.getName(), path);
            Toast.makeText(MultiExportActivity.this, toast, Toast.LENGTH_LONG).show();
            
            asyncTaskQueue.clearLast();
            
            // The pre-increment counts this task before comparing, so with tripsCount 3 the third
            // finished task ends the export.
            if (++tripsDone == tripsCount) {
                removeProgressDialog();
                
                // Reports full success only if every finished trip was written, otherwise
                // "exported of total".
                if (tripsExported == tripsDone)
                    toast = TextFormatter.getText(MultiExportActivity.this, R.string.toast_all_exported, exportPath);
                else
                    toast = TextFormatter.getText(MultiExportActivity.this, 
                            R.string.toast_not_all_exported, tripsExported, tripsCount, exportPath);
                
                Toast.makeText(MultiExportActivity.this, toast, Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                // Moves both bars to the next trip, e.g. tripsDone 2 of 4 sets secondary 75 and
                // progress 50.
                progressDialog.setSecondaryProgress((tripsDone + 1) * 100 / tripsCount);
                progressDialog.setProgress(tripsDone * 100 / tripsCount);
            }
        }
    }
    
    /**
     * These defaults hold on a first launch, when there is no saved state to restore.
     */
    public MultiExportActivity() {
        super();
        controller = new Controller();
        progressDialog = null;
        
        tasksIds = new long[0];
        tripsCount = tripsDone = tripsExported = 0;
        exportPath = null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On a first launch savedInstanceState is null, so the first getInt throws, the catch
        // swallows it and the constructor defaults remain.
        try {
            tripsCount = savedInstanceState.getInt(SavedInstanceKey.TRIPS_COUNT.name());
            tripsDone = savedInstanceState.getInt(SavedInstanceKey.TRIPS_DONE.name());
            tripsExported = savedInstanceState.getInt(SavedInstanceKey.TRIPS_EXPORTED.name());
            exportPath = savedInstanceState.getString(SavedInstanceKey.EXPORT_PATH.name());
        }
        catch (NullPointerException e) { }
        
        try {
            // A null done button is tolerated; only the label changes.
            getDoneButton().setText(R.string.export_data);
        }
        catch (NullPointerException e) { }
        
        Settings settings = SettingsSystem.getInstance(this);
        appInfo = new AppInfo(this);
        database = DatabaseSQLite.getInstance(this, settings);
        
        // Restoring the ids lets this new instance recognise tasks queued before it was recreated.
        try {
            tasksIds = savedInstanceState.getLongArray(SavedInstanceKey.TASKS_IDS.name());
        }
        catch (NullPointerException e) { }
        
        asyncTaskQueue = AsyncTaskQueueImpl.getInstance();
        // The queue is a shared instance, so callbacks for running tasks reach whichever activity
        // is attached.
        asyncTaskQueue.attach(controller);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt(SavedInstanceKey.TRIPS_COUNT.name(), tripsCount);
        outState.putInt(SavedInstanceKey.TRIPS_DONE.name(), tripsDone);
        outState.putInt(SavedInstanceKey.TRIPS_EXPORTED.name(), tripsExported);
        outState.putString(SavedInstanceKey.EXPORT_PATH.name(), exportPath);
        // Saved so that ourTask still matches the queued tasks after recreation.
        outState.putLongArray(SavedInstanceKey.TASKS_IDS.name(), tasksIds);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        asyncTaskQueue.detach(controller);
        // Passes whether the activity is really finishing rather than being recreated.
        database.finish(isFinishing());
        
        // Dismissed and cleared here; a later instance builds its own dialog when its next own
        // task starts.
        removeProgressDialog();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_export_action, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        
        switch (item.getItemId()) {
        case R.id.export:
            selectDone();
            break;
            
        default:
            consumed = super.onOptionsItemSelected(item);
            break;
        }
        
        return consumed;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch(id) {
        case DIALOG_FILE_FORMAT:
            // Filled by ordinal so that the clicked item index maps straight back through
            // ExportType.values()[item].
            String[] formats = new String[ExportType.values().length];
            formats[ExportType.CSV.ordinal()] = getString(R.string.csv);
            formats[ExportType.GPX.ordinal()] = getString(R.string.gpx);
            formats[ExportType.KML.ordinal()] = getString(R.string.kml);
            
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    MultiExportActivity.this.export(ExportType.values()[item]);
                    // Removing rather than dismissing makes onCreateDialog build the dialog fresh
                    // the next time it is shown.
                    removeDialog(id);
                }
            };
            
            builder.setTitle(R.string.dialog_export_format);
            builder.setItems(formats, clickListener);
            dialog = builder.create();
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    protected void processSelection(long[] ids) {
        // The ids are not kept here; onActivityResult reads the selection again through
        // getSelectedIds.
        showDialog(DIALOG_FILE_FORMAT);
    }
    
    private void export(ExportType format) {
        Intent intent = new Intent(this, ChooseFileActivity.class);
        intent.putExtra(ChooseFileActivity.INTENT_MODE, ChooseFileActivity.MODE_SAVE_DIRECTORY);
        
        String exportPath = appInfo.getLastExportPath();
        // Falls back to the external storage root when no path is remembered or the remembered
        // directory no longer exists.
        if (exportPath == AppInfo.NO_IMPORT_PATH || !new File(exportPath).exists())
            exportPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        intent.putExtra(ChooseFileActivity.INTENT_START_PATH, exportPath);
        
        // The format travels as the request code and is recovered in onActivityResult.
        startActivityForResult(intent, format.ordinal());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ExportType format;
            try {
                // A request code that is not a format ordinal is ignored.
                format = ExportType.values()[requestCode];
            }
            catch (IndexOutOfBoundsException e) {
                return;
            }
            
            exportPath = data.getStringExtra(ChooseFileActivity.RESULT_PATH);
            File exportDir = new File(exportPath);
            // Creates the chosen directory, with any missing parents, before files are written
            // into it.
            if (!exportDir.exists())
                exportDir.mkdirs();
            appInfo.setLastExportPath(exportPath);
            
            // One exporter instance is shared by all tasks of this export; each case sets both the
            // exporter and the file extension.
            Exporter exporter = null;
            String extension = null;
            switch (format) {
            case CSV:
                exporter = new CSVExporter(database);
                extension = ".csv";
                break;
                
            case GPX:
                exporter = new GPXExporter(this, database);
                extension = ".gpx";
                break;
                
            case KML:
                exporter = new KMLExporter(database);
                extension = ".kml";
                break;
            }
            
            TripsList tripsList = database.getTripsList();
            List<String> names = new ArrayList<String>();
            long[] ids = getSelectedIds();
            // The counters are reset for the new batch, and tasksIds is sized to the selection
            // before any task is queued.
            tasksIds = new long[ids.length];
            tripsCount = ids.length;
            tripsDone = 0;
            for (int i=0; i<ids.length; i++) {
                Trip trip = tripsList.getById(ids[i]);
                
                // append a number to names already used in this export
                String realName = ChooseFileActivity.replaceIllegalCharacters(trip.getName());
                String currentName = realName;
                int counter = 1;
                boolean unique;
                // Retries until the name is unused, e.g. three trips named "Ride" become "Ride",
                // "Ride 2" and "Ride 3", because each clash bumps the counter and scans again.
                do {
                    unique = true;
                    for (String name : names)
                        if (name.compareTo(currentName) == 0) {
                            unique = false;
                            currentName = realName + " " + (++counter);
                            break;
                        }
                } while (!unique);
                names.add(currentName);
                
                // Builds the file path from the chosen directory, the unique name and the format's
                // extension.
                String path = new File(exportPath + "/" + currentName + extension).getAbsolutePath();
                ExtendedAsyncTask task = new ExportTripTask(asyncTaskQueue, path, exporter, trip);
                // The id is recorded before the task is queued, so callbacks for it are already
                // recognised.
                tasksIds[i] = task.getId();
                asyncTaskQueue.addTask(task);
            }
        }
    }
    
    /**
     * Safe to call repeatedly; it does nothing once the dialog is gone.
     */
    private void removeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
