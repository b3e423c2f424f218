/*
 * Gives every logger test a fresh device. Before each test it registers shadow accelerometer and
 * magnetometer sensors, grants fine location, mounts external storage with a Rocklogger folder,
 * and empties the FileProvider cache. Tests then start DipsLogger with the extras from
 * loggerIntent and drive it through hold, fix, press, choose and answer, each of which idles the
 * main looper. Finally they read the written file back with records.
 */
package com.zaltaza.dips;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipRecordFactory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the logger tests: a log folder in external storage, the phone's sensors and location
 * through Robolectric's shadows, and the logger's popup menus.
 */
abstract class LoggerTestBase {
    // Face up, top pointing east (090), the right edge tipped 30 degrees down: a plane dipping 30
    // towards 180. Earth field (0, 20, -40) uT in east/north/up.
    static final float[] PLANE_GRAVITY = {-4.905f, 0f, 8.496f};
    /**
     * This is the field of the comment above turned into the device axes of that pose. Its length
     * is 44.7 uT, the same as the length of (0, 20, -40).
     */
    static final float[] PLANE_FIELD = {2.679f, 0f, -44.641f};
    // Face up, top along a line plunging 20 degrees towards 045.
    static final float[] LINE_GRAVITY = {0f, -3.355f, 9.218f};
    /**
     * The same 44.7 uT field, here turned into the axes of the line pose.
     */
    static final float[] LINE_FIELD = {-14.142f, 26.97f, -32.751f};

    Application app;
    File dir;
    /**
     * The sensors are kept so that hold can address events to them and a test can remove one
     * before the logger starts.
     */
    Sensor accelerometer;
    Sensor magnetometer;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensors exist only once they are added to the SensorManager below, where code
        // asking for default sensors can find them.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        // Granted up front, so a logger asking for location updates gets them without a permission
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the directory passed as the logger's directory extra, and the one records reads
        // from.
        dir = new File(Environment.getExternalStorageDirectory(), "Rocklogger");
        dir.mkdirs();
        // FileProvider keeps the storage roots of the first test that used it.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    /** The extras DipsCreate's LogSaveClickListener sends. */
    Intent loggerIntent(String fileName) {
        // Each test passes its own file name, so tests in one run write separate logs in the same
        // folder.
        return new Intent(app, DipsLogger.class)
                .putExtra("com.zaltaza.dips.directory", dir.getPath())
                .putExtra("com.zaltaza.dips.filename", fileName)
                .putExtra("com.zaltaza.dips.traverse", "North ridge")
                .putExtra("com.zaltaza.dips.description", "Road cut");
    }

    ActivityController<DipsLogger> startLogger(String fileName) {
        // setup takes the activity through create, start, resume and visible, so the logger is
        // ready for input on return.
        return Robolectric.buildActivity(DipsLogger.class, loggerIntent(fileName)).setup();
    }

    /** Holds the phone still: a few samples of each sensor, enough to fill the averaging; no field
     *  samples for a null field. */
    void hold(float[] gravity, float[] field) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sends eight samples per sensor with timestamps 0 to 7. The values are cloned so that a
        // listener changing the array cannot alter the shared fixture.
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(gravity.clone()).setTimestamp(i).build());
            if (field != null) shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(field.clone()).setTimestamp(i).build());
        }
    }

    /**
     * Posts a GPS location to the logger's LocationManager listeners, then idles so the logger has
     * handled it when fix returns.
     */
    void fix(DipsLogger logger, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // An altitude of 120 m, the same value the declination test gives GeomagneticField.
        location.setAltitude(120);
        location.setAccuracy(4);
        // The location is stamped with the current time, so it does not look old to a check on its
        // age.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) logger.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** A long press, as the save buttons ask for by default; a few seconds pass between saves. */
    void press(DipsLogger logger, int id) {
        // Moves the shadow clock forward 3 seconds before every long press, so consecutive saves
        // get distinct times.
        ShadowSystemClock.advanceBy(3, TimeUnit.SECONDS);
        logger.findViewById(id).performLongClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, including posted work and delivered results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on show. */
    static void answer(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a button that opens a popup menu, then the item of that menu. */
    static void choose(View button, int itemId) {
        // Clicking the button shows a popup, which is then taken as the latest popup window the
        // shadow application knows.
        button.performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(window.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter entry is a MenuItem. The first one whose id matches is clicked with a
            // null view, and the method returns.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when the popup lists no item with that id.
        fail("no menu item " + itemId);
    }

    /**
     * A depth-first search that returns the first ListView found. A leaf that is not a ViewGroup
     * fails the loop condition and yields null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Parses the log file in the test folder, so the checks see what the logger actually wrote.
     */
    List<BaseRecord> records(String fileName) {
        return DipRecordFactory.readRecords(new File(dir, fileName));
    }
}
