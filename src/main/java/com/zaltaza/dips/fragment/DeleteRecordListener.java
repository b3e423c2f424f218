/*
 * Deletes one record after the user confirms it in a dialog, by asking FileUtility to remove the
 * line containing the record text from the fragment's record file. If that succeeds and the
 * fragment shows a subset, the entry at position is dropped from the displayed list and the list
 * is redrawn. The changed file is handed back to the activity in both branches. A toast then
 * reports success or failure.
 */
package com.zaltaza.dips.fragment;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;

/**
 * Listener for delete record dialogs.
 */
final class DeleteRecordListener implements DialogInterface.OnClickListener {

	/**
	 * The record list fragment.
	 */
	final RecordListFragment fragment;

	/**
	 * The line to delete.
	 */
	final String line;

	/**
	 * Index of the record in fragment.records; it is used only when the fragment shows a subset.
	 */
	final int position;

	DeleteRecordListener(RecordListFragment fragment, String line, int position) {
		this.fragment = fragment;
		this.line = line;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Stays false if removal throws, so an exception produces the failure toast.
		boolean deleted = false;
		try {
			deleted = FileUtility.removeLineContaining(fragment.recordFile, line);
		}
		catch (Exception e) {
			Log.e("RecordListFragment", "error deleting line: " + line + " from file", e);
		}
		String message;
		if (deleted) {
			message = fragment.getString(R.string.dm_delete_record_ok) + " " + fragment.recordFile.getName();
			// remove record from displayed list
			if (fragment.isSubset) {
				fragment.records.remove(position);
				// After the removal, entries from position onward have shifted down by one.
				// Example: 5 records, position 1 gives a new size of 4, so cache keys 1, 2 and 3
				// are removed.
				for (int s = position; s < fragment.records.size(); s++) {
					fragment.thumbnailCache.remove(s);
				}
				((RecordSource) fragment.getActivity()).setLogFile(fragment.recordFile);
				((RecordListFragmentAdapter) fragment.getListAdapter()).notifyDataSetChanged();
				fragment.updateTitle();
			}
			else {
				// hand the changed file back to the activity
				((RecordSource) fragment.getActivity()).setLogFile(fragment.recordFile);
			}
		}
		else {
			message = fragment.getString(R.string.dm_delete_record_fail) + " " + fragment.recordFile.getName();
		}
		// Shown for both outcomes, with the record file name appended.
		Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG).show();
	}
}
