/*
 * Robolectric tests of the DipsMapNew screen. writeLog builds a log of five records, with a photo
 * folder beside it, in external storage. openMapController starts the map on that log and drains
 * the looper. Each test then inspects the map fragment's child views, found by content
 * description, or the GoogleMap's camera and map type. Toasts, started intents and the list
 * fragment in map_list_container show the other effects. Every test writes its own fresh log, so
 * tests share only the constant arrays.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zaltaza.dips.fragment.GMapFragment;
import com.zaltaza.dips.fragment.RecordListFragment;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PhotoRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The map screen on the Google map stand-in, opened for a log as DipsBrowser and DipsLogger open it. */
@RunWith(RobolectricTestRunner.class)
public class MapsScreenTest {

    /** A 1 x 1 PNG: the photo and the tiles the tests write. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /**
     * These strings serve as record ids and are the marker titles that child looks up. Index 4 is
     * written without a location.
     */
    static final String[] IDS = {"2017/05/04 14:03:12", "2017/05/04 14:04:00", "2017/05/04 14:05:00",
            "2017/05/04 14:06:00", "2017/05/04 14:07:00"};
    /**
     * Entries 0 and 1 are about a metre apart. Entry 2 is the photo's place. Entry 3 has the same
     * latitude as entry 2 with its longitude negated.
     */
    static final double[][] PLACES = {{46.5, 6.6}, {46.50001, 6.60001}, {48.5, 8.0}, {48.5, -8.0}};

