/*
 * Exercises the logger screen under Robolectric: live readings from simulated sensors, each record
 * type saved to its CSV, undo, the plane and rock lists, custom fields, the free-tier save limit,
 * the record strip, back handling and the menu's screens. Each test starts the logger on its own
 * file with startLogger from LoggerTestBase and feeds sensors with hold. It acts with press or
 * choose and reads the saved records back from the file with records. Record types are switched by
 * answering the record type screen's request with a result, without running that screen.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.settings.DipsRecordType;
import com.zaltaza.dips.settings.DipsSettings;
import com.zaltaza.dips.views.DipsSpinner;
import com.zaltaza.dips.views.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerJobsTest extends LoggerTestBase {

    /**
     * Reads a TextView's text by id; a view of another type throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void selectPlane(DipsLogger logger, String plane) {
        DipsSpinner spinner = (DipsSpinner) logger.findViewById(R.id.sp_plane);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches planes by their shown text. Every match is selected in turn, so the last one
            // wins, and no match leaves the selection as it was.
            if (plane.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Lets the selection's follow-up work run, such as updating the plane label.
        idle();
    }

    /** The record type screen answers with the chosen mode, as DipsRecordType does. */
    private static void setRecordType(DipsLogger logger, LoggingMode mode) {
        // A long press on the reading area asks for the record type screen.
        logger.findViewById(R.id.angle_direction_container).performLongClick();
        Intent request = shadowOf(logger).getNextStartedActivity();
        assertEquals(DipsRecordType.class.getName(), request.getComponent().getClassName());
        // Answers as that screen would, with the mode's code under the recordingMode extra, so the
        // logger switches mode through its normal result path.
        shadowOf(logger).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("com.zaltaza.dips.recordingMode", mode.getCode()));
    }

    @Test
    public void liveReadingShowsDipAndDirectionOfTheTiltedPhone() {
        DipsLogger logger = startLogger("live.csv").get();
        // With these gravity and field vectors, the display reads a dip of 30 and a direction of
        // 180, in degrees.
        hold(PLANE_GRAVITY, PLANE_FIELD);
        assertEquals("30.0\u00B0 / 180.0\u00B0", text(logger, R.id.tv_dir));
    }

    @Test
    public void saveDipDirectionRecord() {
        DipsLogger logger = startLogger("dd.csv").get();
        ((EditText) logger.findViewById(R.id.AutoCompleteRock)).setText("Sandstone");
        ((EditText) logger.findViewById(R.id.EditTextComment)).setText("top of bed");
        hold(PLANE_GRAVITY, PLANE_FIELD);
        press(logger, R.id.save_pt);

        DipDirectionStrikeRecord record = (DipDirectionStrikeRecord) records("dd.csv").get(0);
        assertEquals(LoggingMode.DIP_DIRECTION, record.getMode());
        // Angles come from float sensor maths, so they are compared within 0.2 degrees.
        assertEquals(30, record.getDip(), 0.2);
        assertEquals(180, record.getDipDirection(), 0.2);
        // The default plane is stored with a "planar:" prefix before its name.
        assertEquals("planar:Bedding (S0)", record.getPlaneSpec());
        assertEquals("Sandstone", record.getRockType());
        assertEquals("top of bed", record.getNotes());
    }

    @Test
    public void saveDipStrikeRecord() {
        DipsLogger logger = startLogger("ds.csv").get();
        setRecordType(logger, LoggingMode.DIP_STRIKE);
        hold(PLANE_GRAVITY, PLANE_FIELD);
        press(logger, R.id.save_pt);

        DipDirectionStrikeRecord record = (DipDirectionStrikeRecord) records("ds.csv").get(0);
        assertEquals(LoggingMode.DIP_STRIKE, record.getMode());
        // Column 8 holds the dip with its side letter and column 9 the strike. The strike is 90
        // here, where dip-direction mode gave 180 for the same hold.
        assertEquals("30.0*S", record.toCsv().split(",")[8]);
        assertEquals("90.0", record.toCsv().split(",")[9]);
    }

    @Test
    public void saveLineationOnAxialPlane() {
        DipsLogger logger = startLogger("line.csv").get();
        selectPlane(logger, "Lineation (L1)");
        // A lineation relabels the plane field as axial.
        assertEquals(logger.getString(R.string.l_plane_label_axial), text(logger, R.id.tv_plane_label));
        hold(LINE_GRAVITY, LINE_FIELD);
        press(logger, R.id.save_pt);

        DipDirectionStrikeRecord record = (DipDirectionStrikeRecord) records("line.csv").get(0);
        // Axial planes are stored with an "axial:" prefix. The line vectors give a dip of 20 and a
        // direction of 45.
        assertEquals("axial:Lineation (L1)", record.getPlaneSpec());
        assertEquals(20, record.getDip(), 0.2);
        assertEquals(45, record.getDipDirection(), 0.2);
    }

    @Test
    public void saveGpsOnlyRecord() {
        DipsLogger logger = startLogger("gps.csv").get();
        fix(logger, -33.5, 151.25);
        // The location line shows the accuracy as plus-minus metres.
        assertTrue(text(logger, R.id.tv_gps2).contains("\u00B14m"));
        press(logger, R.id.save_no_dip);

        BaseRecord record = records("gps.csv").get(0);
        assertEquals(LoggingMode.GPS_ONLY, record.getMode());
        // Latitude and longitude reach the record unchanged, within 1e-6.
        assertEquals(-33.5, record.getLocation().getLatitude(), 1e-6);
        assertEquals(151.25, record.getLocation().getLongitude(), 1e-6);
    }

    @Test
    public void magneticRecordsWithZeroAndReset() {
        DipsLogger logger = startLogger("mag.csv").get();
        setRecordType(logger, LoggingMode.MAGNETIC);
        // The field's magnitude is sqrt(30² + 0² + (−40)²) = sqrt(2500) = 50, shown as 50.0 uT.
        float[] field = {30f, 0f, -40f};
        hold(PLANE_GRAVITY, field);
        assertEquals("50.0 uT", text(logger, R.id.tv_dir));
        // Zero takes the current reading as the offset, so the same field then reads 0.0 uT.
        press(logger, R.id.ButtonZero);
        hold(PLANE_GRAVITY, field);
        assertEquals("0.0 uT", text(logger, R.id.tv_dir));
        press(logger, R.id.save_pt);
        // Reset clears the offset, so the reading returns to 50.0 uT without a new sensor event.
        press(logger, R.id.ButtonReset);
        assertEquals("50.0 uT", text(logger, R.id.tv_dir));
        press(logger, R.id.save_pt);

        List<BaseRecord> saved = records("mag.csv");
        assertEquals(LoggingMode.MAGNETIC, saved.get(0).getMode());
        // Column 12 holds the magnitude to three decimals: 0.000 for the zeroed save and 50.000
        // for the save after reset.
        assertEquals("0.000", saved.get(0).toCsv().split(",")[12]);
        assertEquals("50.000", saved.get(1).toCsv().split(",")[12]);
    }

    @Test
    public void photoRecordAfterTheCameraReturns() throws Exception {
        DipsLogger logger = startLogger("photo.csv").get();
        setRecordType(logger, LoggingMode.PHOTO);
        ((EditText) logger.findViewById(R.id.EditTextComment)).setText("outcrop");
        // In photo mode, saving starts the camera for a result instead of writing a record.
        press(logger, R.id.save_pt);

        ShadowActivity.IntentForResult camera = shadowOf(logger).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the logger told the camera to put it: the log's image folder
        // plus the last segment of the output URI.
        File photo = new File(FileUtility.getImageDirectoryPath(dir.getPath(), "photo.csv", logger),
                output.getLastPathSegment());
        new FileWriter(photo).append("jpeg").close();
        // The record is written only when the camera result comes back. Its notes are the photo's
        // file name, a space, then the typed comment.
        shadowOf(logger).receiveResult(camera.intent, Activity.RESULT_OK, null);

        BaseRecord record = records("photo.csv").get(0);
        assertEquals(LoggingMode.PHOTO, record.getMode());
        assertEquals(photo.getName() + " outcrop", record.getNotes());
    }

    @Test
    public void undoRemovesTheLastRecord() {
        DipsLogger logger = startLogger("undo.csv").get();
        hold(PLANE_GRAVITY, PLANE_FIELD);
        press(logger, R.id.save_pt);
        press(logger, R.id.save_no_dip);
        // Undo in the overflow menu removes the latest record, the GPS one, leaving the dip
        // record, and toasts l_undo_msg.
        choose(logger.findViewById(R.id.overflow_button), R.id.l_undo);

        List<BaseRecord> saved = records("undo.csv");
        assertEquals(1, saved.size());
        assertEquals(LoggingMode.DIP_DIRECTION, saved.get(0).getMode());
        assertEquals(logger.getString(R.string.l_undo_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addAndRemoveAPlane() {
        DipsLogger logger = startLogger("planes.csv").get();
        choose(logger.findViewById(R.id.sp_plane_menu), R.id.menu_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_plane_text)).setText("Stretching lineation");
        ((RadioButton) dialog.findViewById(R.id.radioAxial)).setChecked(true);
        // Adding the plane as axial selects it and stores it both in the plane list and, as true,
        // in the axial map.
        answer(DialogInterface.BUTTON_POSITIVE);

        DipsSpinner spinner = (DipsSpinner) logger.findViewById(R.id.sp_plane);
        assertEquals("Stretching lineation", spinner.getSelectedItem());
        assertTrue(logger.getSharedPreferences("DipsAxialPlaneFile", 0).getBoolean("Stretching lineation", false));
        assertTrue(logger.getSharedPreferences("DipsPlaneFile", 0).getAll().containsValue("Stretching lineation"));

        // Remove acts on the selected plane, which is still the one just added.
        choose(logger.findViewById(R.id.sp_plane_menu), R.id.menu_remove);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(logger.getSharedPreferences("DipsPlaneFile", 0).getAll().containsValue("Stretching lineation"));
        // After the removal, the spinner holds 14 entries.
        assertEquals(14, spinner.getCount());
    }

    @Test
    public void newRockTypeIsOfferedNextTime() {
        ActivityController<DipsLogger> first = startLogger("rock.csv");
        ((EditText) first.get().findViewById(R.id.AutoCompleteRock)).setText("Granodiorite");
        press(first.get(), R.id.save_no_dip);
        // Tears the first screen down fully, so the second one reads the rock list as it was
        // persisted.
        first.pause().stop().destroy();

        DipsLogger second = startLogger("rock.csv").get();
        AutoCompleteTextView rock = (AutoCompleteTextView) second.findViewById(R.id.AutoCompleteRock);
        // Exactly one suggestion: the rock typed and saved before.
        assertEquals(1, rock.getAdapter().getCount());
        assertEquals("Granodiorite", rock.getAdapter().getItem(0));
    }

    @Test
    public void customFieldValuesLandInTheirColumns() throws Exception {
        // A log header written by hand, with three custom columns after the standard column line.
        FileWriter header = new FileWriter(new File(dir, "fields.csv"));
        header.append("North ridge\n2024/01/01 10:00:00: Logging started with custom fields\nRoad cut\n")
                .append(app.getString(R.string.format)).append(",Depth (number),Colour (dropdown),Strength (slider)\n")
                .close();
        // Dropdown entries red and grey; position 1 of the spinner gives grey in the saved row.
        app.getSharedPreferences("CustomDropdownEntries_Colour (dropdown)", 0).edit()
                .putLong("red", 1).putLong("grey", 2).commit();
        // A slider from 1 to 5. Progress counts from the minimum, so progress 3 saves 4.
        app.getSharedPreferences("CustomSliderSettings_Strength (slider)", 0).edit()
                .putInt("min", 1).putInt("max", 5).commit();
        DipsLogger logger = startLogger("fields.csv").get();
        // The custom fields licence, set as the screen's own state after its check; then the
        // fields are built as onCreate builds them for a licensed user
        Field flag = DipsLogger.class.getDeclaredField("customFieldsEnabled");
        // Set directly on the screen. The reflective call then builds one cell per custom column,
        // in header order.
        flag.setAccessible(true);
        flag.setBoolean(logger, true);
        Method build = DipsLogger.class.getDeclaredMethod("buildCustomFields");
        build.setAccessible(true);
        build.invoke(logger);

        ViewGroup cells = (ViewGroup) logger.findViewById(R.id.custom_fields_container);
        ((EditText) cells.getChildAt(0).findViewById(R.id.cell_edittext)).setText("12.5");
        ((DipsSpinner) cells.getChildAt(1).findViewById(R.id.cell_spinner)).setSelection(1);
        ((SeekBar) cells.getChildAt(2).findViewById(R.id.cell_seekbar)).setProgress(3);
        press(logger, R.id.save_no_dip);

        // Custom values are saved in column order: the typed number, the dropdown entry and the
        // slider value.
        assertEquals("12.5,grey,4", records("fields.csv").get(0).getHeaderValuesCsv());
    }

    @Test
    public void freeTierRefusesTheFourthSaveWithinThreeMinutes() {
        DipsLogger logger = startLogger("rate.csv").get();
        hold(PLANE_GRAVITY, PLANE_FIELD);
        // Four saves with no time between them. The free tier keeps three and refuses the fourth
        // with a wait toast.
        for (int i = 0; i < 4; i++) {
            press(logger, R.id.save_pt);
        }
        assertEquals(3, records("rate.csv").size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(logger.getString(R.string.l_save_wait_toast1)));
    }

    @Test
    public void recordStripShowsTheSavedRecords() {
        DipsLogger logger = startLogger("strip.csv").get();
        hold(PLANE_GRAVITY, PLANE_FIELD);
        press(logger, R.id.save_pt);
        press(logger, R.id.save_no_dip);
        HorizontalListView strip = (HorizontalListView) logger.findViewById(R.id.horizontal_list);
        // The strip's first child is the row of record views, one for each saved record.
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertEquals(2, row.getChildCount());
        String heading = ((TextView) row.getChildAt(1).findViewById(R.id.rl_heading)).getText().toString();
        // The second view's heading is the second saved record's id.
        assertEquals(records("strip.csv").get(1).getRecordId(), heading);

        // Reopened, the strip reads the records from the file
        DipsLogger reopened = startLogger("strip.csv").get();
        // A second logger on the same file rebuilds the strip from the saved records, still two.
        strip = (HorizontalListView) reopened.findViewById(R.id.horizontal_list);
        assertEquals(2, ((ViewGroup) strip.getChildAt(0)).getChildCount());
    }

    @Test
    public void backAsksThenFinishes() {
        DipsLogger logger = startLogger("back.csv").get();
        // Back shows a confirmation dialog instead of finishing.
        logger.onBackPressed();
        assertFalse(logger.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(logger.getString(R.string.l_back_prompt), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming finishes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(logger.isFinishing());
    }

    @Test
    public void menuItemsOpenTheirScreensWithTheExtrasTheyRead() {
        DipsLogger logger = startLogger("menu.csv").get();
        // One saved record, so the edit screen receives a list of one.
        press(logger, R.id.save_no_dip);
        String path = new File(dir, "menu.csv").getPath();

        choose(logger.findViewById(R.id.overflow_button), R.id.l_edit);
        Intent edit = shadowOf(logger).getNextStartedActivity();
        assertEquals(DipsRecordList.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, new File(edit.getStringExtra("com.zaltaza.dips.directory"),
                edit.getStringExtra("com.zaltaza.dips.filename")).getPath());
        // The records travel as a serializable list extra under their own key.
        assertEquals(1, ((ArrayList) edit.getSerializableExtra("com.rockgeco.dips.records")).size());

        choose(logger.findViewById(R.id.overflow_button), R.id.l_plot_map);
        Intent map = shadowOf(logger).getNextStartedActivity();
        assertEquals(DipsMapNew.class.getName(), map.getComponent().getClassName());
        assertEquals("menu.csv", map.getStringExtra("com.zaltaza.dips.filename"));

        choose(logger.findViewById(R.id.overflow_button), R.id.l_settings);
        // Settings is started for a result, unlike the other screens here.
        ShadowActivity.IntentForResult settings = shadowOf(logger).getNextStartedActivityForResult();
        assertEquals(DipsSettings.class.getName(), settings.intent.getComponent().getClassName());

        choose(logger.findViewById(R.id.overflow_button), R.id.l_recording_mode);
        Intent type = shadowOf(logger).getNextStartedActivity();
        assertEquals(DipsRecordType.class.getName(), type.getComponent().getClassName());
        // The record type screen is asked to use the light dialog theme.
        assertEquals(R.style.ThemeRockloggerDialogCompatLight, type.getIntExtra("dips.theme", 0));
    }
}
