/*
 * Supplies a seek bar field's value as a string by adding offsets[0] to the progress, so progress
 * 3 with offset 1 gives "4".
 */
package com.zaltaza.dips;

import android.widget.SeekBar;

final class SeekBarValueSupplier implements Supplier {

	final DipsLogger logger;
	final SeekBar bar;
	final int[] offsets;
	
	SeekBarValueSupplier(DipsLogger logger, SeekBar bar, int[] offsets) {
		this.logger = logger;
		this.bar = bar;
		this.offsets = offsets;
	}
	
	@Override
	public final Object get() {
		return String.valueOf(this.bar.getProgress()+offsets[0]);
	}
}
