/*
 * Re-exports drawable ids from the app's R class as constants, so code outside com.zaltaza.dips
 * can name them without importing R. Most symbols come as a plain and a _blue pair. The sensor
 * icons cover phone-only, watch-only and shared phone and watch readings.
 */
package com.zaltaza.resources;

import com.zaltaza.dips.R;

/**
 * Drawable ids of the record symbols and sensor-sharing icons.
 */
public final class ResourceIds {
	public static final int edit_sm = R.drawable.edit_sm;
	public static final int l2 = R.drawable.l2;
	public static final int l2_blue = R.drawable.l2_blue;
	public static final int magnet = R.drawable.magnet;
	public static final int phone_sensor_only = R.drawable.phone_sensor_only;
	public static final int phone_sensor_to_watch = R.drawable.phone_sensor_to_watch;
	public static final int plunge = R.drawable.plunge;
	public static final int plunge_blue = R.drawable.plunge_blue;
	public static final int s1 = R.drawable.s1;
	public static final int s1_blue = R.drawable.s1_blue;
	public static final int s2 = R.drawable.s2;
	public static final int s2_blue = R.drawable.s2_blue;
	public static final int strikedip = R.drawable.strikedip;
	public static final int strikedip_blue = R.drawable.strikedip_blue;
	public static final int watch_sensor_only = R.drawable.watch_sensor_only;
	public static final int watch_sensor_to_phone = R.drawable.watch_sensor_to_phone;
}
