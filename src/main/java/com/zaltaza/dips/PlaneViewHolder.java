/*
 * Holds the row views of one plane list entry so SymbolPlaneAdapter can reuse them; position stays
 * -1 until a row is bound.
 */
package com.zaltaza.dips;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class PlaneViewHolder {
  TextView name;
  TextView detail;
  ImageView icon;
  ImageView swatch;
  CheckBox checkBox;
  int position;
  private final DipsSymbolPlaneCheckableList owner;

  PlaneViewHolder(DipsSymbolPlaneCheckableList owner) {
    this.owner = owner;
    this.position = -1;
  }
}
