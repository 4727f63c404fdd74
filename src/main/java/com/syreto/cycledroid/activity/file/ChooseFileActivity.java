/*
 * A list-based file browser that lets a caller pick one file to open, several files to open, a
 * file name to save to, or a directory to save into; an integer mode extra chooses which, and the
 * chosen paths come back in result extras. onCreate sets up the widgets for the mode, picks a
 * start path from saved state, the intent or root, and loads it through getDirectory. getDirectory
 * rebuilds and sorts the list adapter, and it pushes the previous path onto a history stack that
 * the Back key pops. That stack survives configuration changes through
 * onRetainNonConfigurationInstance. One Controller instance handles button clicks, sorts the
 * entries and strips illegal characters from typed names.
 */
package com.syreto.cycledroid.activity.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.DonateActivity;
import com.syreto.cycledroid.activity.HelpActivity;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class ChooseFileActivity extends ListActivity {
	
	// Intent extras
	
	public static final String INTENT_MODE = IntentKey.MODE.name();
	public static final String INTENT_START_PATH = IntentKey.START_PATH.name();
	public static final String INTENT_FILENAME_SUFFIX = IntentKey.FILENAME_SUFFIX.name();
	public static final String INTENT_FILENAME_PREFIX = IntentKey.FILENAME_PREFIX.name();
    /**
     * These values are Mode ordinals: SAVE_SINGLE is 0, OPEN_SINGLE 1, SAVE_DIRECTORY 2,
     * OPEN_MULTIPLE 3. onCreate indexes Mode.values() with the received int, so reordering Mode
     * changes what callers' numbers mean.
     */
    public static final int MODE_SAVE_SINGLE = Mode.SAVE_SINGLE.ordinal();
    public static final int MODE_OPEN_SINGLE = Mode.OPEN_SINGLE.ordinal();
    public static final int MODE_SAVE_DIRECTORY = Mode.SAVE_DIRECTORY.ordinal();
    public static final int MODE_OPEN_MULTIPLE = Mode.OPEN_MULTIPLE.ordinal();
    
    // Returned extras
    
	public static final String RESULT_PATH = ResultType.PATH.name();
	/**
	 * RESULT_PATH carries one path string; RESULT_PATHS carries a String array, used only by the
	 * multiple-open mode.
	 */
	public static final String RESULT_PATHS = ResultType.PATHS.name();
	
	/**
	 * Both entries are added to every listing except the root's, and compare sorts them ahead of
	 * everything else.
	 */
	private static final String PATH_ROOT = "/";
	private static final String PATH_PARENT = "../";
	
	/**
	 * Minimum milliseconds between two illegal-character toasts from filter, so rapid typing shows
	 * at most one toast per interval.
	 */
	private static final long ILLEGAL_TOAST_INTERVAL = 3000;
	
	/** Illegal characters for Linux filesystem. */
	private static final char[] ILLEGAL_CHARACTERS = { '\0', '/' };

	/**
	 * One instance serves as the button click listener, the list comparator and the filename input
	 * filter.
	 */
	private final Controller controller = new Controller();
	
	private Settings settings;
	private ActivityManager activityManager;
	
	private Mode mode;
	private FilesListAdapter adapter;
	/**
	 * Canonical paths visited before the current one. Forward navigation pushes; the Back key pops
	 * with back=true, so the popped path is not pushed again.
	 */
	private Stack<String> history;
	
	/**
	 * Results are built as currentPath + "/" + currentFilename, for example "/sdcard" and "a.gpx"
	 * give "/sdcard/a.gpx".
	 */
	private String currentFilename = null;
	private String currentPath = null;
	
	/**
	 * Assigned only in OPEN_MULTIPLE mode, and every use is guarded by that mode or reached only
	 * from its widgets.
	 */
	private ViewGroup selectAll;
	private CheckBox selectAllCheckBox;
	
	/** Time (in milliseconds) when illegal characters toast was shown. */ 
	private long illegalToastShown = 0;
	
	/**
	 * Collator for the default locale, giving locale-aware alphabetical order inside each group in
	 * compare.
	 */
	private final Collator collator = Collator.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_dialog_main);
        // Cancel is the default result, so leaving by Back or Cancel without an explicit result
        // reports RESULT_CANCELED with the original intent.
        setResult(RESULT_CANCELED, getIntent());
        
        this.settings = SettingsSystem.getInstance(this);
        this.activityManager = new ActivityManagerSettings(this, settings);
        
        // Missing extra defaults to OPEN_SINGLE; a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        this.mode = Mode.values()[getIntent().getIntExtra(INTENT_MODE,
        		Mode.OPEN_SINGLE.ordinal())];
        
        switch (mode) {
        case SAVE_SINGLE:
        case SAVE_DIRECTORY:
        	// If either button is absent from the layout, findViewById returns null and the
        	// resulting exception is ignored so setup continues.
        	try {
	        	findViewById(R.id.cancel).setOnClickListener(controller);
	        	findViewById(R.id.save).setOnClickListener(controller);
        	} catch (NullPointerException e) {}
        	
        	String filenamePrefix = getIntent().getStringExtra(INTENT_FILENAME_PREFIX);
        	String filenameSuffix = getIntent().getStringExtra(INTENT_FILENAME_SUFFIX);
        	// Prefix and suffix are sanitised before display, each illegal character becoming "-",
        	// for example "a/b" becomes "a-b", and a toast says so.
        	if (containsIllegalCharacters(filenamePrefix) ||
        			containsIllegalCharacters(filenameSuffix)) {
        		filenamePrefix = replaceIllegalCharacters(filenamePrefix);
            	filenameSuffix = replaceIllegalCharacters(filenameSuffix);
            	Toast toast = Toast.makeText(this, R.string.illegal_replaced,
            			Toast.LENGTH_LONG);
            	toast.setGravity(Gravity.CENTER, 0, 0);
            	toast.show();
        	}
        	EditText filenameEditText = (EditText) findViewById(R.id.filename_edit);
        	filenameEditText.requestFocus();
        	// Text becomes prefix then suffix with the cursor between them, so typing lands in the
        	// middle: prefix "ride_" and suffix ".gpx" give "ride_.gpx" with the cursor at 5.
        	filenameEditText.append(filenamePrefix != null ? filenamePrefix : "");
        	filenameEditText.append(filenameSuffix != null ? filenameSuffix : "");
        	filenameEditText.setSelection(filenamePrefix != null ?
        			filenamePrefix.length() : 0);
        	// Installed after the initial text is placed, so only later edits pass through
        	// Controller.filter.
        	filenameEditText.setFilters(new InputFilter[] { controller });
        	
        	if (mode == Mode.SAVE_DIRECTORY) {
        		filenameEditText.setHint(getString(R.string.directory_name_hint));
        		setTitle(R.string.label_directory_dialog_save);
        	} else {
        		filenameEditText.setHint(getString(R.string.filename_hint));
        		setTitle(R.string.label_file_dialog_save);
        	}
        	
        	findViewById(R.id.save_file_bar).setVisibility(View.VISIBLE);
        	
        	break;
        	
        case OPEN_SINGLE:
        	setTitle(R.string.label_file_dialog_open);
        	break;
        	
        case OPEN_MULTIPLE:
        	try {
	        	findViewById(R.id.cancel_open).setOnClickListener(controller);
	        	findViewById(R.id.open).setOnClickListener(controller);
        	} catch (NullPointerException e) {}
        	selectAll = (ViewGroup) findViewById(R.id.select_all);
        	selectAll.setVisibility(View.VISIBLE);
        	selectAll.setOnClickListener(controller);
        	setTitle(R.string.label_file_dialog_open_multiple);
        	getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        	findViewById(R.id.open_files_bar).setVisibility(View.VISIBLE);
        	
        	selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        	
        	break;
        	
        default:
        	break;
        }
        
        // Start path priority: the path saved before recreation, then the intent extra, then root.
        String startPathSaved = null;
        if (savedInstanceState != null) {
        	currentFilename = savedInstanceState.getString(
        			SavedInstanceKey.FILENAME.name());
        	startPathSaved = savedInstanceState.getString(
        			SavedInstanceKey.CURRENT_PATH.name());
        }
        String startPathOption = getIntent().getStringExtra(INTENT_START_PATH);
        String startPath;
        if (startPathSaved != null)
        	startPath = startPathSaved;
        else if (startPathOption != null)
        	startPath = startPathOption;
        else
        	startPath = PATH_ROOT;
        
        // Canonicalising resolves "..", "." and symbolic links; on IOException the raw string is
        // kept.
        try {
			startPath = new File(startPath).getCanonicalPath();
		} catch (IOException e) { }
        
        // Runs before history is assigned; this works only because currentPath is still null on a
        // fresh instance, so getDirectory skips the push.
        getDirectory(startPath, false);
        
        // After a configuration change the retained map returns the old history stack; otherwise a
        // new empty one is made.
        @SuppressWarnings("unchecked")
		Map<PreviousInstanceKey,Object> previousInstance =
        	(Map<PreviousInstanceKey,Object>) getLastNonConfigurationInstance();
        if (previousInstance == null)
        	history = new Stack<String>();
        else
        	history = (Stack<String>) previousInstance.get(
        			PreviousInstanceKey.HISTORY);
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The path is always saved; the filename only once one has been chosen or typed and a save
		// attempted.
		outState.putString(SavedInstanceKey.CURRENT_PATH.name(), currentPath);
		if (currentFilename != null)
			outState.putString(SavedInstanceKey.FILENAME.name(), currentFilename);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.detachActivity(this);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Handing the history over keeps Back navigation working after rotation, which the Bundle
    	// state alone would not restore.
    	Map<PreviousInstanceKey,Object> map =
    			new HashMap<PreviousInstanceKey,Object>();
    	map.put(PreviousInstanceKey.HISTORY, history);
    	return map;
    }
	
	/**
	 * Null counts as having no illegal characters; otherwise true as soon as any listed character
	 * occurs.
	 */
	private static boolean containsIllegalCharacters(final String filename) {
		if (filename != null) {
			for (char c : ILLEGAL_CHARACTERS)
				if (filename.contains(Character.toString(c)))
					return true;
			return false;
		} else
			return false;
	}
	
	/**
	 * The public form replaces with "-"; filter calls the two-argument form with "" to delete
	 * instead.
	 */
	public static String replaceIllegalCharacters(final String filename) {
		return replaceIllegalCharacters(filename, "-");
	}
	
	private static String replaceIllegalCharacters(final String filename,
			final String with) {
		// Null passes through unchanged, so callers may hand over absent intent extras.
		String result = filename;
		if (result == null)
			return null;
		for (char c : ILLEGAL_CHARACTERS)
			result = result.replace(Character.toString(c), with);
		return result;
	}
	
	private void returnResult() {
		Intent intent = getIntent();
		intent.putExtra(RESULT_PATH, currentPath + "/" + currentFilename);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Lists a directory into a fresh sorted adapter. back=false records the old path in history
	 * first. A path that cannot be listed falls back to root, after the push has already happened.
	 */
	private void getDirectory(String directory, final boolean back) {
		if (!back && currentPath != null)
       		history.push(currentPath);
		
		try {
			directory = new File(directory).getCanonicalPath();
		} catch (IOException e) { }
		
		currentPath = directory;
		
		List<String> filesList = new ArrayList<String>();
		File[] files = new File(directory).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so the view
		// shows root instead.
		if (files == null) {
			currentPath = PATH_ROOT;
			directory = currentPath;
			files = new File(directory).listFiles();
		}
		
		((TextView) findViewById(R.id.path)).setText(getText(R.string.location)
				+ ": " + currentPath);
		
		// At root neither the root nor the parent entry is offered.
		if (currentPath.compareTo(PATH_ROOT) != 0) {
			filesList.add(PATH_ROOT);
			filesList.add(PATH_PARENT);
		}
		
		for (File file : files) {
			filesList.add(file.getName());
		}
		
		// The comparator builds files from currentPath, so currentPath must already hold the new
		// directory here.
		Collections.sort(filesList, controller);
		
		adapter = new FilesListAdapter(this, getListView(), currentPath,
				filesList, mode == Mode.OPEN_MULTIPLE);
		setListAdapter(adapter);
		
		// Select-all is usable only when the adapter reports files, and it starts unchecked for
		// each new listing.
		if (mode == Mode.OPEN_MULTIPLE) {
			boolean hasFiles = adapter.getFilesCount() > 0;
			selectAll.setEnabled(hasFiles);
			selectAllCheckBox.setEnabled(hasFiles);
			selectAllCheckBox.setChecked(false);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialog ids are DialogType ordinals; ids outside the enum go to the superclass.
		DialogType dialogType;
		try {
			dialogType = DialogType.values()[id];
		} catch (IndexOutOfBoundsException e) {
			return super.onCreateDialog(id);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog;
		// removeDialog drops the cached dialog, so the next showDialog rebuilds it and its title
		// reflects the current filename.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeDialog(id);
			}
		};
		
		switch (dialogType) {
		
		// Yes returns the result and finishes; either button removes the dialog.
		case CONFIRM_OVERWRITE:
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						returnResult();
					removeDialog(id);
				}
			};
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(currentFilename);
			builder.setMessage(R.string.confirm_message_overwrite);
			builder.setPositiveButton(R.string.yes, listener);
			builder.setNegativeButton(R.string.no, listener);
			dialog = builder.create();
			break;
			
		case CONFIRM_OVERWRITE_DIRECTORY:
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE)
						returnResult();
					removeDialog(id);
				}
			};
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			// Shows the last path segment; with an empty name, "/sdcard" + "/" gives the title
			// "sdcard", the current directory itself.
			builder.setTitle(new File(currentPath + "/" + currentFilename).getName());
			builder.setMessage(R.string.confirm_message_directory_overwrite);
			builder.setPositiveButton(R.string.yes, listener);
			builder.setNegativeButton(R.string.no, listener);
			dialog = builder.create();
			break;
		
		case CHOOSE_DIRECTORY:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.alert_message_choose_directory);
			builder.setNeutralButton(R.string.ok, listener);
			dialog = builder.create();
			break;
			
		case INCORRECT_FILENAME:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(currentFilename);
			builder.setMessage(R.string.alert_message_incorrect_filename);
			builder.setNeutralButton(R.string.ok, listener);
			dialog = builder.create();
			break;
			
		case CANT_READ:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.alert_message_cant_read);
			builder.setPositiveButton(R.string.ok, listener);
			dialog = builder.create();
			break;
		
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		File file = adapter.getItem(position);
		
		// For files: save mode copies the name into the field, single-open returns at once,
		// directory-save only warns, and multiple-open relies on the list's own check toggle and
		// then refreshes select-all.
		if (file.isFile()) {
			switch (mode) {
            case SAVE_SINGLE:
            	((EditText) findViewById(R.id.filename_edit)).setText(file.getName());
            	break;
            case OPEN_SINGLE:
            	currentFilename = file.getName();
    			returnResult();
            	break;
            case SAVE_DIRECTORY:
            	Toast.makeText(this, R.string.toast_choose_directory,
            			Toast.LENGTH_SHORT).show();
            	break;
            case OPEN_MULTIPLE:
            	updateSelectAllCheckBox();
            	break;
            default:
            	break;
			}
		} else {
			// Directory and navigation rows are unchecked so multiple choice tracks files only;
			// unreadable directories show CANT_READ instead of being entered.
			getListView().setItemChecked(position, false);
			if (file.isDirectory()) {
				if (file.canRead())
	        		getDirectory(file.getAbsolutePath(), false);
				else
					showDialog(DialogType.CANT_READ.ordinal());
			}
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;
		
		// Back climbs the history first; only an empty stack lets the default Back finish the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!history.empty()) {
				getDirectory(history.pop(), true);
				handled = true;
			} else
				handled = super.onKeyDown(keyCode, event);
		} else
			handled = super.onKeyDown(keyCode, event); 
		
		return handled;
	}
	
	/**
	 * An empty name is accepted only when saving a directory, where it means the current
	 * directory. A target that does not exist returns at once; an existing one is checked by mode
	 * before returning.
	 */
	private void buttonSave() {
		currentFilename = ((EditText) findViewById(R.id.filename_edit))
				.getText().toString();
		if (currentFilename.length() > 0 || mode == Mode.SAVE_DIRECTORY) {
			File file = new File(currentPath + "/" + currentFilename);
			if (file.exists()) {
				switch (mode) {
				case SAVE_SINGLE:
					if (file.isFile())
						showDialog(DialogType.CONFIRM_OVERWRITE.ordinal());
					else
						showDialog(DialogType.INCORRECT_FILENAME.ordinal());
					break;
					
				case SAVE_DIRECTORY:
					// An existing empty directory returns without asking, a non-empty one asks to
					// confirm overwrite, and an existing non-directory asks for a directory
					// instead.
					if (file.isDirectory())
						if (file.list().length == 0)
							returnResult();
						else
							showDialog(DialogType.CONFIRM_OVERWRITE_DIRECTORY.ordinal());
					else
						showDialog(DialogType.CHOOSE_DIRECTORY.ordinal());
					break;
					
				default:
					break;
				}
			} else
				returnResult();
		}
	}
	
	/**
	 * Stays unchecked for a listing with no files even though allChecked might hold for an empty
	 * set.
	 */
	private void updateSelectAllCheckBox() {
		selectAllCheckBox.setChecked(adapter.getFilesCount() > 0 &&
				adapter.allChecked());
	}
	
	/**
	 * Each checked name is joined to currentPath; with nothing checked, an empty array is returned
	 * as RESULT_OK.
	 */
	private void buttonOpen() {
		List<String> result = new ArrayList<String>();
		for (String filename : adapter.getChecked())
			result.add(currentPath + "/" + filename);
		Intent intent = getIntent();
		intent.putExtra(RESULT_PATHS, result.toArray(new String[result.size()]));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Leaves the RESULT_CANCELED set in onCreate.
	 */
	private void buttonCancel() {
		finish();
	}
	
	// Menu options
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Open or save actions depend on mode; cancel, settings, help and donate are added in
		// every mode.
		MenuInflater inflater = getMenuInflater();
		
		switch (mode) {
		case SAVE_SINGLE:
		case SAVE_DIRECTORY:
			inflater.inflate(R.menu.option_save, menu);
			break;
			
		case OPEN_SINGLE:
		case OPEN_MULTIPLE:
			inflater.inflate(R.menu.option_open, menu);
			break;
			
		default:
			break;
		}

		inflater.inflate(R.menu.option_cancel, menu);
		inflater.inflate(R.menu.option_settings, menu);
		inflater.inflate(R.menu.option_help, menu);
		inflater.inflate(R.menu.option_donate, menu);
    	
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each menu display, so a changed donate setting takes effect without
		// recreating the menu.
		menu.findItem(R.id.donate).setVisible(!settings.getRemoveDonate());
		return super.onPrepareOptionsMenu(menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled;
    	
        // Menu ids match the button ids, so menu items and buttons share the same actions.
        switch (item.getItemId()) {
        case R.id.open:
        	buttonOpen();
        	handled = true;
        	break;
        case R.id.save:
        	buttonSave();
        	handled = true;
        	break;
        case R.id.cancel:
        	buttonCancel();
        	handled = true;
        	break;
		case R.id.donate:
			startActivity(new Intent(this, DonateActivity.class));
			handled = true;
			break;
		case R.id.help:
			new HelpActivity.HelpOpener(this, getString(R.string.help_file)).openHelp();
			handled = true;
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			handled = true;
			break;
        default:
        	handled = super.onOptionsItemSelected(item);
        }
        
        return handled; 
    }
	
	private class Controller implements View.OnClickListener, Comparator<String>,
			InputFilter {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
			case R.id.cancel_open:
				buttonCancel();
				break;
				
			case R.id.save:
				buttonSave();
				break;
				
			case R.id.open:
				buttonOpen();
				break;
				
			case R.id.select_all:
				// Toggles: when all are checked it unchecks all, otherwise it checks all.
				adapter.checkAll(!adapter.allChecked());
				updateSelectAllCheckBox();
				break;
				
			default:
				break;
			}
		}
		
		/**
		 * Compare contained strings so that root and parent entries come
		 * first, then directories, then files, each group in collator order.
		 */
		@Override
		public int compare(final String lhs, final String rhs) {
			// Root sorts before parent, and both before every other name.
			if (lhs.compareTo(PATH_ROOT) == 0)
				return -1;
			if (rhs.compareTo(PATH_ROOT) == 0)
				return 1;
			if (lhs.compareTo(PATH_PARENT) == 0)
				return -1;					
			if (rhs.compareTo(PATH_PARENT) == 0)
				return 1;
			
			// Each comparison queries the filesystem to test for directories, so sorting costs two
			// checks per comparison.
			File leftFile = new File(currentPath + "/" + lhs);
			File rightFile = new File(currentPath + "/" + rhs);
			if (leftFile.isDirectory() && !rightFile.isDirectory())
				return -1;
			if (rightFile.isDirectory() && !leftFile.isDirectory())
				return 1;
			
			return collator.compare(leftFile.getName(), rightFile.getName());
		}
		
		@Override
		public CharSequence filter(final CharSequence source, final int start,
				final int end, final Spanned dest, final int dstart, final int dend) {
			// Returning null tells the framework to accept the input unchanged; otherwise the
			// inserted text minus illegal characters is used, so pasting "a/b" inserts "ab".
			CharSequence newSource = null;
			if (containsIllegalCharacters(source.subSequence(start, end).toString())) {
				long currentTime = System.currentTimeMillis();
				// A toast at time 0 suppresses further toasts until more than 3000 ms later.
				if (currentTime - illegalToastShown > ILLEGAL_TOAST_INTERVAL) {
					Toast toast = Toast.makeText(ChooseFileActivity.this,
							R.string.illegal_characters, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					illegalToastShown = currentTime;
				}
				newSource = replaceIllegalCharacters(
						source.subSequence(start, end).toString(), "");
			}
			return newSource;
		}
	}
	
	/**
	 * Declaration order fixes the public MODE_* ints callers send.
	 */
	private enum Mode {
		SAVE_SINGLE,
		OPEN_SINGLE,
		SAVE_DIRECTORY,
		OPEN_MULTIPLE
	}
	
	private enum ResultType {
		PATH,
		PATHS
	}
	
	private enum IntentKey {
		MODE,
		START_PATH,
		FILENAME_SUFFIX,
		FILENAME_PREFIX
	}
	
	/**
	 * Ordinals serve as showDialog ids, so reordering changes which dialog an id builds.
	 */
	private enum DialogType {
		CANT_READ,
		CONFIRM_OVERWRITE,
		CONFIRM_OVERWRITE_DIRECTORY,
		INCORRECT_FILENAME,
		CHOOSE_DIRECTORY
	}
	
	/**
	 * Names are the Bundle keys used in onSaveInstanceState and read back in onCreate.
	 */
	private enum SavedInstanceKey {
		CURRENT_PATH,
		FILENAME
	}
	
	/**
	 * Key of the map handed between instances by onRetainNonConfigurationInstance.
	 */
	private enum PreviousInstanceKey {
		HISTORY
	}
}
