/*
 * Returns a map entry's key; DropdownField uses it to turn sorted preference entries back into
 * option strings.
 */
package com.zaltaza.dips.logging;

import java.util.Map;

import functional.collections.util.Transformer;

final class EntryKeyFunction implements Transformer {
   EntryKeyFunction(DropdownField dropdownField) {}

   @Override
   public final String transform(Object obj) {
      Map.Entry<String, ?> entry = (Map.Entry)obj;
      return entry.getKey();
   }
}
