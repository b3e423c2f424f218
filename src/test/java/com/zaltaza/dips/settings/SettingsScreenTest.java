/*
 * Drives the DipsSettings list screen under Robolectric, mostly in the free tier. Each test builds
 * the activity, clicks rows by their label and then checks what follows: a dialog, a toast, a
 * started screen or a value in a named preferences file. A row is found by comparing its label
 * text with the screen's names array, so its position comes from that array rather than from a
 * fixed index. Clicks made through click() idle the main looper before they return, so posted work
 * has run by the next assert. The static helpers keep no state between tests, and runForResult
 * needs the parent to have just started the child for a result.
 */
package com.zaltaza.dips.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.dips.DipsCalibrate;
import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.IapLicenseChecker;
import com.zaltaza.dips.licensing.iap.PurchaseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rows of DipsSettings and the screens they start. A tall screen keeps every row laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsScreenTest {

    /**
     * Opens the preferences file the screen stores its settings in, with mode 0 (private), so
     * tests can assert on its keys directly.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DipsSettingsFile", 0);
    }

    /**
     * Finds the position whose label equals the string for resource id name, by searching
     * settings.names. It gives -1 when no label matches.
     */
    static int row(DipsSettings settings, int name) {
        return Arrays.asList(settings.names).indexOf(settings.getString(name));
    }

    /**
     * Clicks the row, then idles the main looper, so any dialog, toast or started activity the
     * click posts exists before the caller checks for it.
     */
    public static void click(DipsSettings settings, int name) {
        shadowOf(settings.getListView()).performItemClick(row(settings, name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Behind the licence check: the screen's own licence becomes one that owns both products. */
    public static void setPaid(DipsSettings settings) {
        // The new checker takes the activity as its context, and both product ids are recorded as
        // PURCHASED before the screen is given it.
        IapLicenseChecker paid = new IapLicenseChecker(settings);
        paid.recordPurchase(PurchaseState.PURCHASED, "logging_unlimited");
        paid.recordPurchase(PurchaseState.PURCHASED, "stereonet");
        settings.license = paid;
        // Makes the list bind its visible rows again, so they are drawn against the replaced
        // licence and not the one they were first bound with.
        settings.getListView().invalidateViews();
    }

    /** Runs the screen that `from` started for `requestCode`, hands it to `act`, and delivers its result. */
    public static <T extends Activity> T runForResult(Activity from, int requestCode, Class<T> type, ChildAction<T> act) {
        // Takes the next start-for-result from the parent's shadow. If nothing was started, this
        // is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // setup() takes the child through create, start and resume with the very intent the parent
        // sent, so the child sees the same extras.
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        act.run(child);
        // The action must leave the child finishing, or the result delivered below would come from
        // a screen that is still open.
        assertTrue(child.isFinishing());
        // Hands the child's result code and data back to the parent as though the child had
        // returned, which runs the parent's onActivityResult.
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    /**
     * Target of the lambda passed to runForResult: what the test does inside the child before the
     * child's result is delivered.
     */
    public interface ChildAction<T> {
        void run(T child);
    }

    /**
     * Clicks a row in some other list screen. The cast throws unless the activity is an
     * AppCompatListActivity, and unlike click() this does not idle the main looper.
     */
    public static void clickListRow(Activity list, int position) {
        shadowOf(((com.zaltaza.dips.AppCompatListActivity) list).getListView()).performItemClick(position);
    }

    /**
     * Checks that binding a row into a view left over from another row sets both checkbox state
     * and enabled state afresh, and fires no leftover listener.
     */
    @Test
    public void recycledCheckboxRowTakesNothingFromThePreviousRow() {
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class).setup().get();
        // Clicking the quadrant row toggles it, so the quadrant checkbox must come out checked
        // when the row is bound below.
        click(settings, R.string.settings_quadrant);
        ListView list = settings.getListView();
        // The list hands a scrolled-away declination row back for the quadrant row.
        View recycled = list.getAdapter().getView(row(settings, R.string.settings_declination), null, list);
        // Binding quadrant into the declination view must take the checked state from quadrant. A
        // listener left from the declination row must not write loggerRecordDeclination, and the
        // next two asserts check exactly that.
        View bound = list.getAdapter().getView(row(settings, R.string.settings_quadrant), recycled, list);
        assertTrue(((CheckBox) bound.findViewById(R.id.settings_checkbox)).isChecked());
        assertFalse(prefs(settings).getBoolean("loggerRecordDeclination", false));
        assertFalse(settings.recordDeclination);
        // In the free tier the headset row's checkbox is disabled; the row it is recycled for is not.
        View headset = list.getAdapter().getView(row(settings, R.string.settings_save_headset_key), null, list);
        assertTrue(list.getAdapter().getView(row(settings, R.string.settings_declination), headset, list)
                .findViewById(R.id.settings_checkbox).isEnabled());
    }

    /**
     * In the free tier, checks that paid rows show a disabled checkbox, a paid-only hint and an
     * upgrade dialog, and never act.
     */
    @Test
    public void paidRowsShowTheUpgradeDialogInTheFreeTier() {
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class).setup().get();
        // getChildAt takes the row index as a child index, which holds only while the list sits
        // unscrolled with every row laid out.
        View headset = settings.getListView().getChildAt(row(settings, R.string.settings_save_headset_key));
        assertFalse(headset.findViewById(R.id.settings_checkbox).isEnabled());
        assertEquals(settings.getString(R.string.settings_save_headset_key_hint_paid_only),
                ((TextView) headset.findViewById(R.id.settings_text2)).getText().toString());
        // Each paid row, when clicked, must open a dialog titled with that row's own label.
        for (int name : new int[]{R.string.settings_save_headset_key, R.string.settings_logging_view_mode}) {
            click(settings, name);
            assertEquals(settings.getString(name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // Neither click may start a screen or store the headset preference.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(prefs(settings).contains("loggerInterceptHeadset"));
    }

    /** Feeds the calibrate screen a reading of a device lying on a slightly tilted table. */
    public static void feedTiltedReading(Activity activity, float x, float y) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The field reading goes first, so both kinds have been delivered once the accelerometer
        // event arrives. With z at 9.8 (about one g) and x = y = 1, the device leans about 8
        // degrees: sqrt(2)/9.8 is about 0.144 rad. getDefaultSensor finds these sensors only after
        // addSensors has run.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{0f, 20f, -40f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, y, 9.8f}).build());
    }

    /**
     * Adds an accelerometer and a magnetic sensor to the shadow SensorManager. Call it before the
     * screen that looks them up is started.
     */
    static void addSensors(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Test
    public void cancelledCalibrationKeepsTheStoredOffsets() {
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class).setup().get();
        // A known X offset is stored first, so the test can tell whether cancelling overwrote it.
        prefs(settings).edit().putFloat("loggerXCalibration", -0.3f).commit();
        addSensors(settings);
        click(settings, R.string.settings_calibration);
        // The calibration row must have started DipsCalibrate for request code 2, which
        // runForResult asserts.
        runForResult(settings, 2, DipsCalibrate.class, calibrate -> {
            feedTiltedReading(calibrate, 1f, 1f);
            // Calibrate takes the tilted reading, then Cancel finishes the screen. Afterwards the
            // stored -0.3 must remain and the cancel toast must be the latest one.
            calibrate.findViewById(R.id.cal_calibrate).performClick();
            calibrate.findViewById(R.id.cal_cancel).performClick();
        });
        // Idles so that the toast the parent shows after it receives the result has been posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.l_calibrate_orientation_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(-0.3f, prefs(settings).getFloat("loggerXCalibration", 0f), 1e-6);
    }

    @Test
    public void clearRowsEmptyTheirFilesOnlyAfterOk() {
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class).setup().get();
        // Only three rows are clicked but all four files must end up empty, so one of those rows
        // must also clear DipsAxialPlaneFile.
        String[] files = {"DipsTraverseFile", "DipsRockTypeFile", "DipsPlaneFile", "DipsAxialPlaneFile"};
        for (String file : files) {
            // Each file gets one entry, so an empty file afterwards can only come from the clear.
            settings.getSharedPreferences(file, 0).edit().putString("0", "kept").commit();
        }
        int[] rows = {R.string.settings_traverse_autotext, R.string.settings_rock_type_autotext, R.string.settings_plane};
        int[] done = {R.string.settings_traverse_autotext_complete, R.string.settings_rock_type_autotext_complete,
                R.string.settings_plane_complete};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // The confirmation is a support-library AlertDialog, so it is fetched through
            // ShadowDialog, and its buttons are taken from the dialog itself.
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The negative button must leave the file untouched.
            assertTrue(settings.getSharedPreferences(files[i], 0).contains("0"));
            // The row is clicked again for a fresh dialog, and this time the positive button
            // confirms it.
            click(settings, rows[i]);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(settings.getString(done[i]), ShadowToast.getTextOfLatestToast());
        }
        for (String file : files) {
            assertTrue(file, settings.getSharedPreferences(file, 0).getAll().isEmpty());
        }
    }

    @Test
    public void contactRowOpensAFeedbackChooserAndCustomFieldsRowTheFieldList() {
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class).setup().get();
        click(settings, R.string.settings_contact);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the feedback intent in EXTRA_INTENT. Its subject only has to contain
        // the resource text, so other text around it still passes.
        assertEquals(settings.getString(R.string.fsend_message), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).contains(settings.getString(R.string.settings_contact_msg_subject)));

        click(settings, R.string.settings_custom_fields);
        // The chooser was already taken from the started-activity queue above, so the next entry
        // is the one this click started.
        assertEquals(DipsCustomFieldList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
