/*
 * Shows one trip's data as a zoomable line graph (distance against altitude, distance against
 * speed, or time against speed) and can save it as a PNG image. The intent selects the trip and
 * graph type, onCreate picks the matching generator, and a GenerateDataTask builds the points in
 * the background. The task reports back through taskStarts, updateProgress and taskFinishes, and
 * taskFinishes builds the graph view. Across a configuration change the running task and the
 * captured bitmap are handed to the new instance through onRetainNonConfigurationInstance. The
 * zoom viewport goes through the saved-state bundle. Settings changes arrive as Observer updates
 * and swap the axis label formatters in place.
 */
package com.syreto.cycledroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jjoe64.graphview.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LabelFormatter;
import com.jjoe64.graphview.LineGraphView;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.asynctask.AsyncTaskActivity;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.asynctask.GenerateDataTask;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.graph.AltitudeFormatter;
import com.syreto.cycledroid.graph.DistanceAltitudeGenerator;
import com.syreto.cycledroid.graph.DistanceFormatter;
import com.syreto.cycledroid.graph.DistanceSpeedGenerator;
import com.syreto.cycledroid.graph.GraphDataGenerator;
import com.syreto.cycledroid.graph.SpeedFormatter;
import com.syreto.cycledroid.graph.TimeFormatter;
import com.syreto.cycledroid.graph.TimeSpeedGenerator;
import com.syreto.cycledroid.model.Format;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity showing one of the three graphs 
 */
public class GraphActivity extends Activity implements AsyncTaskActivity, Observer
{
    /**
     * Intent extra keys that callers set. KEY_ID holds the trip id as a long, and KEY_TYPE holds
     * one of the TYPE_ constants below.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    
    /**
     * Graph types, used as the value of KEY_TYPE. onCreate, taskFinishes and onSettingsChanged all
     * switch on them.
     */
    public static final int TYPE_DISTANCE_ALTITUDE = 0;
    public static final int TYPE_DISTANCE_SPEED = 1;
    public static final int TYPE_TIME_SPEED = 2;
    
    /**
     * Default read back when an intent extra is absent. It matches none of the TYPE_ constants, so
     * no generator is chosen.
     */
    private static final int NO_KEY = -1;
    
    /**
     * Id passed to showDialog when there is no graph to save; onCreateDialog builds the alert for
     * it.
     */
    private static final int DIALOG_NO_GRAPH = 0;
    
    /**
     * Bundle keys for the graph's viewport start and size, written in onSaveInstanceState and read
     * in taskFinishes.
     */
    private static final String KEY_VIEWPORT_START = "viewport_start";
    private static final String KEY_VIEWPORT_SIZE = "viewport_size";
    
    /**
     * Request code for ChooseFileActivity, matched in onActivityResult.
     */
    private static final int REQUEST_SAVE_GRAPH = 0;
    
    /**
     * Keys of the map returned by onRetainNonConfigurationInstance and read back in onCreate.
     */
    private static final int INDEX_GENERATE_TASK = 0;
    private static final int INDEX_BITMAP = 1;
    
    private Trip trip;
    private int type;
    
    private Settings settings;
    private Database database;
    private ActivityManager activityManager;
    private Format format;
    
    private GenerateDataTask generateDataTask;
    /**
     * Set once in onCreate from the type and handed to every GenerateDataTask this instance
     * starts.
     */
    private GraphDataGenerator generator;
    
    /**
     * Kept from onCreate until the first graph is built so its viewport can be reapplied.
     * startGenerateDataTask clears it.
     */
    private Bundle savedInstanceState;
    
    private ProgressDialog progressDialog;
    private LineGraphView graphView;
    /**
     * The current axis formatters. They are kept so onSettingsChanged can replace one axis and
     * pass the unchanged other one back to setFormatters.
     */
    private LabelFormatter xFormatter;
    private LabelFormatter yFormatter;
    
    /**
     * Snapshot of the drawn graph, taken in saveGraph and written out in onActivityResult. It is
     * retained across configuration changes because the file choice may return to a new instance.
     */
    private Bitmap bitmap;

