/*
 * Row click handler for CustomFieldAdapter. It records the clicked field as the list's
 * selectedField, then opens the recycler view's context menu for that row, so selectedField is
 * already set when the menu appears.
 */
package com.zaltaza.dips.settings;

import android.view.View;

import com.zaltaza.dips.logging.ParameterDefinition;

final class ItemClickListener implements View.OnClickListener {

    final CustomFieldAdapter adapter;
    final ItemViewHolder holder;

    ItemClickListener(CustomFieldAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The position is read at click time, so a row shifted by an earlier deletion still maps
        // to its current field.
        this.adapter.list.selectedField = (ParameterDefinition) this.adapter.getItem(this.holder.getAdapterPosition());
        this.adapter.list.recyclerView.showContextMenuForChild(view);
    }

}
