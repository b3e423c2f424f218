/*
 * Keeps DipsCustomFieldList.fieldName in step with a name box after every edit. The name is
 * cleaned the same way as in the dropdown name dialog, and SaveFieldClickListener later reads
 * fieldName.
 */
package com.zaltaza.dips.settings;

import android.text.Editable;
import android.text.TextWatcher;

final class NameTextWatcher implements TextWatcher {
    final DipsCustomFieldList listActivity;

    NameTextWatcher(DipsCustomFieldList listActivity) {
        this.listActivity = listActivity;
    }

    public void afterTextChanged(Editable editable) {
        // Newlines become spaces and commas become semicolons; for example, "Dip,Dir" is stored as
        // "Dip;Dir".
        String fieldName = editable.toString().trim().replace("\n", " ")
                .replace(",", ";");
        if (fieldName.length() > 0) {
            this.listActivity.fieldName = fieldName;
        } else {
            // A cleared or all-blank box sets fieldName to null, so a stale name is not left
            // behind.
            this.listActivity.fieldName = null;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // do nothing
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

}
