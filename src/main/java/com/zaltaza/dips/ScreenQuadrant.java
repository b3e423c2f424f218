/*
 * Four screen corners, sent between the devices as an ordinal and turned back into a corner with
 * values().
 */
package com.zaltaza.dips;

/**
 * Corner of the screen that points up, counted anticlockwise from the top right. The watch receives
 * the ordinal, so the order must not change.
 */
public enum ScreenQuadrant {
	FIRST, SECOND, THIRD, FOURTH
}
