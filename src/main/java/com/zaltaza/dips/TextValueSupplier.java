/*
 * Supplies an edit text's content, trimmed of surrounding whitespace, as a custom field value.
 */
package com.zaltaza.dips;

import android.widget.EditText;

final class TextValueSupplier implements Supplier {

	final DipsLogger logger;
	final EditText text;
	
	TextValueSupplier(DipsLogger logger, EditText text) {
		this.logger = logger;
		this.text = text;
	}
	
	@Override
	public final Object get() {
		return text.getText().toString().trim();
	}
}
