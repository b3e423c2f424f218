/*
 * Reacts to a new choice in the logger's plane spinner. It decides from axialPlanes whether the
 * plane is axial and sets the label to match. Then, in order, it refreshes the stereonet
 * visibility, pushes the view model to the watch and restarts the sensors, all after isAxial has
 * been updated.
 */
package com.zaltaza.dips;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class PlaneSelectionListener implements AdapterView.OnItemSelectedListener {
    final DipsLogger logger;

    PlaneSelectionListener(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String plane = logger.planeSpinner.getSelectedItem().toString();
        logger.isAxial = SymbolPaths.isLineType(plane, logger.axialPlanes);
        TextView tvPlaneLabel = (TextView) logger.findViewById(R.id.tv_plane_label);
        if (logger.isAxial) {
            tvPlaneLabel.setText(R.string.l_plane_label_axial);
        } else {
            tvPlaneLabel.setText(R.string.l_plane_label_normal);
        }
        logger.updateStereonetVisibility();
        logger.sendViewModelToWear();
        logger.restartSensors();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
