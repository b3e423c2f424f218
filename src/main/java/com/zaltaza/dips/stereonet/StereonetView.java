/*
 * Draws a stereonet with a cross of axes, compass letters, recorded items cached in a bitmap, and
 * the current touch orientation plus a list of added measurements as poles, great circles or both.
 * Touches become dip and dip direction through the pole projection, measured from the view centre,
 * and are accepted only when the dip falls within 0 to 90. resize rebuilds both projections and
 * marks the cache dirty, so drawStereonet redraws the items on the next draw. renderWithLabels
 * resizes to 480 pixels to build an export bitmap with header and footer text, then restores the
 * view size.
 */
package com.zaltaza.dips.stereonet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltaza.dips.CoordinateConverter;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles free-hand orientations on top of previous records.
 * Displays as either a pole or great circle
 * Remembers plotMode
 * All drawing is done on canvas
 */
public class StereonetView extends View {

    /**
     * Extra multiplier that scale applies on top of the width ratio.
     */
    private final float scaleFactor = 1.5f;
    private float strokeWidth = 4.0f;
    private Bitmap bitmap;
    private double dipDirection = 0.0, dip = 0;
    private ArrayList dipDirections = new ArrayList();
    private ArrayList dips = new ArrayList();
    private float radius = 0;
    private Paint basePaint = new Paint(); // For stereonet
    private Paint paint = new Paint();
    private Paint nonaaGuessPaint = new Paint(), nonaaPlanePaint = new Paint();
    private int backgroundColor = Color.WHITE, lineColor = Color.BLACK;
    /**
     * Placeholder projections until the first resize builds them for the real size.
     */
    private PointMarker poleProjection = new PointMarker(1, 1, 1);
    private GreatCircle planeProjection = new GreatCircle(1, 1, 1);
    private float touchX=0.0f, touchY=0.0f;
    private String label = "";


    private int height = 1;
    private int width = 1;
    /**
     * Side length that onMeasure forces when positive; -1 lets the layout decide.
     */
    private int fixedSize = -1;
    private ArrayList items = new ArrayList();
    /**
     * plotMode sets how stored items are drawn into the cached bitmap; displayMode sets how the
     * touch orientation and added measurements are drawn.
     */
    private PlotMode plotMode = PlotMode.POLE;
    private PlotMode displayMode = PlotMode.PLANE;
    private boolean showData = true;
    private boolean touchEnabled = true;
    /**
     * Set whenever something the cached bitmap depends on changes; drawStereonet rebuilds the
     * bitmap on its next call.
     */
    private boolean bitmapDirty = true;



    public StereonetView(Context context) {
        super(context);
    } // General use, e.g. layouts

    public StereonetView(Context context, int size) {
        super(context);
        fixedSize = size;
    }  // Fixed size for reporting

    public StereonetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StereonetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Scales a size given for a 480 pixel wide view to the current width
    private float scale(float f) {
        // Example: at width 960, scale(10) is 2 × 10 × 1.5 = 30.
        return (this.width / 480.0f) * f * scaleFactor;
    }

    private void setTouchPoint(float x, float y) {
        // Offsets from the view centre, the origin the pole projection works from.
        float relativeX = x - getWidth() / 2f;
        float relativeY = y - getHeight() / 2f;

        float[] guess = poleProjection.toPolar(relativeX, relativeY);
        // A touch whose dip would fall outside 0 to 90 is ignored, keeping the previous
        // orientation and touch point.
        if (guess[0] > 90.0f || guess[0] < 0)
            return;
        touchX = x;
        touchY = y;
        dip = guess[0];
        dipDirection = guess[1];

        invalidate();
    }


