/*
 * Handles the plane picker's buttons. Cancel closes with RESULT_CANCELED, and OK returns the
 * checked plane names when selection is on. The axial and normal buttons pass the choice to
 * DipsSymbolPlaneCheckableList.selectAxialPlanes.
 */
package com.zaltaza.dips;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

final class SymbolPlaneClickListener implements View.OnClickListener {
  private final DipsSymbolPlaneCheckableList planeList;

  SymbolPlaneClickListener(DipsSymbolPlaneCheckableList planeList) {
    this.planeList = planeList;
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.cs_cancel:
        this.planeList.setResult(Activity.RESULT_CANCELED);
        this.planeList.finish();
        break;
      case R.id.cs_ok:
        // With selection off, OK finishes without setting a result here.
        if (this.planeList.selectionEnabled) {
          ListView lv = this.planeList.getListView();
          ArrayList<String> selectedPlanes =
              new ArrayList<>(lv.getAdapter().getCount());

          // Names are collected in list order from the adapter item at each index whose selections
          // flag is set.
          for (int i = 0; i < lv.getCount(); ++i) {
            if (this.planeList.selections[i]) {
              selectedPlanes.add((String) lv.getAdapter().getItem(i));
            }
          }

          Intent resultIntent = new Intent();
          resultIntent
              .putStringArrayListExtra(
                  "com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectedPlanes", selectedPlanes);
          this.planeList.setResult(Activity.RESULT_OK, resultIntent);
        }

        this.planeList.finish();
        break;
      case R.id.cs_axial:
        DipsSymbolPlaneCheckableList.selectAxialPlanes(this.planeList, true);
        break;
      case R.id.cs_normal:
        DipsSymbolPlaneCheckableList.selectAxialPlanes(this.planeList, false);
    }
  }
}
