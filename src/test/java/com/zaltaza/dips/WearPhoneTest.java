/*
 * Runs `DipsLogger` against the in-process data layer of `WearableNetwork`, with nodes "phone" and
 * "watch". `pair` resets that network for each test, puts a `Recorder` on the watch node, runs
 * AsyncTask work on the calling thread, grants location and adds sensors. `Recorder` keeps what
 * the phone sends so tests can decode messages by path and shared items by their data path.
 * `clientOn` connects a client as the watch, which sends messages and data items to the phone.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.WearableNetwork;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.SensorSharing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone side of the watch link (IS_WEAR false): DipsLogger with a watch node on the in-process
 * data layer. The watch is the test's own listener service on node "watch", or a client there.
 */
@RunWith(RobolectricTestRunner.class)
public class WearPhoneTest {
    /** Stands for the app on the other node: keeps the messages and shared items that reach it. */
    static final class Recorder extends WearableListenerService {
        /**
         * Messages are kept in arrival order, so `sent` lists them oldest first.
         */
        final List<MessageEvent> messages = new ArrayList<>();
        final List<DataMap> sharedItems = new ArrayList<>();

        @Override
        public void onMessageReceived(MessageEvent event) {
            messages.add(event);
        }

        @Override
        public void onDataChanged(DataEventBuffer events) {
            for (DataEvent event : events) {
                // Only items on the shared view-model path are kept; other data items are ignored.
                if ("/LoggerViewModelShared".equals(event.getDataItem().getUri().getPath())) {
                    sharedItems.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        }

        List<DataMap> sent(String path) {
            List<DataMap> found = new ArrayList<>();
            for (MessageEvent event : messages) {
                if (event.getPath().equals(path)) {
                    // Each matching message body is decoded as a DataMap. The list is empty when
                    // nothing was sent on that path.
                    found.add(DataMap.fromByteArray(event.getData()));
                }
            }
            return found;
        }
    }

    /** A connected client of the data layer on the given node, as the app there holds one. */
    static GoogleApiClient clientOn(String node) {
        // The client is built on a ContextWrapper, the class bound to the node just above, not on
        // the application itself.
        WearableNetwork.bind(ContextWrapper.class, node);
        GoogleApiClient client = new GoogleApiClient.Builder(new ContextWrapper(RuntimeEnvironment.getApplication()))
                .addApi(Wearable.API).build();
        client.connect();
        // Idling lets the connection complete, so the client can send as soon as it is returned.
        idle();
        return client;
    }

    /** Both nodes online, the recorder on the other node, and an accelerometer and a compass here. */
    static Sensor[] pair(String otherNode, Recorder recorder) {
        Application app = RuntimeEnvironment.getApplication();
        // With AsyncTask work run inline, everything the logger sends has happened once the looper
        // is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reset clears the nodes and services left by an earlier test.
        WearableNetwork.reset();
        WearableNetwork.setOnline("phone", true);
        WearableNetwork.setOnline("watch", true);
        WearableNetwork.addService(otherNode, recorder);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Index 0 is the accelerometer and index 1 the magnetic field sensor; `reading` relies on
        // that order.
        Sensor[] compass = {ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)};
        shadowOf(sensors).addSensor(compass[0]);
        shadowOf(sensors).addSensor(compass[1]);
        return compass;
    }

