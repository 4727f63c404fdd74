/*
 * Backs a ListView of one directory's entries for the file chooser. Each name maps to a File: "/"
 * to the file-system root, "../" to the parent of the current path, and any other name to a child
 * of that path. getView draws each file's icon from a static extension map built once at class
 * load and, in multiple mode, a check box on plain files. Check state lives in the ListView, and
 * the counting and checking helpers touch only entries that are existing plain files.
 */
package com.syreto.cycledroid.activity.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syreto.cycledroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of one directory for the file chooser: the root and parent entries, directories and
 * files, each with its icon. With multiple choice, files can be checked in the list view.
 */
public class FilesListAdapter extends BaseAdapter {

	private static final String PATH_ROOT = "/";
	private static final String PATH_PARENT = "../";

	/**
	 * Shared by all adapters and filled by the static block below before any getIcon call; if an
	 * extension were assigned twice, the later assignment would win.
	 */
	private static final Map<String, Integer> iconsMap = new HashMap<String, Integer>();

	private final LayoutInflater inflater;
	private final ListView listView;
	private final String path;
	/**
	 * Shown as given and in list order; the adapter adds no entries itself, so the caller supplies
	 * "/" and "../" when they should appear.
	 */
	private final List<String> names;
	private final boolean multiple;

	public FilesListAdapter(Context context, ListView listView, String path, List<String> names,
			boolean multiple) {
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.path = path;
		this.names = names;
		this.multiple = multiple;
	}

	/**
	 * Only the text after the last dot counts, lowercased, so "Photo.JPG" maps to "jpg" and
	 * "a.tar.gz" to "gz". A name with no dot, such as "README", gets the unknown icon.
	 */
	public static int getIcon(File file) {
		// Directories are checked before any extension, so a directory named "maps.zip" still gets
		// the directory icon.
		if( file.isDirectory() )
			return R.drawable.file_icon_directory; 
		// split drops trailing empty strings, so "notes." gives ["notes"] and falls through to
		// unknown, while ".bashrc" gives ["", "bashrc"] and looks up "bashrc", which has no entry.
		String[] parts = file.getName().split("\\.");
		if( parts.length > 1 ) {
			Integer icon = iconsMap.get(parts[parts.length - 1].toLowerCase());
			if( icon != null )
				return icon;
		} 
		return R.drawable.file_icon_unknown;
	}

	private static void assignExtensionsToIcon(String[] extensions, int iconId) {
		for( int i = 0; i < extensions.length; i++ ) {
			iconsMap.put(extensions[i], iconId);
		}
	}

