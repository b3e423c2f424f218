/*
 * Draws one symbol centred in the view. The dip path is rotated by the symbol angle and mirrored
 * when the screen faces down. Otherwise the cross path is turned toward a screen corner. Setting
 * an angle clears the quadrant and setting a quadrant selects the arrow, so the last setter
 * decides what onDraw shows.
 */
package com.zaltaza.dips.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltaza.dips.ScreenQuadrant;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.logging.LoggingMode;

/**
 * Live map symbol of the reading: for a plane the strike line with its dip tick, turned by the
 * symbol angle; for a line a plunge arrow pointing at the screen corner that faces up.
 */
public class StrikeDipView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double symbolAngle;
	private boolean screenDown;
	// null while the planar symbol is shown
	private ScreenQuadrant quadrant;

	public StrikeDipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		paint.setColor(0xff23cf34);
	}

	/**
	 * Planar reading; the angle is in degrees, clockwise on the screen. The flag is unused: the
	 * symbol turns at once.
	 */
	public void setSymbolAngle(double degrees, boolean smooth) {
		symbolAngle = degrees;
		quadrant = null;
	}

	/**
	 * With the screen facing down the dip tick points the other way.
	 */
	public void setScreenDown(boolean screenDown) {
		this.screenDown = screenDown;
	}

	/**
	 * Axial reading: the arrow points at the corner that faces up. Both dip modes draw the same
	 * arrow.
	 */
	public void setQuadrant(ScreenQuadrant quadrant, LoggingMode mode, boolean screenDown) {
		this.quadrant = quadrant;
		this.screenDown = screenDown;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The symbol spans 80% of the shorter side; a 300 by 200 view gives 160 px.
		int size = (int) (Math.min(getWidth(), getHeight()) * 0.8f);
		// save and restore keep the translation and rotation away from later drawing.
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		if (quadrant == null) {
			canvas.rotate((float) symbolAngle);
			if (screenDown) {
				// Mirroring happens after the rotation, so it flips the symbol across its own
				// rotated axis.
				canvas.scale(1, -1);
			}
			canvas.drawPath(SymbolPaths.dipPath(size), paint);
		} else {
			// crossPath points up; FIRST is the top right corner, the others follow anticlockwise
			canvas.rotate(45 - 90 * quadrant.ordinal());
			canvas.drawPath(SymbolPaths.crossPath(size), paint);
		}
		canvas.restore();
	}
}
