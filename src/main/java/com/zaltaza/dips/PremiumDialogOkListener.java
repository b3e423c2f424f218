/*
 * A dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;

/**
 * Closes the watch's premium-feature dialog.
 */
final class PremiumDialogOkListener implements DialogInterface.OnClickListener {
    PremiumDialogOkListener(WearLoggerActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
