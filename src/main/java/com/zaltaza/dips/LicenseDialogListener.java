/*
 * Opens the app's market page, through the intent built by MarketLicenseChecker, when the license
 * dialog's button is pressed; which button was pressed is ignored.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.Intent;

import com.zaltaza.dips.licensing.MarketLicenseChecker;

final class LicenseDialogListener implements DialogInterface.OnClickListener {

	final DipsLogger logger;
	
	LicenseDialogListener(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = MarketLicenseChecker.marketIntent();
		logger.startActivity(intent);
	}
}
