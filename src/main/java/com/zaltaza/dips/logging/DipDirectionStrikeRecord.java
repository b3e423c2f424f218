/*
 * Represents one dip reading taken in one of three modes, each with its own constructor, and turns
 * it into HTML, toast text, icon angles and a CSV line. The mode field decides which stored fields
 * hold real values. Dip-direction records derive strike through CoordinateConverter.makeDipResult,
 * strike records derive dip and direction through CoordinateConverter.parseDipDirection, and
 * combined records hold both. The format helpers come in pairs: one for display, with degree signs
 * and the default locale, and one for CSV, with Locale.US, '*' for degrees and '.' for commas.
 */
package com.zaltaza.dips.logging;

import android.content.Context;

import com.zaltaza.dips.CoordinateConverter;
import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.resources.ResourceIds2;

import java.util.Locale;

/**
 * A logged dip / direction and / or strike reading, including plane information.
 */
public final class DipDirectionStrikeRecord extends BaseRecord {
    /**
     * Recording mode
     */
    public final LoggingMode mode;
    private float dip;
    /**
     * Stays -1 unless the combined constructor sets it; only the combined-mode HTML and CSV print
     * it.
     */
    private float magnitude = -1;// Fields shouldn't be final as they're not set in all constructors
    private float dipDirection;
    /**
     * Held with degree signs; the constructors turn any '*' in the input into the degree sign.
     */
    private String strikeText;
    private float strike;
    private float declination;
    private int sampleNumber;

    /**
     * Only used for Dip / Direction recordings
     *
     * @param location  may be null
     */
    public DipDirectionStrikeRecord(String id, String planeSpec,  String rockType, String notes,  float dipIn, float dipDir, float dec, int sample, GpsPoint location) {
        // Leaves strikeText null and strike zero; getStrike and formatStrikeText compute strike
        // values from dip and direction instead.
        super(id, planeSpec, rockType, notes, location);
        this.dip = dipIn;
        this.dipDirection = dipDir;
        this.mode = LoggingMode.DIP_DIRECTION;
        this.declination = dec;
        this.sampleNumber = sample;
    }

    /**
     * Only used for Dip & Direction + Magnetic recordings
     *
     * @param location  may be null
     */
    public DipDirectionStrikeRecord(String id, String planeSpec, String rockType, String notes, float dipIn, float dipDir, String strike, float bearing, float dec, int sample, float magnitude, GpsPoint location) {
        super(id, planeSpec, rockType, notes, location);
        this.dip = dipIn;
        this.dipDirection = dipDir;
        // strike must be non-null here, because replace is called on it.
        this.strikeText = strike.replace('*', '\u00B0');
        this.strike = bearing;
        this.mode = LoggingMode.DIP_BOTH;
        this.declination = dec;
        this.sampleNumber = sample;
        this.magnitude = magnitude;

    }

    /**
     * Only used for Dip / Strike recordings
     *
     * @param location   may be null
     */
    public DipDirectionStrikeRecord(String id, String planeSpec,  String rockType, String notes,String strikeText, float bearing, float dec, int sample, GpsPoint location) {
        // Leaves dip and dipDirection zero; getDip and getDipDirection parse them from strikeText
        // and bearing on every call.
        super(id, planeSpec, rockType, notes, location);
        this.strikeText = strikeText.replace('*', '\u00B0');
        this.strike = bearing;
        this.mode = LoggingMode.DIP_STRIKE;
        this.declination = dec;
        this.sampleNumber = sample;
    }

    /**
     * CSV form: Locale.US decimals, or a quadrant bearing with commas turned to dots and degree
     * signs turned to '*', so the value stays in one column.
     */
    private String formatDirection() {
        return dmsFormat ?
                CoordinateConverter.formatQuadrantBearing(getDipDirection()).replace(',', '.').replace('\u00B0', '*')
                : String.format(Locale.US, "%.1f", getDipDirection());

    }

    private String formatDirectionDisplay() {
        return dmsFormat ?
                CoordinateConverter.formatQuadrantBearing(getDipDirection())
                : String.format("%.1f\u00B0", getDipDirection());

    }

    /**
     * Dip-direction records store no strike text, so it is generated from dip and direction on
     * each call.
     */
    private String formatStrikeText() {
        String human = mode == LoggingMode.DIP_DIRECTION ?
                CoordinateConverter.makeDipResult(dip, dipDirection).text
                : strikeText;
        return human.replace(',', '.').replace('\u00B0', '*');
    }
    /**
     * Takes the text after the first degree mark as a direction suffix. For example, strike text
     * "45*SE" with dip 30 gives "30.0°SE", and text with no mark gives a bare "30.0°".
     */
    private String formatDipWithStrike(){
        String strikeTxt = formatStrikeText();
        String[] split = strikeTxt.split("\\*|\u00B0");
        String directionLetter = split.length > 1 ? split[1] : "";
        return String.format("%.1f\u00B0", getDip()) + directionLetter;
    }

