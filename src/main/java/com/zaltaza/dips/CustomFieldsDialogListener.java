/*
 * Opens a multi-select dialog listing the custom field names stored as keys of the
 * CustomFieldsIndex preferences. The names are sorted by the long value each key holds, and the
 * boxes for names already in create.customFields start ticked. Done passes the titles and the
 * shared selected array to FieldCheckListener, and New/Edit goes to CreateFieldClickListener. With
 * no fields, the dialog shows only a message and a cancel button.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;

import functional.collections.util.CollectionFunctions;

final class CustomFieldsDialogListener implements OnClickListener {
    final DipsCreate create;

    CustomFieldsDialogListener(DipsCreate create) { this.create = create; }

    public final void onClick(View v) {
        //Open up an alert dialog and let user select the required fields
        SharedPreferences indexPrefs = create.getSharedPreferences("CustomFieldsIndex",Context.MODE_PRIVATE);
        ArrayList<String> keys = new ArrayList<String>(indexPrefs.getAll().keySet());
        // The sort key for each name is the long stored under it in the same preferences, supplied
        // by PreferenceLongMapper.
        ArrayList<String> ids = CollectionFunctions.sortBy(keys, new PreferenceLongMapper(this, indexPrefs));
        // Convert to array for use
        String[] titles = ids.toArray(new String[ids.size()]);

        // Popup dialog with multi select and checked titles
        boolean[] selected = new boolean[titles.length];
        String selectTitle = "Select fields for traverse";
        for (int i = 0; i < titles.length; i++) {
            selected[i] = create.customFields.contains(titles[i]);
        }
        android.support.v7.app.AlertDialog.Builder customFieldsDialog = new android.support.v7.app.AlertDialog.Builder(create);
        customFieldsDialog.setTitle(selectTitle);
        if (ids.size() > 0){
            // While the dialog is open it writes each tick into the selected array, so
            // FieldCheckListener reads the user's final choices from that same array when Done is
            // pressed.
            customFieldsDialog.setMultiChoiceItems(titles, selected, new NoOpMultiChoiceListener(this));
            customFieldsDialog.setPositiveButton(R.string.done, new FieldCheckListener(this, titles, selected));
        }
        else {
            customFieldsDialog.setMessage("Click New/Edit to define custom fields.");
            customFieldsDialog.setNegativeButton(R.string.cancel,null);
        }
        customFieldsDialog.setNeutralButton("New/Edit",new CreateFieldClickListener(this));
        customFieldsDialog.show();
    }
}
