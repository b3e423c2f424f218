/*
 * Defines a dropdown custom field whose options are either given at construction or kept in a
 * SharedPreferences file per label. In that file each option is a key and its save time is the
 * value. Loading sorts the entries by value, so options come back in the order saveOptions wrote
 * them.
 */
package com.zaltaza.dips.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import functional.collections.util.CollectionFunctions;

public final class DropdownField extends ParameterDefinition {

   private String label;
   private ArrayList<String> options;

   public DropdownField(String label) {
      this.label = label;
   }

   public DropdownField(String label, ArrayList<String> options) {
      this.label=label;
      this.options =options;
   }

   public final ArrayList<String> loadOptions(Context context) {
      // Options given at construction take priority; otherwise the stored ones are read again on
      // every call.
      return options !=null ? options : loadOptionsInner(context);
   }

   // saved entries, ordered by their stored value
   private ArrayList<String> loadOptionsInner(Context context) {
      SharedPreferences settings = context.getSharedPreferences("CustomDropdownEntries_"+label, Context.MODE_PRIVATE);
      Map<String,?> vals = settings.getAll();
      return CollectionFunctions.map(CollectionFunctions.sortBy(vals.entrySet(), new EntryValueFunction(this)),
              new EntryKeyFunction(this));
   }

   /**
    * Removes stored keys that are missing from items, then stamps each item one millisecond after
    * the previous one. Saving [b, a] at 1000 stores b=1000 and a=1001, which loads back as [b, a].
    * A repeated item keeps its later stamp, and commit writes synchronously.
    */
   public final void saveOptions(Context context, ArrayList<String> items) {
      SharedPreferences settings = context.getSharedPreferences("CustomDropdownEntries_"+label, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      long startTime = System.currentTimeMillis();
      for (String key : settings.getAll().keySet())
         if (!items.contains(key))
            editor.remove(key);
      for (String item : items) {
         editor.putLong(item, startTime);
         startTime++;
      }
      editor.commit();
   }

   public final void clearOptions(Context context) {
      SharedPreferences settings = context.getSharedPreferences("CustomDropdownEntries_"+label, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.clear().commit();
   }

   @Override
   public final String getUnit() {
      return "dropdown";
   }

   @Override
   public final String getLabel() {
      return label;
   }
}
