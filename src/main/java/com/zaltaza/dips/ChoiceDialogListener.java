/*
 * Applies the remote sensor-sharing mode picked in a choice dialog. The clicked index is looked up
 * in DipsLogger.remoteModes, so the dialog items must be listed in that same order.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;

import com.zaltaza.dips.logging.SensorSharing;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {

	final DipsLogger logger;
	
	ChoiceDialogListener(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void onClick(DialogInterface dialog, int index) {
		SensorSharing mode = (SensorSharing) DipsLogger.remoteModes.get(index);
		dialog.dismiss();
		logger.changeRemoteMode(mode);
	}
}
