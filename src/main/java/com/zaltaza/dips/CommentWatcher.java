/*
 * Mirrors the record comment into the shared data map that is sent to the watch under
 * recordComment.
 */
package com.zaltaza.dips;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentWatcher implements TextWatcher {

	final DipsLogger logger;
	
	CommentWatcher(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The trimmed text is compared, so edits that only add or remove whitespace at either end
		// send nothing.
		if (!s.toString().trim().equals(logger.wearDataMap.getString("recordComment"))) {
			logger.wearDataMap.putString("recordComment", s.toString().trim());
			logger.sendDataItem("/LoggerViewModelShared", logger.wearDataMap);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