    /** Six readings of the device held still: face up, tipped 30 degrees. */
    static void reading(Sensor[] compass) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Each round sends a compass event and then an accelerometer event, so one call delivers
        // twelve events. The accelerometer gives 9.81 × sin 30 = 4.905 and 9.81 × cos 30 = 8.496.
        for (int i = 0; i < 6; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    compass[1], new float[] {2.679f, 0f, -44.641f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    compass[0], new float[] {-4.905f, 0f, 8.496f}).build());
        }
        idle();
    }

    Application app;
    File dir;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty recorder.
     */
    Recorder watch = new Recorder();
    Sensor[] compass;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Pairing comes before the logger is started, so the logger finds the watch online.
        compass = pair("watch", watch);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), "Rocklogger");
        dir.mkdirs();
    }

    private DipsLogger startLogger() {
        Intent intent = new Intent(app, DipsLogger.class)
                .putExtra("com.zaltaza.dips.directory", dir.getPath())
                .putExtra("com.zaltaza.dips.filename", "wear.csv");
        DipsLogger logger = Robolectric.buildActivity(DipsLogger.class, intent).setup().get();
        idle();
        return logger;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseSharing(DipsLogger logger, SensorSharing mode) {
        logger.onOptionsItemSelected(new RoboMenuItem(R.id.l_remote_logging_mode));
        // The dialog lists the modes in the order of `remoteModes`, so the index there is the row
        // to click.
        int index = DipsLogger.remoteModes.indexOf(mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    @Test
    public void choosingSharingWithWatchConnectedStartsTheWatchApp() {
        DipsLogger logger = startLogger();
        assertTrue(logger.wearConnected);

        chooseSharing(logger, SensorSharing.PHONE_SENSORS_SHARED);

        List<DataMap> starts = watch.sent("/start-activity/WearLoggerActivity");
        assertEquals(1, starts.size());
        // The start message carries the chosen mode's code for the watch app.
        assertEquals(SensorSharing.PHONE_SENSORS_SHARED.getCode(), starts.get(0).getInt("remoteMode"));
        // A later change only tells the running watch app the new mode.
        chooseSharing(logger, SensorSharing.THIS_ONLY);
        assertEquals(1, watch.sent("/start-activity/WearLoggerActivity").size());
        // The first mode message holds 0 for THIS_ONLY, which shows the first choice went out only
        // as the start message.
        assertEquals(0, watch.sent("/StrikeDipRemoteMode").get(0).getInt("remoteMode"));
    }

    @Test
    public void connectionResolvedOrCancelledByTheUserConnectsAgain() {
        // The status is set before the logger starts, so its first connection attempt fails.
        WearableNetwork.playServicesStatus = 2; // SERVICE_VERSION_UPDATE_REQUIRED
        ActivityController<DipsLogger> controller = Robolectric.buildActivity(DipsLogger.class, new Intent(app, DipsLogger.class)
                .putExtra("com.zaltaza.dips.directory", dir.getPath())
                .putExtra("com.zaltaza.dips.filename", "wear.csv")).setup();
        DipsLogger logger = controller.get();
        // Play services offers an update, which the user first cancels, then completes.
        ConnectionResult update = new ConnectionResult(2) {
            @Override
            public boolean hasResolution() {
                return true;
            }

            @Override
            public void startResolutionForResult(Activity activity, int requestCode) {
                activity.startActivityForResult(new Intent("update"), requestCode);
            }
        };
        logger.onConnectionFailed(update);
        // After a cancelled update, success is only noticed on the next restart of the logger.
        shadowOf(logger).receiveResult(new Intent("update"), Activity.RESULT_CANCELED, null);
        WearableNetwork.playServicesStatus = ConnectionResult.SUCCESS;
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(logger.wearConnected);

        controller.pause().stop();
        WearableNetwork.playServicesStatus = 2;
        // Here the restart still sees the failing status, so the reconnect must come from the OK
        // result of the update.
        controller.restart().resume();
        idle();
        logger.onConnectionFailed(update);
        WearableNetwork.playServicesStatus = ConnectionResult.SUCCESS;
        shadowOf(logger).receiveResult(new Intent("update"), Activity.RESULT_OK, null);
        idle();
        assertTrue(logger.wearConnected);
    }

    @Test
    public void readingsStreamToTheWatchOneUpdateInFlight() throws Exception {
        DipsLogger logger = startLogger();
        chooseSharing(logger, SensorSharing.PHONE_SENSORS_SHARED);

        // Twelve readings before the first update is answered: only that one goes out.
        reading(compass);
        assertEquals(1, watch.sent("/StrikeDipUpdate").size());
        // Answered, and more than 25 ms later: the next reading goes out.
        Thread.sleep(30);
        reading(compass);
        List<DataMap> updates = watch.sent("/StrikeDipUpdate");
        assertEquals(2, updates.size());
        DataMap update = updates.get(1);
        assertEquals(SensorSharing.PHONE_SENSORS_SHARED.getCode(), update.getInt("remoteMode"));
        // The direction text is sent already formatted, degree sign included.
        assertTrue(update.getString("textDirection").endsWith("\u00B0"));
    }

    @Test
    public void watchRecordIsAppendedOnlyWithTheWearableLicence() throws Exception {
        DipsLogger logger = startLogger();
        GoogleApiClient client = clientOn("watch");
        DataMap map = new DataMap();
        // The watch sends its record as a single CSV row under "recordCSV".
        map.putString("recordCSV", new DipDirectionStrikeRecord("2024/05/01 10:00:00", "planar:Bedding (S0)",
                "granite", "from watch", 30f, 180f, 0f, 3, null).toCsv());

        // Free tier: the phone drops the record without a word.
        Wearable.MessageApi.sendMessage(client, "phone", "/DipRecordMsg", map.toByteArray());
        idle();
        // The check passes whether the log is missing or only lacks the row.
        assertFalse(new File(dir, "wear.csv").exists()
                && new String(Files.readAllBytes(new File(dir, "wear.csv").toPath())).contains("from watch"));

        // The licence flag is set directly, as the logger's own check would leave it.
        logger.wearableUnlimited = true;
        Wearable.MessageApi.sendMessage(client, "phone", "/DipRecordMsg", map.toByteArray());
        idle();
        String log = new String(Files.readAllBytes(new File(dir, "wear.csv").toPath()));
        // The row is appended as it was sent, mode column included.
        assertTrue(log, log.contains("2024/05/01 10:00:00,dip_direction,"));
        assertTrue(log.contains("granite,from watch"));
    }

    @Test
    public void rockTypeAndCommentAreSharedBothWays() {
        DipsLogger logger = startLogger();
        // Editing the rock type shares it, and the newest shared item must carry it.
        logger.rockTypeEdit.setText("granite");
        idle();
        assertEquals("granite", watch.sharedItems.get(watch.sharedItems.size() - 1).getString("recordRockType"));

        PutDataMapRequest request = PutDataMapRequest.create("/LoggerViewModelShared");
        request.getDataMap().putString("recordRockType", "granite");
        request.getDataMap().putString("recordComment", "dyke contact");
        // A watch's edit always comes after the phone's own, whose stamp the phone holds now.
        request.getDataMap().putLong("timeModified", System.currentTimeMillis() + 1000);
        // A second client on the watch node puts the item, and the recorder there is the only
        // listener on the watch.
        Wearable.DataApi.putDataItem(clientOn("watch"), request.asPutDataRequest());
        idle();
        assertEquals("dyke contact", ((TextView) logger.findViewById(R.id.EditTextComment)).getText().toString());
    }

    @Test
    public void exitTellsTheWatchToFinish() {
        DipsLogger logger = startLogger();
        chooseSharing(logger, SensorSharing.PHONE_SENSORS_SHARED);

        // Back asks for confirmation first, and the finish message goes out only on the positive
        // button.
        logger.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, watch.sent("/finish-activity/WearLoggerActivity").size());
        assertTrue(logger.isFinishing());
    }

    @Test
    public void modeChosenOnTheWatchStartsTheLogger() {
        // `PhoneListenerService` is created and made the phone node's service, so the watch's mode
        // message reaches it rather than a logger.
        PhoneListenerService service = Robolectric.buildService(PhoneListenerService.class).create().get();
        WearableNetwork.addService("phone", service);
        DataMap mode = new DataMap();
        mode.putInt("remoteMode", SensorSharing.WATCH_SENSORS_SHARED.getCode());
        mode.putString("com.zaltaza.dips.filename", "watch.csv");
        Wearable.MessageApi.sendMessage(clientOn("watch"), "phone", "/StrikeDipRemoteMode", mode.toByteArray());
        idle();

        // The service starts the logger itself, so the start is looked for on the application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DipsLogger.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("phoneStartedFromWatch", false));
        assertEquals(SensorSharing.WATCH_SENSORS_SHARED.getCode(), started.getIntExtra("remoteMode", -1));
        assertEquals("watch.csv", started.getStringExtra("com.zaltaza.dips.filename"));
    }
}
