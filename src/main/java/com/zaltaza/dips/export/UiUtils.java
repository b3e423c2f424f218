/*
 * Small UI helpers: tinting a drawable white through the support library's DrawableCompat, and
 * copying text to the system clipboard on both old and new Android versions.
 */
package com.zaltaza.dips.export;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class UiUtils {
	
  /** Recolor an icon to white. */
  public static Drawable tintWhite(Drawable drawable) {
    // The tint is set on the wrapped drawable, so callers must use the returned drawable rather
    // than the one they passed in.
    Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
    return wrappedDrawable;
  }
	
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, CharSequence label, CharSequence text) {
    // ClipData with a label exists from Honeycomb on; older devices use the deprecated text
    // clipboard, which takes no label.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      ClipboardManager c = (ClipboardManager) context.getSystemService(
                  Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText(label, text);
      c.setPrimaryClip(clip);
    } else {
    	((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }
	}
}
