/*
 * ViewHolder that inflates the layout whose resource id is passed as viewType, against parent but
 * without attaching it.
 */
package com.zaltaza.dips.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

final class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }
}