    private void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // Example: width 480 gives radius 192; the axes then reach 207 and the side letters about
        // 222 from centre, inside the 240 half width.
        radius = width / 2.5f;
        strokeWidth = scale(4f);
        // The projections depend on size and radius, so they are replaced on every resize.
        poleProjection = new PointMarker(this.width, this.height, radius);
        planeProjection = new GreatCircle(this.width, this.height, radius);
        bitmapDirty = true;
    }

    /**
     * Draw stereonet and results on canvas
     */
    private void drawStereonet(Canvas canvas) {

        // Draw grid
        paint.set(basePaint);
        paint.setColor(lineColor);
        float linePad = scale(10);
        // Both axes overshoot the circle by linePad at each end.
        canvas.drawLine(width / 2f, height / 2f - radius - linePad, width / 2f, height / 2f + radius + linePad,
                paint); //N
        canvas.drawLine(width / 2f - radius - linePad, height / 2f, width / 2f + radius + linePad, height / 2f,
                paint); //W
        // Draw Compass
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(scale(16));

        // N and S use descent and ascent so the letters clear the axis ends; W and E are pushed
        // out a further scale(10).
        canvas.drawText("N", width / 2f, height / 2f - radius - linePad - paint.descent(), paint); //N
        canvas.drawText("S", width / 2f, height / 2f + radius + linePad - paint.ascent(), paint);
        canvas.drawText("W", width / 2f - radius - linePad - scale(10), height / 2f + paint.descent(), paint);
        canvas.drawText("E", width / 2f + radius + linePad + scale(10), height / 2f + paint.descent(), paint);
        // Stored items are drawn into the bitmap only when it is marked dirty; otherwise the
        // cached image is reused each frame.
        if (bitmapDirty) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            drawDataPoints(new Canvas(bitmap));
            bitmapDirty = false;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);

        // With data hidden, the outline is drawn and the method returns, skipping the touch
        // orientation and the added measurements.
        if (!showData) {
            paint.set(basePaint);
            paint.setColor(lineColor);
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
            return;
        }

        switch (this.displayMode) {
            case POLE:
            case TREND_POLE:
                // Poles use half the stroke width; added measurements are drawn first, then the
                // current orientation on top with the guess paint.
                nonaaPlanePaint.setStrokeWidth(strokeWidth / 2);
                for (int i = 0; i < dips.size(); i++) {
                    poleProjection.drawPole(canvas, nonaaPlanePaint, (float) ((Double) dips.get(i)).doubleValue(), (float) ((Double) dipDirections.get(i)).doubleValue());
                }
                nonaaGuessPaint.setStrokeWidth(strokeWidth / 2);
                poleProjection.drawPole(canvas, nonaaGuessPaint, (float) dip, (float) dipDirection);

                break;
            case PLANE:
                nonaaPlanePaint.setStrokeWidth(strokeWidth);
                for (int i = 0; i < dips.size(); i++) {
                    planeProjection.draw(canvas, nonaaPlanePaint, (float) ((Double) dips.get(i)).doubleValue(), (float) ((Double) dipDirections.get(i)).doubleValue());
                }
                nonaaGuessPaint.setStrokeWidth(strokeWidth);
                planeProjection.draw(canvas, nonaaGuessPaint, (float) dip, (float) dipDirection);

                paint.set(basePaint);
                paint.setColor(lineColor);
                canvas.drawCircle(width / 2f, height / 2f, radius, paint);
                // PLANE draws the outline itself and returns; the cases that break reach the same
                // outline after the switch.
                return;
            case PLANE_AND_POLE:
                nonaaPlanePaint.setStrokeWidth(strokeWidth);
                for (int i = 0; i < dips.size(); i++) {
                    planeProjection.draw(canvas, nonaaPlanePaint, (float) ((Double) dips.get(i)).doubleValue(), (float) ((Double) dipDirections.get(i)).doubleValue());
                }
                nonaaGuessPaint.setStrokeWidth(strokeWidth);
                planeProjection.draw(canvas, nonaaGuessPaint, (float) dip, (float) dipDirection);

                // Poles are drawn over the great circles at half width.
                nonaaPlanePaint.setStrokeWidth(strokeWidth / 2);
                for (int i = 0; i < dips.size(); i++) {
                    poleProjection.drawPole(canvas, nonaaPlanePaint, (float) ((Double) dips.get(i)).doubleValue(), (float) ((Double) dipDirections.get(i)).doubleValue());
                }
                nonaaGuessPaint.setStrokeWidth(strokeWidth / 2);
                poleProjection.drawPole(canvas, nonaaGuessPaint, (float) dip, (float) dipDirection);
                break;

            default:
                paint.set(basePaint);
                paint.setColor(lineColor);
                canvas.drawCircle(width / 2f, height / 2f, radius, paint);
                return;
        }

        // The outline is drawn last so it sits over the data.
        paint.set(basePaint);
        paint.setColor(lineColor);
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }

    /**
     * Draw the recorded orientations as either a pole or plane
     */
    private void drawDataPoints(Canvas canvas) {

        paint.set(basePaint);
        paint.setStrokeWidth(strokeWidth);

        for (DipDirectionStrikeRecord pl : (ArrayList<DipDirectionStrikeRecord>) items) {

            // Both paints take the colour for the record's plane name; basePaint is recoloured as
            // well, so after the loop it keeps the last item's colour.
            basePaint.setColor(SymbolPaths.colorForPlane(getContext(), pl.getPlaneName()));
            paint.setColor(SymbolPaths.colorForPlane(getContext(), pl.getPlaneName()));

            switch (plotMode) {
                case PLANE:
                    planeProjection.draw(canvas, basePaint, pl.getDip(), pl.getDipDirection());
                    break;

                case POLE:
                    poleProjection.draw(canvas, paint, pl.getDip(), pl.getDipDirection());
                    break;
                case TREND_POLE:
                    // TREND_POLE plots the angles complemented by CoordinateConverter instead of
                    // the raw dip and dip direction.
                    float[] p2 = CoordinateConverter.complementAngles(pl.getDip(), pl.getDipDirection());
                    poleProjection.draw(canvas, paint, p2[0], p2[1]);
                default:
                    break;
            }
        }
    }

    public final Bitmap renderWithLabels(List headerRows, List underRows, List notesRows) {
        // The export always renders the net at 480 by 480, so scale gives sizes times 1.5 here.
        int width = 480;
        int height = 480;  // default for bitmap

        resize(width, height); // to export size

        // basePaint's stroke width is set to 3 during the export and restored before returning.
        float tempStrokeWidth = basePaint.getStrokeWidth();
        basePaint.setStrokeWidth(3);

        Bitmap netBits = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas netCanvas = new Canvas(netBits);
        drawStereonet(netCanvas);

        // Output is 520 tall: the net is shifted down 40 pixels to leave a header band, and footer
        // rows are drawn upward from the bottom edge, over the lower part of the net.
        Bitmap bits = Bitmap.createBitmap(width, 520, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bits);
        canvas.drawColor(Color.WHITE);
        int yOffset = 40;
        canvas.drawBitmap(netBits, 0, 0 + yOffset, null);

        paint.reset();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextSize(scale(16));
        paint.setTextAlign(Align.CENTER);

        // The first header row is a title at scale(16) = 24; headerRows must not be empty, since
        // get(0) is read.
        canvas.drawText((String) headerRows.get(0), width / 2f, scale(16), paint);  // Spacing

        paint.setTextSize(scale(11));
        for (int i = 1; i < headerRows.size(); i++) {
            // Example: row 2 sits at 24 + 2 × 21 = 66 pixels.
            canvas.drawText((String) headerRows.get(i), width / 2f, scale(16) + i * scale(14), paint);
        }

        // Underside - Left text
        paint.setTextAlign(Align.LEFT);
        for (int i = 0; i < underRows.size(); i++) {
            // Rows stack upward so the last ends scale(3) = 4.5 pixels above the bottom; with
            // three rows the first sits at 520 − 2 × 21 − 4.5 = 473.5.
            canvas.drawText((String) underRows.get(i), 1, 520 - (underRows.size() - i - 1) * scale(14) - scale(3), paint);
        }

        // Underside - Right text
        paint.setTextAlign(Align.RIGHT);
        for (int i = 0; i < notesRows.size(); i++) {
            // 480 / 480f is 1, so right-aligned notes end one pixel in from the right edge.
            canvas.drawText((String) notesRows.get(i), width - 480 / 480f, 520 - (notesRows.size() - i - 1) * scale(14) - scale(3), paint);
        }


        // reset to view size
        resize(getWidth(), getHeight());

        basePaint.setStrokeWidth(tempStrokeWidth);
        return bits;
    }

    /**
     * Returns the live list, not a copy, so callers see and can change the added measurements.
     */
    public final ArrayList getDips() {
        return dips;
    }

    public final void setOrientation(double dip, double dipDirection) {
        // In TREND_POLE the incoming angles are stored complemented, matching how the current pole
        // is drawn in that mode.
        if (this.displayMode == PlotMode.TREND_POLE) {
            float[] p = CoordinateConverter.complementAngles((float) dip, (float) dipDirection);
            this.dip = p[0];
            this.dipDirection = p[1];
        } else {
            this.dip = dip;
            this.dipDirection = dipDirection;
        }

        invalidate();

    }


    /**
     * Marks the cache dirty without invalidating, so the new paint shows on the next redraw.
     */
    public final void setBasePaint(Paint paint) {
        this.basePaint = paint;
        this.bitmapDirty = true;
    }

    public final void setPaints(Paint plotPaint, Paint entryPaint) {
        this.nonaaGuessPaint = plotPaint;
        this.nonaaPlanePaint = entryPaint;
        invalidate();
    }

    public final void setPlotMode(PlotMode plotMode) {
        this.plotMode = plotMode;
        this.bitmapDirty = true;
        invalidate();

    }

    public final void setItems(ArrayList items) {
        this.items = items;
        this.bitmapDirty = true;
        invalidate();
    }

    /**
     * Takes both lists by reference and does not invalidate; they must stay the same length, since
     * drawing reads them together by index and unboxes each entry as Double.
     */
    public final void setPlanes(ArrayList dips, ArrayList dipDirections) {
        this.dips = dips;
        this.dipDirections = dipDirections;

    }

    public final void setShowData(boolean show) {
        this.showData = show;

    }

    public final ArrayList getDipDirections() {
        return dipDirections;
    }

    public final void setDisplayMode(PlotMode displayMode) {
        if (this.displayMode != displayMode) {
            // A change of display mode clears the added measurements in place, which also empties
            // any list passed in through setPlanes or returned by the getters.
            dips.clear();
            dipDirections.clear();
        }
        this.displayMode = displayMode;
        invalidate();
    }

    public final void reset() {
        // Turns the axes, letters and outline white and forces the cached bitmap to be rebuilt.
        backgroundColor = Color.TRANSPARENT;
        lineColor = Color.WHITE;
        bitmapDirty = true;
        invalidate();
    }

    /*
     Call if this view is only displaying data
     */
    public final void disableTouch() {
        this.touchEnabled = false;
    }

    /**
     * Adds the current measurement the running list of dips definitions
     */
    public final void addCurrentMeasurement() {
        // In TREND_POLE these are the complemented values.
        dips.add(dip);
        // Both lists grow together, keeping the index pairing that drawStereonet relies on.
        dipDirections.add(dipDirection);
    }

    /**
     * Returns an array containing Dip and Dip Direction based on the current display mode.
     * In TREND_POLE mode the values are derived from the touch point.
     */
    public final float[] getCurrentOrientation() {
        float[] result;

        // In TREND_POLE the stored values are complemented, so the result is recomputed from the
        // last touch point with toPole instead.
        if (this.displayMode == PlotMode.TREND_POLE) {

            float x = touchX - getWidth() / 2f;
            float y = touchY - getHeight() / 2f;
            result = poleProjection.toPole(x, y);
        } else {
            result = new float[]{(float) dip, (float) dipDirection};
        }


        return result;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStereonet(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed size from the reporting constructor overrides the layout.
        if (fixedSize > 0) {
            setMeasuredDimension(fixedSize, fixedSize);
        } else {

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // if width is set and height is not
            if (getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                setMeasuredDimension(height, height);
            } else {
                setMeasuredDimension(width, width); // Force square - use width
            }
        }

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {

        // Rebuilds the projections and marks the bitmap dirty for the new size.
        resize(getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled)
            return false;
        // Stops parent views from taking over the gesture while the user drags on the net.
        this.getParent().requestDisallowInterceptTouchEvent(true); // don't scroll

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                setTouchPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:

                // A move of under 4 pixels on both axes from the last accepted touch point is
                // ignored.
                if (Math.abs(event.getX() - touchX) >= 4f || Math.abs(event.getY() - touchY) >= 4f) {
                    setTouchPoint(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:

                invalidate();
                break;
        }
        // Returns true for every event while touch is enabled, so the view keeps receiving the
        // gesture.
        return true;
    }
}
