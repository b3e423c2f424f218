package com.zaltaza.dips.logging;

import java.util.Map;

import util.functional.collections.Selector;

/**
 * Maps a preferences entry to its key, which is the option text.
 */
final class EntryKeyFunction implements Selector {
   EntryKeyFunction(DropdownField dropdownField) {}

   @Override
   public final String select(Object obj) {
      Map.Entry<String, ?> entry = (Map.Entry)obj;
      return entry.getKey();
   }
}
