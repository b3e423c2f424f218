/*
 * Reacts to the add/remove popup menu of a custom dropdown field by opening a dialog. Add inflates
 * an entry view and hands it to AddEntryDialogListener. Remove reads the field's current value and
 * hands it to DeleteEntryDialogListener. Both dialog listeners reach the field, its store, adapter
 * and spinner through this object's opener.
 */
package com.zaltaza.dips;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.zaltaza.dips.export.StringUtils;

final class AddRemoveMenuItemListener implements PopupMenu.OnMenuItemClickListener {

	final AddRemoveMenuOpener opener;

	AddRemoveMenuItemListener(AddRemoveMenuOpener opener) {
		this.opener = opener;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The result is true only for the two known item ids, which tells the popup the click was
		// consumed; any other id returns false.
		boolean shown = false;
		switch (item.getItemId()) {
		case R.id.menu_add:
			shown = true;
			
			AlertDialog.Builder alert = new AlertDialog.Builder(opener.logger.getThemedContext());
			alert.setTitle(opener.logger.getString(R.string.custom_entry_add_title_format, opener.customField.getBaseLabel()));
			
	    	View view = View.inflate(opener.logger.getThemedContext(), R.layout.dialog_add_dropdown_entry, null);
			alert.setView(view);
			
			alert.setNegativeButton(R.string.cancel, null);
			// The same inflated view is handed on so the listener can read the text typed into it.
			alert.setPositiveButton(R.string.add, new AddEntryDialogListener(this, view));
			alert.show();
			break;
		case R.id.menu_remove:
			shown = true;
			
			// The current value comes from the Supplier registered under this field's label in
			// customFieldValues.
			String value = (String) ((Supplier) opener.logger.customFieldValues.get(opener.customField.getLabel())).get();
			// With no selected value there is nothing to delete, so no dialog opens, yet the click
			// still counts as handled.
			if (!StringUtils.isEmpty(value)) {
				AlertDialog.Builder alert2 = new AlertDialog.Builder(opener.logger.getThemedContext());
				alert2.setTitle(opener.customField.getBaseLabel());
				alert2.setMessage(String.format(opener.logger.getString(R.string.custom_dropdown_delete_prompt), value));
				
				alert2.setPositiveButton(opener.logger.getString(R.string.ok),
						new DeleteEntryDialogListener(this, value));
				alert2.setNegativeButton(opener.logger.getString(R.string.cancel), null);
	    		alert2.show();
			}
			break;
		}
		return shown;
	}
}
