/*
 * Enumerates the record modes, each with a numeric code for stored data and a label that toString
 * returns and fromLabel parses. Static maps built once at class load give reverse lookups that
 * fall back to ERROR. loggingModes holds the modes offered for logging. DIP_BOTH and ERROR sit
 * outside it, so the name methods handle them separately.
 */
package com.zaltaza.dips.logging;

import android.content.Context;

import com.zaltaza.resources.ResourceIds2;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Logging modes, each with a numeric code and a label.
 */
public enum LoggingMode {

    /**
     * Codes and labels must stay unique, because the lookup maps keep only the last constant for a
     * repeated key.
     */
    DIP_DIRECTION(0, "dip_direction"), DIP_STRIKE(1, "dip_strike"), MAGNETIC(2, "magnetic"), PHOTO(3, "photo"), GPS_ONLY(4, "GPS_only"), DIP_BOTH(100, "dip_both"), ERROR(-1, "Error mode");

    public static final EnumSet loggingModes = EnumSet.of(DIP_DIRECTION, DIP_STRIKE, MAGNETIC, PHOTO, GPS_ONLY);
    /**
     * Unlike loggingModes, this set includes DIP_BOTH.
     */
    public static final EnumSet dipModes = EnumSet.of(DIP_DIRECTION, DIP_STRIKE, DIP_BOTH);
    public static final EnumSet gpsAndPhotoModes = EnumSet.of(GPS_ONLY, PHOTO);
    /**
     * These maps are still null while the enum constructors run, so they are filled by the static
     * block below, which must stay after these declarations.
     */
    private static HashMap nameLookup = new HashMap(LoggingMode.values().length);
    private static HashMap codeLookup = new HashMap(LoggingMode.values().length);

    static {
        for (LoggingMode m : EnumSet.allOf(LoggingMode.class)) {
            codeLookup.put(m.getCode(), m);
            nameLookup.put(m.toString(), m);
        }
    }
    private final int code;
    private final String label;

    LoggingMode(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Recover a LoggingMode from its numeric code.
     *
     * @return ERROR if not found.
     */
    public static LoggingMode fromCode(int c) {
        LoggingMode logMode = (LoggingMode) codeLookup.get(c);

        // Unknown codes give ERROR, never null; for example, 100 gives DIP_BOTH and 5 gives ERROR.
        return (logMode == null) ? LoggingMode.ERROR : logMode;
    }

    /**
     * Only an exact, case-sensitive label such as "GPS_only" matches; anything else gives ERROR.
     */
    public static LoggingMode fromLabel(String label) {
        LoggingMode logMode = (LoggingMode) nameLookup.get(label);

        return (logMode == null) ? LoggingMode.ERROR : logMode;
    }


    public final int getCode() {
        return this.code;
    }

    public final String getDisplayName(Context c) {
        String ctxDisplayName = "";
        switch (this) {
            case DIP_DIRECTION:
                ctxDisplayName = c.getString(ResourceIds2.mode_dip_direction);
                break;
            case DIP_STRIKE:
                ctxDisplayName = c.getString(ResourceIds2.mode_dip_strike);
                break;
            case MAGNETIC:
                ctxDisplayName = c.getString(ResourceIds2.mode_magnetic);
                break;
            case PHOTO:
                ctxDisplayName = c.getString(ResourceIds2.mode_photo);
                break;
            case GPS_ONLY:
                ctxDisplayName = c.getString(ResourceIds2.mode_gps);
                break;
            case DIP_BOTH:
                ctxDisplayName = c.getString(ResourceIds2.mode_both);
                break;
            // ERROR has no string resource and shows its label.
            default:
                ctxDisplayName = this.toString();
                break;
        }
        return ctxDisplayName;
    }

    public final String getRecordTypeName(Context c) {
        // Returned for DIP_BOTH and ERROR, which are outside loggingModes.
        String s = "Not a logging mode";
        if (loggingModes.contains(this)) {
            switch (this) {
                case DIP_DIRECTION:
                    return c.getString(ResourceIds2.record_type_dip_dir);
                case DIP_STRIKE:
                    return c.getString(ResourceIds2.record_type_dip_strike);
                case MAGNETIC:
                    return c.getString(ResourceIds2.record_type_magnetic);
                case PHOTO:
                    return c.getString(ResourceIds2.record_type_photo);
                case GPS_ONLY:
                    return c.getString(ResourceIds2.record_type_no_sensor);
            }
        }
        return s;
    }

    public final String getShortName(Context c) {
        if (loggingModes.contains(this)) {
            switch (this) {
                case DIP_DIRECTION:
                    return "Dip / Direction";
                case DIP_STRIKE:
                    return "Dip / Strike";
                case MAGNETIC:
                    return "Magnetic field";
                case PHOTO:
                    return "Photo";
                case GPS_ONLY:
                    return "GPS only";
            }
        }
        // DIP_BOTH and ERROR fall back to the localized display name.
        return getDisplayName(c);
    }

    /**
     * Use this for human-readable (non-display) identifiers.
     */
    @Override
    public final String toString() {
        return this.label;
    }
}
