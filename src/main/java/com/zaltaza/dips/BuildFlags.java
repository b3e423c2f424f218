/*
 * Computes process-wide flags once, when the class is initialised: three comparisons of the
 * running SDK level and two booleans read by reflection from the generated BuildConfig class. If
 * that class or either field cannot be read, initialisation fails with a RuntimeException.
 */
package com.zaltaza.dips;

import android.os.Build;

import com.zaltaza.R;

/**
 * Build configuration flags and SDK version checks.
 */
public final class BuildFlags {

	/*
	 * SDK version checks.
	 */
	public static final boolean isSdkAtLeast8;
	public static final boolean isSdkAtLeast25;
	public static final boolean isSdkAtLeast23;

	/*
	 * Build type and variant flags.
	 */
	public static final boolean isWearBuild;
	public static final boolean isDebugBuild;

	/*
	 * Compiled resource identifiers.
	 */
	public static final int discBlankId = R.drawable.disc_blank;

	static {
		isSdkAtLeast8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
		isSdkAtLeast25 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
		isSdkAtLeast23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		Class<?> buildConfigClass;
		try {
			buildConfigClass = Class.forName("com.zaltaza.dips.BuildConfig");
			// get(null) reads a static field. The Boolean casts unbox, so a missing field, a null
			// value or a non-Boolean value ends in the catch.
			isWearBuild = (Boolean) buildConfigClass.getField("IS_WEAR").get(null);
			isDebugBuild = (Boolean) buildConfigClass.getField("DEBUG").get(null);
		} catch (Exception e) {
			throw new RuntimeException("Cannot find class com.zaltaza.dips.BuildConfig");
		}
	}

}
