/*
 * Dialog click handler that starts whatever activity the license provider's upgrade intent points
 * to, launched from the browser activity; the dialog and button index are not used.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.zaltaza.dips.licensing.LicenseProvider;

final class LicenseListener implements OnClickListener {
	final DipsBrowser browser;
	final LicenseProvider license;
	
	LicenseListener(DipsBrowser browser, LicenseProvider license) { this.browser = browser; this.license = license;}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = license.getUpgradeIntent();
		browser.startActivity(intent);
	}
}
