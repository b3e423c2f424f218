package com.zaltaza.dips;

import android.view.View;
import android.widget.Toast;

final class ClickCountListener implements View.OnClickListener {

	final DipsLogger logger;
	
	ClickCountListener(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void onClick(View v) {
		// A short press while long presses are expected counts towards a hint
		if (logger.saveLongClick) {
    		// The count lives in logger.wrongPressCount, which LongClickListener also increments.
    		logger.wrongPressCount++;
    		// On the third short press, a long-press hint for this control is shown and the count
    		// starts again.
    		if (logger.wrongPressCount >= 3) {
    			String text;
    			if (v.getId() == R.id.save_pt || v.getId() == R.id.save_no_dip)
    				text = logger.getString(R.string.l_save_long_toast);
    			else if (v.getId() == R.id.angle_direction_container)
    				text = logger.getString(R.string.l_logging_mode_long_toast);
    			else
    				text = logger.getString(R.string.l_cal_long_toast);
    			Toast.makeText(logger.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            	logger.resetWrongPressCount();
    		}
    	} else
    		logger.handleClick(v);
	}
}
