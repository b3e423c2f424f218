/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DismissListener implements OnClickListener {
	final DipsBrowser browser;
	
	DismissListener(DipsBrowser browser) { this.browser = browser;}

	public final void onClick(DialogInterface dialog, int which) {
		// Nothing to do
	}
}
