/*
 * Callback with no arguments; the implementer decides what feedback to give.
 */
package com.zaltaza.dips.views;

/**
 * Called by DipsSpinner after a click it handled, to give haptic feedback.
 */
public interface VibrateListener {
	void onVibrate();
}
