/*
 * ViewHolder whose layout is the viewType itself. The adapters pass a layout resource id as the
 * view type, and it is inflated against parent without being attached.
 */
package com.zaltaza.dips.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

final class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }
}
