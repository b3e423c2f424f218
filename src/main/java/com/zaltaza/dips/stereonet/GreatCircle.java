/*
 * Draws the great circle of a plane, given its dip and dip direction, as a polyline on an
 * equal-angle stereonet. The constructor builds one matrix that maps the unit net into pixels.
 * Each draw call samples points along the plane's trace on the unit net, maps each one through
 * that matrix, and joins consecutive points with lines.
 */
package com.zaltaza.dips.stereonet;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltaza.dips.CoordinateConverter;

public final class GreatCircle implements StereonetShape
{
	private int width;
	private int height;
	private Matrix4 transform;
	private float scale;
	public GreatCircle (int width,int height,float scale)
	{
		this.width=width;
		this.height=height;
		this.scale=scale;
		// Translation times scaling, applied to a column vector, scales first and then translates,
		// so unit-net point (1,0) lands at (width/2+scale, height/2).
		transform = Matrix4.translation(new double[]{width/2,height/2,0}).multiply(Matrix4.scaling(new double[]{scale,scale,1}));
	}
	@Override
	public final void draw(final Canvas canvas,final Paint paint,final float dip,final float dipDirection)
	{
		double x=0,y=0;
		// This gives about one segment per pixel of radius: a scale of 200 gives 201 segments of
		// about 0.9 degrees each.
		int lines=(int)scale+1;//block size for line drawing
		double step=180./lines;
		double theta=0;
		// beta is the strike, dip direction minus 90, negated; it rotates the trace into place.
		double beta=Math.toRadians(-CoordinateConverter.normalizeDegrees(dipDirection-90));
		double delta=Math.toRadians(dip);
		DataSeries ds = new DataSeries(lines+1);
		for(int i=0;i<=lines;i++)
		{
			theta=i*step;
			double alpha=Math.toRadians(theta);
			double r,azimuth;
			azimuth=Math.atan2(Math.cos(delta)*Math.sin(alpha),Math.cos(alpha));
			// Plunge of the sampled line: at theta 0 it is 0 and r=tan(45°)=1, on the rim; at
			// theta 90 with dip 90 it is 90 and r=0, the centre.
			alpha=Math.asin(Math.sin(alpha)*Math.sin(delta));
			r=Math.tan((Math.PI/4-alpha/2));
			// Cartesian coords.
			x=r*Math.cos(Math.PI/2-(azimuth+beta));
			y=r*Math.sin(Math.PI/2-(azimuth+beta));
			ds.entries[i]=new DataRow(x,y,0);
		}
		ds.entries[lines+1]=new DataRow(x,y,0);
		// Transform to device coordinates (homogeneous coordinates, divided by w)
		DataSeries transformed = new DataSeries(ds.count);
		for (int i=0;i<=ds.count;i++)
		{
			DataRow p=ds.entries[i];
			double[] v={p.x,p.y,p.z,1};
			double[] t={0,0,0,0};
			for (int row=0;row<4;row++)
			{
				for (int col=0;col<4;col++)
				{
					t[row]+=transform.elements[row][col]*v[col];
				}
			}
			// w stays 1 under translation and scaling, so this division leaves the coordinates
			// unchanged.
			transformed.entries[i]=new DataRow(t[0]/t[3],t[1]/t[3],t[2]/t[3]);
		}
		ds=transformed;
		for (int i=0;i<ds.count;i++)
		{
			DataRow p1=ds.entries[i];
			DataRow p2=ds.entries[i+1];
			canvas.drawLine((float)p1.x,(float)p1.y,(float)p2.x,(float)p2.y,paint);
		}
	}
}
