package com.zaltaza.dips.settings;

import android.support.v7.widget.dp;
import android.support.v7.widget.ep;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltaza.dips.R;

import java.util.ArrayList;

/**
 * Option list for a new custom field: slider first, then name.
 */
final class FieldOptionsAdapter extends dp {

    ArrayList items = new ArrayList();
    final DipsCustomFieldList list;

    FieldOptionsAdapter(DipsCustomFieldList dipsCustomFieldList) {
        this.list = dipsCustomFieldList;
        items.add(DipsCustomFieldList.sliderOption);
        items.add(DipsCustomFieldList.nameOption);
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public int a(int position) {
        // NamedItem rows get the clickable horizontal cell; anything else gets the edit-text cell.
        return this.items.get(position) instanceof NamedItem
                ? R.layout.cell_simple_horizontal
                : R.layout.cell_edittext;
    }

    @Override
    public ep a(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(parent, viewType);
        if (viewType == R.layout.cell_simple_horizontal) {
            holder.a.setOnClickListener(new OptionClickListener(this, holder));
            holder.a.setBackgroundResource(R.drawable.button_no_round_transparent_holo);
        }
        return holder;
    }

    @Override
    public void a(ep vh, int idx) {
        ItemViewHolder holder = (ItemViewHolder) vh;
        Object item = this.items.get(idx);
        // Only horizontal cells are given text here; edit-text cells are left as inflated.
        switch (holder.e()) {
            case R.layout.cell_simple_horizontal:
                ((TextView) holder.a.findViewById(R.id.text1)).setText(item.toString());
                break;
        }
    }

}
