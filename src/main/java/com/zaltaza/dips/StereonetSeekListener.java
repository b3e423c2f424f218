/*
 * Updates the dip or direction label for whichever seek bar moved, and moves the stereonet view
 * only when the user drags a bar.
 */
package com.zaltaza.dips;

import android.widget.SeekBar;

final class StereonetSeekListener implements SeekBar.OnSeekBarChangeListener{
	final StereonetFragment fragment;
	StereonetSeekListener(StereonetFragment s){
		fragment=s;
	}
	@Override public final  void onProgressChanged(SeekBar seekBar,
			int progress, boolean fromUser) {
		// updating directions
		if (seekBar == fragment.dipSeekBar) {
			fragment.updateDipText(progress);
		} else if (seekBar == fragment.strikeSeekBar) {
			fragment.updateDirectionText(progress);
		}
		// Progress set in code, such as by the touch listener or on restore, updates only the
		// labels, so the view is not pushed back to a value it just reported.
		if (fromUser)
			fragment.stereonetView.setOrientation(fragment.dipSeekBar.getProgress(), fragment.strikeSeekBar.getProgress());
	}

	@Override public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
