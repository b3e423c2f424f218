/*
 * Turns a button click into a plot-mode change. Buttons tagged with a PlotMode call the fragment's
 * applyMode, and any other button is ignored.
 */
package com.zaltaza.dips;

import android.widget.Button;

import com.zaltaza.dips.stereonet.PlotMode;
import com.zaltaza.dips.views.ButtonClickListener;

final class StereonetButtonListener implements ButtonClickListener{
	
	final StereonetFragment fragment;
	
	StereonetButtonListener(StereonetFragment s){
		fragment=s;
	}
	
	@Override
	public final  void onButtonClick( Button bt) {
				if (bt.getTag() instanceof PlotMode) {
					fragment.applyMode((PlotMode) bt.getTag());
				}
	}

}
