package com.zaltaza.dips;

import android.support.v7.app.p;
import android.support.v7.widget.di;
import android.view.MenuItem;
import android.view.View;

import com.zaltaza.dips.export.StringUtils;

final class AddRemoveMenuItemListener implements di {

	final AddRemoveMenuOpener opener;

	AddRemoveMenuItemListener(AddRemoveMenuOpener opener) {
		this.opener = opener;
	}

	@Override
	public boolean a(MenuItem item) {
		boolean shown = false;
		// Returns true only for the add and remove items, so other ids are left unhandled.
		switch (item.getItemId()) {
		case R.id.menu_add:
			shown = true;
			
			p alert = new p(opener.logger.getThemedContext());
			alert.a(opener.logger.getString(R.string.custom_entry_add_title_format, opener.customField.getBaseLabel()));
			
	    	// The entry text is read from this view's cell_edittext when the add button is
	    	// pressed.
	    	View view = View.inflate(opener.logger.getThemedContext(), R.layout.dialog_add_dropdown_entry, null);
			alert.b(view);
			
			alert.b(R.string.cancel, null);
			alert.a(R.string.add, new AddEntryDialogListener(this, view));
			alert.d();
			break;
		case R.id.menu_remove:
			shown = true;
			
			// The field's Supplier is looked up by getLabel(), so it must be registered under that
			// key.
			String value = (String) ((Supplier) opener.logger.customFieldValues.get(opener.customField.getLabel())).get();
			// With no current value no prompt appears, but the item still counts as handled.
			if (!StringUtils.isEmpty(value)) {
				p alert2 = new p(opener.logger.getThemedContext());
				alert2.a(opener.customField.getBaseLabel());
				alert2.b(String.format(opener.logger.getString(R.string.custom_dropdown_delete_prompt), value));
				
				alert2.a(opener.logger.getString(R.string.ok),
						new DeleteEntryDialogListener(this, value));
				alert2.b(opener.logger.getString(R.string.cancel), null);
	    		alert2.d();
			}
			break;
		}
		return shown;
	}
}
