package com.zaltaza.dips;

import android.content.DialogInterface;

/**
 * Done button of the custom field choice: the ticked titles become the new log's custom fields.
 * The dialog updates selected in place as boxes are ticked.
 */
final class FieldCheckListener implements DialogInterface.OnClickListener {
    final CustomFieldsDialogListener parent;
    final String[] titles;
    final boolean[] selected;

    FieldCheckListener(CustomFieldsDialogListener parent, String[] titles, boolean[] selected) {
        this.parent = parent;
        this.titles = titles;
        this.selected = selected;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.create.customFields.clear();
        for (int i = 0; i < titles.length; i++) {
            if (selected[i]) {
                parent.create.customFields.add(titles[i]);
            }
        }
        parent.create.showCustomFields();
    }
}
