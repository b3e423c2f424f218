/*
 * Click handler for the options in FieldOptionsAdapter. It looks up the clicked NamedItem by the
 * holder's current position. If custom fields are licensed, it runs the matching action on
 * DipsCustomFieldList: paste from the clipboard, import from a file, or open DipsDropdownFieldEdit
 * for a new field.
 */
package com.zaltaza.dips.settings;

import android.content.Intent;
import android.view.View;

final class OptionClickListener implements View.OnClickListener {

    final FieldOptionsAdapter adapter;
    final ItemViewHolder holder;

    OptionClickListener(FieldOptionsAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        NamedItem item = (NamedItem) this.adapter.items.get(this.holder.getAdapterPosition());
        // The license is checked first, so without it every option only brings up the license
        // prompt.
        if (!this.adapter.list.customFieldsLicensed) {
            DipsCustomFieldList.showLicenseDialogIfNeeded(this.adapter.list);
        } else if (item.equals(DipsCustomFieldList.pasteOption)) {
            DipsCustomFieldList.pasteFromClipboard(this.adapter.list);
        } else if (item.equals(DipsCustomFieldList.enterItemsOption)) {
            final Intent intent = new Intent(this.adapter.list, DipsDropdownFieldEdit.class);
            // The name comes from getFieldLabel, the same key builder SaveFieldClickListener uses
            // for CustomFieldsIndex.
            intent.putExtra("CustomFieldName", DipsCustomFieldList.getFieldLabel(this.adapter.list));
            intent.putExtra("isNew", true);
            // The result returns to the list under DIPS_DROPDOWN_RESULT, the same request code
            // SaveFieldClickListener uses.
            this.adapter.list.startActivityForResult(intent, DipsCustomFieldList.DIPS_DROPDOWN_RESULT);
        } else if (item.equals(DipsCustomFieldList.importOption)) {
            DipsCustomFieldList.pickDropdownFile(this.adapter.list);
        }
    }

}
