/*
 * Dialog button handler that starts the stored intent from the plot fragment; it ignores
 * whichButton, so it acts the same on whatever button it is attached to.
 */
package com.zaltaza.dips.fragment;

import android.content.DialogInterface;
import android.content.Intent;

final class StartActivityListener implements DialogInterface.OnClickListener {
	 final DipsPlotRecordFragment fragment;
	 final Intent intent; 

	StartActivityListener(DipsPlotRecordFragment fragment, Intent intent) {
		this.fragment = fragment;
		this.intent = intent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		this.fragment.startActivity(this.intent);
	}
}
