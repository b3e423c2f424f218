/*
 * Runs the map screen with Play services reported missing, so it hosts the web map fragment
 * instead of the native map. A shadow WebView records every URL and javascript: script the
 * fragment loads. The tests read that log in order to check the page, record and centring calls,
 * and they call JsBridge methods from separate threads the way page scripts would. The Play
 * services status and the default locale are static, shared settings, so they are set before each
 * test and put back after it.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.WearableNetwork;
import com.zaltaza.dips.fragment.JsBridge;
import com.zaltaza.dips.fragment.RecordListFragment;
import com.zaltaza.dips.fragment.WebMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Without Play services the map screen shows the web map: the page, the records' JavaScript calls
 * the fragment sends it, and the page's calls back into JsBridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsWebMapTest.RecordingWebView.class)
public class MapsWebMapTest {

    /** Keeps every URL and script the WebView is given. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by all WebViews and tests; noPlayServices clears it before
         * each test so indexes start from this test's page load.
         */
        static final List<String> loaded = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // super is still called so ShadowWebView keeps its own record of the load.
            super.loadUrl(url);
        }
    }

    /**
     * A new test instance is made per test, so this captures the locale from before that test runs
     * and restore puts it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void noPlayServices() {
        WearableNetwork.playServicesStatus = 1; // SERVICE_MISSING
        RecordingWebView.loaded.clear();
    }

    @After
    public void restore() {
        WearableNetwork.playServicesStatus = ConnectionResult.SUCCESS;
        Locale.setDefault(locale);
    }

    /** Opens the web map and has the page report ready from its own thread, as a WebView does. */
    private static JsBridge openReadyPage(DipsMapNew map) throws InterruptedException {
        WebMapFragment fragment = (WebMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container);
        // The bridge is the object the fragment registered under the name "Android", the name page
        // scripts use.
        final JsBridge bridge = (JsBridge) shadowOf((WebView) fragment.getView()).getJavascriptInterface("Android");
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                // ready() runs on its own thread, which is joined, so any work it hands to the UI
                // thread is left queued on the main looper.
                bridge.ready();
            }
        });
        page.start();
        page.join();
        // Idling for 500 ms also runs main-thread work posted with a delay, not only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        return bridge;
    }

    @Test
    public void webMapLoadsThePageAndSendsTheRecords() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        JsBridge bridge = openReadyPage(map);

        // The page, then the records and the map, then the centre on the last located record.
        List<String> loaded = RecordingWebView.loaded;
        // Scripts sent after the page are searched from the page's index on, skipping any other
        // loads in between.
        int page = loaded.indexOf("file:///android_asset/gmap_droid.html");
        int records = page + 1;
        while (!loaded.get(records).startsWith("javascript:var records = ")) {
            records++;
        }
        String rows = loaded.get(records);
        assertTrue(rows, rows.startsWith("javascript:var records = [['" + MapsScreenTest.IDS[0] + "','dip_direction',46.5,6.6,"));
        // Splitting on a newline followed by "[" counts one piece per record row, so four pieces
        // means four records.
        assertEquals(4, rows.split("\n\\[").length);
        assertTrue(rows, rows.contains("['" + MapsScreenTest.IDS[3] + "','dip_direction',48.5,-8.0,"));
        assertEquals("javascript:initializeMap()", loaded.get(records + 1));
        // The centre uses the last located record, IDS[3] at 48.5, -8.0, written with six
        // decimals.
        assertEquals("javascript:centreTo(48.500000, -8.000000, -1, false)", loaded.get(records + 2));
        assertEquals("strikedip_blue", bridge.resolveIcon(0));
        // Record 2 is expected to have no icon, so resolveIcon returns null for it.
        assertEquals(null, bridge.resolveIcon(2));
    }

    @Test
    public void viewInfoFromThePageOpensItsDialogOnTheUiThread() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        final JsBridge bridge = openReadyPage(map);

        shadowOf(map).clickMenuItem(R.id.dm_viewinfo_menu);
        assertEquals("javascript:getViewInfo('getViewInfo')", RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
        // An exception thrown on the other thread would not fail the test by itself, so it is kept
        // here and asserted after the join.
        final Throwable[] failure = new Throwable[1];
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    bridge.deliverResult("getViewInfo", "48.5,-8.0,7");
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        page.start();
        page.join();
        // deliverResult must only post the dialog work; idling runs it on the main looper, where
        // the dialog is then read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, failure[0]);
        String info = MapsTileLayerTest.latestDialogText();
        assertTrue(info, info.contains("Centre:") && info.contains("Zoom level: 7"));
    }

    @Test
    public void recordPickedFromTheListIsCentredInAnyLocale() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        openReadyPage(map);
        // The locale is switched only after the page is ready, so only the formatting of the
        // centre call is under test.
        Locale.setDefault(Locale.GERMANY);

        shadowOf(map).clickMenuItem(R.id.dm_record_list_menu);
        ListView list = ((RecordListFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_list_container)).getListView();
        list.performItemClick(null, 0, 0);

        // German formatting would write 46,500000; the expected script uses dots, so the
        // coordinates must be written the same way in any locale.
        assertEquals("javascript:centreTo(46.500000, 6.600000, -1, true)", RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
    }

    @Test
    public void layerPickedBeforeThePageIsReadyIsAddedWhenItIs() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        File dir = new File(Environment.getExternalStorageDirectory(), "tiles");
        // The tile at 9/266/180 is written and the layer added before the page reports ready, so
        // the add must wait for ready.
        File tile = MapsTileLayerTest.writeTile(dir, new int[] {9, 266, 180});
        MapsTileLayerTest.addLayer(map, 0, "rootDir", dir.getPath(), false);
        JsBridge bridge = openReadyPage(map);

        assertEquals("javascript:addTileLayer(1, 1)", RecordingWebView.loaded.get(RecordingWebView.loaded.size() - 1));
        // getTileUrl takes x, y and z in that order and answers with a file URL for a tile that
        // exists.
        assertEquals("file://" + tile.getAbsolutePath(), bridge.getTileUrl(266, 180, 9));
        // One row lower has no file, so no URL is given.
        assertEquals(null, bridge.getTileUrl(266, 181, 9));
    }
}
