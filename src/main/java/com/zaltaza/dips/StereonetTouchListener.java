/*
 * Copies the stereonet view's current orientation, rounded to whole degrees, into the fragment's
 * dip and direction bars on every touch event except the initial press.
 */
package com.zaltaza.dips;

import android.view.MotionEvent;
import android.view.View;

public final class StereonetTouchListener implements View.OnTouchListener{

	final StereonetFragment fragment;
	public StereonetTouchListener(StereonetFragment s){
		fragment=s;
	}
		@Override public final  boolean onTouch(View v, MotionEvent event) {
					
		    if (event.getAction()!=MotionEvent.ACTION_DOWN) {
				final float[] orientation = fragment.stereonetView.getCurrentOrientation();
				fragment.dipSeekBar.setProgress((int) (orientation[0]+0.5f));
				fragment.strikeSeekBar.setProgress((int) (orientation[1]+0.5f));				
			}
			// Returning false leaves the event to the view's own handling.
			return false;
		}
}