    private float getStrike() {
        return mode == LoggingMode.DIP_DIRECTION ?
                CoordinateConverter.makeDipResult(dip, dipDirection).degrees
                : strike;
    }

    private String formatStrike() {
        return dmsFormat ?
                CoordinateConverter.formatQuadrantBearing(getStrike()).replace(',', '.').replace('\u00B0', '*')
                : String.format(Locale.US, "%.1f", getStrike());

    }

    private String formatStrikeDisplay() {
        return dmsFormat ?
                CoordinateConverter.formatQuadrantBearing(getStrike())
                : String.format("%.1f\u00B0", getStrike());

    }

    /**
     * Uses the same parts and order as the base description, with the mode-specific angle lines
     * inserted after the rock type.
     */
    @Override
    public final String getHtmlDescription(Context c, DipFile header) {

        String dd;
        String locationStr = "";
        switch (mode) {
            case DIP_STRIKE:
                dd = "<b>" + c.getString(ResourceIds2.l_angle) + "</b> " + formatDipWithStrike() + "<br /><b>" + c.getString(ResourceIds2.l_strike) + "</b>"
                        + formatStrikeDisplay();
                break;
            case DIP_DIRECTION:
                String dipStr = String.format("%.1f\u00B0", dip);
                dd = "<b>" + c.getString(ResourceIds2.l_angle) + "</b>" + dipStr + "<br /><b>" + c.getString(ResourceIds2.l_direction) + "</b>" + formatDirectionDisplay();
                break;
            // Any mode other than the two above, including DIP_BOTH, shows angle, strike and
            // direction, plus magnitude to two decimals with a "uT" suffix.
            case DIP_BOTH:
            default:
                dd = "<b>" + c.getString(ResourceIds2.l_angle) + "</b> " + formatDipWithStrike() + "<br /><b>" + c.getString(ResourceIds2.l_strike) + "</b>"
                        + formatStrikeDisplay() + "<br /><b>" + c.getString(ResourceIds2.l_direction) + "</b>" + formatDirectionDisplay() + "<br /><b>" + c.getString(ResourceIds2.l_magnitude) + "</b>" + String.format("%.2f", magnitude) + "uT";
                break;
        }

        if (hasLocation()) {
            locationStr = this.getLocation().toHtml(c, BaseRecord.getDisplayMode());
        }

        String ret = locationStr + "<b>" + c.getString(ResourceIds2.l_plane) + "</b> " + this.getPlaneName() + "<br /><b>" + c.getString(ResourceIds2.l_rock) + "</b> " + this.getRockType() + "<br />" + dd;
        String headerHtml = super.getHeaderHtml(header);
        if (!StringUtils.isEmpty(headerHtml)) {
            ret += "<br />" + headerHtml;
        }
        if (!StringUtils.isEmpty(this.getNotes())) {
            ret += "<br />" + this.getNotes();
        }
        return ret;
    }

    /**
     * With legacy, the plane type is wrapped in parentheses. Otherwise, combined mode appends it
     * after a space in parentheses, and the other modes put it on a new line.
     */
    public final String getPlaneTypeLabel(Context c, boolean legacy) {
        boolean axial = isAxialPlane(c);
        String plane, closer, opener;
        if (legacy) {
            opener = "(";
            closer = ")";
            plane = c.getString(axial ? ResourceIds2.l_plane_axial : ResourceIds2.l_plane_normal);
        } else {

            if (mode == LoggingMode.DIP_BOTH) {
                opener = " (";
                closer = ")";
            } else {
                opener = "<br />";
                closer = "";
            }

            plane = c.getString(axial ? ResourceIds2.l_plane_axial : ResourceIds2.l_plane_normal);
        }
        return opener + plane + closer;
    }

    @Override
    public final String getTitle(Context c) {
        // Always uses the legacy parenthesised form.
        return mode.getDisplayName(c) + " " + getPlaneTypeLabel(c, true);
    }

    public final String getToastTextForMode(LoggingMode requestedMode, Context c) {
        String s;
        // A combined record can give either toast. Asking for a mode the record was not recorded
        // in, or for any other mode, throws UnsupportedOperationException.
        if (requestedMode == LoggingMode.DIP_DIRECTION && (mode == LoggingMode.DIP_BOTH || mode == LoggingMode.DIP_DIRECTION)) {
            s = c.getString(ResourceIds2.l_save_dip_dir_toast, dip, formatDirectionDisplay(), super.getLocationToast(c));
        } else if (requestedMode == LoggingMode.DIP_STRIKE && (mode == LoggingMode.DIP_BOTH || mode == LoggingMode.DIP_STRIKE)) {
            s = c.getString(ResourceIds2.l_save_dip_strike_toast, strikeText, formatStrikeDisplay(), super.getLocationToast(c));
        } else {
            throw new UnsupportedOperationException("DipDirectionStrikeRecord: getToastTextForMode() not defined for type " + mode.toString());
        }
        return s;
    }


