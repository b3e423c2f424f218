/*
 * Runs the app's file browser over its folder in external storage. It lists directories and log
 * files, and a context menu lets the user open, edit, plot, map, share, export, print or delete
 * each one. onCreate reads settings and the app version, resolves the app directory, imports any
 * file, NFC payload or content stream carried by the launching intent, and parks shortcut actions
 * in pendingIntent. onResume refreshes the license flags, relists the current directory through
 * openFile and loadFileList, then shows at most one dialog: upgrade notes, unlocker prompt, the
 * parked shortcut action, or a sale offer. While storageErrors is set, the list shows an error
 * row, and the start-new, new-directory and continue actions show the storage dialog instead.
 */
package com.zaltaza.dips;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaza.dips.export.ReportPrinter;
import com.zaltaza.dips.export.ShortcutFactory;
import com.zaltaza.dips.licensing.LicenseProvider;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.licensing.ProductCatalog;
import com.zaltaza.dips.licensing.iap.IapActivity;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.settings.DipsSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * onListItemClick treats position 0 as the start-new row, which is the last row loadFileList adds
 * with the true flag; the other rows are interpreted through the type tag stored with each one.
 */
public class DipsBrowser extends AppCompatListActivity {
	// Constants
	private static final String TAG = "DipsBrowser";
	/**
	 * Type tags are stored with each row by fileList.addRow and read back with getType in
	 * onListItemClick to choose what a tap does.
	 */
	private static final String TYPE_START = "START";
	private static final String TYPE_FILE = "FILE";
	private static final String TYPE_UP = "UP";
	private static final String TYPE_READ_ERROR = "READ_ERROR";
	/**
	 * Static, so it outlives a recreated activity within the same process; the import paths in
	 * onCreate compare against it so the same name is not imported twice in a row.
	 */
	private static String lastImportedName;
	private static String pathSeparatorRegex = ".*(/|\\)";
	/**
	 * Request code for the storage permission request; onRequestPermissionsResult only acts on
	 * this value.
	 */
	private static final int READ_REQUEST_CODE = 101;
	/** Current directory */
	File currentDir = new File("/");
	/** Log file to continue with */
	private File newestFile = new File("/");
	/**
	 * Rows of string arrays whose first element is the name relative to currentDir; the context
	 * menu and click handlers rebuild the File from that element.
	 */
	RecordList fileList = new RecordList();
	/**
	 * Root the browser will not climb above: the up row and onBackPressed both compare
	 * currentDir's absolute path against it.
	 */
	private String appDirectory;
	/**
	 * Any permission result sets this to a nonzero code, and from then on onResume skips the sale
	 * offer.
	 */
	private int lastRequestCode;
	/**
	 * Title and message pair shown by showStorageErrorDialog; null means storage is usable.
	 */
	private String[] storageErrors;
	int lastVersion = 0;
	int currentVersion;
	/**
	 * True when the installed versionCode is higher than the stored lastVersion; it triggers the
	 * about dialog on each resume until markUpgradeDone clears it.
	 */
	boolean upgraded = false;
	/**
	 * Both license flags are reread from the license provider on every onResume.
	 */
	private boolean kmlWriterEnabled = false;
	private boolean printLogsEnabled = false;
	/**
	 * Shortcut intent held from onCreate until onResume can act on it after the list is loaded.
	 */
	private Intent pendingIntent;
	
	public DipsBrowser() {
	}
	
	/** Opens chosen file in external programme */
	private void openFile(File f) {
		// If dir show list of contents
		if (f.isDirectory()) {
			// Show current location above action bar
			getSupportActionBar().setSubtitle(f.getPath());
			// currentDir must be set before loadFileList, because that method cuts each row name
			// down by the length of currentDir's path.
			currentDir = f;
			// listFiles returns null for an unreadable directory, and loadFileList turns that into
			// an empty listing with a storage error row.
			loadFileList(f.listFiles());
		// If file then open it, otherwise reload the list
		} else if (f.exists()) {
			try {
				Uri uri = FileUtility.getFileUri(this, f);
				
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The grant lets the receiving app read the file URI, which it could not otherwise
				// open.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// lastIndexOf >= 0 matches the extension anywhere in the name, not only at its
				// end.
				if (f.getName().lastIndexOf(getString(R.string.img_extension)) >= 0) {
					startActivity(intent.setDataAndType(uri, "image/*"));
				} else if (f.getName().lastIndexOf(getString(R.string.st_screenshot_extension)) >= 0) {
					startActivity(intent.setDataAndType(uri, "image/*"));
				} else if (f.getName().endsWith(getString(R.string.file_name_suffix) + ".kml")) {
					// The intent is first pinned to one viewer package, and resolveActivity tells
					// whether that package is installed.
					intent.setPackage("com.google.earth");
					intent.setDataAndType(uri, "application/vnd.google-earth.kml+xml");
					if (getPackageManager().resolveActivity(intent, 0) != null) {
						// it can handle it natively!
						startActivity(intent);
					} else {
						// On the platform flagged here the package pin is dropped so any viewer
						// may take the file; elsewhere the store page for the viewer package is
						// opened instead.
						if (Platform.isBlackBerry()) { // device is BlackBerry
							intent.setPackage(null);
							startActivity(intent);
						} else {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.earth")));
						}
					}
				} else {
					// All other files go to a chooser as plain text.
					startActivity(Intent.createChooser(intent.setDataAndType(uri, "text/plain"), getString(R.string.fopen_message)));
				}
			} catch (ActivityNotFoundException e) { // Something wrong 
				// Covers every startActivity above, including the store page when no store app
				// exists.
				Toast.makeText(this, R.string.error_no_activity_found, Toast.LENGTH_SHORT).show();
			}
		} else { // Directory does not exist so reload
			// The entry is neither a directory nor an existing file, so a null listing rebuilds
			// the list with the storage error row.
			loadFileList((File[]) null);
		}
	}

