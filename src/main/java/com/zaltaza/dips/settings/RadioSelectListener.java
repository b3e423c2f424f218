/*
 * Reacts to a field-type choice in a GridRadioGroup. The chosen button's tag names the type. Every
 * type-specific view is hidden, then the view for that type is shown. An info text found from the
 * tag fills the info line, and the tag is stored as the activity's fieldType, which
 * SaveFieldClickListener switches on.
 */
package com.zaltaza.dips.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.views.GridRadioGroup;
import com.zaltaza.dips.views.OnGridCheckedChangeListener;

final class RadioSelectListener implements OnGridCheckedChangeListener {

    final DipsCustomFieldList activity;
    final int[] typeViewIds;
    final View view;
    final RecyclerView recycler;

    RadioSelectListener(DipsCustomFieldList ctx, int[] resIds, View v, RecyclerView rv) {
        this.activity = ctx;
        this.typeViewIds = resIds;
        this.view = v;
        this.recycler = rv;
    }

    @Override
    public final void onCheckedChanged(GridRadioGroup gridRadioGroup, int resId) {
        View btn = gridRadioGroup.findViewById(resId);
        // Each radio button needs a tag; its string, such as "dropdown" or "slider", drives every
        // step below.
        final String tag = btn.getTag().toString();

        for (int viewId : this.typeViewIds) {
            // Hiding every view first leaves at most one type view visible; an unknown tag leaves
            // them all hidden.
            this.view.findViewById(viewId).setVisibility(View.GONE);
        }

        switch (tag) {
            case "dropdown":
                this.recycler.setVisibility(View.VISIBLE);
                break;
            case "slider":
                this.view.findViewById(R.id.container_slider).setVisibility(View.VISIBLE);
                break;
        }

        // The resource name is built from the tag; for example, "slider" looks up
        // custom_type_info_slider, so each tag needs a matching string resource.
        int rid = this.activity.getResources().getIdentifier("custom_type_info_" + tag, "string", this.activity.getPackageName());
        String info = this.activity.getString(rid);

        ((TextView) this.view.findViewById(R.id.custom_type_info)).setText(info);
        this.activity.fieldType = tag;
    }
}
