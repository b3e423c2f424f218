package com.zaltaza.dips.logging;

import com.zaltaza.dips.export.StringUtils;

import java.util.List;

import functional.collections.util.CollectionFunctions;

/**
 * Describes a parameter by label and unit, compares definitions on both, and converts between
 * combined "Name (unit)" labels and their parts.
 */
abstract public class ParameterDefinition {


    public abstract String getUnit();

    public abstract String getLabel();

    /**
     * Splits a label such as "Name (unit)" into the name and its last word, the unit.
     */
    public static String[] parseParameter(String label) {
        // Brackets are dropped and the last space-separated word is the unit: "Dip depth (m)"
        // gives {"Dip depth", "m"}, and a single word gives an empty name.
        String newLabelStr = label.replace("(", "").replace(")", "");
        String[] rawSplit = newLabelStr.split(" ");
        String unit = rawSplit[rawSplit.length - 1];
        List labelSplit = CollectionFunctions.toList(rawSplit).subList(0, rawSplit.length - 1);
        return new String[]{StringUtils.join(labelSplit, " "), unit};
    }

    public final String getBaseLabel() {
        String label = getLabel();
        // Only the exact " (unit)" suffix is removed; any other label comes back unchanged.
        label = label.replace(" (" +  getUnit() + ")", "");
        return label;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ParameterDefinition
                && ((ParameterDefinition)other).getUnit().equals(getUnit())
                && ((ParameterDefinition)other).getLabel().equals(getLabel());
    }

}