    public GraphActivity ()
    {
        super();
        progressDialog = null;
        generateDataTask = null;
        graphView = null;
        bitmap = null;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.savedInstanceState = savedInstanceState;
        
        Intent intent = getIntent ();
        // NO_KEY is the default, so a missing or unknown type leaves generator unset by the switch
        // below.
        type = intent.getIntExtra(KEY_TYPE, NO_KEY);
        
        settings = SettingsSystem.getInstance (this);
        activityManager = new ActivityManagerSettings (this, settings);
        
        database = DatabaseSQLite.getInstance (this, settings);
        
        format = new FormatterSettings (this, settings).getFormat();
        
        switch (type)
        {
        case TYPE_DISTANCE_ALTITUDE:
            generator = new DistanceAltitudeGenerator(database);
            break;
        case TYPE_DISTANCE_SPEED:
            generator = new DistanceSpeedGenerator(database);
            break;
        case TYPE_TIME_SPEED:
            generator = new TimeSpeedGenerator(database);
            break;
        default:
            break;
        }
        
        // The trip id extra is a long. A missing extra falls back to NO_KEY, which is widened to
        // -1L.
        long id = intent.getLongExtra (KEY_ID, NO_KEY);
        trip = database.getTripsList ().getById (id);
        
        String typeName = null;
        switch (type)
        {
        case TYPE_DISTANCE_ALTITUDE:
            typeName = getString (R.string.label_graph_distance_altitude);
            break;
        case TYPE_DISTANCE_SPEED:
            typeName = getString (R.string.label_graph_distance_speed);
            break;
        case TYPE_TIME_SPEED:
            typeName = getString (R.string.label_graph_time_speed);
            break;
        default:
            break;
        }
        setTitle (trip.getName () + getString (R.string.trip_name_separator) + typeName);
        
        // Non-null only when this instance replaces one destroyed by a configuration change. It
        // holds the map built in onRetainNonConfigurationInstance.
        Map<Integer, Object> nonConfigurationInstance =
                (Map<Integer, Object>)getLastNonConfigurationInstance ();
        if (nonConfigurationInstance != null)
        {
            generateDataTask = (GenerateDataTask)nonConfigurationInstance.get (INDEX_GENERATE_TASK);
            bitmap = (Bitmap)nonConfigurationInstance.get (INDEX_BITMAP);
            
            // A retained task is reattached instead of restarted, so its progress and result reach
            // this instance. If there is no task, the data is generated again.
            if (generateDataTask != null)
            {
                generateDataTask.attach (this);
            }
            else
            {
                startGenerateDataTask ();
            }
        }
        else
        {
            startGenerateDataTask ();
        }
        
        // Registered here and removed in onDestroy. update then forwards each change to
        // onSettingsChanged.
        settings.addObserver (this);
    }
    
    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        
        // The dialog belongs to this window, so it is closed before the activity goes away.
        if (progressDialog != null)
        {
            progressDialog.dismiss ();
        }
        
