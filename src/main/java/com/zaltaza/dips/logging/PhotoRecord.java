/*
 * Represents a record for a photo taken at a location, where the image name is kept at the start
 * of the notes. The save message combines that name with the base class's location text, and toCsv
 * leaves the measurement columns empty.
 */
package com.zaltaza.dips.logging;

import android.content.Context;

import com.zaltaza.dips.GpsPoint;
import com.zaltaza.resources.ResourceIds2;

import java.util.Locale;

public final class PhotoRecord extends BaseRecord {

   public static final LoggingMode TYPE = LoggingMode.PHOTO;

   public PhotoRecord(String recordId, String planeName, String rockType, String notes, GpsPoint location) {
      super(recordId, planeName, rockType, notes, location);
   }

   @Override
   public final String getTitle(Context c) {
      return c.getString(ResourceIds2.mode_photo);
   }

   @Override
   public final String getToastText(Context context) {
      return String.format(context.getString(ResourceIds2.l_save_photo_toast), getPhotoName(context), super.getLocationToast(context));
   }

   public final String getPhotoName(Context context) {

      // keep the notes up to the first image extension, then put the extension back
      return super.getNotes().split(context.getString(ResourceIds2.img_extension), 2)[0] + context.getString(ResourceIds2.img_extension);
   }

   @Override
   public final LoggingMode getMode() {
      return TYPE;
   }

   @Override
   public final String toCsv() {
      String headerValues = getHeaderValuesCsv();
      return String.format(Locale.US, "%s,%s,%s,,,,,,,,%s,%s,%s%s", super.getRecordId(), TYPE, super.getLocationCsv(), super.getPlaneSpec(), super.getRockType(), super.getNotes(), headerValues != null ? "," + headerValues : "");
   }

}
