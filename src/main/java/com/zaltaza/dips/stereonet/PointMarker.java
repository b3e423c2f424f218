package com.zaltaza.dips.stereonet;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltaza.dips.CoordinateConverter;

/**
 * Plots points whose radius is given in degrees, 0 to 90, on the same equal-angle net as GreatCircle:
 * an angle a from the centre lies tan(a/2)*scale pixels out.
 */
public final class PointMarker implements StereonetShape
{
	private int width;
	private int height;
	private float scale;
	public PointMarker(int width,int height,float scale)
	{
		this.width=width;
		this.height=height;
		this.scale=scale;
	}
	@Override
	public final void draw(Canvas canvas,Paint paint,float r,float theta)
	{
		r=(float)Math.tan(Math.toRadians(r)/2)*scale;
		theta=CoordinateConverter.normalizeDegrees(theta-270);
		canvas.drawPoint(width/2f+r*(float)Math.cos(Math.toRadians(theta)),height/2f+r*(float)Math.sin(Math.toRadians(theta)),paint);
	}
	/**
	 * Inverse of draw. x and y must already be relative to the net centre, because no offset is
	 * subtracted.
	 */
	public final float[] toPolar(float x,float y)
	{
		final double r = Math.sqrt(Math.pow(x,2)+Math.pow(y,2));
		final double theta = Math.atan2(y,x);
		return new float[] {(float)Math.toDegrees(2*Math.atan(r/scale)),CoordinateConverter.normalizeDegrees((float)Math.toDegrees(theta)+270)};
	}
	// Draws the point as a small circle sized from the stroke width
	public final void drawPole(final Canvas canvas,final Paint paint,float r,float theta)
	{
		r=(float)Math.tan(Math.toRadians(r)/2)*scale;
		theta=CoordinateConverter.normalizeDegrees(theta-270);
		canvas.drawCircle(width/2f+r*(float)Math.cos(Math.toRadians(theta)),height/2f+r*(float)Math.sin(Math.toRadians(theta)),paint.getStrokeWidth()*2,paint);
	}
	/**
	 * @see #drawPole
	 */
	public final float[] toPole(float x,float y)
	{
		final float r = (float) Math.sqrt(Math.pow(x,2)+Math.pow(y,2));
		final float theta = (float)Math.toDegrees(Math.atan2(y,x));
		// Maps the centre to 90 and the rim to 0, so r here is 90 minus the radius in degrees.
		return new float[]{90-(float)Math.toDegrees(2*Math.atan(r/scale)),CoordinateConverter.normalizeDegrees(theta+90)};
	}
}