    public final float getDip() {
        return mode == LoggingMode.DIP_STRIKE ?
                CoordinateConverter.parseDipDirection(strikeText, strike)[0]
                : dip;
    }

    /**
     * This is the angle to use to orient the icons.
     */
    public final float getPlaneAngle(Context c) {
        // Axial planes are oriented by dip direction and all others by strike; RecordIcons rotates
        // the icon by this value.
        return isAxialPlane(c) ?
                getDipDirection()
                : getStrike();


    }

    public final float getDipDirection() {
        return mode == LoggingMode.DIP_STRIKE ?
                CoordinateConverter.parseDipDirection(strikeText, strike)[1]
                : dipDirection;
    }

    public final String getDipDisplay() {
        String s = "";
        // Dip-direction records show the dip rounded to whole degrees. The other modes show the
        // dip with its direction suffix, passed through CoordinateConverter.formatDegreesString.
        switch (mode) {
            case DIP_STRIKE:
            case DIP_BOTH:
                s = CoordinateConverter.formatDegreesString(formatDipWithStrike());
                break;
            case DIP_DIRECTION:
                s = String.format("%.0f\u00B0", getDip());
                break;
        }
        return s;
    }

    @Override
    public final String getToastText(Context c) {
        // Always throws; callers must ask for a specific mode through getToastTextForMode.
        throw new UnsupportedOperationException("DipDirectionStrikeRecord: getToastText() not defined.Use getToastTextForMode");
    }

    public final int getSampleNumber() {
        return sampleNumber;
    }

    /**
     * Like getHtmlDescription but without header values or magnitude, and the notes are appended
     * directly after the angle lines with no separator check.
     */
    public final String getDetailedHtml(Context c) {

        String details;
        String locationStr = "";
        switch (mode) {
            case DIP_STRIKE:
                details = "<b>" + c.getString(ResourceIds2.l_angle) + "</b> " + formatDipWithStrike() + "<br /><b>" + c.getString(ResourceIds2.l_strike) + "</b>"
                        + formatStrikeDisplay() + "<br />";
                break;
            case DIP_DIRECTION:
               details = "<b>" + c.getString(ResourceIds2.l_angle) + "</b>" + String.format("%.1f\u00B0", dip) + "<br /><b>" + c.getString(ResourceIds2.l_direction) + "</b>" + formatDirectionDisplay() + "<br />";
                break;
            case DIP_BOTH:
            default:
                details = "<b>" + c.getString(ResourceIds2.l_angle) + "</b> " + formatDipWithStrike() + "<br /><b>" + c.getString(ResourceIds2.l_strike) + "</b>"
                        + formatStrikeDisplay() + "<br /><b>" + c.getString(ResourceIds2.l_direction) + "</b>" + formatDirectionDisplay() + "<br />";
                break;
        }
        if (hasLocation()) {
            locationStr = this.getLocation().toHtml(c, BaseRecord.getDisplayMode());
        }
        return locationStr + "<b>" + c.getString(ResourceIds2.l_plane) + "</b> " + this.getPlaneName() + "<br /><b>" + c.getString(ResourceIds2.l_rock) + "</b> " + this.getRockType() + "<br />" + details + this.getNotes();
    }

    @Override
    public final LoggingMode getMode() {
        return mode;
    }

    @Override
    public final String toCsv() {
        String header = super.getHeaderValuesCsv();
        // Header values, if any, become trailing columns behind a leading comma.
        header = header != null ? "," + header : "";
        // Every branch writes the same column layout: id, mode label, location columns, dip,
        // direction, strike text, strike, declination, sample, magnitude, plane spec, rock type
        // and notes. Columns a mode lacks are left empty.
        switch (mode) {
            case DIP_STRIKE:
                // Dip, direction and magnitude columns stay empty.
                return String.format(Locale.US, "%s,%s,%s,,,%s,%s,%.1f,%d,,%s,%s,%s%s",
                        super.getRecordId(), mode, getLocationCsv(), formatStrikeText(), formatStrike(), this.declination, this.sampleNumber, super.getPlaneSpec(), super.getRockType(), super.getNotes(), header);
            case DIP_DIRECTION:
                // Strike text, strike and magnitude columns stay empty.
                return String.format(Locale.US, "%s,%s,%s,%.1f,%s,,,%.1f,%d,,%s,%s,%s%s",
                        super.getRecordId(), mode, getLocationCsv(), dip, formatDirection(), declination, this.sampleNumber, super.getPlaneSpec(), super.getRockType(), super.getNotes(), header);
            // DIP_BOTH and any other mode fill every column, with magnitude to three decimals.
            default:
                return String.format(Locale.US, "%s,%s,%s,%.1f,%s,%s,%s,%.1f,%d,%.3f,%s,%s,%s%s",
                        super.getRecordId(), mode, getLocationCsv(), dip, formatDirection(), formatStrikeText(), formatStrike(), declination, this.sampleNumber, magnitude, super.getPlaneSpec(), super.getRockType(), super.getNotes(), header);
        }

    }

}
