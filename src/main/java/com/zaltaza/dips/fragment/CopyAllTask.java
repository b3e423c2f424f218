/*
 * Builds one HTML string from every record of the fragment off the UI thread, then hands it to
 * CopyTextTask on the UI thread to copy it and show a toast.
 */
package com.zaltaza.dips.fragment;

import com.zaltaza.dips.logging.BaseRecord;

import java.util.List;

final class CopyAllTask implements Runnable{

	final RecordListFragment fragment;

	CopyAllTask(RecordListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void run() {
		String clip = "";
		for (BaseRecord br : (List<BaseRecord>)this.fragment.records) {

			String html = br.getHtmlDescription(this.fragment.getActivity()
					.getApplicationContext(), this.fragment.recordSet);

			String html2 = br.getRecordId() + "<br />" + html + "<br />";
			// Each record adds its id, a break, its description and two breaks; an empty record
			// list gives an empty clip.
			clip += html2 + "<br />";
		}

		this.fragment.getActivity().runOnUiThread(
				new CopyTextTask(this.fragment, clip));
	}

}
