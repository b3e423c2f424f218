/*
 * Keeps a numeric custom field's label showing the seek bar's current value, shifted by an offset.
 */
package com.zaltaza.dips;

import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltaza.dips.logging.ParameterDefinition;

final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {

	final DipsLogger logger;
	final TextView label;
	final ParameterDefinition customField;
	/**
	 * Only the first element is read, and only when the progress changes, so a later write to it
	 * shows up at the next change.
	 */
	final int[] offsets;
	
	SeekBarLabelListener(DipsLogger logger, int[] offsets, TextView label, ParameterDefinition customField) {
		this.logger = logger;
		this.offsets = offsets;
		this.label = label;
		this.customField = customField;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// With offset -10, progress 0 shows "Label: -10" and progress 25 shows "Label: 15".
		label.setText(String.format("%s: %d", customField.getBaseLabel(), progress+offsets[0]));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
	
}
