/*
 * Builds record icons. Dip records get their plane symbol rotated to the plane angle with the dip
 * text drawn on it, while magnetic and other records get fixed drawables. renderAngleIcon draws
 * onto a fresh mutable bitmap the size of the background resource.
 */
package com.zaltaza.dips.logging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.zaltaza.dips.BuildFlags;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.resources.DimenIds;
import com.zaltaza.resources.ResourceIds;

/**
 * Creates the rotated bitmaps used as record icons.
 */
public final class RecordIcons {

    public static BitmapDrawable renderAngleIcon(float angle, String label, int resId, int color, Context c) {
        String txt = label.replace(',', '.');
        android.graphics.Bitmap.Config bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        // resource bitmaps are immutable, so we draw onto a new mutable one

        Bitmap background = BitmapFactory.decodeResource(c.getResources(), resId);
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), bitmapConfig);

        Canvas myCanvas = new Canvas(bitmap);

        // Set paint text style
        float densityMultiplier = c.getResources().getDisplayMetrics().density;
        float size = c.getResources().getDimension(DimenIds.dip_drawable_text_size);
        // Text offsets are in dp, scaled by the display density.
        float x = 26 * densityMultiplier, y = 46 * densityMultiplier;

        // The blank disc is drawn first, unrotated, beneath the text with its own offset. Other
        // backgrounds are drawn last, after rotation, so they turn with the text.
        if (resId == BuildFlags.discBlankId) {
            x = 14 * densityMultiplier;
            y = 19 * densityMultiplier;

            myCanvas.drawBitmap(background, 0, 0, null);
        }

        Paint textPaint = new Paint();

        //Set the size of the font shown on the bitmapDrawable.
        textPaint.setTextSize(size);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        textPaint.setColor(color);
        //Anti alias would help the edges of the text to look smoother
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Above 180 degrees the canvas turns by 90 + angle for the text, then a further 180, so
        // the net rotation matches the other branch, angle - 90, while the text stays upright. For
        // example, 200 gives 290 and then 470, which equals 110. This branch also replaces the
        // disc's text offset.
        if (angle > 180) {
            x = 26 * densityMultiplier;
            y = 12 * densityMultiplier;
            myCanvas.rotate(90 + angle, myCanvas.getWidth() / 2.0f, myCanvas.getHeight() / 2.0f);
            if (!StringUtils.isEmpty(txt)) {
                myCanvas.drawText(txt, x, y, textPaint);
            }
            myCanvas.rotate(180, myCanvas.getWidth() / 2.0f, myCanvas.getHeight() / 2.0f);
        } else {
            myCanvas.rotate(angle - 90, myCanvas.getWidth() / 2.0f, myCanvas.getHeight() / 2.0f);
            if (!StringUtils.isEmpty(txt)) {
                myCanvas.drawText(txt, x, y, textPaint);
            }
        }

        // The canvas is still rotated here, so the background is drawn turned by angle - 90.
        if (!(resId == BuildFlags.discBlankId)) {
            myCanvas.drawBitmap(background, 0, 0, null);
        }
        return new BitmapDrawable(c.getResources(), bitmap);
    }

    public static BitmapDrawable getRecordIcon(BaseRecord r, int color, Context c) {
        BitmapDrawable icon;

        switch (r.getMode()) {

            case DIP_BOTH:
            case DIP_DIRECTION:
            case DIP_STRIKE:
                // Every record reporting a dip mode is cast to DipDirectionStrikeRecord; any other
                // class throws ClassCastException.
                DipDirectionStrikeRecord ddr = (DipDirectionStrikeRecord) r;
                float angle = ddr.getPlaneAngle(c);
                String dipLabel = ddr.getDipDisplay();
                // The blue symbol variant is chosen only when color equals this exact ARGB value.
                boolean isBlue = color == 0xff38a6ff;
                icon = RecordIcons.renderAngleIcon(angle, dipLabel, SymbolPaths.iconResId(r.getPlaneName(), r.isAxialPlane(c), isBlue), color, c);
                break;
            case MAGNETIC:
                icon = (BitmapDrawable) c.getResources().getDrawable(ResourceIds.magnet);
                break;
            default:
                icon = (BitmapDrawable) c.getResources().getDrawable(ResourceIds.edit_sm);
                break;
        }
        return icon;
    }


}
