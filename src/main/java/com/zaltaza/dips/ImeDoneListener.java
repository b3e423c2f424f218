package com.zaltaza.dips;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Editor action listener that consumes every IME action except Next.
 */
final class ImeDoneListener implements TextView.OnEditorActionListener {

	final DipsLogger logger;
	
	ImeDoneListener(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
	    // Only the Next action is left to the default handling
	    return actionId != EditorInfo.IME_ACTION_NEXT;
	}
}
