/*
 * Dialog click handler that forwards a click on its dialog button to cancel() on the
 * DipsDropdownFieldEdit it was built with, whichever button was pressed.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final DipsDropdownFieldEdit activity;

    CancelClickListener(DipsDropdownFieldEdit ctx) {
        this.activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.cancel();
    }
}
