/*
 * Drives WearLoggerActivity under Robolectric on the in-process wearable layer, with a
 * WearPhoneTest.Recorder paired as node "phone" that captures every message and data item the
 * watch sends. Each test starts the activity with startWatch, acts on it, runs pending work with
 * idle(), then checks the recorder's sent(path) lists or the activity's own fields. The tests
 * cover the start-up layout, sharing-mode cycling, the save and confirmation-timer flow, and
 * speech input for rock type and comment. They also cover messages coming in from the phone,
 * whether they arrive through the listener service or go straight to the running activity.
 */
package com.zaltaza.dips;

import static com.zaltaza.dips.WearPhoneTest.idle;
import static com.zaltaza.dips.WearPhoneTest.reading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableNetwork;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.SensorSharing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The watch app (run with IS_WEAR true) on the in-process data layer. The phone is the test's own
 * listener service on node "phone", or a client there.
 */
@RunWith(RobolectricTestRunner.class)
public class WearWatchTest {
    /**
     * Robolectric's application, used to build intents and look up string resources for the
     * assertions.
     */
    Application app;
    /**
     * A new Recorder is made for each test, because JUnit builds a fresh instance per test method,
     * so a test's sent(...) and sharedItems lists hold only what that test caused.
     */
    WearPhoneTest.Recorder phone = new WearPhoneTest.Recorder();
    /**
     * The sensors that pair returns; tests hand them to reading(...) before they check a displayed
     * or saved value.
     */
    Sensor[] compass;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        compass = WearPhoneTest.pair("phone", phone);
    }

    /** Starts the watch app as its own launcher does, or with the extras of the phone's start message. */
    private WearLoggerActivity startWatch(SensorSharing fromPhone) {
        Intent intent = new Intent(app, WearLoggerActivity.class);
        // With null the launch carries no extras, like the watch's own launcher. Otherwise it
        // carries the same two extras that listenerServiceStartsTheWatchAppOnThePhonesMessage
        // expects the service to put on its intent.
        if (fromPhone != null) {
            intent.putExtra("remoteMode", fromPhone.getCode()).putExtra("watchStartedFromPhone", true);
        }
        // setup() takes the activity through create, start and resume, and the idle() after it
        // runs the work they posted, so callers get a watch that is already connected.
        WearLoggerActivity watch = Robolectric.buildActivity(WearLoggerActivity.class, intent).setup().get();
        idle();
        return watch;
    }

    /**
     * Builds a fresh item view (no view to recycle) for the row and reads its second text. Row 0
     * shows the sharing mode, row 1 the rock type and row 2 the comment.
     */
    private static String row(WearLoggerActivity watch, int position) {
        ListView list = watch.modeList;
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text2)).getText().toString();
    }

    @Test
    public void startsWithTwoPagesShowingTheWatchsOwnReading() {
        WearLoggerActivity watch = startWatch(null);
        reading(compass);
        // The 100 ms of looper time let delayed display work run before the reading text is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewPager pager = (ViewPager) watch.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertSame(pager, watch.pages[0].getParent());
        assertSame(pager, watch.pages[1].getParent());
        // The mode list has four rows, and rows 0 to 2 are read by the other tests.
        assertEquals(4, watch.modeList.getAdapter().getCount());
        String shown = watch.directionText.getText().toString();
        // Two numbers, each with one decimal and a degree sign, joined by " / ", for example
        // "12.5° / 300.0°".
        assertTrue(shown, shown.matches("\\d+\\.\\d\u00B0 / \\d+\\.\\d\u00B0"));
        assertEquals("this only", row(watch, 0));
        assertTrue(watch.sensors.isRunning());
    }

    @Test
    public void withoutPlayServicesTheWatchStillRunsItsSensors() {
        WearableNetwork.playServicesStatus = 1; // SERVICE_MISSING: the connection fails
        // The status is set before the activity is built, so its first connection attempt already
        // sees it.
        WearLoggerActivity watch = startWatch(null);

        assertTrue(watch.sensors.isRunning());
    }

    @Test
    public void saveSendsTheRecordAndCancellingTheTimerDeletesIt() {
        // Starting as if from the phone with the watch's sensors shared is what makes the saved
        // record's mode DIP_BOTH.
        WearLoggerActivity watch = startWatch(SensorSharing.WATCH_SENSORS_SHARED);
        reading(compass);
        ShadowActivity shadow = shadowOf(watch);

        watch.findViewById(R.id.btn_save).performClick();
        idle();
        List<DataMap> records = phone.sent("/DipRecordMsg");
        assertEquals(1, records.size());
        // The limit -1 keeps trailing empty fields, so parseRecord gets every column even when the
        // last ones are blank.
        BaseRecord record = DipRecordFactory.parseRecord(records.get(0).getString("recordCSV").split(",", -1));
        assertEquals(LoggingMode.DIP_BOTH, record.getMode());
        // The timer runs out after 4 s: the record stays.
        ShadowActivity.IntentForResult timer = shadow.getNextStartedActivityForResult();
        assertEquals(ConfirmationTimerActivity.class.getName(), timer.intent.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(ConfirmationTimerActivity.class, timer.intent).setup().get();
        // At 3.9 s the timer has not finished; 0.2 s later (4.1 s) it has finished with RESULT_OK,
        // which brackets the 4 s deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertFalse(confirm.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Robolectric does not send results between activities by itself, so the timer's result is
        // handed to the watch by hand.
        shadow.receiveResult(timer.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        idle();
        assertTrue(phone.sent("/DeleteDipRecord").isEmpty());

        // A tap on the timer cancels: the phone is told to delete that record.
        watch.findViewById(R.id.btn_save).performClick();
        idle();
        timer = shadow.getNextStartedActivityForResult();
        confirm = Robolectric.buildActivity(ConfirmationTimerActivity.class, timer.intent).setup().get();
        // The cancel button ends the timer with RESULT_CANCELED, and the watch treats that as an
        // undo of the save.
        confirm.findViewById(R.id.btn_delayed_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        shadow.receiveResult(timer.intent, Activity.RESULT_CANCELED, shadowOf(confirm).getResultIntent());
        idle();
        // Index 1 is the record from the second save. The delete key is that record's first CSV
        // field with its comma kept: a first field "k" gives "k,".
        String second = phone.sent("/DipRecordMsg").get(1).getString("recordCSV");
        assertEquals(second.split(",")[0] + ",", phone.sent("/DeleteDipRecord").get(0).getString("recordKey"));
    }

    @Test
    public void cyclingTheSharingModeTellsThePhone() {
        WearLoggerActivity watch = startWatch(null);

        // Each click on row 0 moves the mode one step, from THIS_ONLY to WATCH_SENSORS_SHARED,
        // then to PHONE_SENSORS_SHARED, then back to THIS_ONLY.
        watch.modeList.performItemClick(null, 0, 0);
        idle();
        assertEquals("watch sensors shared", row(watch, 0));
        assertEquals(app.getString(R.string.w_starting_on_phone), ShadowToast.getTextOfLatestToast());
        DataMap first = phone.sent("/StrikeDipRemoteMode").get(0);
        assertEquals(SensorSharing.WATCH_SENSORS_SHARED.getCode(), first.getInt("remoteMode"));
        // Only the message for the watch-sensors mode carries a file name ending in the file
        // extension. The one for phone sensors carries none, as the check below shows.
        assertTrue(first.getString("com.zaltaza.dips.filename").endsWith(app.getString(R.string.file_extension)));

        watch.modeList.performItemClick(null, 0, 0);
        idle();
        DataMap second = phone.sent("/StrikeDipRemoteMode").get(1);
        assertEquals(SensorSharing.PHONE_SENSORS_SHARED.getCode(), second.getInt("remoteMode"));
        assertNull(second.getString("com.zaltaza.dips.filename"));
        // The phone's sensors are used now, so the watch's stop.
        assertFalse(watch.sensors.isRunning());

        watch.modeList.performItemClick(null, 0, 0);
        idle();
        assertEquals("this only", row(watch, 0));
        assertEquals(SensorSharing.THIS_ONLY.getCode(), phone.sent("/StrikeDipRemoteMode").get(2).getInt("remoteMode"));
    }

    @Test
    public void rockTypeAndCommentAreSpokenAndShared() {
        WearLoggerActivity watch = startWatch(SensorSharing.WATCH_SENSORS_SHARED);
        ShadowActivity shadow = shadowOf(watch);
        // The first recognition returns two alternatives and only the first, "granite", should be
        // kept. The second returns one.
        String[][] spoken = {{"granite", "granted"}, {"dyke contact"}};
        // Items 1 and 2 are the rock-type and comment rows. Each click starts speech recognition,
        // and the result is fed back to the watch by hand.
        for (int item = 1; item <= 2; item++) {
            watch.modeList.performItemClick(null, item, item);
            ShadowActivity.IntentForResult speech = shadow.getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
            shadow.receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(spoken[item - 1]))));
            idle();
        }

        assertEquals("granite", row(watch, 1));
        assertEquals("dyke contact", row(watch, 2));
        // The newest shared data item must carry both values together.
        DataMap shared = phone.sharedItems.get(phone.sharedItems.size() - 1);
        assertEquals("granite", shared.getString("recordRockType"));
        assertEquals("dyke contact", shared.getString("recordComment"));
    }

    @Test
    public void listenerServiceStartsTheWatchAppOnThePhonesMessage() {
        WearableListenerServiceImpl service = Robolectric.buildService(WearableListenerServiceImpl.class).create().get();
        // Registering the service as node "watch" is what routes the phone's messages sent to
        // "watch" to it.
        WearableNetwork.addService("watch", service);
        DataMap start = new DataMap();
        start.putInt("remoteMode", SensorSharing.PHONE_SENSORS_SHARED.getCode());
        start.putInt("dipMode", LoggingMode.DIP_STRIKE.getCode());
        Wearable.MessageApi.sendMessage(WearPhoneTest.clientOn("phone"), "watch", "/start-activity/WearLoggerActivity", start.toByteArray());
        idle();

        // The service starts the activity from outside an activity, so the intent must have
        // FLAG_ACTIVITY_NEW_TASK, as asserted below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WearLoggerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("watchStartedFromPhone", false));
        assertEquals(SensorSharing.PHONE_SENSORS_SHARED.getCode(), started.getIntExtra("remoteMode", -1));
        assertEquals(LoggingMode.DIP_STRIKE.getCode(), started.getIntExtra("dipMode", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void phoneMessagesShowItsReadingChangeTheModeAndFinish() {
        WearLoggerActivity watch = startWatch(SensorSharing.PHONE_SENSORS_SHARED);
        GoogleApiClient phoneClient = WearPhoneTest.clientOn("phone");
        DataMap update = new DataMap();
        // The phone sends preformatted strings, and the watch only joins them with " / ".
        update.putString("textAngle", "30.0\u00B0");
        update.putString("textDirection", "180.0\u00B0");
        update.putInt("remoteMode", SensorSharing.PHONE_SENSORS_SHARED.getCode());
        Wearable.MessageApi.sendMessage(phoneClient, "watch", "/StrikeDipUpdate", update.toByteArray());
        idle();
        assertEquals("30.0\u00B0 / 180.0\u00B0", watch.directionText.getText().toString());

        DataMap mode = new DataMap();
        mode.putInt("remoteMode", SensorSharing.WATCH_SENSORS_SHARED.getCode());
        Wearable.MessageApi.sendMessage(phoneClient, "watch", "/StrikeDipRemoteMode", mode.toByteArray());
        idle();
        // Switching to watch-sensors mode on the phone's request restarts the watch's own sensors.
        assertEquals(SensorSharing.WATCH_SENSORS_SHARED, watch.remoteMode);
        assertTrue(watch.sensors.isRunning());
        // The phone's own change is not sent back to it.
        assertTrue(phone.sent("/StrikeDipRemoteMode").isEmpty());

        // The finish message carries an empty payload; only its path matters.
        Wearable.MessageApi.sendMessage(phoneClient, "watch", "/finish-activity/WearLoggerActivity", new byte[0]);
        idle();
        assertTrue(watch.isFinishing());
    }
}
