/*
 * A launcher run outside the test suite for the watch screen. `main` runs the single test through
 * JUnitCore and exits 0 or 1. The test registers an accelerometer and a magnetic field sensor with
 * the shadow SensorManager and starts WearLoggerActivity. It then sends one compass reading and
 * one accelerometer reading and prints page 1 and the rows of the mode list through
 * `StartApp.texts`.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Headless "start the watch app": launches WearLoggerActivity under Robolectric on a watch with an
 * accelerometer and a compass, hands its sensors the reading of a tilted watch, and prints both
 * pages. Run with IS_WEAR true: mvn -q test-compile exec:exec@start-wear (not a surefire test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartWear {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartWear.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered before the activity is built, so they exist when it starts.
        sensors.addSensor(accelerometer);
        sensors.addSensor(compass);
        try (ActivityController<WearLoggerActivity> c = Robolectric.buildActivity(WearLoggerActivity.class).setup()) {
            WearLoggerActivity a = c.get();
            // Work the activity posted while starting runs before the readings are sent.
            shadowOf(Looper.getMainLooper()).idle();
            // One compass event, then one accelerometer event, for a watch tilted away from level.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {0f, 20f, -40f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {2f, 4f, 8.5f}).build());
            // Printing IS_WEAR shows which build variant this run used.
            System.out.println("[" + a.getString(R.string.app_name) + "] watch, wear=" + BuildConfig.IS_WEAR);
            // Page 1 is the view at index pageStrikeDip of the activity's pages.
            System.out.println("  page 1:" + StartApp.texts(a.pages[a.pageStrikeDip]));
            ListView list = a.modeList;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  page 2, row " + i + ":" + StartApp.texts(list.getAdapter().getView(i, null, list)));
            }
        }
    }
}
