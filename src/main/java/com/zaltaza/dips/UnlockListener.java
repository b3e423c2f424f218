/*
 * Dialog click handler that asks the package manager for another installed app's launch intent and
 * starts it from the browser activity; the dialog and button index are not used.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

/**
 * Opens the launcher activity of the separate "com.zaltaza.dipsunlock" package.
 */
final class UnlockListener implements OnClickListener {
	final DipsBrowser browser;
	
	UnlockListener(DipsBrowser browser) { this.browser = browser;}

	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = browser.getPackageManager().getLaunchIntentForPackage("com.zaltaza.dipsunlock");
		browser.startActivity(intent);		
	}
}
