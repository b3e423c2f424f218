/*
 * Checkbox listener for the custom-fields dialog that does nothing, leaving the dialog's own
 * tracking of ticked items as the only state change.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;

final class NoOpMultiChoiceListener implements OnMultiChoiceClickListener {
    final CustomFieldsDialogListener parent;

    NoOpMultiChoiceListener(CustomFieldsDialogListener parent) { this.parent = parent; }

    public final void onClick(DialogInterface dialog, int select, boolean isChecked) {
        // No-op
    }
}
