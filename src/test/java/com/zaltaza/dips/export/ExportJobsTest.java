/*
 * Tests DipsBrowser's context-menu export jobs on a storage root prepared by BrowserJobsTest
 * helpers. Each test launches the browser, uses contextItem to pick a menu entry on a row named by
 * file, then checks what the screen started, toasted, wrote to disk or loaded into a WebView. KML
 * export and printing first show an upgrade dialog, and are then switched on by setting the
 * screen's private boolean with reflection. KML output is parsed with JDOM in the KML 2.2
 * namespace, and printing is observed through the PrintedWebView shadow. The last test checks that
 * ShortcutFactory ranks dynamic shortcuts by how often each log was used and drops logs whose
 * files are gone.
 */
package com.zaltaza.dips.export;

import static com.zaltaza.dips.BrowserJobsTest.app;
import static com.zaltaza.dips.BrowserJobsTest.contextItem;
import static com.zaltaza.dips.BrowserJobsTest.fieldRecords;
import static com.zaltaza.dips.BrowserJobsTest.launch;
import static com.zaltaza.dips.BrowserJobsTest.rowOf;
import static com.zaltaza.dips.BrowserJobsTest.tap;
import static com.zaltaza.dips.BrowserJobsTest.writeLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.webkit.WebView;

import com.zaltaza.dips.BrowserJobsTest;
import com.zaltaza.dips.DipsBrowser;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.R;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The export jobs of a log's context menu in DipsBrowser: KML, share, print, open; and the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobsTest {

    /**
     * JDOM matches children by namespace as well as name, so without this namespace every getChild
     * call on the export would return null.
     */
    private static final Namespace KML = Namespace.getNamespace("http://www.opengis.net/kml/2.2");
    private File root;
    private File log;
    private File photo;

    @Before
    public void aLogWithAPhoto() throws Exception {
        root = BrowserJobsTest.mountedStorageAndNoPendingUpgrade();
        // The log gets a title, a subtitle and the shared field records. The KML test expects
        // three placemarks from these records and the print test expects four record blocks.
        log = writeLog(root, "2024-05-01 10.00.00", "North traverse", "Cliff", fieldRecords());
        // The photo sits in a folder named after the log with "_photos" appended, which is where
        // share, print and open all look for it.
        photo = new File(root, "2024-05-01 10.00.00_photos/outcrop.jpg");
        photo.getParentFile().mkdirs();
        // Only the photo's existence matters, so three bytes are enough.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
    }

    /** Sets the screen's own licence flag, as its licence check does when the feature is bought. */
    private static void licensed(DipsBrowser a, String flag) throws Exception {
        // A flag name that matches no field makes getDeclaredField throw, and that fails the test.
        Field f = DipsBrowser.class.getDeclaredField(flag);
        f.setAccessible(true);
        f.setBoolean(a, true);
    }

    /**
     * Reads the title of the most recently shown alert dialog, which is how each test tells which
     * upgrade dialog a locked feature opened.
     */
    private static String upgradeDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void kmlExportWritesOnePlacemarkPerLocatedRecordBehindTheUpgradeDialog() throws Exception {
        DipsBrowser a = launch();
        contextItem(a, log.getName(), R.id.b_export_kml_ctx);
        assertEquals(app.getString(R.string.b_export_kml_menu), upgradeDialogTitle());
        // While unlicensed nothing is written, not even the kml folder.
        assertFalse(new File(root, "kml").exists());
        // The dialog's positive button sends the user to the store page of the unlock package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("market://details?id=com.zaltaza.dipsunlock"), shadowOf(a).getNextStartedActivity().getData());

        licensed(a, "kmlWriterEnabled");
        contextItem(a, log.getName(), R.id.b_export_kml_ctx);

        // The export goes to a kml folder under the root and keeps the log's base name.
        File kml = new File(root, "kml/2024-05-01 10.00.00.dips.kml");
        assertEquals(app.getString(R.string.b_kml_exported1) + "/Rocklogger/kml/" + kml.getName() + "\n"
                + app.getString(R.string.b_kml_exported2), ShadowToast.getTextOfLatestToast());
        // After export the kml folder appears as a row of the list; it is not the first row.
        assertTrue(rowOf(a, "kml") > 0);
        Element document = new SAXBuilder().build(kml).getRootElement().getChild("Document", KML);
        assertEquals(log.getName(), document.getChildText("name", KML));
        assertEquals("North traverse\nCliff", document.getChildText("description", KML));
        List<Element> placemarks = document.getChildren("Placemark", KML);
        assertEquals(3, placemarks.size());
        Element dip = placemarks.get(0);
        Element icon = dip.getChild("Style", KML).getChild("IconStyle", KML);
        assertTrue(icon.getChild("Icon", KML).getChildText("href", KML).endsWith("/strikedip_blue.png"));
        assertEquals("300", icon.getChildText("heading", KML));
        assertEquals("#balloonStyleDipStrike", dip.getChildText("styleUrl", KML));
        // KML lists coordinates as longitude, latitude and altitude, so the record's location
        // shows up in that order.
        assertEquals("6.63,46.52,0", dip.getChild("Point", KML).getChildText("coordinates", KML));
        assertEquals("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png", placemarks.get(1).getChild("Style", KML)
                .getChild("IconStyle", KML).getChild("Icon", KML).getChildText("href", KML));
        assertTrue(placemarks.get(2).getChild("Style", KML).getChild("IconStyle", KML).getChild("Icon", KML)
                .getChildText("href", KML).endsWith("/magnet.png"));
    }

    /**
     * Unwraps the chooser to reach the ACTION_SEND_MULTIPLE intent inside it and returns its
     * attached URIs.
     */
    private static List<Uri> streams(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareSendsTheLogItsPhotosAndWhenLicensedAFreshKml() throws Exception {
        // An empty log file has no header lines, so it has no title or subtitle to describe.
        File empty = new File(root, "2024-05-02 10.00.00.dips.csv");
        assertTrue(empty.createNewFile());
        DipsBrowser a = launch();
        contextItem(a, log.getName(), R.id.b_email_ctx);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Unlicensed, the share holds the log first and then its photo, with no KML.
        assertEquals(Arrays.asList(FileUtility.getFileUri(app, log), FileUtility.getFileUri(app, photo)), streams(chooser));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is the email_subject string, the log's file name and its title, joined by
        // single spaces.
        assertEquals(app.getString(R.string.email_subject) + " " + log.getName() + " North traverse", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the title and the subtitle on their own lines, followed by a "<name
        // ...>" attachment note.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("North traverse\nCliff\n<" + log.getName() + " "));
        // A log with no header lines yet is shared with an empty description.
        contextItem(a, empty.getName(), R.id.b_email_ctx);
        Intent emptySend = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("<" + empty.getName() + " " + app.getString(R.string.attached) + ">", emptySend.getStringExtra(Intent.EXTRA_TEXT));

        licensed(a, "kmlWriterEnabled");
        contextItem(a, log.getName(), R.id.b_email_ctx);
        List<Uri> withKml = streams(shadowOf(a).getNextStartedActivity());
        // Once licensed, a fresh KML is written and attached third, after the log and the photo.
        assertEquals(FileUtility.getFileUri(app, new File(root, "kml/2024-05-01 10.00.00.dips.kml")), withKml.get(2));
    }

    /** Keeps the off-screen WebView the report is loaded into. */
    @Implements(WebView.class)
    public static class PrintedWebView extends ShadowWebView {
        /**
         * The field is static so the test can reach the WebView the browser created inside itself.
         * It persists across tests, so the print test clears it first.
         */
        static WebView last;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Calling super keeps ShadowWebView's own record, which getLastLoadDataWithBaseURL
            // reads, before the real view is kept.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = real;
        }
    }

    @Test
    @Config(shadows = PrintedWebView.class)
    public void printLoadsTheReportWithOneBlockPerRecordThenPrintsIt() throws Exception {
        PrintedWebView.last = null;
        DipsBrowser a = launch();
        contextItem(a, log.getName(), R.id.b_print_ctx);
        assertEquals(app.getString(R.string.l_print_menu), upgradeDialogTitle());
        // While unlicensed, no report is loaded at all.
        assertNull(PrintedWebView.last);

        licensed(a, "printLogsEnabled");
        contextItem(a, log.getName(), R.id.b_print_ctx);
        ShadowWebView web = shadowOf(PrintedWebView.last);
        String html = web.getLastLoadDataWithBaseURL().data;
        // With the app's asset folder as base URL, relative references in the report resolve to
        // bundled assets.
        assertEquals("file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);
        // The split gives one more piece than there are matches, so subtracting 1 counts the
        // record blocks, here 4.
        assertEquals(4, html.split("<div class=\"log log_").length - 1);
        assertTrue(html.contains("<h2>" + log.getName() + "</h2>\nNorth traverse<br />\nCliff"));
        assertTrue(html.contains("<img src=\"file://" + photo.getAbsolutePath() + "\">"));
        // The $records$ placeholder in the template must be fully replaced.
        assertFalse(html.contains("$records$"));

        // The WebView's client is the PrintPageListener that holds the job name and the printer.
        // Finishing the page triggers the print, and afterwards its webView reference is cleared.
        PrintPageListener printer = (PrintPageListener) web.getWebViewClient();
        assertEquals("2024-05-01 10.00.00.dips", printer.webPrinter.jobName);
        printer.onPageFinished(PrintedWebView.last, "file:///android_asset/");
        assertNull(printer.webPrinter.webView);
    }

    @Test
    public void openSendsAViewIntentForALogAPhotoAndAKml() throws Exception {
        DipsBrowser a = launch();
        contextItem(a, log.getName(), R.id.b_open_ctx);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
        assertEquals(FileUtility.getFileUri(app, log), view.getData());
        // The viewer gets read access to the content URI through this grant flag.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Tapping the photos folder opens it, so its files become rows.
        tap(a, rowOf(a, "2024-05-01 10.00.00_photos"));
        contextItem(a, "outcrop.jpg", R.id.b_open_ctx);
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals("image/*", image.getType());
        assertEquals(FileUtility.getFileUri(app, photo), image.getData());

        // An empty KML file is enough; opening it depends only on its name and on which apps can
        // handle it.
        File kml = new File(root, "kml/2024-05-01 10.00.00.dips.kml");
        kml.getParentFile().mkdirs();
        kml.createNewFile();
        // Back returns to the parent folder, where the kml folder row can be tapped.
        a.onBackPressed();
        tap(a, rowOf(a, "kml"));
        contextItem(a, kml.getName(), R.id.b_open_ctx);
        // With no activity for the KML type, open falls back to the store page for the package
        // that would view it.
        assertEquals(Uri.parse("market://details?id=com.google.earth"), shadowOf(a).getNextStartedActivity().getData());

        // Registers an activity with a filter for the KML MIME type and the content scheme, so the
        // open intent now resolves and is aimed at that package.
        ComponentName earth = new ComponentName("com.google.earth", "com.google.earth.EarthActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(earth);
        IntentFilter kmlFilter = new IntentFilter(Intent.ACTION_VIEW);
        kmlFilter.addDataType("application/vnd.google-earth.kml+xml");
        kmlFilter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(earth, kmlFilter);
        contextItem(a, kml.getName(), R.id.b_open_ctx);
        Intent inEarth = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.earth", inEarth.getPackage());
        assertEquals(FileUtility.getFileUri(app, kml), inEarth.getData());
    }

    @Test
    public void openWithNoAppForItSaysSo() {
        DipsBrowser a = launch();
        // Makes Robolectric fail to start any intent that resolves to no activity, as a device
        // would, so the browser's no-activity path runs.
        shadowOf(app).checkActivities(true);
        tap(a, rowOf(a, "2024-05-01 10.00.00_photos"));
        contextItem(a, "outcrop.jpg", R.id.b_open_ctx);
        assertEquals(app.getString(R.string.error_no_activity_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutsListTheMostUsedLogsMostUsedFirst() throws Exception {
        File east = writeLog(root, "2024-05-02 10.00.00", "East traverse", "");
        File gone = writeLog(root, "2024-05-03 10.00.00", "Gone", "");
        DipsBrowser a = launch();
        ShortcutFactory factory = new ShortcutFactory(a, true);
        // Use counts become log 1, east 2 and gone 3.
        for (File used : new File[] {log, east, east, gone, gone, gone}) factory.reportLogUsed(used);
        // The most-used log is deleted before the refresh, so it must leave both the shortcuts and
        // the saved history.
        gone.delete();
        factory.refreshShortcuts();

        List<ShortcutInfo> shortcuts = new ArrayList<>(app.getSystemService(ShortcutManager.class).getDynamicShortcuts());
        // Subtraction is a fine comparator here because ranks are small non-negative ints.
        shortcuts.sort((x, y) -> x.getRank() - y.getRank());
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo s : shortcuts) ids.add(s.getRank() + " " + s.getId() + " " + s.getShortLabel());
        // Ranks start at 1, with the most-used log first. Each id is the log's path under
        // "/Rocklogger/", and each label is the log's title.
        assertEquals(Arrays.asList("1 /Rocklogger/" + east.getName() + " East traverse", "2 /Rocklogger/" + log.getName() + " North traverse"), ids);
        Intent open = shortcuts.get(0).getIntent();
        // A shortcut reopens its log through the CONTINUE_WITH_LAST action, with the same id
        // passed as "logFileId".
        assertEquals("com.zaltaza.dips.CONTINUE_WITH_LAST", open.getAction());
        assertEquals("/Rocklogger/" + east.getName(), open.getStringExtra("logFileId"));
        assertFalse(app.getSharedPreferences("loggerHistoryFile", 0).contains("/Rocklogger/" + gone.getName()));
    }
}
