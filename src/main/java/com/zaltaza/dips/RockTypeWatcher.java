/*
 * Mirrors the rock type text into the shared data map sent to the watch under recordRockType.
 */
package com.zaltaza.dips;

import android.text.Editable;
import android.text.TextWatcher;

final class RockTypeWatcher implements TextWatcher {

	final DipsLogger logger;
	
	RockTypeWatcher(DipsLogger logger) {
		this.logger = logger;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Sends only when the trimmed text differs from the stored value, so whitespace changes at
		// either end send nothing.
		if (!s.toString().trim().equals(logger.wearDataMap.getString("recordRockType"))) {
			logger.wearDataMap.putString("recordRockType", s.toString().trim());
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
