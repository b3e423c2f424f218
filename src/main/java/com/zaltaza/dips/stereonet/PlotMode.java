package com.zaltaza.dips.stereonet;

import android.content.Context;

import com.zaltaza.resources.ResourceIds2;

/**
 * Represents the type of orientation entry mode
 *
 */
public enum PlotMode {PLANE, POLE, TREND_POLE, PLANE_AND_POLE;

    /**
     * Returns the human-readable string for this enum
     *
     * @return the string representation
     */
    public final String getLabel(Context context) {
        String s;
        switch (this) {
            case PLANE:
                s = context.getString(ResourceIds2.st_freehand_plane);
                break;
            case POLE:
                s = context.getString(ResourceIds2.st_freehand_pole);
                break;


            case PLANE_AND_POLE:
                s = context.getString(ResourceIds2.st_freehand_plane_and_pole);
                break;
            case TREND_POLE:
                // Line breaks are removed so the label is a single line.
                s = context.getString(ResourceIds2.st_freehand_trend).replace("\n", "");
                break;
            default:
                // No current constant reaches this. A constant added without a label shows its
                // name.
                s = name();
        }
        return s;
    }

    /**
     * Label that uses the axial wording for TREND_POLE and the normal label otherwise
     */
    public final String getTrendAwareLabel(Context context) {
        // Only TREND_POLE uses the axial wording.
        return (this == TREND_POLE) ? context.getString(ResourceIds2.prl_plot_axial) : getLabel(context);

    }

}
