/*
 * A launcher run outside the test suite. `main` runs the single test through JUnitCore, prints
 * failure traces and exits 0 or 1. The test mounts external storage, copies the files from the
 * folder in DIPS_LOGS into the app's Rocklogger folder, and starts DipsBrowser. It then prints the
 * title and subtitle, every list row, the options menu items and any dialog on show. `texts` walks
 * a view tree depth first and is shared with StartWear.
 */
package com.zaltaza.dips;

import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Headless "start the app": launches the launcher DipsBrowser under Robolectric and prints what a
 * user would see. Logs in the folder named by the environment variable DIPS_LOGS are placed in the
 * app's log folder first.
 * Run: DIPS_LOGS=/some/dir mvn -q test-compile exec:exec@start   (not a surefire test: no "Test" suffix)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartApp.class);
        // Traces go to standard error, and the exit code lets a script tell a failed start from a
        // good one.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The storage is mounted first so the activity can find the logs placed below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File appDir = new File(Environment.getExternalStorageDirectory(), "Rocklogger");
        appDir.mkdirs();
        String logs = System.getenv("DIPS_LOGS");
        // listFiles is null when the variable is unset or the folder cannot be listed, and the
        // loop then copies nothing.
        File[] placed = logs == null ? null : new File(logs).listFiles();
        for (int i = 0; placed != null && i < placed.length; i++) {
            // Only plain files are copied, not subfolders. Files.copy without options fails if a
            // file of that name is already in the app folder.
            if (placed[i].isFile()) Files.copy(placed[i].toPath(), new File(appDir, placed[i].getName()).toPath());
        }
        try (ActivityController<DipsBrowser> c = Robolectric.buildActivity(DipsBrowser.class).setup()) {
            DipsBrowser a = c.get();
            System.out.println("[" + a.getTitle() + "] " + a.getSupportActionBar().getSubtitle());
            ListView list = a.getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  row " + i + ":" + texts(list.getAdapter().getView(i, null, list)));
            }
            // A PopupMenu only provides an empty Menu. The activity's own create and prepare calls
            // fill it, as the action bar would.
            Menu menu = new PopupMenu(a, list).getMenu();
            a.onCreateOptionsMenu(menu);
            a.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("  menu: " + menu.getItem(i).getTitle());
            }
            // The latest dialog may already be dismissed, so it is printed only while showing.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                System.out.println("  dialog:" + texts(d.getWindow().getDecorView()));
            }
        }
    }

    /** The visible texts below a view, in order; the watch start prints with it too. */
    static String texts(View v) {
        // Only visible, non-empty texts are printed; a hidden parent does not hide its children
        // here.
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return v.getVisibility() == View.VISIBLE && t.length() > 0 ? " \"" + t + "\"" : "";
        }
        StringBuilder b = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
