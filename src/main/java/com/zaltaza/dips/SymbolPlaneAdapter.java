/*
 * Shows plane names for DipsSymbolPlaneCheckableList, reading its selection flags, axial plane
 * list and optional per-plane counts each time a row is bound. Row views are inflated once and
 * kept in a PlaneViewHolder stored as the row's tag, so recycled rows only have their contents
 * reset. Each row gets the plane name, a type line with an optional count, a colour swatch from
 * SymbolPaths and an angle icon drawn by RecordIcons.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.logging.RecordIcons;

import java.util.List;

final class SymbolPlaneAdapter extends BaseAdapter {
  /**
   * Index i here must line up with owner.selections[i], which getView reads to set the checkbox.
   */
  List planes;
  BitmapHelper cache;
  private final DipsSymbolPlaneCheckableList owner;
  private Context context;

  public SymbolPlaneAdapter(DipsSymbolPlaneCheckableList owner, Context context, List planes) {
    super();
    this.owner = owner;
    this.planes = planes;
    this.cache = new BitmapHelper(owner.getApplicationContext());
    this.context = context;
  }

  public final String getPlaneName(int position) {
    return (String) this.planes.get(position);
  }

  @Override
  public final int getCount() {
    return this.planes.size();
  }

  @Override
  public final Object getItem(int position) {
    return this.getPlaneName(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    PlaneViewHolder ph = null;
    // A recycled view without a holder tag is replaced by a freshly inflated row.
    if (convertView != null && convertView.getTag() instanceof PlaneViewHolder) {
      ph = (PlaneViewHolder) convertView.getTag();
    } else {
      ph = new PlaneViewHolder(this.owner);
      LayoutInflater inflater = this.owner.getLayoutInflater();
      convertView = inflater.inflate(R.layout.cell_symbol_plane_checkable, parent, false);
      ph.name = (TextView) convertView.findViewById(R.id.text1);
      ph.detail = (TextView) convertView.findViewById(R.id.text2);
      ph.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox1);
      ph.icon = (ImageView) convertView.findViewById(R.id.image1);
      ph.swatch = (ImageView) convertView.findViewById(R.id.image2);
      // The checkbox neither takes focus nor handles clicks, so taps reach the list row and its
      // state comes only from the owner's selections array.
      ph.checkBox.setFocusable(false);
      ph.checkBox.setClickable(false);
      if (!this.owner.selectionEnabled) {
        // This is set only when a row is first inflated, so it relies on selectionEnabled
        // staying fixed.
        ph.checkBox.setVisibility(View.GONE);
      }

      convertView.setTag(ph);
    }

    String p = this.getPlaneName(position);
    if (this.owner.selectionEnabled) {
      ph.checkBox.setChecked(this.owner.selections[position]);
    }

    ph.name.setText(p);
    boolean axialType = SymbolPaths.isLineType(p, this.owner.axialPlanes);
    // Axial planes get a 180-degree icon and all others a 45-degree icon.
    float angle = 180.0F;
    String type;
    if (axialType) {
      type = this.owner.getString(R.string.l_plane_axial);
      angle = 180.0F;
    } else {
      type = this.owner.getString(R.string.l_plane_normal);
      angle = 45.0F;
    }

    if (this.owner.planeCounts != null) {
      // Planes missing from planeCounts count as 0; the plural argument is empty only for a count
      // of 1, so both 0 and 2 get "s".
      int count = this.owner.planeCounts.getInt(p, 0);
      type =
          type
              + "\n"
              + this.owner.getString(
                  R.string.prl_filter_count_format, count, count == 1 ? "" : "s");
    }

    ph.detail.setText(type);
    ph.position = position;
    ColorDrawable colorDrawable = new ColorDrawable(SymbolPaths.colorForPlane(this.context, p));
    ph.swatch.setImageDrawable(colorDrawable);
    int resId = SymbolPaths.iconResId(p, axialType, true);
    ph.icon.setImageDrawable(
        RecordIcons.renderAngleIcon(
            angle,
            "",
            resId,
            -13064449,
            parent.getContext()));
    return convertView;
  }
}
