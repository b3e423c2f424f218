/*
 * Number-typed custom field whose label is the whole definition string it was given.
 */
package com.zaltaza.dips.logging;

public final class NumberField extends ParameterDefinition {

   private String label;

   public NumberField(String fieldString) {
      this.label = fieldString;
   }

   @Override
   public final String getUnit() {
      return "number";
   }

   @Override
   public final String getLabel() {
      return label;
   }
}
