package com.zaltaza.dips.settings;

import android.content.DialogInterface;

import com.zaltaza.dips.logging.DropdownField;

/**
 * Stores a dropdown field under the key chosen in the name dialog, then closes the editor.
 */
final class DropdownSaveListener implements DialogInterface.OnClickListener {

    final DipsDropdownFieldEdit activity;

    DropdownSaveListener(DipsDropdownFieldEdit ctx) {
        this.activity = ctx;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // fieldKey must already hold the key set by DropdownNameSaveListener.
        DropdownField field = new DropdownField(this.activity.fieldKey);
        DipsCustomFieldList.storeField(this.activity, field);
        this.activity.finish();
    }
}
