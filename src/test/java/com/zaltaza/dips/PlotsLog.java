/*
 * Test helpers that build a dips log file in the Rocklogger folder of external storage, write
 * photo files next to it, and reach screens through DipsBrowser the way a user would. dip and
 * photo make records at the fixed point HERE, and write saves them under a four-line header.
 * fromBrowser finds the log's row in the browser's list and fires a context menu item on it, and
 * plotFromBrowser goes one step further into the plot list. Every call writes to the same fixed
 * file name, so a second write replaces the first log.
 */
package com.zaltaza.dips;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.PhotoRecord;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helpers of the Plots*Test classes: a log in the app's folder written as the logger writes it,
 * its photos, and the screens opened as DipsBrowser's context menu opens them.
 */
final class PlotsLog {
    static final GpsPoint HERE = new GpsPoint(46.52, 6.63, 412, "8");

    private PlotsLog() {
    }

    static DipDirectionStrikeRecord dip(String time, String plane, float dip, float dipDirection) {
        // Every record is dated on the same day as the log file's name, with only the time taken
        // from the caller.
        return new DipDirectionStrikeRecord("2017/05/04 " + time, plane, "granite", "", dip, dipDirection, 0f, 1, HERE);
    }

    static PhotoRecord photo(String time, String photoName) {
        return new PhotoRecord("2017/05/04 " + time, "planar:Joint", "", photoName, HERE);
    }

    static File write(BaseRecord... records) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "Rocklogger");
        dir.mkdirs();
        File file = new File(dir, "2017-05-04 14.03.12.dips.csv");
        try (FileWriter w = new FileWriter(file)) {
            // The header lines are a traverse name, a start time, a location and the app's format
            // string, followed by one CSV line per record.
            w.write("Traverse A\n2017/05/04 14:03:12\nNorth cliff\n" + context.getString(R.string.format) + "\n");
            for (BaseRecord record : records) {
                w.write(record.toCsv() + "\n");
            }
        }
        return file;
    }

    /** A photo in the log's image folder: a real JPEG, or bytes no decoder reads. */
    static File photoFile(File log, String name, boolean readable) throws IOException {
        // The folder comes from FileUtility for this log, so the photos land where the app looks
        // for them.
        File dir = FileUtility.getImageDirectory(log, RuntimeEnvironment.getApplication());
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (readable) {
                // A blank 280 by 210 bitmap, compressed as JPEG at quality 90, gives a file any
                // decoder can read.
                Bitmap.createBitmap(280, 210, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write("not a picture".getBytes("UTF-8"));
            }
        }
        return file;
    }

    /** The intent DipsBrowser's context menu item (b_edit_ctx, b_open_stereonet_ctx) sends for the log. */
    static Intent fromBrowser(File log, int itemId) {
        // Storage is mounted and permissions are granted before the browser is built, so it can
        // list the folder when it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DipsBrowser browser = Robolectric.buildActivity(DipsBrowser.class).setup().get();
        // fileList is a private field read by reflection; column 0 of each row holds the file name
        // matched below.
        RecordList rows = ReflectionHelpers.getField(browser, "fileList");
        for (int i = 0; i < rows.size(); i++) {
            if (log.getName().equals(rows.getElement(i, 0))) {
                browser.onContextItemSelected(contextItem(itemId, i));
                return shadowOf(browser).getNextStartedActivity();
            }
        }
        // fail throws, so the null return is never reached.
        fail("the browser does not list " + log);
        return null;
    }

    /** The intent the plot list's button (cr_button_plot_*) sends, all records checked. */
    static Intent plotFromBrowser(File log, int buttonId) {
        // The plot list is opened with the intent from the browser's stereonet item, so it starts
        // with this log's records.
        DipsPlotRecordList list = Robolectric.buildActivity(DipsPlotRecordList.class,
                fromBrowser(log, R.id.b_open_stereonet_ctx)).setup().get();
        list.findViewById(buttonId).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /** A context menu item as the framework hands it over for the row at position. */
    static MenuItem contextItem(int itemId, final int position) {
        // RoboMenuItem gives no menu info by default, so getMenuInfo is overridden. It returns the
        // row's position, also used as its id, with no target view.
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }
}
