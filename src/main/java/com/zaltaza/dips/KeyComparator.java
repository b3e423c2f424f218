/*
 * Compares map rows by the string under one key with the arguments swapped, so larger strings sort
 * first; ordering is lexicographic, so "9" comes before "10".
 */
package com.zaltaza.dips;

import java.util.Comparator;
import java.util.Map;

/**
 * Compare maps by element, in descending order
 */
public final class KeyComparator implements Comparator {
  private String key;

  public KeyComparator(String key) {
    this.key = key;
  }

  @Override
  public int compare(Object o1, Object o2) {

    Map row1 = (Map) o1;
    Map row2 = (Map) o2;

    String value1 = (String) row1.get(key);
    String value2 = (String) row2.get(key);
    return value2.compareTo(value1);
  }
}
