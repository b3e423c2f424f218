/*
 * Static string helpers: formatting a distance in metres or kilometres, joining list or array
 * elements with a separator, and null-or-empty checks for strings, lists and arrays.
 */
package com.zaltaza.dips.export;

import java.util.List;

public final class StringUtils {

  /**
   * The unit is chosen by absolute value, so negative distances format like positive ones; e.g.
   * 950 gives "950 m", 2500 gives "2.5 km", 12345 gives "12 km", all in the default locale.
   */
  public static String formatDistance(float meters) {
    float absMeters = Math.abs(meters);
    if (absMeters < 1000) {
      return String.format("%.0f m", meters);
    } else if (absMeters < 10000) {
      return String.format("%.1f km", meters / 1000);
    } else {
      return String.format("%.0f km", meters / 1000);
    }
  }

  public static String defaultIfEmpty(String str, String defaultStr) {
    return isEmpty(str) ? defaultStr : str;
  }

  /**
   * Null or empty input gives an empty string. The separator goes only between elements, so [a, b,
   * c] with ", " gives "a, b, c", and a null element appears as "null".
   */
  public static String join(List list, String separator) {
    String ret = "";
    if(!isEmpty(list)){
      StringBuffer sb = new StringBuffer();
      for(int i=0; i<list.size(); i++){
        sb.append(list.get(i));
        if(i < list.size()-1){
          sb.append(separator);
        }
      }
      ret = sb.toString();
    }
    return ret;
  }

  public static String join(Object[] array, String separator) {
    String ret = "";
    if(!isEmpty(array)){
      StringBuffer sb = new StringBuffer();
      for(int i=0; i < array.length; i++){
        sb.append(array[i]);
        if(i < array.length-1){
          sb.append(separator);
        }
      }
      ret = sb.toString();
    }
    return ret;
  }

  public static boolean isEmpty(CharSequence str) {
    return (str == null || str.length() == 0);
  }

  public static boolean isEmpty(List<?> list){
    return (list == null || list.size() == 0);
  }

  public static boolean isEmpty(Object[] array){
    return (array == null || array.length == 0);
  }
}
