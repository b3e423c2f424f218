/*
 * Callback that receives the tapped Button itself.
 */
package com.zaltaza.dips.views;

import android.widget.Button;

/**
 * Told which button of a ButtonsLayout strip was tapped.
 */
public interface ButtonClickListener {
	void onButtonClick(Button button);
}
