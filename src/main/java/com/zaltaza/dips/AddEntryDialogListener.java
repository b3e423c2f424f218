/*
 * Adds a typed entry to a custom dropdown field when the add dialog is confirmed. It reads the
 * text from the dialog's inflated view and appends it to the field's stored option list and to the
 * spinner adapter, then selects it. The parent menu listener provides, through its opener, the
 * store, adapter, spinner and activity used here.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

final class AddEntryDialogListener implements DialogInterface.OnClickListener {

	final AddRemoveMenuItemListener parent;
	final View view;
	
	AddEntryDialogListener(AddRemoveMenuItemListener parent, View view) {
		this.parent = parent;
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	// Trimming comes first, then newlines become spaces and commas become semicolons, so "
    	// a,b\nc " becomes "a;b c" and the entry holds no comma.
    	String entry = ((TextView) view.findViewById(R.id.cell_edittext)).getText().toString().trim().replace("\n", " ").replace(",", ";");
		ArrayList<String> options = parent.opener.store.loadOptions(parent.opener.logger);
    	// Blank or already stored entries are dropped silently: nothing is saved, added or
    	// announced.
    	if ((entry.length() > 0) && !options.contains(entry)) {
    		options.add(entry);

    		// Remember when this field first got a custom entry
    		SharedPreferences prefs = parent.opener.logger.getSharedPreferences("CustomFieldsIndex", Context.MODE_PRIVATE);
    		// The time is written only when the label has no key yet, so later additions keep the
    		// first timestamp.
    		if (!prefs.contains(parent.opener.store.getLabel()))
    			prefs.edit().putLong(parent.opener.store.getLabel(), System.currentTimeMillis()).commit();
    		
    		parent.opener.store.saveOptions(parent.opener.logger, options);
    		parent.opener.adapter.add(entry);
    		// The new entry was appended last, so the last adapter position selects it.
    		parent.opener.spinner.setSelection(parent.opener.adapter.getCount()-1);
    		Toast.makeText(parent.opener.logger, entry + " " + parent.opener.logger.getString(R.string.added), Toast.LENGTH_SHORT).show();
    	}
	}
}
