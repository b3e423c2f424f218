/*
 * Dialog button handler that starts the activity the DipsSettings license provider returns as its
 * upgrade intent.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;

final class UpgradeListener implements DialogInterface.OnClickListener {

	UpgradeListener(final DipsSettings dipssettings) {
		settings = dipssettings;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		settings.startActivity(settings.license.getUpgradeIntent());
	}

	final DipsSettings settings;
}
