/*
 * Re-exports one dimension id from the app's R class for use from other packages.
 */
package com.zaltaza.resources;

import com.zaltaza.dips.R;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
	public static final int dip_drawable_text_size = R.dimen.dip_drawable_text_size;
}
