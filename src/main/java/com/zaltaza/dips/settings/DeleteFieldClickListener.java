/*
 * Confirm handler for deleting a custom field. The deletion is done first, then the matching row
 * is taken out of the live adapter.
 */
package com.zaltaza.dips.settings;

import android.content.DialogInterface;

import com.zaltaza.dips.logging.ParameterDefinition;

/**
 * Dialog confirm handler that hands the field to deleteField and drops its row from the list.
 */
final class DeleteFieldClickListener implements DialogInterface.OnClickListener {

    final DipsCustomFieldList list;
    final ParameterDefinition field;

    DeleteFieldClickListener(DipsCustomFieldList ctx, ParameterDefinition def) {
        this.list = ctx;
        this.field = def;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DipsCustomFieldList.deleteField(this.list, this.field);
        // The deletion above happens even when no list or adapter is attached; only the on-screen
        // update is skipped.
        if (this.list.recyclerView != null && this.list.recyclerView.getAdapter() != null) {
            CustomFieldAdapter adapter = ((CustomFieldAdapter) this.list.recyclerView.getAdapter());
            // indexOf matches with equals; if the field is not in items, it returns -1 and the
            // list is left untouched.
            int index = adapter.items.indexOf(this.field);
            if (index >= 0) {
                adapter.items.remove(index);
                // Updates only the removed position instead of rebinding every row.
                adapter.notifyItemRemoved(index);
            }
        }
    }

}
