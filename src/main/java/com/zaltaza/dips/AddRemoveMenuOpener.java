/*
 * Opens the add/remove popup menu, anchored to the tapped button of a custom dropdown field. It
 * holds the field definition, its option store, adapter and spinner, so the menu and dialog
 * listeners created from it can reach them through this object.
 */
package com.zaltaza.dips;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.ArrayAdapter;

import com.zaltaza.dips.logging.DropdownField;
import com.zaltaza.dips.logging.ParameterDefinition;
import com.zaltaza.dips.views.DipsSpinner;

final class AddRemoveMenuOpener implements View.OnClickListener {

	final DipsLogger logger;
	final ParameterDefinition customField;
	final DropdownField store;
	final ArrayAdapter<String> adapter;
	final DipsSpinner spinner;

	AddRemoveMenuOpener(DipsLogger logger, ParameterDefinition customField, DropdownField store,
			ArrayAdapter<String> adapter, DipsSpinner spinner) {
		this.logger = logger;
		this.customField = customField;
		this.store = store;
		this.adapter = adapter;
		this.spinner = spinner;
	}
	
	@Override
	public void onClick(View v) {
		PopupMenu menu = new PopupMenu(logger.getThemedContext(), v);
		menu.getMenuInflater().inflate(R.menu.add_remove_ctx,  menu.getMenu());
		menu.setOnMenuItemClickListener(new AddRemoveMenuItemListener(this));
		menu.show();
		// A 100 ms vibration confirms the tap.
		logger.vibrator.vibrate(100);
	}
}
