package com.zaltaza.dips.logging;

import java.util.Map;

import util.functional.collections.Selector;

/**
 * Sort key for a preferences entry: its value, or null if the value is not Comparable.
 */
final class EntryValueFunction implements Selector {

   EntryValueFunction(DropdownField dropdownField) {}

   @Override
   public final Comparable select(Object obj) {
      Map.Entry<String, ?> entry = (Map.Entry)obj;
      return entry.getValue() instanceof Comparable ? (Comparable)entry.getValue() : null;
   }
}
