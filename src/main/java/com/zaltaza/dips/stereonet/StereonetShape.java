/*
 * Contract for a shape drawn on a Canvas from two angles.
 */
package com.zaltaza.dips.stereonet;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface StereonetShape
{
	void draw(Canvas canvas,Paint paint,float dip,float dipDirection);
}
