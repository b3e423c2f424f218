/*
 * Holds three NamedItem choices taken from DipsCustomFieldList. Each choice is shown as a
 * clickable horizontal cell. OptionClickListener gets the holder so it can look up the chosen item
 * by its current position.
 */
package com.zaltaza.dips.settings;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltaza.dips.R;

import java.util.ArrayList;

/**
 * Option list for a new dropdown field: enter items, paste from clipboard, import from file.
 */
final class FieldOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts with exactly the three options, in the order enter items, paste, import; nothing in
     * this adapter adds or removes entries later.
     */
    ArrayList items = new ArrayList();
    final DipsCustomFieldList list;

    FieldOptionsAdapter(DipsCustomFieldList dipsCustomFieldList) {
        this.list = dipsCustomFieldList;
        items.add(DipsCustomFieldList.enterItemsOption);
        items.add(DipsCustomFieldList.pasteOption);
        items.add(DipsCustomFieldList.importOption);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a NamedItem would get the edit-text cell instead.
        return this.items.get(position) instanceof NamedItem
                ? R.layout.cell_simple_horizontal
                : R.layout.cell_edittext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(parent, viewType);
        // Only horizontal cells are clickable; an edit-text cell gets neither a listener nor a
        // background.
        if (viewType == R.layout.cell_simple_horizontal) {
            holder.itemView.setOnClickListener(new OptionClickListener(this, holder));
            holder.itemView.setBackgroundResource(R.drawable.button_no_round_transparent_holo);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int idx) {
        ItemViewHolder holder = (ItemViewHolder) vh;
        Object item = this.items.get(idx);
        // Only the horizontal layout has a bind step; other view types keep whatever their
        // inflated layout shows.
        switch (holder.getItemViewType()) {
            case R.layout.cell_simple_horizontal:
                ((TextView) holder.itemView.findViewById(R.id.text1)).setText(item.toString());
                break;
        }
    }

}
