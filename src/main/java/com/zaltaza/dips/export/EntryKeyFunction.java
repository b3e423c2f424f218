/*
 * Transformer that returns a Map.Entry's key cast to Comparable; ShortcutFactory passes it to
 * sortBy to order log-count entries by path.
 */
package com.zaltaza.dips.export;

import functional.collections.util.Transformer;

import java.util.Map;

final class EntryKeyFunction implements Transformer {

  final ShortcutFactory factory;

  EntryKeyFunction(ShortcutFactory factory) {
    this.factory = factory;
  }

  @Override
  public final Object transform(Object object) { 
    return (Comparable<Object>) ((Map.Entry<Comparable, Object>) object).getKey(); 
  }

}
