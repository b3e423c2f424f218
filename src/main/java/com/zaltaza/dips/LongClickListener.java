package com.zaltaza.dips;

import android.view.View;
import android.widget.Toast;

final class LongClickListener implements View.OnLongClickListener {

	final DipsLogger logger;
	
	LongClickListener(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final boolean onLongClick(View v) {
        // A long press while short presses are expected counts towards a hint
        if (!logger.saveLongClick) {
    		logger.wrongPressCount++;
    		// On the third press of the wrong type, a hint for this control is shown and the count
    		// starts again.
    		if (logger.wrongPressCount >= 3) {
    			String text;
    			if (v.getId() == R.id.save_pt || v.getId() == R.id.save_no_dip)
    				text = logger.getString(R.string.l_save_short_toast);
    			else if (v.getId() == R.id.angle_direction_container)
    				text = logger.getString(R.string.l_logging_mode_short_toast);
    			else
    				text = logger.getString(R.string.l_cal_short_toast);
    			Toast.makeText(logger.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            	logger.resetWrongPressCount();
    		}
    	} else
    		logger.handleClick(v);
		// Always consumes the long press, so no click follows it.
		return true;
	}
}
