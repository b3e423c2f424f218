/*
 * Drives the launcher activity under Robolectric against a scratch external-storage folder,
 * checking its list, folder navigation, context and options menus, imports from files, content and
 * NFC, shortcuts and start-up dialogs. Before each test, setUp prepares a mounted folder and marks
 * the current version as seen. writeLog and fieldRecords build logs in the logger's layout.
 * launch, tap, contextMenu, contextItem and press act on the screen and then drain the main
 * looper, so posted work has run before any assert. rows, itemIds and dialogText read back what is
 * shown. The helpers are static and public, so other test classes can reuse the same storage
 * setup.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.MagneticRecord;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.map.TileProviderRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DipsBrowser, the launcher: the log list, folders, file jobs, imports, shortcuts and start dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    /**
     * The application of the current test, reassigned in every setup. Static helpers such as
     * writeLog must therefore run after mountedStorageAndNoPendingUpgrade.
     */
    public static Application app;
    /**
     * A fixed location for records that carry one; fieldRecords gives it to three of its four
     * records.
     */
    public static final GpsPoint HERE = new GpsPoint(46.52, 6.63, 412, "8");
    /**
     * The folder the browser lists at its top level, prepared fresh for each test.
     */
    File root;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with the folder present and no upgrade
        // dialog pending.
        root = mountedStorageAndNoPendingUpgrade();
    }

    /** The app's log folder on mounted storage, with the current version already seen. */
    public static File mountedStorageAndNoPendingUpgrade() throws Exception {
        // Taken from Robolectric's environment, which is rebuilt for each test, so nothing from an
        // earlier test's application leaks in.
        app = RuntimeEnvironment.getApplication();
        // The browser checks the storage state. unmountedStorageShowsTheErrorRowInsteadOfCrashing
        // overrides this after setup with MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots across tests; each test has its own storage dir
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it is made accessible first; get(null) then
        // reads it without an instance.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The browser's top-level folder. Tests expect its absolute path as the action-bar
        // subtitle whenever the top level is shown.
        File root = new File(Environment.getExternalStorageDirectory(), "Rocklogger");
        // mkdirs does nothing when the folder already exists, and its result is ignored.
        root.mkdirs();
        // Storing the installed versionCode as lastVersion means the browser sees no version
        // change and shows no upgrade dialog.
        // upgradeDialogRunsTheMigrationsOnceAndStoresTheVersion stores a lower lastVersion to
        // force that dialog.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE).edit().putInt("lastVersion", version).commit();
        return root;
    }

    /** A log as the logger writes it: name, start line, notes, field line, then one record a line. */
    public static File writeLog(File dir, String stamp, String traverse, String notes, String... records) throws IOException {
        // The file name is the stamp plus .dips.csv, which is exactly the text the browser shows
        // as the row's first text.
        File f = new File(dir, stamp + ".dips.csv");
        try (FileWriter w = new FileWriter(f)) {
            // Four header lines: the traverse, a started line built from the stamp, the notes,
            // then the app's column line from R.string.format. The browser shows the first line as
            // a row's second text and the third line as its third text.
            w.write(traverse + "\n" + stamp + ": Logging started\n" + notes + "\n" + app.getString(R.string.format) + "\n");
            // Records follow the header one per line, as given. With no records the log holds only
            // the header.
            for (String r : records) w.write(r + "\n");
        }
        return f;
    }

    /** Records with and without a location, a photo and a magnetic one. */
    public static String[] fieldRecords() {
        // Four records in CSV form: a dip-direction record with a location, one with a null
        // location, a photo naming outcrop.jpg and a magnetic one.
        // importFromAFileCopiesTheLogAndItsPhoto relies on that photo name to find the photo to
        // copy.
        return new String[] {
                new DipDirectionStrikeRecord("2024/05/01 10:01:00", "planar:Bedding (S0)", "limestone", "", 35f, 120f, 0f, 3, HERE).toCsv(),
                new DipDirectionStrikeRecord("2024/05/01 10:02:00", "planar:Joint", "granite", "", 60f, 200f, 0f, 1, null).toCsv(),
                new PhotoRecord("2024/05/01 10:03:00", "", "", "outcrop.jpg", HERE).toCsv(),
                new MagneticRecord("2024/05/01 10:04:00", "", "", "", 48.5f, HERE).toCsv()};
    }

    public static DipsBrowser launch(Intent intent) {
        // setup() takes the activity through create, start, resume and its first layout.
        DipsBrowser a = Robolectric.buildActivity(DipsBrowser.class, intent).setup().get();
        // Runs the tasks posted to the main looper, so the browser's start-up work has finished
        // before asserts read the list or toasts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    public static DipsBrowser launch() {
        // A plain explicit intent with no action or data, as the launcher sends it.
        return launch(new Intent(app, DipsBrowser.class));
    }

    /** The first text of each row, as shown. */
    public static List<String> rows(DipsBrowser a) {
        // Asks the adapter for each view instead of reading ListView children, so rows are read
        // whether or not the list has been laid out.
        ListAdapter adapter = a.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position.
            View row = adapter.getView(i, null, a.getListView());
            rows.add(((TextView) row.findViewById(R.id.browser_text1)).getText().toString());
        }
        return rows;
    }

    public static int rowOf(DipsBrowser a, String name) {
        // Gives -1 when no row shows that text;
        // deleteRemovesAFileAndAnEmptyFolderButRefusesAFullOne uses this to check that a row is
        // gone.
        return rows(a).indexOf(name);
    }

    public static void tap(DipsBrowser a, int position) {
        ListView list = a.getListView();
        // Clicks with a freshly built view and uses the position as the id, which is what the
        // browser's item listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // An item click can post navigation or dialogs; idling lets them run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row: the context menu shows as a dialog of its items. */
    public static AlertDialog contextMenu(DipsBrowser a, int position) {
        ListView list = a.getListView();
        // A list that has not been laid out has no children. Laying it out at 480 by 2000 creates
        // the child views, so getChildAt can find the row to long-press.
        list.layout(0, 0, 480, 2000);
        // Clearing the latest dialog first means a row with no context menu gives null instead of
        // an earlier menu. The new-row and up-row checks rely on this.
        ShadowAlertDialog.reset();
        // Child indexes count from the first visible row, so the adapter position is shifted by
        // it.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static List<Integer> itemIds(AlertDialog menu) {
        List<Integer> ids = new ArrayList<>();
        // The null check in the loop condition gives an empty list for a missing menu instead of
        // throwing.
        for (int i = 0; menu != null && i < menu.getListView().getAdapter().getCount(); i++) {
            // Each entry of the menu dialog's list is the MenuItem itself, so its id can be read
            // directly.
            ids.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    public static void contextItem(DipsBrowser a, String name, int itemId) {
        // Finds the row by its shown text, so name must match that text exactly, for a log its
        // full file name.
        AlertDialog menu = contextMenu(a, rowOf(a, name));
        // The click goes by position within the dialog, so the item id is first turned into its
        // index in the menu's order.
        shadowOf(menu).clickOnItem(itemIds(menu).indexOf(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogText(Dialog d) {
        // Walks the whole decor view, so the title, message, custom views and button labels all
        // end up in the string.
        return texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // TextView covers Button and EditText too, so button labels and typed text appear as well.
        // Each text is followed by a bar: a title T and a button OK give "T|OK|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        // Visits the children in order, depth first; a view that is neither a TextView nor a
        // ViewGroup adds nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /**
     * Expects the support-library AlertDialog, and any other dialog class throws
     * ClassCastException. which is one of DialogInterface's BUTTON constants.
     */
    public static void press(Dialog d, int which) {
        ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        // Button handlers may post work such as list reloads; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsNewRowThenFoldersAndLogsNewestFirst() throws IOException {
        writeLog(root, "2024-05-01 10.00.00", "North traverse", "Cliff");
        writeLog(root, "2024-05-03 08.00.00", "East traverse", "Quarry");
        // Two logs and one folder whose name sorts between them, so the expected order shows
        // folders and logs mixed by name.
        new File(root, "2024-05-02 Field day").mkdir();
        DipsBrowser a = launch();

        assertEquals(root.getAbsolutePath(), a.getSupportActionBar().getSubtitle());
        // The new row always comes first. Every entry follows in descending name order, so a later
        // stamp comes first whether it is a folder or a log.
        assertEquals(Arrays.asList(app.getString(R.string.list_startnew), "2024-05-03 08.00.00.dips.csv",
                "2024-05-02 Field day", "2024-05-01 10.00.00.dips.csv"), rows(a));
        // Row 1 is the newer log. Its second and third texts are the traverse and notes header
        // lines that writeLog wrote.
        View log = a.getListView().getAdapter().getView(1, null, a.getListView());
        assertEquals("East traverse", ((TextView) log.findViewById(R.id.browser_text2)).getText().toString());
        assertEquals("Quarry", ((TextView) log.findViewById(R.id.browser_text3)).getText().toString());
        View folder = a.getListView().getAdapter().getView(2, null, a.getListView());
        // Only a folder shows the image; a log's image is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.browser_image).getVisibility());
        assertEquals(View.INVISIBLE, log.findViewById(R.id.browser_image).getVisibility());

        // Row 0 is the new row. It starts the create screen with the current folder as the
        // directory extra.
        tap(a, 0);
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(DipsCreate.class.getName(), create.getComponent().getClassName());
        assertEquals(root.getAbsolutePath(), create.getStringExtra("com.zaltaza.dips.directory"));
    }

    @Test
    public void folderOpensWithAnUpRowAndBackGoesUpThenLeaves() throws IOException {
        File sub = new File(root, "Site A");
        sub.mkdir();
        writeLog(sub, "2024-05-01 10.00.00", "In site A", "");
        DipsBrowser a = launch();

        // Opening a folder lists it with the new row, then an up row shown as "..", then the
        // folder's contents.
        tap(a, rowOf(a, "Site A"));
        assertEquals(sub.getAbsolutePath(), a.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList(app.getString(R.string.list_startnew), "..", "2024-05-01 10.00.00.dips.csv"), rows(a));
        // Row 1 is the up row; tapping it returns to the parent folder.
        tap(a, 1);
        assertEquals(root.getAbsolutePath(), a.getSupportActionBar().getSubtitle());

        tap(a, rowOf(a, "Site A"));
        // Back inside a subfolder goes up one level and keeps the activity open; back at the top
        // level finishes it.
        a.onBackPressed();
        assertEquals(root.getAbsolutePath(), a.getSupportActionBar().getSubtitle());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void contextMenusOfALogAFolderAKmlAndNoneForTheNewAndUpRows() throws IOException {
        writeLog(root, "2024-05-01 10.00.00", "North", "");
        new File(root, "Site A").mkdir();
        new File(root, "kml").mkdir();
        new File(root, "kml/2024-05-01 10.00.00.dips.kml").createNewFile();
        DipsBrowser a = launch();

        AlertDialog log = contextMenu(a, rowOf(a, "2024-05-01 10.00.00.dips.csv"));
        assertEquals("2024-05-01 10.00.00.dips.csv", shadowOf(log).getTitle().toString());
        // A log row's menu has the file name as its title and these nine items in this fixed
        // order. The lists are compared by id, so any reordering fails.
        assertEquals(Arrays.asList(R.id.b_reopen_continue_ctx, R.id.b_edit_ctx, R.id.b_open_stereonet_ctx,
                R.id.b_open_map_ctx, R.id.b_open_ctx, R.id.b_email_ctx, R.id.b_export_kml_ctx, R.id.b_print_ctx,
                R.id.b_delete_ctx), itemIds(log));
        // A folder offers only open and delete.
        assertEquals(Arrays.asList(R.id.b_open_ctx, R.id.b_delete_ctx), itemIds(contextMenu(a, rowOf(a, "Site A"))));
        // Row 0, the new row, shows no menu, so the reset dialog record stays null.
        assertNull(contextMenu(a, 0));

        // Inside the kml folder, row 2 is the kml file, after the new and up rows. Its first menu
        // item is titled open_kml_earth.
        tap(a, rowOf(a, "kml"));
        AlertDialog kml = contextMenu(a, 2);
        assertEquals(app.getString(R.string.open_kml_earth),
                ((MenuItem) kml.getListView().getAdapter().getItem(0)).getTitle().toString());
        // The up row, like the new row, has no context menu.
        assertNull(contextMenu(a, 1));
    }

    @Test
    public void deleteRemovesAFileAndAnEmptyFolderButRefusesAFullOne() throws IOException {
        File log = writeLog(root, "2024-05-01 10.00.00", "North", "");
        File empty = new File(root, "Empty");
        empty.mkdir();
        File full = new File(root, "Full");
        full.mkdir();
        writeLog(full, "2024-05-02 10.00.00", "Kept", "");
        DipsBrowser a = launch();

        // Deleting a log first asks with the fdelete_warn text. Confirming removes the file and
        // its row.
        contextItem(a, log.getName(), R.id.b_delete_ctx);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(confirm).contains(app.getString(R.string.fdelete_warn)));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(log.exists());
        assertEquals(-1, rowOf(a, log.getName()));

        // An empty folder is confirmed with the dir_delete_warn text and then removed.
        contextItem(a, "Empty", R.id.b_delete_ctx);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.dir_delete_warn)));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(empty.exists());

        // A folder that still holds a log stays after confirming, and dir_delete_fail is toasted.
        contextItem(a, "Full", R.id.b_delete_ctx);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(full.exists());
        assertEquals(app.getString(R.string.dir_delete_fail), ShadowToast.getTextOfLatestToast());
        // Only the new row and the kept folder remain, which shows the list was reloaded after
        // each delete.
        assertEquals(Arrays.asList(app.getString(R.string.list_startnew), "Full"), rows(a));
    }

    private static void newFolder(DipsBrowser a, String name) {
        // Calls the options handler directly with a fake item, so no action bar is involved.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.b_new_dir_menu));
        // appcompat's custom frame holds the view given to the dialog; its first child is taken as
        // the name field.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newFolderIsAddedButAnEmptyNameOrASlashIsRefused() {
        DipsBrowser a = launch();
        newFolder(a, "Site B");
        assertTrue(new File(root, "Site B").isDirectory());
        // Success toasts the folder's path relative to the top folder, with a leading slash,
        // followed by the added text.
        assertEquals("/Site B " + app.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(a).contains("Site B"));

        // Reset so that the next check sees only toasts raised by the empty-name attempt.
        ShadowToast.reset();
        // An empty name is ignored without any toast.
        newFolder(a, "");
        assertNull(ShadowToast.getTextOfLatestToast());
        // A name with a slash is refused before anything is created, so no folder for its first
        // part appears.
        newFolder(a, "a/b");
        assertEquals(app.getString(R.string.new_directory_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "a").exists());
        // A name that already exists toasts new_directory_exists.
        newFolder(a, "Site B");
        assertEquals(app.getString(R.string.new_directory_exists), ShadowToast.getTextOfLatestToast());
        // Only the new row and the one folder are listed, so the refused names added no rows.
        assertEquals(2, rows(a).size());
    }

    /**
     * Checks the extras the logger reads: the log's folder and file name, the traverse from its
     * first header line, and a description extra asserted as the literal "Not used".
     */
    public static void assertLoggerStartedWith(Intent logger, File log, String traverse) {
        assertEquals(DipsLogger.class.getName(), logger.getComponent().getClassName());
        assertEquals(log.getParent(), logger.getStringExtra("com.zaltaza.dips.directory"));
        assertEquals(log.getName(), logger.getStringExtra("com.zaltaza.dips.filename"));
        assertEquals(traverse, logger.getStringExtra("com.zaltaza.dips.traverse"));
        assertEquals("Not used", logger.getStringExtra("com.zaltaza.dips.description"));
    }

    @Test
    public void continueStartsTheLoggerWithTheChosenOrTheNewestLog() throws IOException {
        File older = writeLog(root, "2024-05-01 10.00.00", "North", "");
        File newest = writeLog(root, "2024-05-03 10.00.00", "East", "");
        DipsBrowser a = launch();

        // From a row's menu, the chosen log is continued even though a newer one exists.
        contextItem(a, older.getName(), R.id.b_reopen_continue_ctx);
        assertLoggerStartedWith(shadowOf(a).getNextStartedActivity(), older, "North");

        // From the options menu, the newest log by name is picked.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.b_reopen_continue_menu));
        assertLoggerStartedWith(shadowOf(a).getNextStartedActivity(), newest, "East");
        // Continuing from the options menu also reports the continue_logging shortcut as used, as
        // seen through Robolectric's ShortcutManager shadow.
        assertEquals(Arrays.asList("continue_logging"),
                shadowOf(app.getSystemService(android.content.pm.ShortcutManager.class)).getReportedShortcutsUsed());
    }

    @Test
    public void continueWithNoLogSaysSo() {
        DipsBrowser a = launch();
        // With no logs in the folder, nothing starts and reopen_continue_no_existing is toasted.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.b_reopen_continue_menu));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.reopen_continue_no_existing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableStorageAsksForThePermissionThenListsOnceGranted() throws IOException {
        // Removes the empty folder so that a link can take its path.
        root.delete();
        // The link points at a target that is never created, so listing the top folder fails.
        Files.createSymbolicLink(root.toPath(), new File(root.getParent(), "gone").toPath());
        DipsBrowser a = launch();
        String[] error = {app.getString(R.string.file_error_title), app.getString(R.string.file_error_rw_external_storage_permission_rationale)};
        // The list shows the new row followed by an error row titled file_error_title.
        assertEquals(Arrays.asList(app.getString(R.string.list_startnew), error[0]), rows(a));

        // While storage fails, the new row shows the permission rationale instead of starting the
        // create screen.
        tap(a, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(ask).contains(error[1]));
        // Neutral opens the system app-details settings for this package.
        press(ask, DialogInterface.BUTTON_NEUTRAL);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zaltaza.dips", settings.getDataString());

        // Tapping the error row requests read and write external storage together.
        tap(a, 1);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // A denial of both permissions leaves the error row in place.
        a.onRequestPermissionsResult(101, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(error[0], rows(a).get(1));

        // Granting through the shadow and deleting the link lets the browser create the real
        // folder when the granted result arrives.
        shadowOf(app).grantPermissions(asked);
        root.delete();
        a.onRequestPermissionsResult(101, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(root.isDirectory());
        // The new folder is empty, so only the new row is listed.
        assertEquals(Arrays.asList(app.getString(R.string.list_startnew)), rows(a));
    }

    @Test
    public void unmountedStorageShowsTheErrorRowInsteadOfCrashing() {
        // Set after setUp, so it overrides the mounted state that setUp put in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DipsBrowser a = launch();
        // Removed storage is reported with a non-fatal toast and the error row, and launch still
        // returns an activity.
        assertEquals(app.getString(R.string.file_error_sd_notfatal), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(a).contains(app.getString(R.string.file_error_title)));
    }

    @Test
    public void importFromAFileCopiesTheLogAndItsPhoto() throws IOException {
        // The source sits in another folder of external storage, outside the log folder.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        File source = writeLog(downloads, "2024-04-01 09.00.00", "Shared", "", fieldRecords());
        // The photos folder is named after the log's stamp plus _photos; the photo record from
        // fieldRecords names outcrop.jpg inside it.
        File photos = new File(downloads, "2024-04-01 09.00.00_photos");
        photos.mkdirs();
        Files.write(new File(photos, "outcrop.jpg").toPath(), new byte[] {1, 2, 3});

        // A VIEW intent with a file URI is handled at launch. The log is copied into the top
        // folder under the same name, and its photo is copied into a matching photos folder there.
        DipsBrowser a = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(source)));
        File imported = new File(root, source.getName());
        assertTrue(imported.isFile());
        assertTrue(new File(root, "2024-04-01 09.00.00_photos/outcrop.jpg").isFile());
        // The toast is the file name, a space, then import_file_success.
        assertEquals(source.getName() + " " + app.getString(R.string.import_file_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(a).contains(source.getName()));

        // the app's own private files stay private
        File own = writeLog(app.getFilesDir(), "2024-04-01 11.00.00", "Private", "");
        // A file URI into getFilesDir copies nothing and toasts import_file_fail.
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(own)));
        assertFalse(new File(root, own.getName()).exists());
        assertEquals(app.getString(R.string.import_file_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importFromContentCopiesTheStreamUnderItsDisplayName() throws IOException {
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        File source = writeLog(downloads, "2024-04-02 09.00.00", "Mailed", "");
        // A content URI instead of a file URI. The copy in the top folder must match the source
        // byte for byte, under the source's name.
        launch(new Intent(Intent.ACTION_VIEW, FileUtility.getFileUri(app, source)));
        assertEquals(new String(Files.readAllBytes(source.toPath())),
                new String(Files.readAllBytes(new File(root, source.getName()).toPath())));
    }

    @Test
    public void importFromAnNfcMessageWritesEachLogRecord() throws IOException {
        String name = "2024-04-03 09.00.00.dips.csv";
        // A minimal log: the traverse, a start line, the notes and a column line.
        byte[] log = "Beamed\n2024/04/03\nNotes\nTime,Mode\n".getBytes("UTF-8");
        // The external-type record's type is the app's package, then ":csv/", then the file name;
        // its payload is the log itself. An application record follows it.
        NdefMessage message = new NdefMessage(new NdefRecord[] {
                new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, ("com.zaltaza.dips:csv/" + name).getBytes("UTF-8"), new byte[0], log),
                NdefRecord.createApplicationRecord("com.zaltaza.dips")});
        // Delivered as NDEF_DISCOVERED, with the message array in the standard NFC extra.
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});

        DipsBrowser a = launch(intent);
        // Reads the first line only when the row exists. A missing row compares "Beamed" with null
        // and fails, so this one assert covers both the row and the file's content.
        assertEquals("Beamed", rows(a).contains(name) ? new String(Files.readAllBytes(new File(root, name).toPath())).split("\n")[0] : null);
        assertEquals(name + " " + app.getString(R.string.import_file_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueShortcutOpensItsLogTheNewestOrRemovesAGoneOne() throws IOException {
        File log = writeLog(root, "2024-05-01 10.00.00", "North", "");
        File newest = writeLog(root, "2024-05-02 10.00.00", "East", "");
        // The continue shortcut's action, aimed explicitly at the browser.
        Intent shortcut = new Intent("com.zaltaza.dips.CONTINUE_WITH_LAST").setClass(app, DipsBrowser.class);

        // logFileId is the log's path relative to external storage, starting with a slash and the
        // top folder's name.
        DipsBrowser a = launch(new Intent(shortcut).putExtra("logFileId", "/Rocklogger/" + log.getName()));
        assertLoggerStartedWith(shadowOf(a).getNextStartedActivity(), log, "North");

        // Without logFileId, the newest log is opened.
        a = launch(shortcut);
        assertLoggerStartedWith(shadowOf(a).getNextStartedActivity(), newest, "East");

        // A logFileId naming a missing file starts nothing and toasts shortcut_disabled_deleted.
        // It also leaves the upgrade shortcut as the only dynamic shortcut.
        a = launch(new Intent(shortcut).putExtra("logFileId", "/Rocklogger/deleted.dips.csv"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(app.getString(R.string.shortcut_disabled_deleted), ShadowToast.getTextOfLatestToast());
        List<android.content.pm.ShortcutInfo> dynamic = app.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, dynamic.size());
        assertEquals("upgrade", dynamic.get(0).getId());
        assertEquals("com.zaltaza.dips.SHOW_UPGRADE_FROM_SHORTCUTS", dynamic.get(0).getIntent().getAction());
    }

    @Test
    public void upgradeShortcutShowsTheUpgradeDialogInTheFreeTier() {
        // In the free tier, the upgrade action opens a dialog titled shortcut_upgrade_title at
        // launch.
        launch(new Intent("com.zaltaza.dips.SHOW_UPGRADE_FROM_SHORTCUTS").setClass(app, DipsBrowser.class));
        assertEquals(app.getString(R.string.shortcut_upgrade_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void upgradeDialogRunsTheMigrationsOnceAndStoresTheVersion() throws Exception {
        // Raising the installed versionCode above the stored lastVersion of 11 makes the browser
        // see an upgrade on start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 70;
        SharedPreferences settings = app.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
        // Old settings that the checks below look at afterwards: a pitch calibration and a UTM
        // display flag.
        settings.edit().putInt("lastVersion", 11).putFloat("loggerPitchCalibration", 2f).putBoolean("loggerDisplayUTM", true).commit();
        SharedPreferences planes = app.getSharedPreferences("DipsPlaneFile", Context.MODE_PRIVATE);
        // Two planes under keys 0 and 1; after the upgrade, three more are expected under keys 2
        // to 4.
        planes.edit().putString("0", "Bedding (S0)").putString("1", "Fault").commit();

        org.robolectric.android.controller.ActivityController<DipsBrowser> c = Robolectric.buildActivity(DipsBrowser.class).setup();
        Dialog about = ShadowDialog.getLatestDialog();
        // setup alone is enough for the about dialog with the upgraded text to be showing.
        assertTrue(dialogText(about).contains(app.getString(R.string.settings_about_upgraded)));
        press(about, DialogInterface.BUTTON_POSITIVE);

        // After confirming, the new version is stored, so the next start compares against 70.
        assertEquals(70, settings.getInt("lastVersion", 0));
        assertEquals(Arrays.asList("Bedding (S0)", "Fault", "Cleavage (S2)", "Vein", "Joint"),
                Arrays.asList(planes.getString("0", null), planes.getString("1", null), planes.getString("2", null),
                        planes.getString("3", null), planes.getString("4", null)));
        // The pitch calibration key is gone, and with the UTM flag set the location display mode
        // reads 2.
        assertFalse(settings.contains("loggerPitchCalibration"));
        assertEquals(2, settings.getInt("loggerLocationDisplayMode", 0));
        // Two tile providers are present after the upgrade.
        assertEquals(2, new TileProviderRegistry(app).loadProviders().size());

        // Resetting, then pausing and resuming, checks that nothing runs again: no dialog appears
        // and the plane count stays at 5 instead of growing.
        ShadowDialog.reset();
        c.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, planes.getAll().size());
    }

    @Test
    public void unlockerInstalledButNotRunOffersToOpenItOrRestart() {
        // Installs a package with a label and a launcher activity, so the browser finds it
        // installed at start-up.
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = "com.zaltaza.dipsunlock";
        unlocker.applicationInfo = new ApplicationInfo();
        unlocker.applicationInfo.packageName = unlocker.packageName;
        unlocker.applicationInfo.nonLocalizedLabel = "Dips Unlocker";
        shadowOf(app.getPackageManager()).installPackage(unlocker);
        android.content.ComponentName main = new android.content.ComponentName(unlocker.packageName, "com.zaltaza.dipsunlock.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcherFilter());

        DipsBrowser a = launch();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog names the package by its label.
        assertTrue(dialogText(offer).contains("Dips Unlocker"));
        // Positive starts the installed package's launcher activity.
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.zaltaza.dipsunlock", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        // Neutral on the same dialog kills this process and schedules an alarm whose intent
        // relaunches the browser.
        press(offer, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(DipsBrowser.class.getName(), shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
    }

    private static android.content.IntentFilter launcherFilter() {
        // A MAIN/LAUNCHER filter, so the package manager resolves the added activity as the
        // package's launch entry.
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        return f;
    }
}
