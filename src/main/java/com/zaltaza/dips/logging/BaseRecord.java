/*
 * Holds the fields shared by every logged record and renders them as HTML summaries and CSV
 * fragments. Text inputs pass through cleanField on entry, so later comma-joined output keeps its
 * column count. The formatting switches are static, so configure changes output for every record
 * at once. Subclasses supply the title, toast, mode and full CSV line, and build them from
 * getHeaderHtml, getLocationCsv and getHeaderValuesCsv.
 */
package com.zaltaza.dips.logging;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.resources.ResourceIds2;

import java.io.Serializable;
import java.util.Map;

/**
 * A logged record with plane, rock type, notes, optional location and header values.
 */
public abstract class BaseRecord implements Serializable {
    /**
     * Static and shared by every instance; subclasses read it to choose quadrant bearings over
     * decimal degrees.
     */
    protected static boolean dmsFormat = false;
    @Deprecated
    protected static boolean legacyFlag = false;
    protected static int displayMode = 0;

    private String planeSpec;
    private String recordId;
    private String notes;
    private String rockType;
    private GpsPoint location = null;
    private String[] headerValues;

    /**
     * The new values apply to records that already exist as well as to new ones.
     */
    public static void configure(boolean dms, int locationDisplayMode) {
        dmsFormat = dms;
        displayMode = locationDisplayMode;
    }

    /**
     * Every string argument must be non-null, because cleanField calls replace on it; location may
     * be null.
     */
    protected BaseRecord(String id, String planeSpec, String rockType, String notes, GpsPoint location) {

        this.recordId = cleanField(id);
        this.planeSpec = cleanField(planeSpec);
        this.rockType = cleanField(rockType);
        this.notes = cleanField(notes);
        this.location = location;
    }

    /**
     * Newlines become two spaces and commas become semicolons, so a value cannot split a CSV row;
     * the ends are then trimmed. For example, " a,b" followed by a newline and "c " gives "a;b
     * c".
     */
    public static String cleanField(String s){
        return s.replace("\n","  ").replace(",",";").trim();
    }

    public static int getDisplayMode() {
        return displayMode;
    }

    public abstract String getTitle(Context context);

    public String getHtmlDescription(Context context, DipFile dipFile) {
        String description = "";
        if (hasLocation()) {
            description += location.toHtml(context, displayMode);
        }
        description += "<b>" + context.getString(ResourceIds2.l_plane) + "</b> " + getPlaneName() + "<br /><b>"
                + context.getString(ResourceIds2.l_rock) + "</b> " + rockType;
        String htmlValues = getHeaderHtml(dipFile);
        if(!StringUtils.isEmpty(htmlValues)){
            description += "<br />" + htmlValues;
        }
        if (!StringUtils.isEmpty(notes)) {
            description += "<br />" + notes;
        }
        return description;
    }

    /**
     * Emits one bold label and value for each field of dipFile, matching values by index. A
     * missing or short headerValues leaves the value blank, and line breaks go only between
     * entries. A null or field-less dipFile gives an empty string.
     */
    protected final String getHeaderHtml(DipFile dipFile){
        String html = "";
        if (dipFile != null && dipFile.getFields().size() > 0) {
            for(int i = 0; i < dipFile.getFields().size(); i++){
                html += "<b>" + dipFile.getFields().get(i).getBaseLabel() + ":</b> " + (headerValues != null && i < headerValues.length ? headerValues[i] : "");
                if(i < dipFile.getFields().size() -1){
                    html += "<br />";
                }

            }
        }
        return html;
    }

    public abstract String getToastText(Context c);

    public final void setLocation(GpsPoint location) {
        this.location = location;
    }

    /**
     * Stores a cleaned copy, so later changes to the caller's array do not reach this record; null
     * clears the values.
     */
    public final void setHeaderValues(String[] headerValues) {
        if (headerValues != null) {
            this.headerValues = new String[headerValues.length];
            for(int i=0; i < headerValues.length; i++){
                this.headerValues[i] = cleanField(headerValues[i]);
            }
        } else {
            this.headerValues = null;
        }
    }

    public abstract com.zaltaza.dips.logging.LoggingMode getMode();

    public abstract String toCsv();

    public final boolean isAxialPlane(Context c) {
        // A planeSpec prefixed "axial:" or "planar:" decides directly; any other spec is checked
        // against the stored preferences through SymbolPaths.isLineType.
        final String[] split = planeSpec.split(":", 2);
        if (split.length > 1) {
            if (split[0].equals("axial")) {
                return true;
            } else if (split[0].equals("planar")) {
                return false;
            }
        }
        SharedPreferences prefs = c.getSharedPreferences("DipsAxialPlaneFile", Context.MODE_PRIVATE);
        Map m = prefs.getAll();
        return SymbolPaths.isLineType(planeSpec, m);

    }

    public final String getLocationToast(Context c){
        return hasLocation() ? location.getAccuracyLabel(c) : c.getString(ResourceIds2.gps_toast_none);
    }

    public final String getPlaneName() {
        // Limit 2 keeps later colons in the name: "axial:Fold" gives "Fold", "a:b:c" gives "b:c",
        // and a spec without a colon comes back whole.
        final String[] split = planeSpec.split(":", 2);
        return split.length > 1 ? split[1] : planeSpec;    }

    public final String getPlaneSpec() {
        return planeSpec;
    }

    public final String getRockType() {
        return rockType;
    }
    public final String getNotes() {
        return notes;
    }

    public final String getRecordId() {
        return recordId;
    }

    public final GpsPoint getLocation() {
        return location;
    }

    public final boolean hasLocation() {
        return location != null;
    }

    public final String getLocationCsv() {
        // Four placeholder columns stand in for the location when none is set.
        return hasLocation() ? location.toCsv() : "?,?,?,?";

    }

    public final String getHeaderValuesCsv() {
        // Returns null rather than an empty string when there are no values, and toCsv checks for
        // null before adding a leading comma.
        return StringUtils.isEmpty(headerValues) ? null : StringUtils.join(headerValues,",");
    }
}