    /**
     * Writes a log as DipsLogger writes it: two dips a metre apart, a photo, a dip at the photo's
     * place mirrored across the prime meridian, and a dip without a location.
     */
    static File writeLog(File dir) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The log name's stem, without ".dips.csv", also names the photo folder made below.
        File file = new File(dir, "2017-05-04 14.03.12.dips.csv");
        List<BaseRecord> records = new ArrayList<BaseRecord>();
        for (int i = 0; i < 4; i++) {
            GpsPoint place = new GpsPoint(PLACES[i][0], PLACES[i][1], 400, "5");
            // Index 2 becomes the photo record. The other dips get 120 plus their index as one
            // angle, so each record differs.
            records.add(i == 2 ? new PhotoRecord(IDS[i], "planar:Bedding (S0)", "", "IMG_1.jpg", place)
                    : new DipDirectionStrikeRecord(IDS[i], "planar:Bedding (S0)", "limestone", "", 35f, 120f + i, 0f, 3, place));
        }
        records.add(new DipDirectionStrikeRecord(IDS[4], "planar:Joint", "granite", "", 20f, 10f, 0f, 3, null));
        try (FileWriter w = new FileWriter(file)) {
            w.write("Traverse A\n2017/05/04 14:03:12" + context.getString(R.string.header_msg)
                    + LoggingMode.DIP_DIRECTION.getRecordTypeName(context) + "\nNorth cliff\n" + context.getString(R.string.format) + "\n");
            for (BaseRecord record : records) {
                w.write(record.toCsv() + "\n");
            }
        }
        File photos = new File(file.getParent(), "2017-05-04 14.03.12_photos");
        photos.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(photos, "IMG_1.jpg"))) {
            out.write(PNG);
        }
        return file;
    }

    /** Starts the map as DipsBrowser's "map" item does, and lets the posted camera fit run. */
    static ActivityController<DipsMapNew> openMapController() throws IOException {
        // The log goes in the storage root, not in the Rocklogger folder that the browser test
        // uses.
        File log = writeLog(Environment.getExternalStorageDirectory());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DipsMapNew.class)
                .putExtra("com.zaltaza.dips.directory", log.getParent())
                .putExtra("com.zaltaza.dips.filename", log.getName());
        ActivityController<DipsMapNew> map = Robolectric.buildActivity(DipsMapNew.class, intent).setup();
        // Idling runs the camera fit that the screen posts once the map is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    static DipsMapNew openMap() throws IOException {
        return openMapController().get();
    }

    static ViewGroup mapView(DipsMapNew map) {
        return (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map_container).getView();
    }

    static GoogleMap googleMap(DipsMapNew map) {
        // Markers and tiles are added as children of this fragment's view, so tests read them
        // through mapView.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMap();
    }

    /** The map's child view with this content description (a marker's title, a tile's z/x/y). */
    static View child(ViewGroup mapView, String description) {
        // Only direct children are searched. The first match is returned, or null when no view has
        // that description.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (description.equals(mapView.getChildAt(i).getContentDescription())) {
                return mapView.getChildAt(i);
            }
        }
        return null;
    }

    static String infoWindowHeading(DipsMapNew map) {
        // The heading view exists only while an info window is open, so null means none is shown.
        TextView heading = (TextView) mapView(map).findViewById(R.id.map_heading);
        return heading == null ? null : heading.getText().toString();
    }

    @Test
    public void mapShowsOneMarkerPerLocatedRecordClustersCloseOnesAndFitsTheCamera() throws IOException {
        DipsMapNew map = openMap();
        ViewGroup view = mapView(map);

        // Four records are reported as loaded, because the record without a location is skipped.
        assertEquals(map.getString(R.string.dm_records_loaded_toast, 4), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            assertNotNull(IDS[i], child(view, IDS[i]));
        }
        assertNull(child(view, IDS[4]));
        // The two dips a metre apart are one cluster marker; the mirrored pair stay apart.
        assertEquals(View.VISIBLE, child(view, "2 records here").getVisibility());
        assertFalse(child(view, IDS[0]).isShown());
        assertFalse(child(view, IDS[1]).isShown());
        assertTrue(child(view, IDS[2]).isShown());
        assertTrue(child(view, IDS[3]).isShown());
        // The camera is fitted: every record lies on the screen, and the map is not zoomed out to
        // the whole world.
        GoogleMap google = googleMap(map);
        // Every place of the log must project inside the map view's bounds after the camera fit.
        for (double[] place : PLACES) {
            Point p = google.getProjection().toScreenLocation(new LatLng(place[0], place[1]));
            assertTrue(p.x >= 0 && p.x <= view.getWidth() && p.y >= 0 && p.y <= view.getHeight());
        }
        assertTrue(google.getCameraPosition().zoom > 3);
        assertFalse(((TextView) map.findViewById(R.id.map_scalebar_text)).getText().toString().isEmpty());
    }

    @Test
    public void browserMapItemOpensTheLogOnTheMap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storing the current versionCode as lastVersion makes the browser start as after an
        // earlier run of this version.
        app.getSharedPreferences("DipsSettingsFile", 0).edit()
                .putInt("lastVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
        File root = new File(Environment.getExternalStorageDirectory(), "Rocklogger");
        root.mkdirs();
        File log = writeLog(root);
        DipsBrowser browser = Robolectric.buildActivity(DipsBrowser.class).setup().get();
        int row = 0;
        // Scans the browser's file list, column 0, for the row that holds the log's name.
        while (!log.getName().equals(browser.fileList.getElement(row, 0))) {
            row++;
        }
        // Stands in for the long press on that row, since onContextItemSelected reads the row from
        // the item's menu info.
        final AdapterView.AdapterContextMenuInfo longPressed = new AdapterView.AdapterContextMenuInfo(null, row, row);

        browser.onContextItemSelected(new RoboMenuItem(R.id.b_open_map_ctx) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return longPressed;
            }
        });
        // The map is built from the intent the browser started, so this checks the extras the
        // browser sends.
        DipsMapNew map = Robolectric.buildActivity(DipsMapNew.class, shadowOf(browser).getNextStartedActivity()).setup().get();

        for (int i = 0; i < 4; i++) {
            assertNotNull(IDS[i], child(mapView(map), IDS[i]));
        }
    }

    @Test
    public void tappingMarkersOpensTheirInfoWindowsThePhotoAndTheClusterList() throws IOException {
        DipsMapNew map = openMap();
        ViewGroup view = mapView(map);

        child(view, IDS[3]).performClick();
        assertEquals(IDS[3], infoWindowHeading(map));

        child(view, IDS[2]).performClick();
        assertEquals(IDS[2], infoWindowHeading(map));
        // The photo record's info window carries an image. Tapping it must start an ACTION_VIEW of
        // type image/jpg for the file in the photo folder.
        view.findViewById(R.id.map_point_image).performClick();
        Intent image = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/jpg", image.getType());
        assertTrue(image.getData().getPath().endsWith("IMG_1.jpg"));

        child(view, "2 records here").performClick();
        assertEquals("2 records here", infoWindowHeading(map));
        ((View) view.findViewById(R.id.map_heading).getParent().getParent()).performClick();
        RecordListFragment list = (RecordListFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_list_container);
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void mapTypeMenuSetsTheMapType() throws IOException {
        DipsMapNew map = openMap();

        shadowOf(map).clickMenuItem(R.id.dm_ms_satellite_menu);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap(map).getMapType());
        shadowOf(map).clickMenuItem(R.id.dm_ms_map_menu);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap(map).getMapType());
    }

    @Test
    public void recordPickedFromTheListIsLocatedWithItsInfoWindow() throws IOException {
        DipsMapNew map = openMap();

        shadowOf(map).clickMenuItem(R.id.dm_record_list_menu);
        // Opening the record list turns on multi-select mode, which picking a record turns off
        // again.
        assertTrue(map.isMultiSelect());
        ListView list = ((RecordListFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_list_container)).getListView();
        // Position 1 is the second record, IDS[1], one of the clustered pair.
        list.performItemClick(null, 1, 1);

        assertNull(map.getSupportFragmentManager().findFragmentById(R.id.map_list_container));
        assertFalse(map.isMultiSelect());
        GoogleMap google = googleMap(map);
        // Picking a record closes the list, centres the camera on that record at zoom 20 and opens
        // its info window.
        assertEquals(20f, google.getCameraPosition().zoom, 0f);
        assertEquals(PLACES[1][0], google.getCameraPosition().target.latitude, 1e-9);
        assertEquals(IDS[1], infoWindowHeading(map));
    }

    @Test
    public void spreadingNearbyPointsAtStreetZoomShowsEveryRecord() throws IOException {
        DipsMapNew map = openMap();
        shadowOf(map).clickMenuItem(R.id.dm_record_list_menu);
        ((RecordListFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_list_container)).getListView().performItemClick(null, 0, 0);
        assertNotNull(child(mapView(map), "2 records here"));

        // Spreading nearby points replaces that cluster with the two separate markers.
        shadowOf(map).clickMenuItem(R.id.dm_expand_proximity_menu);

        assertNull(child(mapView(map), "2 records here"));
        assertTrue(child(mapView(map), IDS[0]).isShown());
        assertTrue(child(mapView(map), IDS[1]).isShown());
    }

    @Test
    public void viewInfoDialogShowsTheCamera() throws IOException {
        DipsMapNew map = openMap();

        shadowOf(map).clickMenuItem(R.id.dm_viewinfo_menu);
        String info = MapsTileLayerTest.latestDialogText();
        assertTrue(info, info.contains("Centre:"));
        // The dialog must show the same zoom as the camera, rounded to one decimal with the same
        // format.
        assertTrue(info, info.contains(String.format("Zoom level: %.1f", googleMap(map).getCameraPosition().zoom)));
        assertTrue(info, info.contains("Distance across bottom of screen:"));
    }

    @Test
    public void reloadedLogWithoutLocatedRecordsClearsTheMarkers() throws IOException {
        DipsMapNew map = openMap();
        File log = writeLog(Environment.getExternalStorageDirectory());
        List<String> lines = Files.readAllLines(log.toPath());
        Files.write(log.toPath(), Arrays.asList(lines.get(0), lines.get(1), lines.get(2), lines.get(3), lines.get(8)));

        map.setLogFile(log);
        // The camera is moved back to where the cluster was, so any stale marker would still be on
        // screen.
        googleMap(map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(PLACES[0][0], PLACES[0][1]), 12f));

        // Reloading a log with no located records must show the no-records toast and remove every
        // earlier marker, cluster included.
        assertEquals(map.getString(R.string.dm_no_records_loaded_toast), ShadowToast.getTextOfLatestToast());
        assertNull(child(mapView(map), IDS[0]));
        assertNull(child(mapView(map), "2 records here"));
    }

    @Test
    public void mapFragmentWithoutArgumentsClosesTheScreen() throws IOException {
        DipsMapNew map = openMap();

        // Adding a GMapFragment with no arguments must finish the screen and show the directory
        // read error toast.
        map.getSupportFragmentManager().beginTransaction().add(R.id.map_list_container, new GMapFragment()).commitNow();

        assertTrue(map.isFinishing());
        assertTrue(ShadowToast.showedToast(map.getString(R.string.file_error_read_dir)));
    }
}
