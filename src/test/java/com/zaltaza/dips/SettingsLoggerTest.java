/*
 * Follows settings from the screens that store them to the activities that read them. Helpers come
 * from `LoggerTestBase` and `SettingsScreenTest`. The first test starts `DipsLogger`, opens
 * `DipsSettings` for request 3 and changes each setting, running child screens with their request
 * codes through `runForResult`. It then hands the result back and checks that the resumed logger
 * reloaded every value and its calibration. The second test adds a custom field from `DipsCreate`
 * through `DipsCustomFieldList` and reads it from the header of the new log. Private licence flags
 * are set by reflection.
 */
package com.zaltaza.dips;

import static com.zaltaza.dips.settings.SettingsScreenTest.click;
import static com.zaltaza.dips.settings.SettingsScreenTest.clickListRow;
import static com.zaltaza.dips.settings.SettingsScreenTest.feedTiltedReading;
import static com.zaltaza.dips.settings.SettingsScreenTest.runForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PlotMode;
import com.zaltaza.dips.settings.DipsAveragingSetting;
import com.zaltaza.dips.settings.DipsCustomFieldList;
import com.zaltaza.dips.settings.DipsLoggingViewMode;
import com.zaltaza.dips.settings.DipsRecordType;
import com.zaltaza.dips.settings.DipsSettings;
import com.zaltaza.dips.settings.SettingsScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/** What the settings screens store, as the logger and the new-log form then read it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsLoggerTest extends LoggerTestBase {

    /**
     * Reflection sets a private boolean to true. A field that is no longer there throws, so a
     * rename makes the test fail instead of silently testing the free tier.
     */
    static void setFlag(DipsLogger logger, String name) throws Exception {
        java.lang.reflect.Field flag = DipsLogger.class.getDeclaredField(name);
        flag.setAccessible(true);
        flag.setBoolean(logger, true);
    }

    @Test
    public void loggerReloadsEverySettingOnReturnAndAppliesTheCalibration() throws Exception {
        // A plane name is stored under key "0" before the logger starts. It must appear in
        // planeNames now, and be gone after the plane dialog is confirmed in settings.
        app.getSharedPreferences("DipsPlaneFile", 0).edit().putString("0", "My plane").commit();
        ActivityController<DipsLogger> controller = startLogger("settings.csv");
        DipsLogger logger = controller.get();
        assertEquals(Arrays.asList("My plane"), logger.planeNames);
        // The paid tier, set as the logger's own licence state after its check
        setFlag(logger, "loggingUnlimited");
        setFlag(logger, "stereonetUnlocked");
        // Before calibration this slightly tilted reading gives a direction that does not start at
        // 0.0°.
        hold(new float[]{0.3f, -0.2f, 9.8f}, PLANE_FIELD);
        String tilted = ((TextView) logger.findViewById(R.id.tv_dir)).getText().toString();
        assertFalse(tilted, tilted.startsWith("0.0\u00B0"));

        choose(logger.findViewById(R.id.overflow_button), R.id.l_settings);
        // Request code 3 is the one whose result the logger reloads settings from. Its intent is
        // reused to build the settings screen directly.
        ShadowActivity.IntentForResult request = shadowOf(logger).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // Pausing here, and resuming after the result is delivered, reproduces the order the
        // logger sees when the settings screen sits on top of it.
        controller.pause();
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class, request.intent).setup().get();
        SettingsScreenTest.setPaid(settings);
        // The checks after the resume show what these rows leave behind: `saveLongClick` false,
        // `recordDeclination` and `useQuadrant` true, and `interceptHeadset` false after its two
        // clicks.
        click(settings, R.string.settings_savebutton);
        click(settings, R.string.settings_declination);
        click(settings, R.string.settings_quadrant);
        click(settings, R.string.settings_save_headset_key);
        click(settings, R.string.settings_save_headset_key);
        click(settings, R.string.settings_record_type);
        // Each list screen returns the row picked under its own request code: record type row 1 is
        // DIP_STRIKE, view mode row 1 is STEREONET and averaging row 3 is a size of 20.
        runForResult(settings, 5, DipsRecordType.class, child -> clickListRow(child, 1));
        click(settings, R.string.settings_logging_view_mode);
        runForResult(settings, 10, DipsLoggingViewMode.class, child -> clickListRow(child, 1));
        click(settings, R.string.settings_averaging);
        runForResult(settings, 9, DipsAveragingSetting.class, child -> clickListRow(child, 3));
        click(settings, R.string.settings_location_display_mode);
        // Location display mode is chosen in a plain dialog, not a child screen; row 1 leaves
        // `locationDisplayMode` at 1.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        // Idling runs the work posted by the picks, so the hints read below are already updated.
        shadowOf(Looper.getMainLooper()).idle();
        // Each row with a picked value shows it.
        String[] hints = {hint(settings, R.string.settings_record_type), hint(settings, R.string.settings_logging_view_mode),
                hint(settings, R.string.settings_location_display_mode)};
        assertTrue(hints[0].endsWith(settings.getResources().getStringArray(R.array.record_type_names)[1]));
        assertTrue(hints[1].endsWith(PlotMode.STEREONET.getLabel(settings)));
        assertEquals(settings.getString(R.string.settings_location_display_mode_hint_format,
                settings.getResources().getStringArray(R.array.location_display_modes)[1]), hints[2]);
        click(settings, R.string.settings_plane);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(settings, R.string.settings_calibration);
        // Calibrating under request code 2: the same tilt first shows a nonzero pitch, and after
        // the calibrate button the pitch reads 0.0°.
        runForResult(settings, 2, DipsCalibrate.class, calibrate -> {
            feedTiltedReading(calibrate, 0.3f, -0.2f);
            TextView pitch = calibrate.findViewById(R.id.cal_pitch);
            assertFalse(pitch.getText().toString().matches(".* -?0\\.0\u00B0"));
            calibrate.findViewById(R.id.cal_calibrate).performClick();
            assertTrue(pitch.getText().toString(), pitch.getText().toString().matches(".* -?0\\.0\u00B0"));
            calibrate.findViewById(R.id.cal_done).performClick();
        });
        shadowOf(Looper.getMainLooper()).idle();
        settings.finish();
        // The settings result is delivered under the original request intent and only then is the
        // logger resumed, so it reloads from what the screens stored.
        shadowOf(logger).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.resume();

        assertFalse(logger.saveLongClick);
        assertTrue(logger.recordDeclination);
        assertTrue(logger.useQuadrant);
        java.lang.reflect.Field headset = DipsLogger.class.getDeclaredField("interceptHeadset");
        headset.setAccessible(true);
        assertFalse(headset.getBoolean(logger));
        assertEquals(LoggingMode.DIP_STRIKE, logger.recordType);
        assertEquals(PlotMode.STEREONET, logger.viewMode);
        assertEquals(20, logger.averagingSize);
        assertEquals(1, logger.locationDisplayMode);
        assertFalse(logger.planeNames.contains("My plane"));
        // The offsets are the negated x and y of the reading fed during calibration, 0.3 and -0.2.
        assertEquals(-0.3f, logger.xCalibration, 1e-6);
        assertEquals(0.2f, logger.yCalibration, 1e-6);
        // The same reading now counts as level (held long enough to fill the 20-sample average).
        for (int i = 0; i < 3; i++) {
            hold(new float[]{0.3f, -0.2f, 9.8f}, PLANE_FIELD);
        }
        String level = ((TextView) logger.findViewById(R.id.tv_dir)).getText().toString();
        assertTrue(level, level.startsWith("0.0\u00B0"));

        // The logger's own record type row opens the same screen, dressed as a dialog.
        logger.findViewById(R.id.angle_direction_container).performClick();
        // The record type row uses the same request code 5, and row 2 there is MAGNETIC.
        runForResult(logger, 5, DipsRecordType.class, child -> clickListRow(child, 2));
        assertEquals(LoggingMode.MAGNETIC, logger.recordType);
    }

    @Test
    public void fieldAddedFromTheNewLogFormEndsUpInTheLogHeader() {
        // The directory extra tells the form where to create the new log.
        DipsCreate create = Robolectric.buildActivity(DipsCreate.class, new Intent(app, DipsCreate.class)
                .putExtra("com.zaltaza.dips.directory", dir.getPath())).setup().get();
        create.findViewById(R.id.create_fields_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent newEdit = shadowOf(create).getNextStartedActivity();
        assertEquals(DipsCustomFieldList.class.getName(), newEdit.getComponent().getClassName());

        // With no fields yet the list opens its add dialog by itself.
        DipsCustomFieldList list = Robolectric.buildActivity(DipsCustomFieldList.class, newEdit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.cell_edittext)).setText("Bed thickness");
        // The type radio button is found by its tag, and the "number" type ends up in the label as
        // "(number)".
        add.findViewById(R.id.new_plane_radioGroup).findViewWithTag("number").performClick();
        // The save behind the positive button sits behind the list's licence check, so the flag
        // must be set before the button is pressed.
        setCustomFieldsLicensed(list);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isShowing());

        create.findViewById(R.id.create_fields_button).performClick();
        AlertDialog fields = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first field is ticked and the dialog confirmed, so the new log is created with that
        // field.
        fields.getListView().performItemClick(null, 0, 0);
        fields.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        create.findViewById(R.id.create_go_button).performClick();
        // The start intent carries the name of the file just created, and that file's header is
        // read without parsing records.
        Intent start = shadowOf(create).getNextStartedActivity();
        File log = new File(dir, start.getStringExtra("com.zaltaza.dips.filename"));
        assertEquals("Bed thickness (number)", DipRecordFactory.readHeader(log).getFields().get(0).getLabel());
    }

    /**
     * The row is found at the position its name holds in settings_names. `getChildAt` only reaches
     * rows the list has laid out.
     */
    static String hint(DipsSettings settings, int name) {
        View row = settings.getListView().getChildAt(Arrays.asList(settings.getResources().getStringArray(R.array.settings_names))
                .indexOf(settings.getString(name)));
        return ((TextView) row.findViewById(R.id.settings_text2)).getText().toString();
    }

    /** Behind the licence check of the field list: its own flag. */
    static void setCustomFieldsLicensed(DipsCustomFieldList list) {
        try {
            // Reflection errors become an AssertionError, so a missing field fails the test
            // instead of being skipped.
            java.lang.reflect.Field flag = DipsCustomFieldList.class.getDeclaredField("customFieldsLicensed");
            flag.setAccessible(true);
            flag.setBoolean(list, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
