/*
 * When the name dialog appears, swaps the click handler of its positive button for
 * DropdownNameSaveListener. Because the button's own handler is replaced, the dialog stays open
 * until that listener dismisses it, so a rejected name keeps the dialog on screen.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;
import android.widget.EditText;

final class DropdownNameDialogListener implements DialogInterface.OnShowListener {

    final DipsDropdownFieldEdit activity;
    final android.support.v7.app.AlertDialog dialog;
    final EditText editText;

    DropdownNameDialogListener(DipsDropdownFieldEdit ctx, android.support.v7.app.AlertDialog dlg, EditText et) {
        this.activity = ctx;
        this.dialog = dlg;
        this.editText = et;
    }


    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button is looked up in onShow, once the dialog is showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DropdownNameSaveListener(this));
    }

}
