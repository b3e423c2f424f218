/*
 * Reads and builds the logging data: record files with four header lines followed by one
 * comma-separated record per line, and dropdown option lists from a file, a content Uri or pasted
 * text. readRecordFile and readHeader fill a DipFile's header fields directly, while parseRecord
 * turns one split line into the record subclass chosen by its mode column, with parseMeasurement
 * supplying the location. createField maps a field-line column to a definition by its last word,
 * and the dropdown readers build labels in a form createField recognizes. Every dropdown source
 * caps lines at 200 characters and limits the line count.
 */
package com.zaltaza.dips.logging;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.zaltaza.dips.CoordinateConverter;
import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.export.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class DipRecordFactory {

   private static final String TAG = "DipRecordFactory";

   /**
    * Any exception while reading or parsing makes this return null, so one throwing line discards
    * the whole file. Lines that parse to null, or that have no location when includeEmptyLocations
    * is false, are skipped without error.
    */
   public static DipFile readRecordFile(File file, boolean includeEmptyLocations) {
      DipFile newDipFile = new DipFile(file);
      ArrayList<BaseRecord> records = new ArrayList<>();
      BufferedReader buffer =  null;
      int bufferSize = 8192;
      try {
         buffer = new BufferedReader(new FileReader(file), bufferSize);
         // The first four lines are always taken as header lines. A shorter file leaves the later
         // header fields null.
         newDipFile.name = buffer.readLine();
         newDipFile.date = buffer.readLine();
         newDipFile.notes = buffer.readLine();
         newDipFile.fieldsLine = buffer.readLine();
         String line;
         while ( (line=buffer.readLine()) != null) {
            // The -1 limit keeps trailing empty columns, so a row ending in an empty notes column
            // still counts 16 entries; without it "a,b," would split into two entries, not three.
            String[] splitLine = line.split(",", -1);
            // Shorter lines, blank ones included (they split to a single entry), are skipped
            // instead of failing the file.
            if (splitLine.length>=16) {
               BaseRecord r = parseRecord(splitLine);
               if (r!=null && (includeEmptyLocations || r.hasLocation()))
                  records.add(r);
            }
         }
      } catch (Exception e) {
         Log.e(TAG,"couldn't read " + file.getName(),e);
         return null;
      } finally {
         if (buffer!=null)
            try {buffer.close();} catch (Exception ignored){}
      }
      // Records are attached only after the whole file was read, so a failure never hands back a
      // half-filled DipFile.
      newDipFile.setRecords(records);
      return newDipFile;
   }

   /**
    * Reads only the header lines, so getRecords stays null. Unlike readRecordFile, an I/O error
    * never gives null: the DipFile comes back with the lines read so far and the rest null. A
    * missing file counts as such an error, since FileNotFoundException is an IOException.
    */
   public static DipFile readHeader (File file) {
      DipFile newDipFile = new DipFile(file);
      BufferedReader buffer =  null;
      int bufferSize = 8192;
      try {
         buffer = new BufferedReader(new FileReader(file), bufferSize);
         newDipFile.name = buffer.readLine();
         newDipFile.date = buffer.readLine();
         newDipFile.notes = buffer.readLine();
         newDipFile.fieldsLine = buffer.readLine();
         return newDipFile;
      } catch (IOException e) {
         Log.e(TAG,"Couldn't read " + file.getName(),e);
         return newDipFile;
      } finally {
         if (buffer!=null)
            try {buffer.close();} catch (Exception ignored) {}
      }
   }

   /**
    * Keeps records without a location, and returns null when the file could not be read.
    */
   public static ArrayList<BaseRecord> readRecords(File file) {
      DipFile dipFile = readRecordFile(file, true);
      return dipFile != null ? dipFile.getRecords() : null;
   }

   /**
    * Needs at least 16 columns: id, mode, latitude, longitude, altitude, location name, four angle
    * columns (6 to 9), declination, sample number, magnetic value, plane spec, rock type and
    * notes. Any further columns become header values.
    */
   public static BaseRecord parseRecord(String[] vals) {
      String id = vals[0];
      LoggingMode mode = LoggingMode.fromLabel(vals[1]);
      // Columns 2 to 5 give the location, which is null when latitude, longitude or altitude does
      // not parse.
      GpsPoint currentLoc = parseMeasurement(new String[]{vals[2],vals[3],vals[4],vals[5]});
      // -1 marks an angle that could not be read.
      float dip = -1f;
      float dipDirection = -1f;
      // If column 6 fails, dip stays -1 and column 7 goes straight to the coordinate parser
      // without a numeric attempt.
      try {
         dip = Float.parseFloat(vals[6]);
         dipDirection = Float.parseFloat(vals[7]);
      } catch (NumberFormatException e) {
         // not a plain number: parse it as a coordinate, '*' standing for the degree sign
         dipDirection = CoordinateConverter.parseCoordinate(vals[7].replace('*','\u00b0'));
         // A negative result marks the record ERROR only when its mode uses the dip direction; for
         // other modes the value is just carried along.
         if (dipDirection < 0 && (mode == LoggingMode.DIP_DIRECTION || mode == LoggingMode.DIP_BOTH))
            mode = LoggingMode.ERROR;
      }

      // Column 8 is kept as text, with '*' turned into the degree sign, and is handed unparsed to
      // the strike constructors; only column 9 becomes the strike number.
      String strikeText = vals[8].replace('*','\u00b0');
      float strike = -1f;
      try {
         strike = Float.parseFloat(vals[9]);
      } catch (NumberFormatException e2) {
         strike = CoordinateConverter.parseCoordinate(vals[9].replace('*','\u00b0'));
         // This is the same rule as for the dip direction, applied to the modes that use strike.
         if (strike < 0 && (mode == LoggingMode.DIP_STRIKE || mode == LoggingMode.DIP_BOTH))
            mode = LoggingMode.ERROR;
      }
      if (mode == LoggingMode.ERROR)
         Log.e(TAG, "error parsing log");

      // If the declination fails, the sample number is not parsed either and both stay 0.
      float declination = 0;
      int sampleNum = 0;
      try {
         declination = Float.parseFloat(vals[10]);
         sampleNum = Integer.parseInt(vals[11]);
      } catch (NumberFormatException ignored) {}
      // Stays -1 when column 12 is not a number, for example when it is empty.
      float magnitude = -1f;
      try {
         magnitude = Float.parseFloat(vals[12]);
      } catch (NumberFormatException ignored) {}
      String planeSpec = vals[13];
      String rockType = vals[14];
      String notes = vals[15];
      BaseRecord r = null;
      // ERROR, and any other mode without a case here, leaves r null, and readRecordFile then
      // drops the line.
      switch (mode) {
         case DIP_DIRECTION:
            r = new DipDirectionStrikeRecord(id, planeSpec, rockType, notes, dip, dipDirection, declination, sampleNum, currentLoc);
            break;
         case DIP_STRIKE:
            r = new DipDirectionStrikeRecord(id, planeSpec, rockType, notes, strikeText, strike, declination, sampleNum, currentLoc);
            break;
         case DIP_BOTH:
            r = new DipDirectionStrikeRecord(id, planeSpec, rockType, notes, dip, dipDirection, strikeText, strike, declination, sampleNum, magnitude, currentLoc);
            break;
         case MAGNETIC:
            r = new MagneticRecord(id, planeSpec, rockType, notes, magnitude, currentLoc);
            break;
         case PHOTO:
            r = new PhotoRecord(id, planeSpec, rockType, notes, currentLoc);
            break;
         case GPS_ONLY:
            r = new GpsOnlyRecord(id, planeSpec, rockType, notes, currentLoc);
            break;
      }
      // columns after the 16 fixed ones hold the custom field values
      if (r!=null && vals.length>16) {
         // A 19-column row gives three header values (columns 16 to 18), in the same positions
         // that DipFile.getFields reads from the field line.
         String[] headerValues = new String[vals.length-16];
         for (int i=16; i<vals.length; i++)
            headerValues[i-16] = vals[i];
         r.setHeaderValues(headerValues);
      }
      return r;
   }

   public static GpsPoint parseMeasurement(String[] vals) {
      // Only exactly latitude, longitude, altitude and name are accepted; any other length gives
      // null.
      if (vals.length!=4)
         return null;
      double lat = 0;
      double lon =0;
      int altitude = 0;
      boolean parsedCoords = true;
      try {
         lat = Double.parseDouble(vals[0]);
         lon = Double.parseDouble(vals[1]);
         // Adds 0.5, then rounds down: 12.5 gives 13, 12.4 gives 12 and -12.6 gives -13.
         altitude = (int) Math.floor(Double.parseDouble(vals[2])+.5);
      } catch (NumberFormatException e) {
         // One unreadable number discards the whole point, so the record gets a null location
         // rather than a partial one.
         parsedCoords = false;
      }
      String name = vals[3];
      return parsedCoords ? new GpsPoint(lat, lon, altitude, name) : null;
   }

   /**
    * Picks the type from the last space-separated word once all parentheses are removed. "Depth
    * (number)" becomes "Depth number", then "number", which gives a NumberField. Matching is
    * case-sensitive, and an unknown word returns null. The constructors receive the untouched
    * string, parentheses included.
    */
   public static ParameterDefinition createField(String fieldVal) {
      ParameterDefinition newField = null;
      String[] fields = fieldVal.replace("(", "").replace(")", "").split(" ");
      String type = fields[fields.length - 1];
      switch (type) {
         case "text":
            newField = new TextSettings(fieldVal);
            break;
         case "number":
            newField = new NumberField(fieldVal);
            break;
         case "dropdown":
            newField = new DropdownField(fieldVal);
            break;
         case "slider":
            newField = new SliderSettings(fieldVal);
            break;
      }
      return newField;
   }

   public static DropdownField readDropdownFile(File file) throws IOException {
      // Files over 5000 bytes are rejected before they are opened.
      if (file.length()>5000L)
         throw new IOException("File too large");
      ArrayList<String> items = new ArrayList<>();
      String name = baseName(file.getName());
      BufferedReader buffer = null;
      int bufferSize = 8192;
      try {
         buffer = new BufferedReader(new FileReader(file), bufferSize);
         String line;
         while ( (line=buffer.readLine()) !=null) {
            // Length is checked first and the count before adding, so up to 1001 non-empty lines
            // are kept. The next line of any kind, even an empty one, throws.
            if (line.length()> 200)
               throw new IOException("Text line too long");
            else if (items.size()>1000)
               throw new IOException("File contains too many lines");
            else if (line.length()>0)
               items.add(line);
         }
      } finally {
         if (buffer != null)
            try {
               buffer.close();
            } catch (Exception ignored) {
            }
      }
      // An empty label or no non-empty lines gives null, not an exception.
      if (StringUtils.isEmpty(name) || StringUtils.isEmpty(items))
         return null;
      // The label has the form "rocks (dropdown)", whose last word createField maps back to a
      // DropdownField.
      return new DropdownField(String.format("%s (%s)", name, "dropdown"), items);
   }

   /**
    * Name and size come from the provider's metadata row, and the 5000-byte limit applies only
    * when a size is reported. If the query gives no row, the name stays empty and null is
    * returned, but only after the content has been read.
    */
   public static DropdownField readDropdownFromUri(Context context, Uri uri) throws IOException {
      Long size = null;
      String name = "";
      Cursor returnCursor =
              context.getContentResolver().query(uri, null, null, null, null);
      if (returnCursor != null) {
         try {
            if (returnCursor.moveToFirst()) {
               name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
               Log.i(TAG, "Display Name: " + name);
               int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
               size = returnCursor.isNull(sizeIndex) ? null : returnCursor.getLong(sizeIndex);
               if (size != null && size > 5000L)
                  throw new IOException("File too large");
               Log.i(TAG, "Size: " + size);
               name = baseName(name);
            }
         } finally {
            returnCursor.close();
         }
      }
      ArrayList<String> lines = readLines(context, uri);
      if (StringUtils.isEmpty(name) || StringUtils.isEmpty(lines))
         return null;
      return new DropdownField(String.format("%s (%s)", name, "dropdown"), lines);
   }

   /**
    * Applies the same per-line rules as readDropdownFile: at most 200 characters, empty lines
    * dropped, and an exception once more than 1000 lines are kept. The text is decoded with the
    * default charset.
    */
   private static ArrayList<String> readLines(Context context, Uri uri) throws IOException {
      InputStream in = context.getContentResolver().openInputStream(uri);
      BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
      String line;
      ArrayList<String> items = new ArrayList<>();
      try {
         while ((line = buffer.readLine()) != null) {
            if (line.length() > 200)
               throw new IOException("Text line too long");
            else if (items.size() > 1000)
               throw new IOException("File contains too many lines");
            else if (line.length() > 0)
               items.add(line);
         }
      } finally {
         if (buffer != null) {
            try {
               buffer.close();
               // Closing the reader also closes the stream, and any error from the second close is
               // swallowed by the catch.
               in.close();
            } catch (Exception ignored) {
            }
         }
      }
      return items;
   }

   /**
    * fileName only supplies the label, and no byte-size limit applies. The line count is checked
    * on the raw split, empty lines included, so 1001 lines throw even if most are blank. With
    * "\r\n" endings each item keeps its trailing "\r".
    */
   public static DropdownField createTextDropdown(String fileName, String textData) throws IOException {
      ArrayList<String> items = new ArrayList<>();
      String name = baseName(fileName);
      String[] lines = textData.split("\n");
      if (lines.length>1000)
         throw new IOException("text contains too many lines");
      for (String line : lines) {
         if (line.length()>200)
            throw new IOException("Text line too long");
         if (line.length()>0)
            items.add(line);
      }
      if (StringUtils.isEmpty(name) || StringUtils.isEmpty(items))
         return null;
      return new DropdownField(String.format("%s (%s)", name, "dropdown"), items);
   }

   /**
    * Removes ".dips.csv" wherever it appears and turns commas into semicolons. It then drops the
    * last dot-separated part and joins the rest without dots: "list.v2.txt" gives "listv2",
    * "rocks" stays "rocks", and ".hidden" gives "", which callers treat as no name.
    */
   private static String baseName(String name) {
      name = name.replace(".dips.csv","");
      name = name.replace(",", ";");
      String[] split = name.split("\\.");
      String base = "";
      if (split.length==1)
         base = split[0];
      else {
         for (int i=0; i<split.length-1; i++)
            base += split[i];
      }
      return base;
   }
}
