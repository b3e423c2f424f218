/*
 * Lists the three plot styles, each tied to an integer code, and gives each one a label and a hint
 * from string resources. usesStereonet and showsSymbol say which parts to draw;
 * SYMBOL_AND_STEREONET answers true to both.
 */
package com.zaltaza.dips.logging;

import android.content.Context;

import com.zaltaza.resources.ResourceIds2;

import java.util.EnumSet;
import java.util.HashMap;

public enum PlotMode {

   SYMBOL(0), STEREONET(1), SYMBOL_AND_STEREONET(2);

   private final int code;

   /**
    * Filled once in the static block below, so lookups by code need no scan of the constants.
    */
   private static HashMap<Integer,PlotMode> byCode = new HashMap<>(values().length);
   static {
      for (PlotMode m : EnumSet.allOf(PlotMode.class))
         byCode.put(m.getCode(), m);
   }
   public static PlotMode fromCode(int mode) {
      PlotMode plotMode = byCode.get(mode);
      // An unknown code falls back to SYMBOL, so fromCode(5) returns SYMBOL rather than null.
      return plotMode !=null ? plotMode : SYMBOL;
   }

   PlotMode(int code) {
      this.code = code;
   }

   public final int getCode() {
      return code;
   }

   public final String getLabel(Context context) {
      switch (this) {
         case SYMBOL:
            return context.getString(ResourceIds2.lv_mode_symbol);
         case SYMBOL_AND_STEREONET:
            return context.getString(ResourceIds2.lv_mode_symbol_and_stereonet);
         case STEREONET:
            return context.getString(ResourceIds2.lv_mode_stereonet);
         default:
            // Reached only by a constant that has no case above.
            return toString();
      }
   }

   public final String getHint(Context context) {
      switch (this) {
         case SYMBOL:
            return context.getString(ResourceIds2.lv_mode_symbol_hint);
         case SYMBOL_AND_STEREONET:
            return context.getString(ResourceIds2.lv_mode_symbol_and_stereonet_hint);
         case STEREONET:
            return context.getString(ResourceIds2.lv_mode_stereonet_hint);
         default:
            return toString();
      }
   }

   public final boolean usesStereonet() {
      switch (this) {
         case STEREONET:
         case SYMBOL_AND_STEREONET:
            return true;
         case SYMBOL:
         default:
            return false;
      }
   }

   public final boolean showsSymbol() {
      switch (this) {
         case SYMBOL:
         case SYMBOL_AND_STEREONET:
            return true;
         case STEREONET:
         default:
            return false;
      }
   }
}
