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
public class StereonetView2 extends View {


    private double dipDirection = 0.0, dip = 0;
    private float radius = 0;
    private Paint paint = new Paint();
    private StereonetShape poleProjection=new PointMarker(1,1,1);
    /**
     * Both start as 1,1,1 projections until onSizeChanged builds sized ones. The plane projection
     * then becomes a GreatCircle.
     */
    private StereonetShape planeProjection = new PointMarker(1,1,1);





    public StereonetView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StereonetView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawColor(Color.WHITE);
        poleProjection.draw(canvas,paint, (float) dip,(float) dipDirection);
        planeProjection.draw(canvas,paint, (float) dip,(float) dipDirection);

        Paint p= new Paint(paint);
        p.setColor(Color.BLACK);
        // Integer division puts the centre at 250 for a width of 501.
        canvas.drawCircle(getWidth()/2, getHeight()/2,radius, p);
        // Set after the circle, so only the centre point is 4 px.
        p.setStrokeWidth(4);
        canvas.drawPoint(getWidth()/2, getHeight()/2,p);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width spec is used, and the height spec is ignored.
        setMeasuredDimension(width, width); // Force square

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {

        new StringBuilder("Dims: ").append(this.getWidth()).append(" x ").append(this.getHeight());
        // Same ratio as StereonetView, so 500 px gives a radius of 200.
        radius = getWidth() / 2.5f;
        poleProjection = new PointMarker(getWidth(),getHeight(),radius);
        planeProjection = new GreatCircle(getWidth(),getHeight(),radius);

    }

}
