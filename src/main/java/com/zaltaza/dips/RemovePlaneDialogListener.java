/*
 * Confirm handler for deleting a plane type. It removes the entry from the logger's list, saves
 * the list, refreshes the spinner and shows a toast.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.widget.Toast;

final class RemovePlaneDialogListener implements DialogInterface.OnClickListener {

	final DipsLogger logger;
	final int index;
	final String name;
	
	RemovePlaneDialogListener(DipsLogger logger, int planeIndex, String planeName) {
		this.logger = logger;
		this.index = planeIndex;
		this.name = planeName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	// Removal is by position, so the index must still point at the named plane when the user
    	// confirms.
    	logger.planeNames.remove(index);
		// Saved before the refresh, so the stored list and the shown list agree.
		logger.savePlanes();
		logger.refreshPlaneSpinner(null);
		// The name was captured when the dialog was built, so the toast can still show it after
		// the entry is gone.
		Toast.makeText(logger.getApplicationContext(), name + " " + logger.getString(R.string.deleted), Toast.LENGTH_SHORT).show();
	}
}
