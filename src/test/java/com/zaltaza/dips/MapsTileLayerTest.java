/*
 * Drives the map activity under Robolectric to check two things: every kind of tile layer serves
 * the tile at the camera's position, and the layer list activity keeps its layers. Each test
 * writes one tile to storage or serves it over local HTTP, then builds the layer through addLayer.
 * That walks the menu, the new-layer dialog, the configuration screen and the layer picker.
 * shownTile then polls the map view until the overlay's tile view appears. tileAtCamera gives the
 * z/x/y used both to write the tile and to look it up, so they agree by construction. The dialog
 * helpers act on whatever dialog ShadowDialog saw last, so each call must come straight after the
 * action that opened its dialog.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Tile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltaza.dips.map.ConfigureTileProviderActivity;
import com.zaltaza.dips.map.FileTileProviderWrapper;
import com.zaltaza.dips.map.TileProviderListActivity;
import com.zaltaza.dips.map.TileProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Tile layers made from the map screen (folder, zip, MBTiles, URL) give their tiles back through
 * the map's tile overlay, and the layer list adds, edits and deletes layers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTileLayerTest {

    /** The texts of the latest dialog, joined by new lines. */
    static String latestDialogText() {
        // The walk is depth-first in child order, so texts come out top to bottom as the layout
        // nests them.
        StringBuilder text = new StringBuilder();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectTexts(View view, StringBuilder text) {
        // Buttons and edit fields extend TextView, so their labels and contents are collected too;
        // a TextView is never searched further because it holds no children.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Taps a row of the latest dialog's list. */
    static void clickDialogRow(int position) {
        // Only an AlertDialog exposes its ListView, so this throws ClassCastException if the
        // latest dialog is some other kind.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A fresh row view is built from the adapter because performItemClick needs one; the
        // position is also passed as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** z, x and y of the tile under the camera's target, at the zoom the map shows tiles for. */
    private static int[] tileAtCamera(DipsMapNew map) {
        // The x and y come from the Web Mercator tile formula. At zoom 1 with the target at
        // latitude 0 and longitude 0, sin is 0 and the log term is 0. That gives x =
        // floor(180/360*2) = 1 and y = floor(0.5*2) = 1, so tile 1/1/1.
        CameraPosition camera = MapsScreenTest.googleMap(map).getCameraPosition();
        // The zoom is rounded to a whole level because tiles exist only at integer zooms; 6.6
        // becomes 7.
        int z = Math.round(camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        return new int[] {z, (int) Math.floor((camera.target.longitude + 180) / 360 * (1 << z)),
                (int) Math.floor((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << z))};
    }

    /**
     * setup() runs create, start and resume, so the preferences can be found right away.
     */
    private static ConfigureTileProviderActivity configure(Intent intent) {
        return Robolectric.buildActivity(ConfigureTileProviderActivity.class, intent).setup().get();
    }

    /**
     * Makes a layer of the kind (its row in the new-layer dialog) from the map's menu, sets its
     * source on the configuration screen, and picks it in the layer dialog.
     */
    static ConfigureTileProviderActivity addLayer(DipsMapNew map, int kind, String key, String source, boolean flipY) {
        // Row `kind` of the new-layer dialog, as these tests use it: 0 folder, 1 zip, 2 URL, 3
        // MBTiles.
        shadowOf(map).clickMenuItem(R.id.maps_new_layer);
        clickDialogRow(kind);
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        // The map must start the configuration screen with request code 100, or the result sent
        // back below would not match its request.
        assertEquals(100, request.requestCode);
        ConfigureTileProviderActivity screen = configure(request.intent);
        // The key names the preference that holds the source, such as rootDir, zipFileName,
        // baseUrl or dbFileName.
        Preference preference = screen.findPreference(key);
        // Text sources (the URL) are typed straight in; file and folder sources go through the
        // file picker instead.
        if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).setText(source);
        } else {
            // Clicking a file preference must launch FilePickerActivity for a result; the picked
            // path comes back in the FilePickerActivity.Selection extra.
            screen.onPreferenceClick(preference);
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("FilePickerActivity.Selection", source));
        }
        ((CheckBoxPreference) screen.findPreference("flipY")).setChecked(flipY);
        // The map gets whatever result code the configuration screen set, with no data, just as it
        // would when that screen finishes.
        shadowOf(map).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        shadowOf(map).clickMenuItem(R.id.maps_select_layer);
        // The last row is picked, where the tests expect the layer that was just added.
        clickDialogRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() - 1);
        return screen;
    }

    /** The tile the map shows for z/x/y, once the overlay's fetch off the UI thread is done. */
    private static byte[] shownTile(DipsMapNew map, int[] zxy) throws InterruptedException {
        // This polls up to 200 times with 50 ms sleeps, about ten seconds in all. Each round idles
        // the main looper so results posted from the fetch thread get applied.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Tile views are looked up by their "z/x/y" label under the map view.
            View tile = MapsScreenTest.child(MapsScreenTest.mapView(map), zxy[0] + "/" + zxy[1] + "/" + zxy[2]);
            if (tile != null) {
                return ((Tile) tile.getTag()).data;
            }
            Thread.sleep(50);
        }
        // A timeout returns null instead of throwing, so the caller's assertion reports the
        // missing tile.
        return null;
    }

    static File writeTile(File dir, int[] zxy) throws IOException {
        // The layout is dir/z/x/y.png, the same path scheme the folder layer is given to read.
        File tile = new File(dir, zxy[0] + "/" + zxy[1] + "/" + zxy[2] + ".png");
        // Parent folders for z and x are created first, or FileOutputStream would fail on the
        // missing path.
        tile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(tile)) {
            out.write(MapsScreenTest.PNG);
        }
        return tile;
    }

    @Test
    public void folderLayerGivesItsTileAndViewInfoDescribesIt() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        int[] zxy = tileAtCamera(map);
        File dir = new File(Environment.getExternalStorageDirectory(), "tiles");
        writeTile(dir, zxy);

        // The flipY check box stays off, because folder rows count from the north edge like the
        // map's y.
        addLayer(map, 0, "rootDir", dir.getPath(), false);

        assertArrayEquals(MapsScreenTest.PNG, shownTile(map, zxy));
        shadowOf(map).clickMenuItem(R.id.dm_viewinfo_menu);
        String info = latestDialogText();
        assertTrue(info, info.contains("Layer Name: " + map.tileProvider.getName()));
        // The folder holds a single tile, so both its minimum and maximum zoom must equal that
        // tile's z.
        assertTrue(info, info.contains("min zoom: " + zxy[0]) && info.contains("max zoom: " + zxy[0]));
        assertTrue(info, info.contains("tile count: 1"));
    }

    @Test
    public void layerIsClearedAfterTheMapWasInTheBackground() throws Exception {
        ActivityController<DipsMapNew> controller = MapsScreenTest.openMapController();
        DipsMapNew map = controller.get();
        int[] zxy = tileAtCamera(map);
        File dir = new File(Environment.getExternalStorageDirectory(), "tiles");
        writeTile(dir, zxy);
        addLayer(map, 0, "rootDir", dir.getPath(), false);
        assertNotNull(shownTile(map, zxy));

        // The full round trip through pause, saved state, stop, restart and resume takes the
        // activity through the background lifecycle.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        shadowOf(map).clickMenuItem(R.id.maps_select_layer);
        // After the round trip, picking row 0 in the layer dialog must leave no tile view for the
        // same z/x/y.
        clickDialogRow(0);

        assertNull(MapsScreenTest.child(MapsScreenTest.mapView(map), zxy[0] + "/" + zxy[1] + "/" + zxy[2]));
    }

    @Test
    public void zipLayerGivesItsTile() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        int[] zxy = tileAtCamera(map);
        File zip = new File(Environment.getExternalStorageDirectory(), "tiles.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name uses the same z/x/y.png layout as the folder layer, so the zip is
            // read by the same path scheme.
            out.putNextEntry(new ZipEntry(zxy[0] + "/" + zxy[1] + "/" + zxy[2] + ".png"));
            out.write(MapsScreenTest.PNG);
        }

        ConfigureTileProviderActivity screen = addLayer(map, 1, "zipFileName", zip.getPath(), false);

        assertArrayEquals(MapsScreenTest.PNG, shownTile(map, zxy));
        // The info preference of the configuration screen opens a dialog that must count the zip's
        // one entry.
        screen.onPreferenceClick(screen.findPreference("info"));
        assertTrue(latestDialogText().contains("tile count: 1"));
    }

    @Test
    public void mbtilesLayerGivesItsTileFromTheFlippedRow() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        int[] zxy = tileAtCamera(map);
        File file = new File(Environment.getExternalStorageDirectory(), "hills.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The metadata table is created but left empty; only the tiles row feeds the lookup.
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        ContentValues tile = new ContentValues();
        tile.put("zoom_level", zxy[0]);
        tile.put("tile_column", zxy[1]);
        // MBTiles rows count from the south edge.
        tile.put("tile_row", (1 << zxy[0]) - 1 - zxy[2]);
        tile.put("tile_data", MapsScreenTest.PNG);
        // Example: at zoom 1 with y 0, tile_row is 2 - 1 - 0 = 1, the southern row.
        db.insert("tiles", null, tile);
        db.close();

        // flipY is on here, so the layer must turn the map's y into the stored south-based row to
        // find the tile.
        addLayer(map, 3, "dbFileName", file.getPath(), true);

        assertArrayEquals(MapsScreenTest.PNG, shownTile(map, zxy));
    }

    @Test
    public void urlLayerGivesTheTileItsServerSends() throws Exception {
        DipsMapNew map = MapsScreenTest.openMap();
        final int[] zxy = tileAtCamera(map);
        // The handler runs on the server's threads while the test thread reads the list, so a
        // copy-on-write list keeps both sides consistent.
        final List<String> asked = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port on the loopback address, which is read back
        // below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                asked.add(path);
                boolean known = path.equals("/" + zxy[0] + "/" + zxy[1] + "/" + zxy[2] + ".png");
                // A length of -1 sends a 404 with no body; a known path gets the exact PNG length,
                // then its bytes.
                exchange.sendResponseHeaders(known ? 200 : 404, known ? MapsScreenTest.PNG.length : -1);
                if (known) {
                    exchange.getResponseBody().write(MapsScreenTest.PNG);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            // The {z}, {x} and {y} placeholders in the template must be filled from the tile asked
            // for, which the path check in the handler confirms.
            addLayer(map, 2, "baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/{z}/{x}/{y}.png", false);

            assertArrayEquals(MapsScreenTest.PNG, shownTile(map, zxy));
            assertTrue(asked.contains("/" + zxy[0] + "/" + zxy[1] + "/" + zxy[2] + ".png"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it bound to
            // the port.
            server.stop(0);
        }
    }

    @Test
    public void folderWhoseTilesAreAllInColumnZeroOpens() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "west");
        // The only tile sits at zoom 2, column 0, row 1.
        writeTile(dir, new int[] {2, 0, 1});
        // The preference file name ends with the same id "7" that fromSharedPreferences is given,
        // so that call reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("DipsTileProvider_7", 0).edit()
                .putString("rootDir", dir.getPath()).putString("fileExtension", ".png").commit();

        // The test passes only if open() returns without throwing on this folder.
        FileTileProviderWrapper.fromSharedPreferences(RuntimeEnvironment.getApplication(), "7").open();
    }

    @Test
    public void layerListAddsEditsAndDeletesLayers() throws IOException {
        DipsMapNew map = MapsScreenTest.openMap();
        shadowOf(map).clickMenuItem(R.id.maps_configure_layer);
        ShadowActivity.IntentForResult listRequest = shadowOf(map).getNextStartedActivityForResult();
        // The list activity is built from the intent the map sent, so it starts as the map would
        // start it.
        ActivityController<TileProviderListActivity> controller = Robolectric.buildActivity(TileProviderListActivity.class, listRequest.intent).setup();
        TileProviderListActivity list = controller.get();

        shadowOf(list).clickMenuItem(R.id.menu_add);
        // Row 2 adds a URL layer, whose screen has the name preference set below.
        clickDialogRow(2);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        ((EditTextPreference) configure(add.intent).findPreference("name")).setText("Hills");
        // The list is paused before the result arrives and resumed after it, as when the
        // configuration screen covered it, so resuming reloads the saved layers.
        controller.pause();
        // Result code 2 matches the code the configuration screen sets once a folder is picked, as
        // folderPickedForALayerMarksItChanged checks.
        shadowOf(list).receiveResult(add.intent, 2, null);
        controller.resume();
        assertEquals("Hills", ((TileProviderWrapper) list.getListAdapter().getItem(0)).getName());
        // A new layer cancelled on its screen is not kept.
        shadowOf(list).clickMenuItem(R.id.menu_add);
        clickDialogRow(1);
        ConfigureTileProviderActivity cancelled = configure(shadowOf(list).getNextStartedActivityForResult().intent);
        // The screen's cancel menu item must finish it without a change result, so the list still
        // holds one layer after resuming.
        shadowOf(cancelled).clickMenuItem(R.id.menu_cancel);
        assertTrue(cancelled.isFinishing());
        controller.pause().resume();
        assertEquals(1, list.getListAdapter().getCount());

        // Tapping row 0 must reopen that layer's screen for editing with request code 102.
        list.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(102, edit.requestCode);
        ((EditTextPreference) configure(edit.intent).findPreference("name")).setText("Hills 2");
        controller.pause();
        shadowOf(list).receiveResult(edit.intent, 2, null);
        controller.resume();
        assertEquals("Hills 2", ((TileProviderWrapper) list.getListAdapter().getItem(0)).getName());

        // The menu item's info is overridden to point at row 0, because onContextItemSelected
        // reads the row from it.
        list.onContextItemSelected(new RoboMenuItem(R.id.menu_delete_ctx) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click is handled through the looper, so it is idled before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getListAdapter().getCount());
        // After the delete, the list must also report result code 2 to the map.
        assertEquals(2, shadowOf(list).getResultCode());
    }

    @Test
    public void folderPickedForALayerMarksItChanged() {
        // The extras name the wrapper class and layer id the configuration screen loads, here a
        // folder layer with id 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureTileProviderActivity.class)
                .putExtra("ConfigureTileProviderActivity.TileProviderClassName", FileTileProviderWrapper.class.getName())
                .putExtra("ConfigureTileProviderActivity.TileProviderId", "7");
        ActivityController<ConfigureTileProviderActivity> controller = Robolectric.buildActivity(ConfigureTileProviderActivity.class, intent).setup();
        ConfigureTileProviderActivity screen = controller.get();
        screen.onPreferenceClick(screen.findPreference("rootDir"));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;

        // The picker covers the screen, so the result arrives while it is paused.
        controller.pause();
        // The path comes back in the same Selection extra that addLayer uses.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("FilePickerActivity.Selection", "/sdcard/tiles"));
        controller.resume();

        // The picked folder must set result code 2 and show the path as the preference summary.
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("/sdcard/tiles", screen.findPreference("rootDir").getSummary());
    }
}
