/*
 * Lists who shares motion sensors with whom, each mode with a fixed integer code. For the current
 * build it answers whether a mode may be used, whether it is this device's sharing mode, and which
 * label resource names it. Wear builds allow watch sharing, other builds allow phone sharing, and
 * THIS_ONLY is allowed on both.
 */
package com.zaltaza.dips.logging;

import com.zaltaza.dips.BuildFlags;
import com.zaltaza.resources.ResourceIds;

import java.util.EnumSet;
import java.util.HashMap;

public enum SensorSharing {

	THIS_ONLY(0), PHONE_SENSORS_SHARED(1), WATCH_SENSORS_SHARED(2);
	
	/**
	 * Filled once by the static block below, keyed by code.
	 */
	private final static HashMap codeMap = new HashMap(SensorSharing.values().length);
	static {
		for (SensorSharing sharing : EnumSet.allOf(SensorSharing.class)){
			codeMap.put(sharing.getCode(), sharing);
		}
	}
	
	/**
	 * Returns null for any code other than 0, 1 or 2.
	 */
	public static SensorSharing fromCode(int value){
		return (SensorSharing) codeMap.get(value);
	}
	
	private final int code;

	private SensorSharing(int code){
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
	
	public final boolean isAllowedOnDevice(){
		switch(this){
		case PHONE_SENSORS_SHARED :		
			return !BuildFlags.isWearBuild;
		case WATCH_SENSORS_SHARED :		
			return BuildFlags.isWearBuild;
		case THIS_ONLY:
			return true;
		default:
			return false;
		}
	}
	
	public final boolean isCurrentDeviceMode(){
		if (BuildFlags.isWearBuild){
			return this == WATCH_SENSORS_SHARED;
		} else {
			return this == PHONE_SENSORS_SHARED;
		}
	}
	
	public final int getLabelRes(){
		switch(this){
		case THIS_ONLY :		
			return BuildFlags.isWearBuild? ResourceIds.watch_sensor_only : ResourceIds.phone_sensor_only;
		case PHONE_SENSORS_SHARED : 
			return ResourceIds.phone_sensor_to_watch;
		case WATCH_SENSORS_SHARED : 
			return ResourceIds.watch_sensor_to_phone;
		default:
			return 0;
		}
	}
}
