package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.Intent;

import com.zaltaza.dips.settings.DipsCustomFieldList;

/**
 * New/Edit button of the custom field choice: opens the custom field list, which offers to add a
 * field at once when there is none.
 */
final class CreateFieldClickListener implements DialogInterface.OnClickListener {
    final CustomFieldsDialogListener parent;

    CreateFieldClickListener(CustomFieldsDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(parent.create, DipsCustomFieldList.class);
        intent.putExtra("fromCreateScreen", true);
        parent.create.startActivity(intent);
    }
}
