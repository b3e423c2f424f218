/*
 * Passes a dialog list choice to the map's onItemSelected, with the dialog's list view, the
 * position and its item id, then dismisses the dialog. The dialog must be a support AlertDialog.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;

final class SelectionClickListener implements DialogInterface.OnClickListener {
	final DipsMapNew map;
	SelectionClickListener(DipsMapNew dmn){
		map=dmn;
	}
	@Override public final void onClick(final  DialogInterface dialog, final int which) {				
		map.onItemSelected(
				((android.support.v7.app.AlertDialog) dialog).getListView(),
				null, which,
				((android.support.v7.app.AlertDialog) dialog).getListView().getItemIdAtPosition(which));
		dialog.dismiss(); 				
	}
	
}
