/*
 * Runs on the UI thread to put the HTML text, as styled text, on the clipboard and show a toast
 * with the record count.
 */
package com.zaltaza.dips.fragment;

import android.text.Html;
import android.widget.Toast;

import com.zaltaza.dips.R;
import com.zaltaza.dips.export.UiUtils;

final class CopyTextTask implements Runnable {
	final RecordListFragment fragment;
	final String text;

	CopyTextTask(RecordListFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public final void run() {

		// The clip label is the record set's file name, or "Log" when the fragment has no record
		// set.
		UiUtils.copyToClipboard(this.fragment.getActivity(), this.fragment.recordSet != null ? this.fragment.recordSet
				.getFile().getName() : "Log", Html.fromHtml(text));
		Toast.makeText(this.fragment.getActivity(),
				this.fragment.records.size() + " " + this.fragment.getString(R.string.dm_copy_all_toast), Toast.LENGTH_SHORT)
				.show();
	}
}
