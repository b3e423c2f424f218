/*
 * Shows the add-plane help, rendered from HTML, in the logger's about dialog when the dialog
 * button is pressed.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.text.Html;

final class HelpDialogListener implements DialogInterface.OnClickListener {

	final DipsLogger logger;
	
	HelpDialogListener(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		logger.showAboutDialog(logger.getString(R.string.l_plane), Html.fromHtml(logger.getString(R.string.help_add_plane)));
	}
}
