/*
 * Robolectric tests of the logger's rules, each run on its own CSV file. Each test starts
 * DipsLogger through the base class helpers. It then feeds the logger held sensor samples, a
 * simulated location, popup menu choices or dialog answers. Last, it checks either the views or
 * the records read back from that file. Every helper drains the main looper, so each check sees
 * the logger's state after the preceding step has taken effect.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltaza.dips.logging.DipDirectionStrikeRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class LoggerRulesTest extends LoggerTestBase {

    @Test
    public void declinationOfTheGpsFixTurnsTheRunningCompass() {
        // The setting is committed before startLogger, so it is already in place when the activity
        // is created.
        app.getSharedPreferences("DipsSettingsFile", 0).edit().putBoolean("loggerRecordDeclination", true).commit();
        DipsLogger logger = startLogger("decl.csv").get();
        // This first reading comes before any location is known. The samples are sent again after
        // the location so that the direction is recomputed with the declination.
        hold(PLANE_GRAVITY, PLANE_FIELD);
        fix(logger, -33.5, 151.25);
        // the logger dates the field model by the (shadow) clock of the framework
        float declination = new GeomagneticField(-33.5f, 151.25f, 120f, ShadowSystemClock.currentTimeMillis()).getDeclination();
        hold(PLANE_GRAVITY, PLANE_FIELD);
        String shown = ((TextView) logger.findViewById(R.id.tv_dir)).getText().toString();
        // The plane fixtures dip towards 180, so the part after " / " with its degree sign
        // stripped must read 180 plus the declination. For example, a declination of 12 would make
        // it 192, within 0.2.
        assertEquals(180 + declination, Float.parseFloat(shown.split(" / ")[1].replace("\u00B0", "")), 0.2);
        press(logger, R.id.save_pt);

        DipDirectionStrikeRecord record = (DipDirectionStrikeRecord) records("decl.csv").get(0);
        assertEquals(180 + declination, record.getDipDirection(), 0.2);
        // The eleventh CSV field, index 10, holds the declination that was applied to the saved
        // record.
        assertEquals(declination, Float.parseFloat(record.toCsv().split(",")[10]), 0.2);
    }

    @Test
    public void clearingThePlanesInSettingsFallsBackToTheDefaultPlanes() {
        ActivityController<DipsLogger> controller = startLogger("clear.csv");
        DipsLogger logger = controller.get();
        // Adds a custom plane through the menu's add item and confirms the dialog, so the plane
        // preferences are not empty when they are cleared.
        choose(logger.findViewById(R.id.sp_plane_menu), R.id.menu_add);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_plane_text)).setText("Stretching lineation");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Opening settings starts an activity for a result, which is picked up by
        // getNextStartedActivityForResult below.
        choose(logger.findViewById(R.id.overflow_button), R.id.l_settings);
        // Pausing and stopping mimic the logger going behind the settings screen before the
        // preferences change.
        controller.pause().stop();
        // what the settings' "clear planes" does
        app.getSharedPreferences("DipsPlaneFile", 0).edit().clear().commit();
        app.getSharedPreferences("DipsAxialPlaneFile", 0).edit().clear().commit();
        // Delivers RESULT_OK for the settings request, as returning from settings would.
        shadowOf(logger).receiveResult(shadowOf(logger).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Bringing the logger back after the clear must leave the default bedding plane selected
        // instead of the added one.
        controller.restart().resume();

        assertEquals("Bedding (S0)", ((Spinner) logger.findViewById(R.id.sp_plane)).getSelectedItem());
    }

    @Test
    public void typedRockTypeAndCommentSurviveRotation() {
        ActivityController<DipsLogger> controller = startLogger("rotate.csv");
        ((EditText) controller.get().findViewById(R.id.AutoCompleteRock)).setText("Sandstone");
        ((EditText) controller.get().findViewById(R.id.EditTextComment)).setText("top of bed");
        // recreate destroys and rebuilds the activity as a rotation does, and idle lets any posted
        // restore work run before the fields are read.
        DipsLogger logger = controller.recreate().get();
        idle();
        assertEquals("Sandstone", ((EditText) logger.findViewById(R.id.AutoCompleteRock)).getText().toString());
        assertEquals("top of bed", ((EditText) logger.findViewById(R.id.EditTextComment)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenHasNoRecordStripAndStillSavesAndUndoes() {
        DipsLogger logger = startLogger("land.csv").get();
        // The landscape layout, chosen by the qualifier, has no horizontal_list, yet saving and
        // undo must still reach the file.
        assertNull(logger.findViewById(R.id.horizontal_list));
        press(logger, R.id.save_no_dip);
        assertEquals(1, records("land.csv").size());
        // Undo from the overflow menu must remove the only record, leaving the file with none.
        choose(logger.findViewById(R.id.overflow_button), R.id.l_undo);
        assertEquals(0, records("land.csv").size());
    }

    @Test
    public void withoutMagnetometerTheLinePlungeStillComesFromTheTilt() {
        // The magnetometer is removed before the logger starts, so the logger is created with no
        // magnetic sensor registered.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).removeSensor(magnetometer);
        DipsLogger logger = startLogger("nomag.csv").get();
        Spinner planes = (Spinner) logger.findViewById(R.id.sp_plane);
        // Finds the lineation entry by its label. If it is absent, the selection stays unchanged
        // and the dip check below fails.
        for (int i = 0; i < planes.getCount(); i++) {
            if ("Lineation (L1)".equals(planes.getItemAtPosition(i))) planes.setSelection(i);
        }
        idle();
        // A null field sends accelerometer samples only, as on a phone without a compass.
        hold(LINE_GRAVITY, null);
        press(logger, R.id.save_pt);

        // LINE_GRAVITY tilts the top 20 degrees down, so the stored dip of the line must be 20
        // within 0.2 even without a heading.
        assertEquals(20, ((DipDirectionStrikeRecord) records("nomag.csv").get(0)).getDip(), 0.2);
    }
}
