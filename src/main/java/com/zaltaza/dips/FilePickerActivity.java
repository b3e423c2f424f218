package com.zaltaza.dips;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.File;

/**
 * Browses folders from external storage. Extras: "FilePickerActivity.PickDirectory" (pick a folder
 * instead of a file), "FilePickerActivity.Title" and "FilePickerActivity.FileFilterRegEx" (names of
 * the files shown). Returns RESULT_OK with the chosen path in "FilePickerActivity.Selection".
 */
public class FilePickerActivity extends AppCompatListActivity {

	FileBrowserAdapter adapter;
	boolean pickDirectory;

	/** Shows the folder being browsed under the title. */
	static void setCurrentPath(FilePickerActivity activity, File directory) {
		ActionBar bar = activity.getSupportActionBar();
		if (bar != null) {
			bar.setSubtitle(directory.getAbsolutePath());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pickDirectory = getIntent().getBooleanExtra("FilePickerActivity.PickDirectory", false);
		if (getIntent().hasExtra("FilePickerActivity.Title")) {
			setTitle(getIntent().getStringExtra("FilePickerActivity.Title"));
		}
		adapter = new FileBrowserAdapter(this, Environment.getExternalStorageDirectory(),
				getIntent().getStringExtra("FilePickerActivity.FileFilterRegEx"));
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position) {
		File file = adapter.getFileAt(position);
		if (file.isDirectory()) {
			adapter.navigateTo(file);
		} else {
			select(file);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A folder is picked with "Select", which takes the folder being shown.
		if (pickDirectory) {
			menu.add(Menu.NONE, R.string.select_, Menu.NONE, R.string.select_).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.select_ && !adapter.atRoot) {
			select(adapter.directory);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final void select(File file) {
		setResult(RESULT_OK, new Intent().putExtra("FilePickerActivity.Selection", file.getAbsolutePath()));
		finish();
	}
}
