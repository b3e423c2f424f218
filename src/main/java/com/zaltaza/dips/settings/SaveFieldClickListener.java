/*
 * Handles the positive button of the add-field dialog in DipsCustomFieldList. After validation, a
 * dropdown field is handed on to DipsDropdownFieldEdit. Otherwise a slider's range is saved, the
 * field's key is recorded in the CustomFieldsIndex preferences with the current time, the list is
 * reloaded and the dialog is closed. Each failed check shows a toast and leaves the dialog open.
 */
package com.zaltaza.dips.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltaza.dips.R;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.logging.SliderSettings;

final class SaveFieldClickListener implements View.OnClickListener {

    final OnShowAttachListener parent;

    SaveFieldClickListener(OnShowAttachListener owner) {
        this.parent = owner;
    }

    @Override
    public final void onClick(View v) {
        // Checks run in order: customFields licensed, then non-empty name, then key not already in the
        // index.
        if (!this.parent.dialog.customFieldsLicensed) {
            DipsCustomFieldList.showLicenseDialogIfNeeded(this.parent.dialog);
        } else if (!StringUtils.isEmpty(this.parent.dialog.fieldName)) {
            // k is the index key from getFieldLabel; it is also the CustomFieldName passed to
            // DipsDropdownFieldEdit.
            String k = DipsCustomFieldList.getFieldLabel(this.parent.dialog);
            SharedPreferences prefs = this.parent.dialog.getSharedPreferences("CustomFieldsIndex", Activity.MODE_PRIVATE);
            if (!prefs.contains(k)) {
                // A type other than dropdown or slider skips the switch and is saved with only its
                // index entry.
                switch (this.parent.dialog.fieldType) {
                    case "dropdown":
                        final Intent intent = new Intent(this.parent.dialog, DipsDropdownFieldEdit.class);
                        intent.putExtra("CustomFieldName", k);
                        intent.putExtra("isNew", true);
                        this.parent.dialog.startActivityForResult(intent, DipsCustomFieldList.DIPS_DROPDOWN_RESULT);
                        // A dropdown returns here without writing the index or closing the dialog;
                        // the rest depends on DipsDropdownFieldEdit and its result.
                        return;
                    case "slider":
                        int minValue, maxValue;
                        try {
                            // Both bounds must parse as integers after trimming; for example, "0"
                            // and "10" pass, while "10" and "10" fail because min must be strictly
                            // below max.
                            minValue = Integer.parseInt(((EditText) parent.view.findViewById(R.id.edit_min)).getText().toString().trim());
                            maxValue = Integer.parseInt(((EditText) parent.view.findViewById(R.id.edit_max)).getText().toString().trim());
                            if (minValue >= maxValue) {
                                // Throwing here sends an ordering failure to the same toast as
                                // unparsable input.
                                throw new NumberFormatException("minValue>=maxValue");
                            }
                        } catch (NumberFormatException ex) {
                            Toast.makeText(this.parent.dialog, "Invalid min/max values", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The slider is saved under the same key k that the index records below.
                        SliderSettings slider = new SliderSettings(k, minValue, maxValue);
                        slider.save(this.parent.dialog);
                        break;
                }

                // The timestamp is the stored value and the key marks the field as existing;
                // commit writes before returning, so the entry exists before loadFields runs.
                prefs.edit().putLong(k, System.currentTimeMillis()).commit();
                // For example, the name "Strata" gives "Strata" followed by the added string.
                final String label = this.parent.dialog.fieldName + " " + this.parent.dialog.getString(R.string.added);
                Toast.makeText(this.parent.dialog, label, Toast.LENGTH_SHORT).show();
                this.parent.dialog.loadFields();
                // The list is reloaded before the dialog closes, so the new field shows once the
                // dialog is gone.
                this.parent.dialog.dismissDialog();
            } else {
                Toast.makeText(this.parent.dialog, R.string.custom_field_err_name_duplicate, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.parent.dialog, R.string.custom_field_err_name, Toast.LENGTH_SHORT).show();
        }
    }
}
