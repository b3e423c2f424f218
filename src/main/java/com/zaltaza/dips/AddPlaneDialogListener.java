/*
 * Adds a user-named plane when the add-plane dialog is confirmed, recording whether it is axial.
 * The name is cleaned like other free-text entries, stored in the activity's plane list and map,
 * and saved, and the plane spinner is then refreshed to show it.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

final class AddPlaneDialogListener implements DialogInterface.OnClickListener {

	final DipsLogger logger;
	final EditText text;
	final RadioGroup group;
	
	AddPlaneDialogListener(DipsLogger logger, EditText text, RadioGroup group) {
		this.logger = logger;
		this.text = text;
		this.group = group;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	String newPlane = text.getText().toString().trim().replace("\n", " ").replace(",", ";");
    	
    	if ((newPlane.length() > 0) && !logger.planeNames.contains(newPlane)) {
    		logger.planeNames.add(newPlane);
    		// Any checked button other than radioAxial, or no checked button, stores false.
    		logger.axialPlanes.put(newPlane, group.getCheckedRadioButtonId() == R.id.radioAxial);
    		logger.savePlanes();
    		
    		logger.refreshPlaneSpinner(newPlane);
    		Toast.makeText(logger.getApplicationContext(), newPlane + " " + logger.getString(R.string.added), Toast.LENGTH_SHORT).show();
    	}
	}
}
