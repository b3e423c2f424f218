/*
 * Represents a record that carries only a location and the shared text columns, with no
 * measurement. Its save message is built from the base class's location text.
 */
package com.zaltaza.dips.logging;

import android.content.Context;

import com.zaltaza.dips.GpsPoint;
import com.zaltaza.resources.ResourceIds2;

import java.util.Locale;

public final class GpsOnlyRecord extends BaseRecord {

   public static final LoggingMode TYPE = LoggingMode.GPS_ONLY;

   public GpsOnlyRecord(String recordId, String planeName, String rockType, String notes, GpsPoint location) {
      super(recordId, planeName, rockType, notes, location);
   }

   @Override
   public final String getTitle(Context context) {
      return context.getString(ResourceIds2.mode_gps);
   }

   @Override
   public final String getToastText(Context context) {
      return String.format(context.getString(ResourceIds2.l_save_no_dip_toast), super.getLocationToast(context));
   }

   @Override
   public final LoggingMode getMode() {
      return TYPE;
   }

   @Override
   public final String toCsv() {
      String headerValues = getHeaderValuesCsv();
      // Writes id, mode and location, then empty measurement columns, then plane spec, rock type
      // and notes. Header values follow after one more comma only when present.
      return String.format(Locale.US, "%s,%s,%s,,,,,,,,%s,%s,%s%s", super.getRecordId(), TYPE, super.getLocationCsv(), super.getPlaneSpec(), super.getRockType(), super.getNotes(), headerValues != null ? "," + headerValues : "");
   }


}
