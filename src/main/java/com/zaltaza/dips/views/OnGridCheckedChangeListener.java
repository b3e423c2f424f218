/*
 * Callback given the group and the new checked id, or NO_ID when the check was cleared.
 */
package com.zaltaza.dips.views;

/**
 * Told the id of the RadioButton that became checked in a GridRadioGroup.
 */
public interface OnGridCheckedChangeListener {
	void onCheckedChanged(GridRadioGroup group, int checkedId);
}
