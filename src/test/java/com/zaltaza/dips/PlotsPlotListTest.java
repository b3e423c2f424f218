/*
 * Robolectric tests that write a small log with PlotsLog (three dip records around one photo),
 * open DipsPlotRecordList as if from the browser's stereonet item, and drive its rows, menu and
 * plot buttons. Setup drains the main looper so the list is filled before any row is read. The
 * by-plane test chains two activities by hand: it takes the intent the plot list started for a
 * result, builds DipsSymbolPlaneCheckableList from that intent, and feeds the plane list's result
 * intent back with receiveResult. Plot buttons are checked through the intent each one starts.
 */
package com.zaltaza.dips;

import static com.zaltaza.dips.PlotsLog.dip;
import static com.zaltaza.dips.PlotsLog.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zaltaza.dips.logging.DipDirectionStrikeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The plot list (DipsPlotRecordList, opened from DipsBrowser's stereonet item) and the plane list
 * it asks for a selection by plane (DipsSymbolPlaneCheckableList).
 */
@RunWith(RobolectricTestRunner.class)
public class PlotsPlotListTest {
    /**
     * Application context, used only to resolve strings and resources that the screens are
     * compared against.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private File log;
    private DipsPlotRecordList screen;
    private ListView rows;

    @Before
    public void openThePlotListOfALog() throws IOException {
        // Four records are written, but the list counts three rows below, so the photo between the
        // dips is not listed and row 2 is the Bedding dip.
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 20f, 80f), photo("14:04:00", "IMG_1.jpg"),
                dip("14:05:00", "planar:Joint", 40f, 100f), dip("14:06:00", "planar:Bedding (S0)", 45f, 200f));
        // The intent from fromBrowser carries the log and the browser's stereonet context item id,
        // as the browser would send them.
        screen = Robolectric.buildActivity(DipsPlotRecordList.class, PlotsLog.fromBrowser(log, R.id.b_open_stereonet_ctx))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rows = screen.findViewById(android.R.id.list);
    }

    /**
     * Builds a fresh row view from the adapter each time, so the answer reflects the adapter's
     * checked state rather than any view on screen.
     */
    private boolean checked(int row) {
        return ((CheckBox) rows.getAdapter().getView(row, null, rows).findViewById(R.id.rl_check)).isChecked();
    }

    /**
     * Returns null when the click starts no activity, which the reverse-poles test relies on when
     * a dialog appears instead.
     */
    private Intent plot(int buttonId) {
        screen.findViewById(buttonId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void selectRecordsByPlaneAndPlotThemAsPoles() {
        assertEquals(context.getString(R.string.prl_title), screen.getTitle().toString());
        assertEquals(3, rows.getAdapter().getCount());
        // Every record starts checked.
        assertTrue(checked(0) && checked(1) && checked(2));

        shadowOf(screen).clickMenuItem(R.id.cr_button_by_plane);
        ShadowActivity.IntentForResult byPlane = shadowOf(screen).getNextStartedActivityForResult();
        // The counts bundle is keyed by plane name with the number of listed records on that
        // plane: two Joint dips and one Bedding dip.
        Bundle counts = byPlane.intent.getBundleExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.planeCounts");
        assertEquals(2, counts.getInt("Joint"));
        assertEquals(1, counts.getInt("Bedding (S0)"));

        // The plane list: tick Joint, then OK.
        DipsSymbolPlaneCheckableList planes = Robolectric.buildActivity(DipsSymbolPlaneCheckableList.class, byPlane.intent)
                .setup().get();
        ListView planeRows = planes.getListView();
        // The plane rows follow the order of the default plane array, so Joint's index in that
        // array is also its list position.
        int joint = Arrays.asList(context.getResources().getStringArray(R.array.spinner_default_planes)).indexOf("Joint");
        planeRows.performItemClick(null, joint, joint);
        planes.findViewById(R.id.cs_ok).performClick();
        assertTrue(planes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(planes).getResultCode());
        Intent chosen = shadowOf(planes).getResultIntent();
        assertEquals(Arrays.asList("Joint"),
                chosen.getStringArrayListExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectedPlanes"));

        // Only the Joint rows (0 and 1) stay checked after the result; the Bedding row is cleared.
        shadowOf(screen).receiveResult(byPlane.intent, Activity.RESULT_OK, chosen);
        assertTrue(checked(0) && checked(1));
        assertFalse(checked(2));

        // Poles use plot mode 1, and only the two checked records go out; the second one is the
        // 40° Joint dip.
        Intent poles = plot(R.id.cr_button_plot_poles);
        assertEquals(DipsStereonetNew.class.getName(), poles.getComponent().getClassName());
        assertEquals(1, poles.getIntExtra("com.zaltaza.dips.DipsStereonet.plotmode", -1));
        assertEquals(log.getName(), poles.getStringExtra("com.zaltaza.dips.filename"));
        ArrayList<DipDirectionStrikeRecord> plotted = (ArrayList<DipDirectionStrikeRecord>)
                poles.getSerializableExtra("com.zaltaza.dips.DipsStereonet.records");
        assertEquals(2, plotted.size());
        assertEquals(40f, plotted.get(1).getDip(), 0f);
    }

    @Test
    public void plotsPlanesAtOnceAndWarnsBeforeReversePolesOfPlanes() {
        // Planes use plot mode 0 and start the stereonet at once, without a dialog.
        assertEquals(0, plot(R.id.cr_button_plot_planes).getIntExtra("com.zaltaza.dips.DipsStereonet.plotmode", -1));

        // Reverse poles start nothing until the warning is confirmed; afterwards mode 2 is sent
        // with all three records.
        assertNull(plot(R.id.cr_button_plot_reverse_poles));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.prl_plot_normal_should_not_be_reversepole_warning),
                shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reverse = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, reverse.getIntExtra("com.zaltaza.dips.DipsStereonet.plotmode", -1));
        assertEquals(3, ((ArrayList<?>) reverse.getSerializableExtra("com.zaltaza.dips.DipsStereonet.records")).size());
    }

    @Test
    public void selectAllTogglesBetweenNoneAndAll() {
        // With every row checked the first press clears all; with only row 1 checked the second
        // press checks all, so a partial selection is treated as not all.
        shadowOf(screen).clickMenuItem(R.id.menu_select_all);
        assertFalse(checked(0) || checked(1) || checked(2));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertTrue(checked(1));
        shadowOf(screen).clickMenuItem(R.id.menu_select_all);
        assertTrue(checked(0) && checked(1) && checked(2));
    }

    @Test
    public void selectAxialChecksExactlyTheLinePlanes() {
        // Opened directly with only the selection flag and no plane counts, so no plot list takes
        // part.
        Intent select = new Intent(context, DipsSymbolPlaneCheckableList.class)
                .putExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectionEnabled", true);
        DipsSymbolPlaneCheckableList planes = Robolectric.buildActivity(DipsSymbolPlaneCheckableList.class, select).setup().get();
        // The axial button ticks exactly the line planes (both lineations and slickenside) and
        // none of the planar ones.
        planes.findViewById(R.id.cs_axial).performClick();
        planes.findViewById(R.id.cs_ok).performClick();
        ArrayList<String> axial = shadowOf(planes).getResultIntent()
                .getStringArrayListExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectedPlanes");
        assertTrue(axial.containsAll(Arrays.asList("Lineation (L1)", "Lineation (L2)", "Slickenside")));
        assertFalse(axial.contains("Joint") || axial.contains("Bedding (S0)") || axial.contains("Fault"));
    }
}
