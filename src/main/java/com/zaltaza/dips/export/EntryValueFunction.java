/*
 * Transformer that returns a Map.Entry's value cast to Comparable; ShortcutFactory passes it to
 * sortByDescending to rank log entries by use count.
 */
package com.zaltaza.dips.export;

import functional.collections.util.Transformer;

import java.util.Map;

final class EntryValueFunction implements Transformer {

  final ShortcutFactory factory;

  EntryValueFunction(ShortcutFactory factory) {
    this.factory = factory;
  }

  @Override
  public final Object transform(Object object) { 
    return (Comparable<Object>) ((Map.Entry<Object, Comparable>) object).getValue(); 
  }

}
