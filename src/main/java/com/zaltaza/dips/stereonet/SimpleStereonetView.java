/*
 * Square view that draws the current dip as a pole marker and a great circle, then a black net
 * outline and a centre point. onMeasure makes the height equal the width. onSizeChanged rebuilds
 * both projections for the new size before they are drawn.
 */
package com.zaltaza.dips.stereonet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the current dip as both a pole and a plane on white, with an outline and a centre point.
 */
public class SimpleStereonetView extends View {


    private double dipDirection = 0.0, dip = 0;
    private float radius = 0;
    private Paint paint = new Paint();
    private StereonetShape poleProjection=new PointMarker(1,1,1);
    /**
     * Both start as 1,1,1 projections until onSizeChanged builds sized ones. The plane projection
     * then becomes a GreatCircle.
     */
    private StereonetShape planeProjection = new PointMarker(1,1,1);





    public SimpleStereonetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleStereonetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.WHITE);
        // The pole is drawn before the plane, so the great circle paints over the marker.
        poleProjection.draw(canvas,paint, (float) dip,(float) dipDirection);
        planeProjection.draw(canvas,paint, (float) dip,(float) dipDirection);

        // This copy keeps the black colour and the stroke width out of the shared paint that the
        // projections use.
        Paint p= new Paint(paint);
        p.setColor(Color.BLACK);
        canvas.drawCircle(getWidth()/2, getHeight()/2,radius, p);
        // Set after the circle, so only the centre point is 4 px.
        p.setStrokeWidth(4);
        canvas.drawPoint(getWidth()/2, getHeight()/2,p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width); // Force square

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {

        // The net spans 80% of the width; a 500 px view gives a radius of 200 and a 50 px margin
        // on each side.
        radius = getWidth() / 2.5f;
        poleProjection = new PointMarker(getWidth(),getHeight(),radius);
        planeProjection = new GreatCircle(getWidth(),getHeight(),radius);

    }

}
