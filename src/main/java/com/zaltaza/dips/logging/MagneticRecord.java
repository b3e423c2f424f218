/*
 * Represents a record holding a magnetic field value along with the shared location and text
 * columns. It renders the value as HTML for display, fills it into the save message, and writes it
 * as one CSV row with header values appended when present.
 */
package com.zaltaza.dips.logging;

import android.content.Context;

import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.resources.ResourceIds2;

import java.util.Locale;

public final class MagneticRecord extends BaseRecord {

   public static final LoggingMode TYPE = LoggingMode.MAGNETIC;

   /**
    * parseRecord passes -1 here when the magnetic column is not a number.
    */
   private float magnitude;

   public MagneticRecord(String id, String planeSpec, String rockType, String notes, float magnitude, GpsPoint loc) {
      super(id, planeSpec, rockType, notes, loc);
      this.magnitude = magnitude;
   }

   @Override
   public final String getTitle(Context c) {
      return c.getString(ResourceIds2.mode_magnetic);
   }

   @Override
   public final String getHtmlDescription(Context context, DipFile dipFile) {
      final String newline = "<br />";
      // The location block is included only when the record has one.
      String descr = super.hasLocation() ? super.getLocation().toHtml(context, displayMode) : "";
      descr = descr + "<b>" + context.getString(ResourceIds2.l_plane) + "</b> " + super.getPlaneName()
              + newline + "<b>" + context.getString(ResourceIds2.l_rock) + "</b> " + getRockType()
              + newline + "<b>" + context.getString(ResourceIds2.l_magnitude) +"</b>"
              + String.format("%.2f", magnitude) + "uT";
      String headerHtml = getHeaderHtml(dipFile);
      // Custom-field values and notes are appended only when non-empty, so no stray line breaks
      // are added.
      if (!StringUtils.isEmpty(headerHtml))
         descr = descr + newline + headerHtml;
      if (!StringUtils.isEmpty(getNotes()))
         descr = descr + newline +  getNotes();
      return descr;
   }

   @Override
   public final String getToastText(Context context) {
      return String.format(context.getString(ResourceIds2.l_save_magnetic_toast), magnitude, super.getLocationToast(context));
   }

   @Override
   public final LoggingMode getMode(){
      return TYPE;
   }

   @Override
   public final String toCsv() {
      String headerValues = getHeaderValuesCsv();
      // Locale.US always writes a dot decimal, which Float.parseFloat can read back: 48.5 becomes
      // "48.500".
      return String.format(Locale.US, "%s,%s,%s,,,,,,,%.3f," +
                      "%s,%s,%s%s",
              super.getRecordId(), TYPE, super.getLocationCsv(), magnitude,
              super.getPlaneSpec(), super.getRockType(), super.getNotes(), headerValues != null ? "," + headerValues : "");
   }
}
