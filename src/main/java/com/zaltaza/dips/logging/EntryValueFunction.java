/*
 * Returns an entry's value as DropdownField's sort key, or null when the value is not Comparable;
 * the constructor argument is ignored.
 */
package com.zaltaza.dips.logging;

import java.util.Map;

import functional.collections.util.Transformer;

final class EntryValueFunction implements Transformer {

   EntryValueFunction(DropdownField dropdownField) {}

   @Override
   public final Comparable transform(Object obj) {
      Map.Entry<String, ?> entry = (Map.Entry)obj;
      return entry.getValue() instanceof Comparable ? (Comparable)entry.getValue() : null;
   }
}
