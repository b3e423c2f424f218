/*
 * Removes a chosen entry from a custom dropdown field when the delete prompt is confirmed. It
 * updates the stored option list and the spinner adapter through the opener held by the parent
 * menu listener.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

final class DeleteEntryDialogListener implements DialogInterface.OnClickListener {

	final AddRemoveMenuItemListener parent;
	final String name;
	
	DeleteEntryDialogListener(AddRemoveMenuItemListener parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ArrayList<String> options = parent.opener.store.loadOptions(parent.opener.logger);
		// If the stored list no longer holds the name, nothing is saved, removed or announced.
		if (options.remove(name)) {
			parent.opener.store.saveOptions(parent.opener.logger, options);
			parent.opener.adapter.remove(name);
			Toast.makeText(parent.opener.logger.getApplicationContext(), name + " " + parent.opener.logger.getString(R.string.deleted), Toast.LENGTH_SHORT).show();
		}
	}
}
