/*
 * Supplies the spinner's selected item as the field value, or an empty string when nothing is
 * selected or the item is empty.
 */
package com.zaltaza.dips;

import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.views.DipsSpinner;

final class SpinnerValueSupplier implements Supplier {

	final DipsLogger logger;
	final DipsSpinner spinner;
	
	SpinnerValueSupplier(DipsLogger logger, DipsSpinner spinner) {
		this.logger = logger;
		this.spinner = spinner;
	}
	
	@Override
	public final Object get() {
		return StringUtils.defaultIfEmpty((String) this.spinner.getSelectedItem(), "");
	}
}
