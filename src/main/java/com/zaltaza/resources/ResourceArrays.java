/*
 * Re-exports one array resource id from the app's R class.
 */
package com.zaltaza.resources;

import com.zaltaza.dips.R;

/**
 * Array resource ids.
 */
public final class ResourceArrays {
	public static final int spinner_default_planes = R.array.spinner_default_planes;
}
