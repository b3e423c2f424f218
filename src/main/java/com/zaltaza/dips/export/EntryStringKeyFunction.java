/*
 * Transformer that returns a Map.Entry's key as a String; ShortcutFactory maps its ranked log
 * entries through it to get the list of log paths.
 */
package com.zaltaza.dips.export;

import functional.collections.util.Transformer;

import java.util.Map;

final class EntryStringKeyFunction implements Transformer {

  final ShortcutFactory factory;

  EntryStringKeyFunction(ShortcutFactory factory) {
    this.factory = factory;
  }

  @Override
  public final Object transform(Object object) { 
    return (String) ((Map.Entry<String, Object>) object).getKey(); 
  }

}