	static {
		String[] archives = { 
			"7z", "ace", "bz2", "cab", "gz", "iso", "jar", "lz", "lzma", "rar", "tar", "tgz", "zip", "zipx" 
		};
		assignExtensionsToIcon(archives, R.drawable.file_icon_archive);
		
		String[] audios = { 
			"aac", "ac3", "aif", "aiff", "flac", "mid", "midi", "mp1", "mp2", "mp3", "mpa", "mpga", "mpu", "ra", "snd", "wav", "wave", "wma" 
		};
		assignExtensionsToIcon(audios, R.drawable.file_icon_audio);
		
		String[] executables = { 
			"dll", "exe", "o", "so" 
		};
		assignExtensionsToIcon(executables, R.drawable.file_icon_executable);
		
		String[] csvs = {
			"csv"
		};
		assignExtensionsToIcon(csvs, R.drawable.file_icon_csv);
		
		String[] documents = { 
			"abw", "doc", "docx", "dot", "dotx", "odm", "odt", "ott", "rtf", "wpd", "wps", "wpt", "wrd", "wrf", "wri" 
		};
		assignExtensionsToIcon(documents, R.drawable.file_icon_document);
		
		String[] webpages = { 
				"css", "htm", "html", "ihtml", "mht", "mhtml", "xht", "xhtml", "xml" 
			};
		assignExtensionsToIcon(webpages, R.drawable.file_icon_webpage);
		
		String[] pdfs = { 
				"dvi", "pdf", "ps"
			};
		assignExtensionsToIcon(pdfs, R.drawable.file_icon_pdf);
		
		String[] images = { 
				"bmp", "cdr", "eps", "gif", "ico", "jpeg", "jpg", "mng", "odg", "png", "psd", "psp", "raw", "svg", "tif", "tiff", "wmf"
			};
		assignExtensionsToIcon(images, R.drawable.file_icon_image);
		
		String[] presentations = { 
				"odp", "otp", "pot", "pps", "ppt", "pptx", "sdd", "shf", "sti", "sxi" 
			};
		assignExtensionsToIcon(presentations, R.drawable.file_icon_presentation);
		
		String[] texts = { 
				"log", "txt", "readme"
			};
		assignExtensionsToIcon(texts, R.drawable.file_icon_text);
		
		String[] videos = { 
				"3gp", "asf", "avi", "flv", "m1v", "m2v", "fla", "m4v", "mkv", "mov", "mp4", "mpe", "mpeg", "mpg", "ogg", "rm", "swf", "wmv"
			};
		assignExtensionsToIcon(videos, R.drawable.file_icon_video);
		
		String[] spreadsheets = { 
				"clf", "ods", "ots", "sdc", "stc", "sxc", "wks", "xlk", "xls", "xlsb", "xlsm", "xlsx", "xlr", "xlt", "xltm", "xlw" 
			};
		assignExtensionsToIcon(spreadsheets, R.drawable.file_icon_spreadsheet);
	}
	
	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public File getItem(int position) {
		String name = names.get(position);
		if (name.equals(PATH_ROOT))
			return new File(PATH_ROOT);
		if (name.equals(PATH_PARENT)) {
			// getParentFile is null when the path has no parent, as for "/", so "../" then also
			// maps to the root.
			File parent = new File(path).getParentFile();
			return parent != null ? parent : new File(PATH_ROOT);
		}
		return new File(path, name);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one; inflating with attach set to false lets the
		// ListView add the row itself.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.file_dialog_row, parent, false);
		File file = getItem(position);
		((ImageView) row.findViewById(R.id.file_row_image)).setImageResource(getIcon(file));
		CheckedTextView text = (CheckedTextView) row.findViewById(R.id.file_row_text);
		text.setText(names.get(position));
		// There is no check mark at all (0) unless multiple choice is on and the entry is a plain
		// file; otherwise the mark mirrors the ListView's checked state, so rows must be redrawn
		// after checks change.
		text.setCheckMarkDrawable(!multiple || !isFile(position) ? 0 : listView.isItemChecked(position)
				? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		return row;
	}

	private boolean isFile(int position) {
		String name = names.get(position);
		// Root and parent are ruled out by name before any disk access; other names are checked on
		// the file system, so an entry that no longer exists counts as not a file.
		return !name.equals(PATH_ROOT) && !name.equals(PATH_PARENT) && getItem(position).isFile();
	}

	public int getFilesCount() {
		int count = 0;
		for (int i = 0; i < names.size(); i++)
			if (isFile(i))
				count++;
		return count;
	}

	/**
	 * With no plain files in the list, this returns true.
	 */
	public boolean allChecked() {
		for (int i = 0; i < names.size(); i++)
			if (isFile(i) && !listView.isItemChecked(i))
				return false;
		return true;
	}

	public void checkAll(boolean check) {
		// Only plain files get checked, so directories and the navigation entries never do.
		for (int i = 0; i < names.size(); i++)
			if (isFile(i))
				listView.setItemChecked(i, check);
	}

	/** @return the names of the checked files */
	public List<String> getChecked() {
		// Returns bare names in list order, not paths; they must be joined with the adapter's
		// directory to open them.
		List<String> checked = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++)
			if (isFile(i) && listView.isItemChecked(i))
				checked.add(names.get(i));
		return checked;
	}
}
