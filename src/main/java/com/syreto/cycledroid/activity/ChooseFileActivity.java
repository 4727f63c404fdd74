/*
 * Lets the user browse the device's directories and pick a file to open, or type a name to save
 * under, then returns the chosen full path in the result intent. getDirectory lists a folder into
 * filesList, sorts it with this class's own compare, and binds it to the list. List taps descend
 * into folders or pick files, and the Back key walks back up the history stack. Save-mode input
 * passes through saveButton and dialogs before returnResult. Current path and filename survive
 * recreation through the saved Bundle, while the history stack is carried over through the
 * retained non-configuration object.
 */
package com.syreto.cycledroid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.file.FilesListAdapter;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ChooseFileActivity extends ListActivity implements View.OnClickListener,
                                            Comparator<Map<String, Object>>
{
	//------------------------------------------------------------------------
    //  Public stuff
   	//------------------------------------------------------------------------

    public static final String KEY_MODE = "mode";
	/**
	 * Intent extra keys: the caller passes the starting folder under the first and reads the
	 * chosen path back under the second.
	 */
	public static final String KEY_START_PATH = "start_path";
	public static final String KEY_RESULT_PATH = "result_path";

	/** Option for opening or saving file */
	public static final int MODE_OPEN = 1;
	/**
	 * Value of the KEY_MODE extra; onCreate falls back to MODE_OPEN when the extra is absent.
	 */
	public static final int MODE_SAVE = 0;

	/**
	 * Optional text placed before the cursor in the save-mode name field, with the suffix after
	 * it.
	 */
	public static final String KEY_FILENAME_PREFIX = "filename_prefix";

	public static final String KEY_FILENAME_SUFFIX = "filename_suffix";

    //------------------------------------------------------------------------
    //  Private stuff
    //------------------------------------------------------------------------

    private static final String ITEM_FILE = "file";
	/**
	 * Keys of each filesList map, bound by the adapter to the row views VIEW_FILE and VIEW_ICON.
	 */
	private static final String ITEM_ICON = "icon";

	/**
	 * Pseudo-entries shown above the folder contents; they are matched by these exact strings in
	 * clicks, icons and sorting.
	 */
	private static final String PATH_PARENT = "../";

	private static final String PATH_ROOT = "/";

	private static final int VIEW_FILE = R.id.file_row_text;
	private static final int VIEW_ICON = R.id.file_row_image;

	/**
	 * Name last picked or typed; returnResult appends it to currentPath.
	 */
	private String currentFilename = null;
	/**
	 * Rebuilt on every getDirectory call, and the adapter's row positions index into it.
	 */
	private List<Map<String, Object>> filesList;
	private int mode;
	/**
	 * Folders left by going forward, popped by the Back key.
	 */
	private Stack<String> history; // stack with path histories
	private ActivityManager activityManager;
	/**
	 * Folder being listed; stays null until the first getDirectory call.
	 */
	private String currentPath = null;
	private final Collator collator = Collator.getInstance();
	
	/**
	 * Bundle keys used only for instance-state saving, distinct from the intent extras above.
	 */
	private static final String KEY_CURRENT_PATH = "current_path";
	private static final String KEY_FILENAME = "filename";

	@Override protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_dialog_main);
		activityManager = new ActivityManagerSettings(this, SettingsSystem.getInstance(this));
		// Preset so that leaving through Back or cancel reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED, getIntent());

		// first, get saved variables (if any)
		String currentPathSaved = null;
		if( savedInstanceState != null ) {
			currentFilename = savedInstanceState.getString(KEY_FILENAME);
			currentPathSaved = savedInstanceState.getString(KEY_CURRENT_PATH);
		}
		
		// Second, get arguments from intent
		String currentPathIntent = getIntent().getStringExtra(KEY_START_PATH);

		// This local shadows the field, so the field is still null when getDirectory runs below.
		// Nothing is pushed onto history, which is not yet assigned at that point.
		String currentPath;
		if( currentPathSaved != null )
			currentPath = currentPathSaved;
		else if( currentPathIntent != null )
			currentPath = currentPathIntent;
		else
			currentPath = PATH_ROOT;
	
		// Saved state wins over the intent extra, which wins over the root folder.
		getDirectory(currentPath, false);
		
		// restore the history kept across configuration changes
		history = (Stack<String>)getLastNonConfigurationInstance();
		// Set only when a configuration change handed back the previous instance's stack.
		if( history == null )
			history = new Stack<String>();

		mode = getIntent().getIntExtra(KEY_MODE, MODE_OPEN);
	 
		switch( mode )
		{
			case MODE_SAVE:
				findViewById(R.id.cancel).setOnClickListener(this);
				findViewById(R.id.save).setOnClickListener(this);

				final String filenamePrefix = getIntent().getStringExtra(ChooseFileActivity.KEY_FILENAME_PREFIX);
				final String filenameSuffix = getIntent().getStringExtra(ChooseFileActivity.KEY_FILENAME_SUFFIX);

				final EditText filenameEditText = (EditText) this.findViewById(R.id.filename_edit);

				/** Put init text in the entry line, and place the cursor after the prefix */
				filenameEditText.requestFocus();
				// With prefix "track_" and suffix ".gpx" the field reads "track_.gpx" and the
				// cursor sits at 6, between them.
				filenameEditText.append(filenamePrefix == null ? "" : filenamePrefix);
				filenameEditText.append(filenameSuffix == null ? "" : filenameSuffix);
				filenameEditText.setSelection(filenamePrefix == null ? 0 : filenamePrefix.length());

				setTitle(R.string.label_file_dialog_save);
				break;

			case MODE_OPEN:
				(( LinearLayout ) findViewById(R.id.save_file_bar)).setVisibility(View.GONE);
				setTitle(R.string.label_file_dialog_open);
				break;
		}
	}


	/** Saves instance state before Activity destroying.
	 *  This needs to keep :
	 *  currentFilename
	 *  current path
	*/
	@Override protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		// Nothing is stored when the activity is closing for good, since it will not be recreated.
		if( !isFinishing() )
		{
			outState.putString(KEY_CURRENT_PATH, currentPath);
			if( currentFilename != null )
				outState.putString(KEY_FILENAME, currentFilename);
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the ActivityManagerSettings built in onCreate.
		activityManager.detachActivity(this);
	}

	/** Keeps history stack */
	@Override public Object onRetainNonConfigurationInstance()
	{
		// keep history stack
		return history;
	}

	private void returnResult()
	{
		final Intent intent = getIntent();
		// For example currentPath "/sdcard" and name "a.gpx" give "/sdcard/a.gpx". The same caller
		// intent is returned with the extra added.
		intent.putExtra(KEY_RESULT_PATH, currentPath + "/" + currentFilename);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Scans the files in a given directory.
	 * 
	 * @param directory directory to list; the root is listed if it can't be read
	 * @param back true if we are moving back in the history, false otherwise
	 */
	private void getDirectory(String directory, boolean back)
	{
		// save the current directory on the history stack if we aren't going
		// back.
		if( !back && currentPath != null )
			history.push(currentPath);

		// Pushes the old folder first, so Back can return to it, except when stepping back or on
		// the first call.
		currentPath = directory;
		filesList = new ArrayList<Map<String, Object>>();
		// listFiles yields null for a path that is not a readable directory. The listing then
		// falls back to the root and currentPath is corrected to match.
		File[] files = new File(directory).listFiles();
		if( files == null ) {
			currentPath = PATH_ROOT;
			files = new File(currentPath).listFiles(); 
		}

		((TextView) findViewById(R.id.path)).setText(getText(R.string.location) + ": " + currentPath);
		
		// adds the root and the parent in the list
		if( !currentPath.equals(PATH_ROOT) ) {
			// The root and parent shortcuts are left out at the root itself, so picking "../"
			// never has to go above "/".
			addItem(PATH_ROOT, getIcon(PATH_ROOT));
			addItem(PATH_PARENT, getIcon(PATH_PARENT));
		}

		// adds the children in the list
		for( File file : files ) {
			addItem(file.getName(), getIcon(file.getName()));
		}
		// Sorting with compare puts "/" first, then "../", then folders, then files.
		Collections.sort(filesList, this);

		final String[] from = { ITEM_FILE, ITEM_ICON };
		final int[] to = { VIEW_FILE, VIEW_ICON };
		// A fresh adapter is built over the new list each time instead of updating the old one.
		final SimpleAdapter fileListAdapter = new SimpleAdapter(this, filesList, R.layout.file_dialog_row, from, to);
		fileListAdapter.notifyDataSetChanged();
		setListAdapter(fileListAdapter);
	}

	private int getIcon(String filename) {
		if( filename.equals(PATH_ROOT) )
			return R.drawable.file_icon_directory; 
		// The name is resolved against currentPath, which getDirectory has already updated. "../"
		// is therefore checked as the real parent folder.
		return FilesListAdapter.getIcon(new File(currentPath + "/" + filename));
	}
	
	private void addItem(String fileName, int imageId) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(ITEM_FILE, fileName);
		item.put(ITEM_ICON, imageId);
		filesList.add(item);
	}

	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_CANT_READ = 0;
	private static final int DIALOG_CONFIRM_OVERWRITE = 1;
	private static final int DIALOG_INCORRECT_FILENAME = 2;

	@Override protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch( id ) {
			case DIALOG_CANT_READ:
				final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Each listener removes its dialog instead of only dismissing it, so the
						// next showDialog builds it again. That way the title picks up the current
						// currentFilename.
						removeDialog(id);
					}
				};

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.alert_title_cant_read);
				builder.setMessage(R.string.alert_message_cant_read);
				builder.setPositiveButton(R.string.ok, okListener);
				dialog = builder.create();
				break;

			case DIALOG_CONFIRM_OVERWRITE:
				final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// BUTTON1 is the positive ("Yes") button. "No" only closes the dialog and
						// leaves the user in the chooser.
						if( which == Dialog.BUTTON1 ) // Yes
							returnResult();
						removeDialog(id);
					}
				};

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(currentFilename);
				builder.setMessage(R.string.confirm_message_overwrite);
				builder.setPositiveButton(R.string.yes, confirmListener);
				builder.setNegativeButton(R.string.no, confirmListener);
				dialog = builder.create();
				break;

			case DIALOG_INCORRECT_FILENAME:
				final DialogInterface.OnClickListener neutralOkListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						removeDialog(id);
					}
				};

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(currentFilename);
				builder.setMessage(R.string.alert_message_incorrect_filename);
				builder.setNeutralButton(R.string.ok, neutralOkListener);
				dialog = builder.create();
				break;
		}

		return dialog;
	}

	@Override protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		File file;
		
		// The position matches filesList because the adapter was built on that same list.
		String fileOrDir = (String)filesList.get(position).get(ITEM_FILE);
		
		if( fileOrDir.equals(PATH_PARENT) ) {
			file = new File(currentPath).getParentFile();
		} else if( fileOrDir.equals(PATH_ROOT) ) {
			file = new File(PATH_ROOT);
		} else {
			file = new File(currentPath + "/" + fileOrDir);
		}
		
		// entered new directory?
		if( file.isDirectory() ) {
			// Unreadable folders are not entered; a dialog explains instead, and history is left
			// unchanged.
			if( file.canRead() )
				getDirectory(file.getAbsolutePath(), false);
			else
				showDialog(DIALOG_CANT_READ);
		} else {
			// In save mode a tapped file only fills the name field, and the save button still has
			// to confirm it. In open mode the tap returns at once.
			switch( mode ) {
			case MODE_SAVE:
				((EditText)findViewById(R.id.filename_edit)).setText(file.getName());
				break;
			case MODE_OPEN:
				currentFilename = file.getName();
				returnResult();
				break;
			}
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back walks the folder history first. With an empty history the default handling
			// finishes the activity with the preset cancel result.
			if( !history.empty() ) {
				String path = history.pop();
				getDirectory(path, true);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void saveButton()
	{
		// The typed text replaces any earlier name, so the dialogs' titles show exactly what will
		// be returned.
		currentFilename = ((EditText) findViewById(R.id.filename_edit)).getText().toString();
		// An empty name does nothing, and no dialog appears.
		if( currentFilename.length() > 0 ) {
			File file = new File(currentPath + "/" + currentFilename);
			// An existing file asks before overwriting. An existing non-file, such as a folder, is
			// refused. A new name returns right away.
			if( file.exists() ) {
				if( file.isFile() )
					showDialog(DIALOG_CONFIRM_OVERWRITE);
				else
					showDialog(DIALOG_INCORRECT_FILENAME);
			} else
				returnResult();
		}
	}

	public void onClick(View v)
	{
		switch( v.getId() ) {
			case R.id.save:
				saveButton();
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}

	/**
	 * Orders filesList entries. Each check on the first argument comes before the matching check
	 * on the second, so "/" ranks above "../".
	 */
	public int compare(Map<String, Object> object1, Map<String, Object> object2) {
		// return a negative integer, zero, or a positive integer as the first argument
		// is less than, equal to, or greater than the second

		String filename1 = (String)object1.get(ITEM_FILE);
		String filename2 = (String)object2.get(ITEM_FILE);

		if( filename1.equals(PATH_ROOT) )
			return -1;
		if( filename2.equals(PATH_ROOT) )
			return 1;
		if( filename1.equals(PATH_PARENT) )
			return -1;
		if( filename2.equals(PATH_PARENT) )
			return 1;
		// Folder tests hit the file system on each comparison, resolving names against
		// currentPath.
		File file1 = new File(currentPath + "/" + filename1);
		File file2 = new File(currentPath + "/" + filename2);
		if( file1.isDirectory() && !file2.isDirectory() )
			return -1;
		if( file2.isDirectory() && !file1.isDirectory() )
			return 1;
		// Entries of the same kind are ordered by the default locale's collation rules rather than
		// raw character codes.
		return collator.compare(file1.getName(), file2.getName());
	}
}
