/*
 * Confirm-button handler that deletes the dropdown field named by the editing screen, then closes
 * that screen.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;

import com.zaltaza.dips.logging.DropdownField;

/**
 * Deletes the dropdown field being edited, then closes the editor.
 */
final class DeleteDropdownListener implements DialogInterface.OnClickListener {

    final DipsDropdownFieldEdit activity;

    DeleteDropdownListener(DipsDropdownFieldEdit ctx) {
        this.activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DropdownField field = new DropdownField(this.activity.fieldName);
        DipsCustomFieldList.deleteField(this.activity, field);
        // The editor closes only after the delete, so it never shows a removed field.
        this.activity.finish();
    }
}
