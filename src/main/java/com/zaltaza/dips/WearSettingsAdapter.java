/*
 * Drives the watch settings list. The count comes from activity.itemLast, and items and ids are
 * just positions. Each row is chosen by position: 0 is the sharing mode, 1 the rock type, 2 the
 * comment, and any higher position the store entry. Values are read from activity fields while
 * binding, so the list must be told to redraw after remoteMode or dataMap changes.
 */
package com.zaltaza.dips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The watch's settings list: sensor sharing mode, rock type, comment and the store page.
 */
final class WearSettingsAdapter extends BaseAdapter {
    final WearLoggerActivity activity;

    WearSettingsAdapter(WearLoggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.itemLast;
    }

    @Override
    public final Object getItem(int position) {
        // The item is the boxed position, because rows carry no data object.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.cell_remote_logging_mode, parent, false);
        TextView title = (TextView) view.findViewById(R.id.text1);
        TextView value = (TextView) view.findViewById(R.id.text2);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // Cleared first, so a recycled row never keeps the mode icon that only row 0 sets.
        icon.setImageDrawable(null);
        switch (position) {
            case 0:
                title.setText(R.string.wl_remote_logging_mode);
                // As on the phone, underscores become spaces: "THIS_ONLY" is shown as "this only".
                value.setText(activity.remoteMode.toString().toLowerCase().replace("_", " "));
                icon.setImageResource(activity.remoteMode.getLabelRes());
                break;
            case 1:
                title.setText(R.string.l_rock);
                // A missing key gives an empty string, so the row shows blank instead of null.
                value.setText(activity.dataMap.getString("recordRockType", ""));
                break;
            case 2:
                title.setText(R.string.l_comment);
                value.setText(activity.dataMap.getString("recordComment", ""));
                break;
            // Every position from 3 up to itemLast - 1 shows this store entry.
            default:
                title.setText(R.string.w_open_store);
                value.setText("");
                break;
        }
        return view;
    }
}
