/*
 * Tests the file chooser in its four modes, in a cache folder that holds directories a and b,
 * files x.csv and y.txt, and a/inner.gpx. open builds the chooser at that folder in a given mode,
 * optionally with a default name prefix and a .csv suffix. entries reads the shown names from the
 * list adapter, and tap clicks an entry by its name. press and message act on the newest alert
 * dialog, and results are read from the chooser's result intent.
 */
package com.syreto.cycledroid.activity.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseFileTest extends AppTestCase {

	private File folder;

	@Before
	public void makeFiles() throws Exception {
		// The canonical form makes this folder's string match the paths the chooser shows and
		// returns.
		folder = new File(context.getCacheDir(), "trips").getCanonicalFile();
		// b is made before a, yet the listing shows them in name order.
		new File(folder, "b").mkdirs();
		new File(folder, "a").mkdirs();
		new File(folder, "y.txt").createNewFile();
		new File(folder, "x.csv").createNewFile();
		new File(folder, "a/inner.gpx").createNewFile();
	}

	private ChooseFileActivity open(int mode, String prefix) {
		Intent intent = new Intent(context, ChooseFileActivity.class)
				.putExtra(ChooseFileActivity.INTENT_MODE, mode)
				.putExtra(ChooseFileActivity.INTENT_START_PATH, folder.getPath());
		if (prefix != null) {
			intent.putExtra(ChooseFileActivity.INTENT_FILENAME_PREFIX, prefix)
					.putExtra(ChooseFileActivity.INTENT_FILENAME_SUFFIX, ".csv");
		}
		return Robolectric.buildActivity(ChooseFileActivity.class, intent).setup().get();
	}

	private static List<String> entries(ChooseFileActivity chooser) {
		ListAdapter adapter = chooser.getListView().getAdapter();
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Row views are taken straight from the adapter, so the list never has to be laid out.
			TextView text = adapter.getView(i, null, chooser.getListView()).findViewById(R.id.file_row_text);
			entries.add(text.getText().toString());
		}
		return entries;
	}

	private static void tap(ChooseFileActivity chooser, String entry) {
		// Taps by name, so the entry has to be in the current listing.
		shadowOf(chooser.getListView()).performItemClick(entries(chooser).indexOf(entry));
		idle();
	}

	private static String path(ChooseFileActivity chooser) {
		return ((TextView) chooser.findViewById(R.id.path)).getText().toString();
	}

	private static List<String> menu(Activity screen) {
		Menu menu = new RoboMenu(screen);
		// The menu is filled through onCreateOptionsMenu on a RoboMenu, which gives the titles in
		// the order the activity adds them.
		screen.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void browsingWalksTheFoldersAndBack() {
		ChooseFileActivity chooser = open(ChooseFileActivity.MODE_OPEN_SINGLE, null);
		assertEquals("Open file", chooser.getTitle().toString());
		assertEquals(List.of("Open", "Cancel", "Settings", "Help", "Donate"), menu(chooser));
		assertEquals("Location: " + folder, path(chooser));
		// The listing shows / for the root and ../ for the parent, then the directories, then the
		// files, each in name order.
		assertEquals(List.of("/", "../", "a", "b", "x.csv", "y.txt"), entries(chooser));
		tap(chooser, "a");
		assertEquals(List.of("/", "../", "inner.gpx"), entries(chooser));
		tap(chooser, "/");
		assertEquals("Location: /", path(chooser));
		// At the root there is no parent entry.
		assertFalse(entries(chooser).contains("../"));
		// Back returns through the visited folders in reverse, from the root to a and then to the
		// start folder, without finishing the chooser.
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Location: " + folder + "/a", path(chooser));
		chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Location: " + folder, path(chooser));
		assertFalse(chooser.isFinishing());
	}

	@Test
	public void openReturnsTheTappedFileAndCancelNone() {
		ChooseFileActivity chooser = open(ChooseFileActivity.MODE_OPEN_SINGLE, null);
		tap(chooser, "x.csv");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(folder + "/x.csv", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFileActivity.RESULT_PATH));

		chooser = open(ChooseFileActivity.MODE_OPEN_SINGLE, null);
		shadowOf(chooser).clickMenuItem(R.id.cancel);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
	}

	@Test
	public void saveNamesTheFileAndAsksBeforeOverwriting() {
		ChooseFileActivity chooser = open(ChooseFileActivity.MODE_SAVE_SINGLE, "Ride/1");
		assertEquals("Save file", chooser.getTitle().toString());
		assertEquals(List.of("Save", "Cancel", "Settings", "Help", "Donate"), menu(chooser));
		// The slash in the prefix is replaced by a dash, and a toast says so.
		assertEquals("\"/\" in the name was replaced by \"-\".", ShadowToast.getTextOfLatestToast());
		EditText name = chooser.findViewById(R.id.filename_edit);
		assertEquals("Ride-1.csv", name.getText().toString());
		// The cursor sits after the six characters of Ride-1, just before the .csv suffix.
		assertEquals(6, name.getSelectionStart());
		name.getText().insert(6, "/2");
		// A typed slash is dropped, so inserting /2 adds only the 2.
		assertEquals("Ride-12.csv", name.getText().toString());

		// An empty name is not accepted, and the chooser stays open.
		name.setText("");
		chooser.findViewById(R.id.save).performClick();
		assertFalse(chooser.isFinishing());
		name.setText("a");
		chooser.findViewById(R.id.save).performClick();
		// Naming an existing directory shows an error dialog.
		assertEquals("A directory has this name. Choose another one.", message());
		name.setText("x.csv");
		chooser.findViewById(R.id.save).performClick();
		assertEquals("The file exists. Overwrite it?", message());
		// Negative keeps the chooser open; pressing save again and then positive returns the
		// existing file's path.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(chooser.isFinishing());
		chooser.findViewById(R.id.save).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(folder + "/x.csv", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFileActivity.RESULT_PATH));

		chooser = open(ChooseFileActivity.MODE_SAVE_SINGLE, "New");
		// The default name New.csv does not exist in the folder, so saving returns its path
		// without asking.
		chooser.findViewById(R.id.save).performClick();
		assertEquals(folder + "/New.csv", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFileActivity.RESULT_PATH));
	}

	@Test
	public void saveIntoADirectory() {
		ChooseFileActivity chooser = open(ChooseFileActivity.MODE_SAVE_DIRECTORY, null);
		assertEquals("Save into directory", chooser.getTitle().toString());
		// In directory mode, tapping a file only shows a toast.
		tap(chooser, "x.csv");
		assertEquals("Choose a directory.", ShadowToast.getTextOfLatestToast());
		EditText name = chooser.findViewById(R.id.filename_edit);
		name.setText("y.txt");
		chooser.findViewById(R.id.save).performClick();
		assertEquals("Choose a directory, not a file.", message());
		press(DialogInterface.BUTTON_NEUTRAL);
		name.setText("");
		// An empty name means the current folder; since it holds files, the chooser asks first,
		// and the result path ends with a slash.
		chooser.findViewById(R.id.save).performClick();
		assertEquals("The directory is not empty. Save into it?", message());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(folder + "/", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFileActivity.RESULT_PATH));

		chooser = open(ChooseFileActivity.MODE_SAVE_DIRECTORY, null);
		((EditText) chooser.findViewById(R.id.filename_edit)).setText("b");
		chooser.findViewById(R.id.save).performClick();
		// The name of an existing directory, b, is returned as the path without any question.
		assertEquals(folder + "/b", shadowOf(chooser).getResultIntent().getStringExtra(ChooseFileActivity.RESULT_PATH));
	}

	@Test
	public void openSeveralChecksFilesOnly() {
		ChooseFileActivity chooser = open(ChooseFileActivity.MODE_OPEN_MULTIPLE, null);
		assertEquals("Open files", chooser.getTitle().toString());
		CheckBox all = chooser.findViewById(R.id.select_all_checkbox);
		tap(chooser, "x.csv");
		// The select-all box turns checked only once every file, x.csv and y.txt, is checked;
		// directories are not counted.
		assertFalse(all.isChecked());
		tap(chooser, "y.txt");
		assertTrue(all.isChecked());
		// Select all clears the files when all are checked; pressed again, it checks every file
		// but no directory.
		chooser.findViewById(R.id.select_all).performClick();
		assertFalse(all.isChecked());
		assertFalse(chooser.getListView().isItemChecked(entries(chooser).indexOf("x.csv")));
		chooser.findViewById(R.id.select_all).performClick();
		assertTrue(chooser.getListView().isItemChecked(entries(chooser).indexOf("y.txt")));
		assertFalse(chooser.getListView().isItemChecked(entries(chooser).indexOf("b")));
		chooser.findViewById(R.id.open).performClick();
		// Open returns the checked files in RESULT_PATHS and leaves RESULT_PATH unset.
		assertArrayEquals(new String[]{folder + "/x.csv", folder + "/y.txt"},
				shadowOf(chooser).getResultIntent().getStringArrayExtra(ChooseFileActivity.RESULT_PATHS));
		assertNull(shadowOf(chooser).getResultIntent().getStringExtra(ChooseFileActivity.RESULT_PATH));
	}
}
