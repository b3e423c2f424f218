/*
 * Shows the records that the host activity supplies through RecordSource, for the log file named
 * by the directory and filename arguments. onCreate reads the arguments, fetches the records,
 * reads the file header and sets the title; onViewCreated registers the context menu and installs
 * the adapter; reload repeats the fetch and rebuild. A tap on a row either passes a record with a
 * location to a multi-select host, opens a photo, or shows the context menu. That menu copies,
 * deletes or opens an image. The options menu copies all records on a background thread, emails
 * the log, or continues logging; the result of continuing makes the host load the file again.
 */
package com.zaltaza.dips.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltaza.dips.BitmapHelper;
import com.zaltaza.dips.DipsLogger;
import com.zaltaza.dips.DipsMapNew;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.LicenseProvider;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.logging.RecordIcons;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.export.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordListFragment extends ListFragment {
	/**
	 * Cleared by reload whenever the records are fetched again.
	 */
	Map thumbnailCache = new HashMap();
	/**
	 * The same list the host returns from getRecords; CopyAllTask and CopyTextTask read it as
	 * well.
	 */
	List records;
	/**
	 * Header of the log file, or null when the file does not exist; the copy labels fall back to
	 * fixed names when it is null.
	 */
	DipFile recordSet;
	BitmapHelper thumbnails;
	/**
	 * Comes from the issubset argument; it changes the title and leaves email and continue logging
	 * out of the options menu.
	 */
	boolean isSubset;
	private boolean ready = false;
	private LicenseProvider licenseChecker;

	File recordFile;
	
	private void openImage(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		try	{
			intent.setDataAndType(FileUtility.getFileUri(getContext(), file), "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			this.startActivity(intent);
		}
		catch(ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "No applications found to display this image", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows the license provider's upgrade dialog for the feature, titled with the given text,
	 * here the record id.
	 */
	private void showDialog(String feature, String title) {
		AlertDialog.Builder builder = licenseChecker.createUpgradeDialog(feature);

		builder.setTitle(title);
		builder.show();
	}


	/**
	 * For a subset, the text is the record count plus a heading chosen by the source argument: map
	 * centres, stereonet, or the raw source name. For example, 12 records from DipsStereonet give
	 * "12 " and the stereonet heading. For a full list the text is the file name. The action bar
	 * is set only outside DipsMapNew: a full list shows the count and "records", and the subtitle
	 * always shows the file name.
	 */
	@SuppressLint("NewApi")
	final void updateTitle() {
		String logs;
		boolean isMap = getActivity() instanceof DipsMapNew;

		if (isSubset) {
			Bundle arguments = getArguments();
			// A subset without a source argument falls back to the count plus "records".
			if (arguments.containsKey("com.rockgeco.dips.DipsRecordList.source")) {
				String source = arguments.getString("com.rockgeco.dips.DipsRecordList.source");
				if (source.equals("DipsMapNew"))
					logs = this.records.size() + " " + this.getString(R.string.dm_centres_heading);
				else if (source.equals("DipsStereonet"))
					logs = this.records.size() + " " + this.getString(R.string.dm_stereonet_heading);
				else
					logs = this.records.size() + " " + source + " " + this.getString(R.string.records);
			} else
				logs = this.records.size() + " " + this.getString(R.string.records);
		} else
			logs = this.recordFile.getName();

		if (!isMap) {
			// The cast requires the host to be an AppCompatActivity with a support action bar.
			ActionBar ab =((AppCompatActivity) this.getActivity()).getSupportActionBar();
			if (this.isSubset)
				ab.setTitle(logs);
			else
				ab.setTitle(this.records.size() + " "
						+ this.getString(R.string.records));
			ab.setSubtitle(this.recordFile.getName());
		}

	}

	@Override
	public final void onListItemClick(ListView l, View v, int index, long id) {
		BaseRecord br = (BaseRecord) records.get(index);

		RecordListHost rlh = null;
		// If the host is not a RecordListHost, rlh stays null and the tap goes to the photo or
		// context menu branch.
		try {
			rlh = (RecordListHost)this.getActivity();
		}
		catch (ClassCastException e) {			
		}
		// Records without a location skip selection even in multi-select mode and take the photo
		// or context menu path instead.
		if (rlh != null && rlh.isMultiSelect() && br.hasLocation())
			rlh.selectRecord(this, br);
		else if (br instanceof PhotoRecord) {
			File f = FileUtility.resolveSymbolFile((PhotoRecord) br, this.recordFile, this.getActivity());
			// Tapping a photo whose file is missing does nothing.
			if (f.exists())
				openImage(f);
		} else
			v.showContextMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// Request code 6 is the continue-logging activity started from the options menu; when it
		// returns, a full list asks the host to load the log file again.
		case 6:
			if (!this.isSubset)
				((RecordSource)getActivity()).setLogFile(recordFile);
			break;
		default:
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position indexes records directly, so the list must match the adapter's rows.
		BaseRecord br = (BaseRecord) records.get(info.position);

		switch (item.getItemId()) {
		case R.id.dm_copy_record_ctx:
			// Copy and delete need the copyDelete license; without it the upgrade dialog appears
			// instead, and the item still counts as handled.
			if (!licenseChecker.isLicensed("copyDelete"))
				showDialog("copyDelete", br.getRecordId());
			else {
				String html = br.getHtmlDescription(getActivity().getApplicationContext(), recordSet);
				String html2 = br.getRecordId() + "<br />" + html;
				// The clip label is the log file name, or "Record" when there is no record set.
				UiUtils.copyToClipboard(getActivity(), recordSet != null ? recordSet.getFile().getName() : "Record", Html.fromHtml(html2));
				Toast.makeText(this.getActivity(), this.getString(R.string.dm_copy_record_toast), Toast.LENGTH_SHORT).show();
			}
			return true;
		case R.id.dm_delete_record_ctx:
			final int pos = info.position;

			if (!licenseChecker.isLicensed("copyDelete"))
				showDialog("copyDelete", br.getRecordId());
			else {
				String message = getString(R.string.dm_delete_record_query);
				// The record's CSV and position go to DeleteRecordListener, which runs only when
				// the user confirms with OK; Cancel does nothing.
				final String text = br.toCsv();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this.getActivity());
				builder.setMessage(message).setIcon(
						RecordIcons.getRecordIcon(br,
								Color.rgb(56, 166, 255), getActivity()
										.getApplicationContext())).setTitle(
						br.getRecordId());
				builder.setNegativeButton(R.string.cancel,
						null);

				builder.setPositiveButton(
						this.getString(R.string.ok),
						new DeleteRecordListener(
								this, text, pos));

				builder.show();
			}
			return true;
		// Item 4 is the open-image entry that onCreateContextMenu adds only for photos whose file
		// exists.
		case 4:
			File f = FileUtility.resolveSymbolFile((PhotoRecord) br,
					this.recordFile, this.getActivity());

			this.openImage(f);
			return true;
		default:
			return super.onContextItemSelected(item);

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no options menu when the host is DipsMapNew.
		setHasOptionsMenu(!(this.getActivity() instanceof DipsMapNew));

		Bundle arguments = getArguments();
		String dir = arguments.getString("com.zaltaza.dips.directory");
		String filename = arguments
				.getString("com.zaltaza.dips.filename");
		this.isSubset = arguments.getBoolean(
				"com.rockgeco.dips.DipsRecordList.issubset", false);
		// Records must be fetched before updateTitle, which reads their count; the host must
		// implement RecordSource or this cast throws.
		this.records = ((RecordSource) this.getActivity()).getRecords();
		// The path is joined with "/", so "logs" and "a.csv" give "logs/a.csv".
		this.recordFile = new File(dir + "/" + filename);
		// recordSet stays null when the file does not exist.
		if (this.recordFile.exists())
			this.recordSet = DipRecordFactory.readHeader(this.recordFile);

		this.thumbnails = new BitmapHelper(this.getActivity());

		licenseChecker = Platform.createLicenseChecker(getActivity());
		updateTitle();

		// Only a fresh creation resets the shared counter; a restore leaves it as it was.
		if (savedInstanceState == null)
			runningThreads = 0;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		BaseRecord br = (BaseRecord) records.get(info.position);
		final MenuInflater inflater = this.getActivity().getMenuInflater();

		inflater.inflate(R.menu.record_list_context, menu);
		// Photos whose file exists get the extra item 4 and the file name as the menu header; all
		// other rows get the record id and icon as the header.
		if (br instanceof PhotoRecord) {
			File f = FileUtility.resolveSymbolFile((PhotoRecord) br,
					this.recordFile, this.getActivity());
			if (f.exists()) {
				menu.add(0, 4, 0, R.string.fopen_image)
						.setIcon(R.drawable.dip_list_copy);
				menu.setHeaderTitle(f.getName());
			} else {
				menu.setHeaderTitle(((BaseRecord) records
						.get(info.position)).getRecordId());
				menu.setHeaderIcon(RecordIcons.getRecordIcon(
						(BaseRecord) records.get(info.position),
						Color.rgb(56, 166, 255), getActivity()
								.getBaseContext()));
			}
		} else {
			menu.setHeaderTitle(((BaseRecord) records.get(info.position))
					.getRecordId());
			menu.setHeaderIcon(RecordIcons.getRecordIcon(
					(BaseRecord) records.get(info.position),
					Color.rgb(56, 166, 255), getActivity()
							.getBaseContext()));
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item 1, copy all, is always added; items 2 and 3 appear only for full lists and are
		// placed in the action bar on Honeycomb and later.
		menu.add(0, 1, 0, R.string.dm_copy_all_menu)
		.setIcon(R.drawable.dip_list_copy);

		if (!this.isSubset) {
			MenuItem email = menu.add(0, 2, 0, R.string.email_log_menu)
					.setIcon(R.drawable.email);
			MenuItem continueLogging = menu
					.add(0, 3, 0, R.string.dm_continue_logging)
					.setIcon(R.drawable.edit);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				email.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				continueLogging.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: {
			// Copy all runs on a new thread so that building every record's HTML stays off the UI
			// thread; CopyAllTask posts the result back to the UI thread.
			Thread t = new Thread(new CopyAllTask(this));

			t.start();
			break;
		}

		case 2:
			// Email intent

			LicenseProvider lp = Platform.createLicenseChecker(getActivity());

			// The kmlWriter license result is passed on to createSendIntent.
			boolean hasKml = lp.isLicensed("kmlWriter");

			Intent i = FileUtility.createSendIntent(getActivity().getApplicationContext(), this.recordFile, hasKml);
			Intent chooser = Intent.createChooser(i, this
					.getString(R.string.fsend_message));
			this.startActivity(chooser);
			break;
		case 3:
			File file = this.recordFile;

			if (file.isFile() && file.exists()) {
				try {
					BufferedReader read = new BufferedReader(new FileReader(
							file));
					// The first line of the log is passed to DipsLogger as the traverse extra; the
					// description extra is a fixed string.
					String line = read.readLine();
					read.close();
					Intent intent = new Intent(this.getActivity()
							.getApplicationContext(), DipsLogger.class);
					intent.putExtra("com.zaltaza.dips.directory", file
							.getParent());
					intent.putExtra("com.zaltaza.dips.filename", file
							.getName());
					intent
							.putExtra("com.zaltaza.dips.traverse", line);
					intent.putExtra("com.zaltaza.dips.description",
							"Not used");

					// Request code 6 ties the result to the handling in onActivityResult.
					this.startActivityForResult(intent,
							6);
				} catch (Exception e) {
					// Any failure to read the file or start the activity is only logged.
					Log.e("RecordListFragment", "couldn't read " + file.getName(), e);
				}

			} else {
				Log.e("RecordListFragment", file + " is not a file");
			}

			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		registerForContextMenu(this.getListView());

		// Registration comes before the adapter, so every row gets the context menu set up in
		// onCreateContextMenu.
		this.setListAdapter(new RecordListFragmentAdapter(this, records));
	}

	/**
	 * Fetches the records again from the host, clears the thumbnail cache, then rebuilds the adapter and the
	 * title.
	 */
	public final void reload() {
		records = ((RecordSource) this.getActivity()).getRecords();
		this.thumbnailCache.clear();
		this.setListAdapter(new RecordListFragmentAdapter(this, records));
		updateTitle();
	}

	/**
	 * Static, so every instance shares it; onCreate resets it to 0 on a fresh creation.
	 */
	private static Integer runningThreads;
}
