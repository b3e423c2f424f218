package com.zaltaza.dips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Better bitmap stuff
 */
@SuppressLint("NewApi")
public final class BitmapHelper {

	/**
	 * The density is read once, at construction.
	 */
	private Context context;
	private float density;
	
	public BitmapHelper(Context ctx) {
		context = ctx;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.density = dm.density;
	}

	/**
	 * Load an image at a quarter of its size, scaling it to fit its width to the specified width in dp.
	 * Will crash out if something's dodgy.
	 * 
	 * @param imageFile
	 * @param widthDp
	 */
	public Bitmap loadScaledBitmap(File imageFile, float widthDp) {
		// Stays null when the file does not exist.
		Bitmap scaledBitmap = null;
		if (imageFile.exists()) {
			// Converts dp to px and rounds to nearest.
			int targetWidth = (int) ((context.getResources().getDisplayMetrics().density * widthDp) + 0.5f);

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A sample size of 4 decodes at a quarter of the width and height, so 1/16 of the
			// pixels, before scaling.
			o2.inSampleSize = 4;
			Bitmap original = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), o2);
			if (original == null) {
				return null; // not a readable image
			}
			// Keep the aspect ratio of the original
			float ratio = (float) original.getWidth() / (float) original.getHeight();
			int targetHeight = (int) ((targetWidth / ratio) + 0.5f);

			scaledBitmap = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
			// The unscaled decode is released here, so it must not be used afterwards.
			original.recycle();
		}
		return scaledBitmap;
	}

	public Bitmap createMarkerBitmap(String label) {
		Drawable baseMarker = context.getResources().getDrawable(R.drawable.stack_marker);
		// The marker is 30dp square.
		int size = (int) ((30 * density) + 0.5f);
		baseMarker.setBounds(0, 0, size, size);
		Paint textPaint = new Paint();
		textPaint.setTextSize(context.getResources().getDimension(R.dimen.dip_drawable_text_size));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(0xff23cf34);
		
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		Bitmap image = Bitmap.createBitmap(baseMarker.getBounds().width(), baseMarker.getBounds().height(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(image);
		
		baseMarker.draw(canvas);

		float cx = image.getWidth() / 2f;
		float cy = image.getHeight() / 2f;

		// Centre the text vertically
		float yoffset = -((textPaint.ascent() + textPaint.descent())/2f);
		
		canvas.drawText(label, cx, cy + yoffset, textPaint);
		

		return image;
	}
	

}