        settings.deleteObserver (this);
        activityManager.detachActivity (this);
        // isFinishing tells the database whether the activity is really closing or only being
        // recreated.
        database.finish (isFinishing ());
    }

    @Override
    public void update (Observable observable, Object data)
    {
        onSettingsChanged ((Settings.SettingType)data);
    }
    
    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);
        
        // The viewport is saved only when a graph exists and the activity is not closing.
        // Otherwise taskFinishes finds no keys and keeps the default viewport.
        if (!isFinishing () && (graphView != null))
        {
            outState.putDouble (KEY_VIEWPORT_START, graphView.getViewportStart ());
            outState.putDouble (KEY_VIEWPORT_SIZE, graphView.getViewportSize ());
        }
    }
    
    @Override
    protected Dialog onCreateDialog (int id)
    {
        // Stays null for any id other than DIALOG_NO_GRAPH.
        Dialog dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder (this);

        switch (id)
        {
        case DIALOG_NO_GRAPH:
            builder.setIcon (android.R.drawable.ic_dialog_alert);
            builder.setTitle (R.string.alert_title_no_graph);
            builder.setMessage (R.string.alert_message_no_graph);
            builder.setNeutralButton (R.string.ok, null);
            dialog = builder.create ();
            break;
        }

        return dialog;
    }

    private void startGenerateDataTask ()
    {
        // Clearing the saved state means a fresh or refreshed graph starts at the default
        // viewport. A saved viewport is reapplied only when a retained task finishes in the new
        // instance.
        savedInstanceState = null;
        
        generateDataTask = new GenerateDataTask (this, trip, generator);
        generateDataTask.execute ();
    }
    
    private void createDistanceAltitudeGraph (GraphViewData[] data)
    {
        // Each builder stores its formatters in the fields so later unit changes can update them.
        // Each series gets its own colour: green, red or yellow.
        xFormatter = new DistanceFormatter (format, settings.getDistanceUnit ());
        yFormatter = new AltitudeFormatter (format, settings.getAltitudeUnit ());
        graphView = new LineGraphView (this, "", xFormatter, yFormatter);
        GraphViewSeries series = new GraphViewSeries (Color.GREEN, data);
        graphView.addSeries (series);
    }
    
    private void createDistanceSpeedGraph (GraphViewData[] data)
    {
        xFormatter = new DistanceFormatter (format, settings.getDistanceUnit ());
        yFormatter = new SpeedFormatter (format, settings.getSpeedUnit ());
        graphView = new LineGraphView (this, "", xFormatter, yFormatter);
        GraphViewSeries series = new GraphViewSeries (Color.RED, data);
        graphView.addSeries (series);
    }
    
    private void createTimeSpeedGraph (GraphViewData[] data)
    {
        xFormatter = new TimeFormatter (format);
        yFormatter = new SpeedFormatter (format, settings.getSpeedUnit ());
        graphView = new LineGraphView (this, "", xFormatter, yFormatter);
        GraphViewSeries series = new GraphViewSeries (Color.YELLOW, data);
        graphView.addSeries (series);
    }
    
    /**
     * Creates the menu
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Three separate menu resources are inflated into one menu: refresh, save graph and
        // settings.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_refresh, menu);
        inflater.inflate(R.menu.option_save_graph, menu);
        inflater.inflate(R.menu.option_settings, menu);
        return true;
    }
    
    /**
     * Handler for menu items
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.refresh:
            // Refresh reruns generation with the same trip and generator. taskStarts then removes
            // the old graph.
            startGenerateDataTask ();
            return true;
        case R.id.save_graph:
            saveGraph ();
            return true;
        case R.id.settings:
            startActivity (new Intent(this, SettingsActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    private void saveGraph ()
    {
        // graphView is null while loading, when the data is empty, or before the first task
        // finishes.
        if (graphView == null)
        {
            showDialog (DIALOG_NO_GRAPH);
        }
        else
        {
            // Get bitmap
            graphView.setDrawingCacheEnabled (true);
            // The copy is taken at once from the graph's drawing cache, so later redraws or
            // removal of the view do not change what gets saved.
            bitmap = Bitmap.createBitmap(graphView.getDrawingCache ());
            // Start ChooseFileActivity for saving
            Intent intent = new Intent (this, ChooseFileActivity.class);
            // Asks the file chooser for a single save target. It starts at external storage and
            // proposes the trip name with a .png suffix.
            intent.putExtra (ChooseFileActivity.INTENT_MODE, ChooseFileActivity.MODE_SAVE_SINGLE);
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            intent.putExtra (ChooseFileActivity.INTENT_START_PATH, basePath);
            intent.putExtra (ChooseFileActivity.INTENT_FILENAME_PREFIX, trip.getName ());
            intent.putExtra (ChooseFileActivity.INTENT_FILENAME_SUFFIX, ".png");
            startActivityForResult (intent, REQUEST_SAVE_GRAPH);
        }
    }
    
    /**
     * Keeps the data generation task and the bitmap so they could be retrieved after
     * a configuration change
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Detaching stops the task from calling back into this instance, which is about to be
        // destroyed. onCreate of the next instance attaches it again.
        if (generateDataTask != null)
        {
            generateDataTask.detach ();
        }
        
        // Either entry may be null. onCreate starts a new task when the task entry is null.
        Map<Integer, Object> map = new HashMap<Integer, Object>();

        map.put (INDEX_GENERATE_TASK, generateDataTask);
        map.put (INDEX_BITMAP, bitmap);
        
        return map;
    }

    @Override
    public void taskFinishes (ExtendedAsyncTask task)
    {
        // The dialog is dismissed and cleared before anything else, whichever task finished.
        if (progressDialog != null)
        {
            progressDialog.dismiss ();
            progressDialog = null;
        }
        
        // Only the task this instance holds is handled. A result from any other task only closes
        // the dialog.
        if (task == generateDataTask)
        {
            removeGraph ();
            GraphViewData[] data = generateDataTask.getData ();
            // The layout is inflated again each time a task finishes. The no_data view and the
            // graph container are then looked up in the fresh layout.
            setContentView (R.layout.graph);
            // A null result shows the no_data message and leaves graphView null, so saving and
            // unit changes do nothing to a graph.
            if (data == null)
            {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.no_data).setVisibility(View.GONE);
                switch (type)
                {
                case TYPE_DISTANCE_ALTITUDE:
                    createDistanceAltitudeGraph (data);
                    break;
                case TYPE_DISTANCE_SPEED:
                    createDistanceSpeedGraph (data);
                    break;
                case TYPE_TIME_SPEED:
                    createTimeSpeedGraph (data);
                    break;
                default:
                    break;
                }
                
                // A missing key reads as NaN. The viewport is therefore set only when both start
                // and size were saved, for example 12.5 and 40.0.
                if (savedInstanceState != null)
                {
                    double viewportStart = savedInstanceState.getDouble (
                            KEY_VIEWPORT_START, Double.NaN);
                    double viewportSize = savedInstanceState.getDouble (
                            KEY_VIEWPORT_SIZE, Double.NaN);
                    if (!Double.isNaN (viewportStart) && !Double.isNaN (viewportSize))
                    {
                        graphView.setViewport(viewportStart, viewportSize);
                    }
                }
                // Zooming is enabled after any restored viewport is set.
                graphView.setScalable (true);
                // The speed graphs start at 0; the altitude graph does so only with the "altitude
                // graph from zero" setting, else at its lowest altitude.
                if ((type != TYPE_DISTANCE_ALTITUDE) || settings.getGraphAltitudeZero ())
                {
                    graphView.setManualMinYAxisBound (0.0);
                }
                ((LinearLayout)findViewById (R.id.graph)).addView (graphView);
            }
        }
    }
    
    @Override
    public void taskStarts (ExtendedAsyncTask task)
    {
        // Any graph still shown is removed, so saveGraph and onSettingsChanged see no graph while
        // data loads.
        removeGraph ();
        
        progressDialog = new ProgressDialog (this);
        progressDialog.setProgressStyle (ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled, so it stays up until taskFinishes or onDestroy dismisses
        // it.
        progressDialog.setCancelable (false);
        if (task == generateDataTask)
        {
            progressDialog.setMessage (getString (R.string.progress_loading_drawing));
        }
        progressDialog.show ();
    }
    
    /**
     * Detaches the view from the current layout's container and nulls the field, which other
     * methods read as having no graph.
     */
    private void removeGraph ()
    {
        if (graphView != null)
        {
            ((LinearLayout)findViewById (R.id.graph)).removeView (graphView);
            graphView = null;
        }
    }

    @Override
    public void updateProgress (ExtendedAsyncTask task, int progress)
    {
        // Relies on taskStarts having created the dialog before the task reports any progress.
        progressDialog.setProgress (progress);
    }

    /**
     * Replaces only the formatter for an axis that shows the changed unit. For example, a speed
     * unit change on the distance–altitude graph changes nothing.
     */
    public void onSettingsChanged (final Settings.SettingType setting)
    {
        Runnable run = new Runnable ()
        {
            @Override
            public void run ()
            {
                // No graph is shown while loading or when there is no data
                if (graphView == null)
                {
                    // Returning here leaves the formatter fields unchanged. The next task creates
                    // new ones from the current settings anyway.
                    return;
                }
                switch (setting)
                {
                case SPEED_UNIT:
                    if ((type == TYPE_DISTANCE_SPEED) || (type == TYPE_TIME_SPEED))
                    {
                        yFormatter = new SpeedFormatter (format, settings.getSpeedUnit ());
                        graphView.setFormatters (xFormatter, yFormatter);
                    }
                    break;
                case DISTANCE_UNIT:
                    if ((type == TYPE_DISTANCE_ALTITUDE) || (type == TYPE_DISTANCE_SPEED))
                    {
                        xFormatter = new DistanceFormatter (format, settings.getDistanceUnit ());
                        graphView.setFormatters (xFormatter, yFormatter);
                    }
                    break;
                case ALTITUDE_UNIT:
                    if (type == TYPE_DISTANCE_ALTITUDE)
                    {
                        yFormatter = new AltitudeFormatter (format, settings.getAltitudeUnit ());
                        graphView.setFormatters (xFormatter, yFormatter);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        // The observer may be called off the UI thread, and runOnUiThread makes sure the view is
        // changed on the UI thread.
        runOnUiThread (run);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // A cancelled chooser returns a result other than RESULT_OK, and nothing is saved.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case REQUEST_SAVE_GRAPH:
                // The chooser returns the chosen file path under RESULT_PATH.
                String path = data.getStringExtra (ChooseFileActivity.RESULT_PATH);
                // Replace transparent pixels with black so the saved image has an
                // opaque background.
                for (int x = 0; x < bitmap.getWidth (); x++)
                {
                    for (int y = 0; y < bitmap.getHeight (); y++)
                    {
                        // A pixel value of 0 is fully transparent black in ARGB.
                        if (bitmap.getPixel (x, y) == 0)
                        {
                            bitmap.setPixel (x, y, Color.BLACK);
                        }
                    }
                }
                // The stream is closed by try-with-resources whether compress succeeds or throws.
                try (FileOutputStream out = new FileOutputStream (path))
                {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    String text = getString (R.string.toast_saved_graph) + " ";
                    text = text + path + ".";
                    Toast.makeText (this, text, Toast.LENGTH_LONG).show ();
                }
                catch (Exception e)
                {
                    // Any exception, including a failure to open the path, shows a failure toast
                    // that names the path instead of ending the activity.
                    String text = getString (R.string.toast_save_graph_failed1) + " ";
                    text = text + path + " " + getString(R.string.toast_save_graph_failed2);
                    Toast.makeText (this, text, Toast.LENGTH_LONG).show ();
                }
                return;
            }
        }
    }
}
