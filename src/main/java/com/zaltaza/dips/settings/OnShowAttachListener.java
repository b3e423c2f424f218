/*
 * When the add-field dialog appears, swaps the click handler of its positive button for
 * SaveFieldClickListener. Replacing the handler means the dialog closes only when that listener
 * closes it.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

final class OnShowAttachListener implements DialogInterface.OnShowListener {

    final View view;
    final DipsCustomFieldList dialog;

    OnShowAttachListener(DipsCustomFieldList dipsCustomFieldList, View view) {
        this.dialog = dipsCustomFieldList;
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // The field named dialog holds the list activity, and that activity's own dialog field is
        // the dialog that was shown.
        final Button dialogSaveBtn = this.dialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogSaveBtn.setOnClickListener(new SaveFieldClickListener(this));
    }
}
