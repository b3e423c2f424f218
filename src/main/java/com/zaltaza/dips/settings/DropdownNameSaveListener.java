/*
 * Handles the positive button of the dropdown name dialog. It cleans the typed name, builds an
 * index key from it, and checks that key against the CustomFieldsIndex preferences. If the name is
 * accepted, it stores the key on the activity, sets the plain name as the title and closes the
 * dialog.
 */
package com.zaltaza.dips.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.zaltaza.dips.R;

final class DropdownNameSaveListener implements View.OnClickListener {

    final DropdownNameDialogListener parent;

    DropdownNameSaveListener(DropdownNameDialogListener owner) {
        this.parent = owner;
    }

    @Override
    public final void onClick(View view) {
        // Newlines become spaces and commas become semicolons; for example, " a,b\nc " gives "a;b
        // c".
        String fieldName = this.parent.editText.getText().toString().trim().replace("\n", " ")
                .replace(",", ";");
        // A blank name does nothing, and the dialog stays open.
        if (fieldName.length() > 0) {
            // For example, the name "Rock" gives the key "Rock (dropdown)".
            String k = String.format("%s (%s)", fieldName, "dropdown");
            SharedPreferences prefs = this.parent.activity.getSharedPreferences("CustomFieldsIndex", Activity.MODE_PRIVATE);
            // A duplicate name is rejected only for a new field.
            if (prefs.contains(k) && this.parent.activity.isNew) {
                Toast.makeText(this.parent.activity, R.string.custom_field_err_name_duplicate, Toast.LENGTH_SHORT).show();
            } else {
                this.parent.activity.fieldName = k;
                this.parent.activity.setTitle(fieldName);
                this.parent.dialog.dismiss();
            }
        }
    }

}
