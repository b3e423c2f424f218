/*
 * Holds one log file's four header lines (name, date, notes and the field definition line), its
 * records and the File it came from. DipRecordFactory sets the package-private header fields
 * directly and then calls setRecords; getFields builds definitions from the field line on first
 * use.
 */
package com.zaltaza.dips.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DipFile {

   String name;
   String date;
   String notes;
   String fieldsLine;

   private ArrayList<ParameterDefinition> fieldCache;
   private ArrayList<BaseRecord> records;
   private File file;


   DipFile(File file) {
      super();
      this.file = file;
   }

   public DipFile(File file, List<BaseRecord> records) {
      this(file);
      setRecords(records);
      this.name = null;
      this.notes = null;
   }

   public final String getName() {
      return name;
   }

   /**
    * An ArrayList is kept as the same object, so later changes by the caller show up here; any
    * other list is copied.
    */
   public final void setRecords(List<BaseRecord> records) {
      if (records instanceof ArrayList)
         this.records = (ArrayList<BaseRecord>)records;
      else
         this.records = new ArrayList<>(records);
   }

   public final String getNotes() {
      return notes;
   }

   /**
    * Skips the first 16 columns, which match the fixed record columns, so a 19-column field line
    * gives three definitions, with null for an unknown type. The list is built only once.
    */
   public final ArrayList<ParameterDefinition> getFields() {
      if (fieldCache==null) {
         fieldCache = new ArrayList<>();
         String[] vals = fieldsLine != null ? fieldsLine.split(",") : new String[0];
         if (vals.length>16)
            for (int i=16; i<vals.length; i++)
               fieldCache.add(DipRecordFactory.createField(vals[i]));
      }
      return fieldCache;
   }

   public final ArrayList<BaseRecord> getRecords() {
      return records;
   }

   public final File getFile() {
      return file;
   }
}