	/** Reloads the listing of the given directory */
	void populateListWithFiles(File dir) {
		// Goes through openFile, so a directory is listed; a file passed here would be opened
		// rather than listed.
		openFile(dir);
	}

	/** After the upgrade dialog: the upgrade is done, so later resumes don't show it again */
	void markUpgradeDone() {
		upgraded = false;
		// This changes the in-memory version only.
		lastVersion = currentVersion;
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links, so a name such as "../x" is judged by
	 * where it really points. Throws IOException when a path cannot be resolved.
	 */
	private static boolean isInsideDirectory(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			// The trailing separator stops a sibling sharing a prefix from matching: with dir
			// "/a/b", "/a/bc/f" fails because it does not start with "/a/b/". The directory itself
			// also fails this test.
			base = base + File.separator;
		}
		return f.getCanonicalPath().startsWith(base);
	}

	private void showMessageDialog(String lic, String message) {
		// The license key selects which upgrade dialog is built; the message becomes its title.
		AlertDialog.Builder ad = Platform.createLicenseChecker(this).createUpgradeDialog(lic);
		ad.setTitle(message);
		ad.show();
	}

	/** Loads items into list view */
	private void loadFileList(File[] files) {
		// list files  		
		if (files == null) {
			// Substituting an empty array skips the file loop below. The error text is chosen only
			// while storageErrors is still unset, so an existing message is kept.
			files = new File[] {};
			if (storageErrors == null) {
				// If the permissions are missing, the permission rationale is shown; if they are
				// granted, the failure is reported as storage not found. Below Jelly Bean only the
				// write permission is checked.
				boolean permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					permission &= android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
				}
				if (!permission) {
					storageErrors = new String[] {getString(R.string.file_error_title), getString(R.string.file_error_rw_external_storage_permission_rationale)};
				} else {
					storageErrors = new String[] {getString(R.string.file_error_title), getString(R.string.file_error_sd_notfatal)};
				}
			}
		}
		
		// reset adapter
		fileList.clear();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// do nothing
		}
		// Worked case: for currentDir "/sdcard/Rocklogger" (length 18), a child
		// "/sdcard/Rocklogger/a.csv" is cut at index 19 to give "a.csv".
		int currentPathLength = currentDir.getAbsolutePath().length();
		// A log file is recognised by the name suffix followed by the file extension, both taken
		// from resources.
		final String CSV_SUFFIX = getString(R.string.file_name_suffix) + getString(R.string.file_extension);
		for (File f : files) {
					
			String details = "";
		
			String id = "";

			if (f.isFile() && f.getName().endsWith(CSV_SUFFIX)) { 
				// read header lines
				try {
					BufferedReader ins = new BufferedReader(new FileReader(f), 8192);
					id = ins.readLine(); // get ID from first line
					ins.readLine(); // skip the second line
					details = ins.readLine(); // get details
					ins.close(); // and input stream
				} catch (Exception e) {
					Log.e(TAG, "couldn't read" + f.getName(), e);
					id = ""; details = "";
				}
			} else if (f.isDirectory()) {
				id = getString(R.string.directory);
			}
			// The fourth element is always empty; the adapter binds only the first three to the
			// row's text views.
			String[] row = new String[] { f.getAbsolutePath().substring(currentPathLength + 1), id, details, "" };
			fileList.addRow(row, TYPE_FILE, false);
		}
		// Sorting happens before the special rows are added, so they stay out of the sorted order.
		fileList.sortByFirstElement();
		// Error, up and start-new rows are added in that order, and the start-new row is added
		// last.
		if (storageErrors != null) {
			fileList.addRow(storageErrors, TYPE_READ_ERROR, true);
		}
		// The up row is left out at appDirectory so the user cannot browse above the app folder.
		if (!appDirectory.equals(currentDir.getAbsolutePath())) {
			// If not at root then add "up" to the top of the list
			fileList.addRow(new String[] { "..", getString(R.string.up) }, TYPE_UP, true);
		}
		// Add "New" option to the top of the list
		fileList.addRow(new String[] {getString(R.string.list_startnew), getString(R.string.list_startnew_hint)}, TYPE_START, true);
		// Falls back to the directory itself when no log file is listed; reopenLog then shows its
		// "no existing log" toast because a directory is not a file.
		newestFile = currentDir;
		for (int i = 0; i < fileList.size(); i++) {
			// Takes the first row in list order whose name ends with the log suffix, so "newest"
			// depends on the order sortByFirstElement leaves.
			if (fileList.getElement(i, 0).endsWith(CSV_SUFFIX)) {
				newestFile = new File(currentDir.getAbsolutePath() + "/" + fileList.getElement(i, 0));
				break;
			}
		}		
	    // display data
	    setListAdapter(new BrowserListAdapter(this, this,
	    		fileList.getRows(),   
	    		new String[] {"elem0", "elem1", "elem2"},   
	    		new int[] {R.id.browser_text1,
	    					R.id.browser_text2, 
	    					R.id.browser_text3 }));		    
	}

	/** Reopen log file and continue */
	@SuppressLint("NewApi")
	private void reopenLog(File f) {
		// Shortcut usage is reported only when the file being continued is newestFile, and only on
		// SDK 25 or later, where ShortcutManager exists.
		if (BuildFlags.isSdkAtLeast25 && f != null && f.equals(newestFile)) {
			ShortcutManager shortcutManager = this.getSystemService(ShortcutManager.class);
			shortcutManager.reportShortcutUsed("continue_logging");
		}
		// A null file, a directory or a missing file all fall through to the toast at the end.
		if (f != null && f.isFile() && f.exists()) {
			// go straight to editing
			String traverse;
			try {				
				BufferedReader ins = new BufferedReader(new FileReader(f), 8192);
				// The first header line, the log's ID, is passed to DipsLogger as the traverse
				// extra.
				traverse = ins.readLine(); // first line
				ins.close(); // and input stream
				Intent intent = new Intent(this, DipsLogger.class);
				intent.putExtra("com.zaltaza.dips.directory", f.getParent());
				intent.putExtra("com.zaltaza.dips.filename", f.getName());		
				intent.putExtra("com.zaltaza.dips.traverse", traverse);
				// Placeholder description text.
				intent.putExtra("com.zaltaza.dips.description", "Not used");
				startActivity(intent);
				// The return skips the toast; any read or start failure falls through to it.
				return;
			} catch (Exception e) {
				Log.e(TAG, "couldn't read " + f.getName(), e);
			}
		} 
		Toast.makeText(this, getString(R.string.reopen_continue_no_existing), Toast.LENGTH_LONG).show();
	}
	
	private void showStorageErrorDialog() {
		if (storageErrors != null) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

			// The OK button goes to StoragePermissionListener.
			builder.setTitle(storageErrors[0]).setMessage(storageErrors[1]).setPositiveButton(R.string.ok, new StoragePermissionListener(this));
			// The button that opens app settings is offered only on Android M and later, where
			// permissions are granted at runtime.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				builder.setNeutralButton(R.string.settings, new AppSettingsListener(this));
			}
			builder.show();
		}
	}
	
	/**click on item in the browser's list*/
	
	@Override 
	protected final void onListItemClick(ListView l, View v, int position) {
		// perform operation depending on what item in the list we clicked.
		if (position==0) {
			// With a storage error, the first row explains the problem instead of starting a new
			// log.
			if (storageErrors != null) {
				showStorageErrorDialog();
			} else {
				// start new
				final Intent intent = new Intent(this, DipsCreate.class);
				// The new log is created in the directory currently shown.
				intent.putExtra("com.zaltaza.dips.directory", currentDir.getAbsolutePath());
		        startActivity(intent);
			}
		} else {
			String type = fileList.getType(position);
			if (TYPE_UP.equals(type)) {
				// Moves to the parent; the up row exists only below appDirectory, so this never
				// climbs above it.
				openFile(currentDir.getParentFile());
			} else if (TYPE_READ_ERROR.equals(type)) {
				// The permission set requested matches the one loadFileList checks: write only
				// below Jelly Bean, read and write from Jelly Bean on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					android.support.v4.app.ActivityCompat.requestPermissions(DipsBrowser.this, new String[] {
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												READ_REQUEST_CODE);
				} else {
					android.support.v4.app.ActivityCompat.requestPermissions(DipsBrowser.this, new String[] {
							android.Manifest.permission.READ_EXTERNAL_STORAGE, 
							android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
													READ_REQUEST_CODE);
				}
			} else {
				// A tap on a directory navigates into it; a tap on a file opens the same context
				// menu a long press would.
				File f  = new File(currentDir.getAbsolutePath() + "/" + fileList.getElement(position, 0));
				if (f.isDirectory()) {
					openFile(f);
				} else {
					v.showContextMenu();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Back climbs one level at a time until appDirectory, then leaves the activity as usual.
		if (!appDirectory.equals(currentDir.getAbsolutePath())) {
			openFile(currentDir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	
		// Rebuilds the file from the row's relative name, as onListItemClick does.
		final File f = new File(currentDir.getAbsolutePath() + "/" +  fileList.getElement(info.position, 0));
		boolean success = true;
		switch(item.getItemId()) {
	    	case R.id.b_edit_ctx:
	    		if (f.isFile() && f.exists()) {
		    		try {
		    			// Records are parsed here and passed whole as an extra, so DipsRecordList
		    			// receives them already read.
		    			ArrayList<BaseRecord> records = DipRecordFactory.readRecords(f);
		    			Intent intent = new Intent(this, DipsRecordList.class);
		    			intent.putExtra("com.zaltaza.dips.directory", currentDir.getAbsolutePath());
		    			intent.putExtra("com.zaltaza.dips.filename", f.getName());		
		    			// These extra keys use a different prefix from the directory and filename
		    			// keys, and the receiver must read them exactly as written.
		    			intent.putExtra("com.rockgeco.dips.DipsRecordList.issubset", false);
		    			intent.putExtra("com.rockgeco.dips.records", records);
		   		        startActivity(intent);
		    		} catch (Exception e) {
		    			Log.e(TAG, "couldn't read " + f.getName(), e);
		    		}
	    		}
	    		break;
	    	case R.id.b_open_stereonet_ctx:
	    		if (f.isFile() && f.exists()) {
		    		try {
		    			ArrayList<BaseRecord> records = DipRecordFactory.readRecords(f);
		    			// Same pattern as editing, but the records go to the plot screen.
		    			Intent intent = new Intent(this, DipsPlotRecordList.class);
		    			intent.putExtra("com.zaltaza.dips.directory", currentDir.getAbsolutePath());
		    			intent.putExtra("com.zaltaza.dips.filename", f.getName());		
		    			intent.putExtra("com.rockgeco.dips.records", records);
		   		        startActivity(intent);
		    		} catch (Exception e) {
		    			Log.e(TAG, "couldn't read " + f.getName(), e);
		    		}
	    		}
	    		break;
	    	case R.id.b_open_map_ctx:
	    		if (f.isFile() && f.exists()) {
		    		try {
		    			// The map screen gets only the directory and file name and reads the file
		    			// itself.
		    			Intent intent = new Intent(this, DipsMapNew.class);
		    			intent.putExtra("com.zaltaza.dips.directory", currentDir.getAbsolutePath());
		    			intent.putExtra("com.zaltaza.dips.filename", f.getName());		
		   		        startActivity(intent);
		    		} catch (Exception e) {
		    			Log.e(TAG, "couldn't read " + f.getName(), e);
		    		}
	    		}
	    		break;
	    	case R.id.b_open_ctx:
	    		openFile(f);
	    		break;
	    	case R.id.b_reopen_continue_ctx:
	    		reopenLog(f);
	    		break;
	    	case R.id.b_delete_ctx:
	    		// Deletion runs in DeleteFileListener only after the user confirms; directories
	    		// get their own warning text.
	    		DeleteFileListener df = new DeleteFileListener(this, f);
	    		String message = f.isDirectory() ? getString(R.string.dir_delete_warn) : getString(R.string.fdelete_warn);
	    		new android.support.v7.app.AlertDialog.Builder(this).setTitle(f.getName()).setMessage(message).setPositiveButton(R.string.ok, df).setNegativeButton(R.string.cancel, null).show();
	    		break;		    				 			    			
	    	case R.id.b_email_ctx:
	    		// The send intent is built with the KML flag, so licensed users can send the KML
	    		// form as well.
	    		startActivity(Intent.createChooser(FileUtility.createSendIntent(this, f, kmlWriterEnabled), getString(R.string.fsend_message)));
	    		break;
	    	case R.id.b_export_kml_ctx:
	    		if (kmlWriterEnabled) {
	    			// A null result means the KML could not be written.
	    			File fileDest = KmlWriter.writeKml(f, this);
	    			if (fileDest != null) {  					    				
	    				Toast.makeText(this, getString(R.string.b_kml_exported1) + "/Rocklogger/kml/" + fileDest.getName() + "\n" + getString(R.string.b_kml_exported2), Toast.LENGTH_LONG).show();  			
	    				// Relisting currentDir makes the new file visible when the export lands in
	    				// the shown folder.
	    				openFile(currentDir);
	    			} else {
	    				Toast.makeText(this, R.string.file_error_generating_kml, Toast.LENGTH_LONG).show();
	    			}
	    		} else {
	    			// Unlicensed users see the upgrade dialog for the "kmlWriter" license instead.
	    			showMessageDialog("kmlWriter", getString(R.string.b_export_kml_menu));
	    		}
	    		break;
	    	case R.id.b_print_ctx:
	    			if (printLogsEnabled) {
		    			// The file is read with the true flag and the records are handed to
		    			// ReportPrinter for output.
		    			ReportPrinter reportPrinter = new ReportPrinter(this, DipRecordFactory.readRecordFile(f, true));
		    			boolean debugBuild = BuildFlags.isDebugBuild;
		    			reportPrinter.export();
	    			} else {
	    				// Unlicensed users see the upgrade dialog for the "printLogs" license.
	    				showMessageDialog("printLogs", getString(R.string.l_print_menu));
	    			}
	    			break;
    		default:
    			// Unknown item IDs go to the superclass, and its result is returned.
    			success = super.onContextItemSelected(item);
		}
	    return success;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed for long presses on rows, and for the v.showContextMenu call in onListItemClick.
		registerForContextMenu(this.getListView());

		final SharedPreferences prefs = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
		lastVersion = prefs.getInt("lastVersion", 0);
		final int displaySetting = prefs.getInt("loggerLocationDisplayMode", 0);
		// Record display options are applied globally through BaseRecord before any log is read.
		BaseRecord.configure(prefs.getBoolean("loggerRecordQuadrant", false), displaySetting);
				
		try {
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).versionCode;
			// A missing stored version reads as 0, so any first run counts as an upgrade.
			upgraded = currentVersion > lastVersion;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen for own app
			e.printStackTrace();
		}
		
		// The app directory is a fixed folder under the external storage root.
		appDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rocklogger";
		currentDir = new File(appDirectory);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			boolean validDir = false;
			try {
				currentDir = new File(appDirectory);
				// Either an existing folder or one created now counts as valid.
				if (currentDir.exists() || currentDir.mkdirs()) {
					validDir = true;
				}				
				newestFile = currentDir;
			} catch (Exception e) {
				// otherwise not validDir
			}
			if (!validDir) {
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.file_error_read_dir_notfatal);
				// Below M the failure is reported here. From M on it is left to loadFileList,
				// which builds a permission-aware message when the listing comes back null.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
					storageErrors = new String[] {getString(R.string.file_error_title), (String) text};
				}
			}
			
			Intent intent = getIntent();
			Uri datafile = getIntent().getData();
		    // Imports run only on a fresh start, so recreating the activity, for example on
		    // rotation, does not repeat them.
		    if (savedInstanceState == null) {
		    	try {
			    	if (datafile != null && datafile.getScheme().equals("file")) {
			    		File f = new File(datafile.getPath());
		    			// the app's private files are not copied out to shared storage
		    			if (isInsideDirectory(new File(getApplicationInfo().dataDir), f)) {
		    				Toast.makeText(this, R.string.import_file_fail, Toast.LENGTH_LONG).show();
		    			} else if (!f.getName().equals(lastImportedName)) {
				    		lastImportedName = f.getName();
			    			File newFile = new File(currentDir, f.getName());
				    		// if file doesn't already exist then import it
				    		if (!newFile.exists()) {
				    			// copy file
				    			FileUtility.copyFile(f, newFile);
				    			// initialise process
				    			String imgName;
				    			File destImgDir;
				    			// create photos directory if needed
				    			for (BaseRecord r : DipRecordFactory.readRecords(newFile)) {
				    				if (r instanceof PhotoRecord) {
				    					imgName = ((PhotoRecord) r).getPhotoName(this);
				    					// check for canonical location 
				    					File img = new File(FileUtility.getImageDirectory(f, this), imgName);
				    					if (!img.exists()) {
				    						// otherwise check next to the imported file
				    						img = new File(f.getParentFile(), imgName);
				    					}
				    					if (img.exists() && isInsideDirectory(f.getParentFile(), img)) {
					    					destImgDir = FileUtility.getImageDirectory(newFile, this);
					    					destImgDir.mkdirs();
				    						FileUtility.copyFile(img, new File(destImgDir, img.getName()));
				    					}					    					
				    				}
				    			}    			
				    			Toast.makeText(this, f.getName() + " " + getString(R.string.import_file_success), Toast.LENGTH_LONG).show();
				    		} else {
				    			Toast.makeText(this, R.string.import_file_exists, Toast.LENGTH_LONG).show();
				    		}
				    	}
			    	} else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			    		// Each NDEF record of external type whose type string starts with
			    		// "<package>:csv/" carries one log: the rest of the type is the file name
			    		// and the payload is its content.
			    		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
			    				NfcAdapter.EXTRA_NDEF_MESSAGES);
			    		if (rawMsgs != null) {
				    		NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
				    		for (int i = 0; i < rawMsgs.length; i++) {
				    			msgs[i] = (NdefMessage) rawMsgs[i];
				    			if (msgs[i].getRecords() != null) {
				    				for (NdefRecord r : msgs[i].getRecords()) {
				    					if (NdefRecord.TNF_EXTERNAL_TYPE == r.getTnf()) {
				    						String path = new String(r.getType(),"UTF-8");
				    						String idPrefix = getPackageName() + ":csv/";
				    						if (path.startsWith(idPrefix)) {
	    					    				String filename = path.substring(idPrefix.length());
	    						    			File newFile = new File(currentDir, filename);
	    						    			// The containment check rejects names that escape
	    						    			// currentDir, and existing files are left untouched.
	    						    			if (isInsideDirectory(currentDir, newFile) && !newFile.exists()) { // don't overwrite
		    						    			FileUtility.writeStreamToFile(new ByteArrayInputStream(r.getPayload()), newFile);
		    						    			Toast.makeText(this, filename + " " + getString(R.string.import_file_success), Toast.LENGTH_LONG).show();
	    						    			}
	    					    			}
				    					}
				    					
				    				}
				    			}
				    		}
			    		}
				    } else if (datafile != null && datafile.getScheme().startsWith("content")) {
				    	// The display name is read from the content provider and used as the
				    	// target file name.
				    	Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
				    	cursor.moveToFirst();
				    	String filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				    	cursor.close();
			    		if (!filename.equals(lastImportedName)) { // don't import twice
				    		lastImportedName = filename;				    		
			    			File newFile = new File(currentDir, filename);
				    		// if file doesn't already exist then import it
				    		if (!isInsideDirectory(currentDir, newFile)) {
				    			Toast.makeText(this, R.string.import_file_fail, Toast.LENGTH_LONG).show();
				    		} else if (!newFile.exists()) {
				    			// copy file from the content provider
				    			FileUtility.writeStreamToFile(getContentResolver().openInputStream(datafile), newFile);
				    			Toast.makeText(this, filename + " " + getString(R.string.import_file_success), Toast.LENGTH_LONG).show();
				    		} else {
				    			Toast.makeText(this, R.string.import_file_exists, Toast.LENGTH_LONG).show();
				    		}
				    	}
				    } else if (functional.collections.util.CollectionFunctions.toList(new String[] {"com.zaltaza.dips.CONTINUE_WITH_LAST", "com.zaltaza.dips.SHOW_UPGRADE_FROM_SHORTCUTS"}).contains(intent.getAction())) {
						pendingIntent = intent;
			    	}
		    	} catch (Exception e) {
		    		// Any failure in the import paths, including unreadable files or streams, ends
		    		// in one failure toast plus a log entry.
		    		Toast.makeText(this, R.string.import_file_fail, Toast.LENGTH_LONG).show();
		    		Log.e(TAG, "import error from intent " + intent, e);
		    	}
		    }
		    if (savedInstanceState != null) {
		    	// Restores the folder saved by onSaveInstanceState.
		    	currentDir = new File(savedInstanceState.getString("DipsBrowser.CurrentDirectory"));
		    }
		}else{  // if no mounted SDcard found give warning
			Context context = getApplicationContext();
			CharSequence text = getString(R.string.file_error_sd_notfatal);
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			// Without mounted storage, storageErrors stays set and the list's error row and
			// storage dialogs take over.
			storageErrors = new String[] {getString(R.string.file_error_title), (String) text};
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// load corresponding context menu
		if (v.getId()==getListView().getId()){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// Row 0 and any row named by the list_up string get no context menu.
			if(info.position!=0 && fileList.getElement(info.position, 0).compareTo(getString(R.string.list_up))!=0){
				final String LOG_EXTENSION = getString(R.string.file_name_suffix) + getString(R.string.file_extension);
				File f  = new File(currentDir.getAbsolutePath()+"/"+fileList.getElement(info.position, 0));
				MenuInflater inflater = getMenuInflater();
				// Log files get the full menu; the print item is hidden when the system does not
				// support printing.
				if(f.getName().endsWith(LOG_EXTENSION)) {
					inflater.inflate(R.menu.browser_context, menu);
					MenuItem b_print = menu.findItem(R.id.b_print_ctx);
					b_print.setVisible(android.support.v4.print.PrintHelper.systemSupportsPrint());
				} else if (f.getName().endsWith(getString(R.string.file_name_suffix) + ".kml") && !Platform.isBlackBerry()) {
					inflater.inflate(R.menu.browser_context_dir, menu);
					MenuItem b_open = menu.findItem(R.id.b_open_ctx);
					b_open.setTitle(R.string.open_kml_earth);
				} else {
					inflater.inflate(R.menu.browser_context_dir, menu);
				}
				menu.setHeaderTitle(f.getName());
			}
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.browser_options, menu);
		// && binds tighter than ||: the purchase item is added for the full version, or when
		// neither feature is licensed. Example: not full version with printing licensed, so no
		// item is added.
		if (ProductCatalog.isFullVersion() || !printLogsEnabled && !kmlWriterEnabled) {
			menu.add(0, R.id.menu_iap_support, 0, R.string.in_app_purchasing_title).setIcon(Platform.getUnlockerIcon());
		}
		
		return true;
	}	

	/** Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
	    switch (item.getItemId()) {
	    	case R.id.b_settings_menu:
				startActivity(new Intent(this, DipsSettings.class));
	    		break;
	    	// create a new directory
	    	case R.id.b_new_dir_menu:
	    		if (storageErrors != null) {
					showStorageErrorDialog();
				} else {
		    		android.support.v7.app.AlertDialog.Builder ad = new android.support.v7.app.AlertDialog.Builder(this);
			        ad.setTitle(getString(R.string.new_directory));
			        ad.setMessage(getString(R.string.new_directory_hint));
			        ad.setIcon(R.drawable.newfolder);

			        final EditText input = new EditText(this);
			        // Sentence capitalisation for the new folder name; CreateDirectoryListener
			        // reads the text when Add is pressed.
			        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			        ad.setView(input);
   
			        ad.setPositiveButton(getString(R.string.add),new CreateDirectoryListener(this, input));	        
			        ad.setNegativeButton(getString(R.string.cancel), new DismissListener(this)); 
			        ad.show();
				}
		        break;		    	
	    	case R.id.b_reopen_continue_menu:
	    		if (storageErrors != null) {
					showStorageErrorDialog();
				} else {
		    		// Continues with newestFile as chosen by the last loadFileList.
		    		reopenLog(newestFile);
				}
	    		break;
	    	case R.id.menu_iap_support:
	    		// Debug builds open the in-app purchase screen directly; other builds use the
	    		// license provider's upgrade intent.
	    		Intent upgradeIntent = BuildFlags.isDebugBuild ? new Intent(this, IapActivity.class)
					: Platform.createLicenseChecker(this).getUpgradeIntent();
	    		startActivity(upgradeIntent);
	    		break;
    		default:
    			success = super.onOptionsItemSelected(item);
	    }
	    return success;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// always let it go through
		final boolean reopen = true;
		// The continue item is enabled every time; reopenLog itself reports when no log exists.
		menu.findItem(R.id.b_reopen_continue_menu).setEnabled(reopen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults) {
	    // Recorded for onResume, which checks this value before showing the sale offer.
	    lastRequestCode = requestCode;
	    switch (requestCode) {
	        case READ_REQUEST_CODE: {
	            // An empty result array, as for a cancelled request, changes nothing.
	            if (grantResults.length > 0) {
	            	boolean granted = true;
	            	// Every requested permission must be granted; the first denial stops the loop.
	            	for (int g : grantResults) {
	            		granted &= g == PackageManager.PERMISSION_GRANTED;
	            		if (!granted) {
	            			break;
	            		}
	            	}
	                if (granted) {
	                    // permission was granted, yay!
	    				storageErrors = null;
	    				boolean validDir = false;
	    				try {
	    					currentDir = new File(appDirectory);
	    					if (currentDir.exists() || currentDir.mkdirs()) {
	    						validDir = true;
	    					}				
	    					newestFile = currentDir;
	    				} catch (Exception e) {
	    					// otherwise not validDir
	    				}
	    				if (!validDir) {
	    					Context context = getApplicationContext();
	    					CharSequence text = getString(R.string.file_error_read_dir_notfatal);
	    					int duration = Toast.LENGTH_LONG;
	    					Toast toast = Toast.makeText(context, text, duration);
	    					toast.show();
	    					storageErrors = new String[] {getString(R.string.file_error_title), (String) text};
	    				}

	                } 
    				// Relists whether granted or not; on denial storageErrors is unchanged and the
    				// error row stays.
    				openFile(currentDir);
	            }
	        }
	    }
	}

	@Override
	protected void onResume() {
		boolean shown = false;
		super.onResume();
		LicenseProvider licenseProvider = Platform.createLicenseChecker(this);
		// Licenses are reread on every resume, so a purchase made in another activity takes effect
		// on return.
		kmlWriterEnabled = licenseProvider.isLicensed("kmlWriter");	
		printLogsEnabled = licenseProvider.isLicensed("printLogs");
		// The list is rebuilt on each resume, which also refreshes newestFile before any pending
		// continue runs.
		openFile(currentDir);
   		if (upgraded) {
   			PackageManager pm = getPackageManager();
			try {
				PackageInfo info;
				info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
				String title = getString(R.string.settings_about_hint) + info.versionName;
				// Inflate the layout from XML
				View view = View.inflate(this, R.layout.about, null);
				ImageView splashImage = (ImageView) view.findViewById(R.id.about_image);
				TextView message = (TextView) view.findViewById(R.id.about_message);
				TextView linkText = (TextView) view.findViewById(R.id.about_message_link);

				TextView changes = (TextView) view.findViewById(R.id.about_changes);

				Calendar cal = Calendar.getInstance();

				linkText.setVisibility(View.GONE);
				splashImage.setVisibility(View.GONE);

				// The about text is formatted with the current year.
				String msg = getString(R.string.settings_about_upgraded) + info.versionName + "\n" +
									String.format(getString(R.string.settings_about_text), cal.get(Calendar.YEAR));
				message.setText(msg);
				changes.setText(Platform.isBlackBerry() ? R.string.settings_changes_blackberry : R.string.settings_changes); 
		    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(title)
						.setView(view)
						.setIcon(Platform.getAppIcon())
						.setPositiveButton(android.R.string.ok, new UpgradeListener(this));
		    	builder.show();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			shown = true;
   		} else if (!Platform.isBlackBerry() && !kmlWriterEnabled && !printLogsEnabled) {
	        PackageManager pm = getPackageManager();
	        ApplicationInfo ai;
	        try {
	        	// NameNotFoundException means the unlocker is absent, and no dialog appears.
	        	ai = pm.getApplicationInfo("com.zaltaza.dipsunlock", 0);
	        	
		    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(getPackageManager().getApplicationLabel(ai))
						.setMessage(R.string.unlocker_not_run_msg)
						.setIcon(Platform.getUnlockerIcon())
						.setPositiveButton(R.string.unlocker_not_run_ok, new UnlockListener(this))
						.setNeutralButton(R.string.unlocker_not_run_retry, new RestartListener(this));
		    	builder.show();
				shown = true;
	        } catch (PackageManager.NameNotFoundException e) {
	        	// not installed so don't bother
	        }
		}
   		// Dialogs are exclusive: the parked shortcut runs only when neither dialog above was
   		// shown, and otherwise waits for a later resume.
   		if (!shown && pendingIntent != null) {
   			boolean processed = true;
   			if (pendingIntent != null) { // if it really does exist
   				if ("com.zaltaza.dips.CONTINUE_WITH_LAST".equals(pendingIntent.getAction())) {
					if (storageErrors != null) {
						showStorageErrorDialog();
					} else if (pendingIntent.hasExtra("logFileId")) {
						// log continued from shortcut
						File file = new File(Environment.getExternalStorageDirectory(), pendingIntent.getStringExtra("logFileId"));
						if (file.exists()) {
							reopenLog(file);
				        } else {
				        	Toast.makeText(DipsBrowser.this, R.string.shortcut_disabled_deleted, Toast.LENGTH_SHORT).show();
				        	// A shortcut pointing at a deleted log triggers a shortcut refresh, so
				        	// stale entries can be dropped.
				        	new ShortcutFactory(this, printLogsEnabled || kmlWriterEnabled).refreshShortcuts();
				        }
					} else {
						// no shortcut id so continue from the last one
						reopenLog(newestFile);
					}

				} else if ("com.zaltaza.dips.SHOW_UPGRADE_FROM_SHORTCUTS".equals(pendingIntent.getAction())) {
					if (printLogsEnabled || kmlWriterEnabled) {
						// already upgraded so just refresh shortcuts
						new ShortcutFactory(this, true).refreshShortcuts();
					} else {
						// Unlicensed users get the upgrade dialog for the "loggingUnlimited"
						// license.
						showMessageDialog("loggingUnlimited", getString(R.string.shortcut_upgrade_title));
					}
				} else {
   					// Unrecognised actions stay pending and are checked again on the next resume.
   					processed = false;
   				}
   			} else {
   				processed = false;
   			}
   			// Once handled, the intent is cleared so it runs only once.
   			if (processed) {
   				pendingIntent = null;
   				shown = true;
   			}
   		}
   		// don't call routine if it was a result code
   		if (!shown && lastRequestCode != 0) {
   			shown = true;
   		}
		// The sale offer is shown only to unlicensed users, only before the fixed UTC deadline
		// within the deadline's month, and at most once per 24 hours.
		if (!shown && licenseProvider.isUnlicensed()) {
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			Calendar deadLine = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			deadLine.set(2018, 2, 7, 23, 59, 0);
			// Calendar months are zero-based, so the month check uses the same index as the
			// deadline's month argument.
			if (now.get(Calendar.MONTH) == 2 && now.before(deadLine)) {
				SharedPreferences sharedPref = getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
				long lastSaleDialogShown = sharedPref.getLong("lastSaleDialogShown", 0);
				// 24 * 3600 * 1000 = 86,400,000 ms; the long literal keeps the product in long
				// arithmetic.
				if (lastSaleDialogShown < System.currentTimeMillis() - (24 * 3600L * 1000)) { // 24hr
			    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
							.setIcon(Platform.getUnlockerIcon())
							.setTitle("Rocklogger Sale");
			        // The deadline is shown as day and month in the device's own time zone.
			        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
			        dateFormat.setTimeZone(TimeZone.getDefault());
			        String dateString = dateFormat.format(deadLine.getTime());
			    	String fullDate = String.format("%s is on sale until %s!", getString(R.string.unlocker_app_name), dateString, deadLine.get(Calendar.YEAR));
			        builder.setMessage(fullDate)
							.setNegativeButton(R.string.no_thanks, null)
							.setPositiveButton(R.string.upgrade_button,	new LicenseListener(this, licenseProvider));
					builder.show();
					// show once per day
					sharedPref.edit().putLong("lastSaleDialogShown", System.currentTimeMillis()).commit();
				}
			}
   		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back to reopen the same folder after recreation.
		outState.putString("DipsBrowser.CurrentDirectory", currentDir.getAbsolutePath());
	}
}
