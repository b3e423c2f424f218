/*
 * Tests of DipsRecordList on a log of two dips followed by two photos, only the first of which can
 * be turned into a thumbnail. open() launches the screen as if from the browser's edit item, finds
 * the RecordListFragment placed in the activity's content view and drains the main looper so the
 * list has loaded. Copy and delete are paid features: a test calls unlock() after open() to set
 * the licensed flag on the fragment's licence checker, and without it those items show an upgrade
 * dialog and touch neither the clipboard nor the file. Context items are passed straight to
 * onContextItemSelected with PlotsLog.contextItem, and options items are clicked by id.
 */
package com.zaltaza.dips;

import static com.zaltaza.dips.PlotsLog.contextItem;
import static com.zaltaza.dips.PlotsLog.dip;
import static com.zaltaza.dips.PlotsLog.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.dips.fragment.RecordListFragment;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** The record list of one log (DipsRecordList), opened from DipsBrowser's "edit" context item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotsRecordListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept as fields so tests can compare their ids and CSV lines with what is listed, copied or
     * left in the file.
     */
    private final DipDirectionStrikeRecord joint = dip("14:03:12", "planar:Joint", 30f, 90f);
    private final DipDirectionStrikeRecord bedding = dip("14:04:00", "planar:Bedding (S0)", 45f, 200f);
    private File log;
    private DipsRecordList screen;
    private RecordListFragment list;

    @Before
    public void writeALogWithPhotos() throws IOException {
        // Thumbnails load at once, so their results can be looked at.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        log = PlotsLog.write(joint, bedding, photo("14:05:00", "IMG_1.jpg"), photo("14:06:00", "IMG_2.jpg"));
        // The flag decides whether the photo's file can be read as an image: IMG_1 gets a
        // thumbnail in the listing test and IMG_2 does not.
        PlotsLog.photoFile(log, "IMG_1.jpg", true);
        PlotsLog.photoFile(log, "IMG_2.jpg", false);
        // FileProvider keeps the storage roots of the first test that used it.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private void open() {
        // The intent carries the browser's edit context item id along with the log.
        screen = Robolectric.buildActivity(DipsRecordList.class, PlotsLog.fromBrowser(log, R.id.b_edit_ctx)).setup().get();
        list = (RecordListFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Draining the looper lets the list finish loading before titles and rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The paid state the fragment's licence check reads, set behind the check. */
    private void unlock() {
        // Needs open() first, since list is only set there; the flag lives on the checker object,
        // not on the fragment.
        Object checker = ReflectionHelpers.getField(list, "licenseChecker");
        ReflectionHelpers.setField(checker, "licensed", true);
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing was ever copied, which the free-tier test uses to show that copying
        // did nothing.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void listShowsEachRecordWithPhotoThumbnails() {
        open();
        // The title counts every record, photos included, so four records give "4 records".
        assertEquals("4 " + context.getString(R.string.records), screen.getSupportActionBar().getTitle());
        assertEquals(log.getName(), screen.getSupportActionBar().getSubtitle());
        ListView rows = list.getListView();
        assertEquals(4, rows.getAdapter().getCount());
        // Row 1 is the Bedding dip: its heading is the record id and its body names the plane.
        TextView heading = rows.getAdapter().getView(1, null, rows).findViewById(R.id.rl_heading);
        TextView body = rows.getAdapter().getView(1, null, rows).findViewById(R.id.rl_body);
        assertEquals(bedding.getRecordId(), heading.getText().toString());
        assertTrue(body.getText().toString().contains("Bedding (S0)"));

        // The readable photo gets a 70 dp thumbnail; the unreadable one keeps the placeholder.
        rows.getAdapter().getView(2, null, rows);
        // Building both photo rows starts their thumbnail loads; idling delivers the results
        // before row 2 is built again and read.
        rows.getAdapter().getView(3, null, rows);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumbnail = rows.getAdapter().getView(2, null, rows).findViewById(R.id.rl_icon);
        // 70 dp in pixels: 70 at density 1, 140 at density 2.
        int width = Math.round(70 * context.getResources().getDisplayMetrics().density);
        assertEquals(width, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // The cache is keyed by the image's absolute path and holds only thumbnails that could be
        // decoded.
        Map<String, ?> loaded = ReflectionHelpers.getField(list, "thumbnailCache");
        File image = FileUtility.getImageDirectory(log, context);
        assertTrue(loaded.containsKey(new File(image, "IMG_1.jpg").getAbsolutePath()));
        assertFalse(loaded.containsKey(new File(image, "IMG_2.jpg").getAbsolutePath()));
    }

    @Test
    public void copyOneRecordAndThenAllRecords() throws InterruptedException {
        open();
        unlock();
        // Position 1 is the Bedding dip, so the copied text starts with its record id.
        list.onContextItemSelected(contextItem(R.id.dm_copy_record_ctx, 1));
        assertTrue(clip().startsWith(bedding.getRecordId()));
        assertEquals(context.getString(R.string.dm_copy_record_toast), ShadowToast.getTextOfLatestToast());

        // Option item id 1 copies every record and reports the count in a toast.
        shadowOf(screen).clickMenuItem(1);
        String toast = "4 " + context.getString(R.string.dm_copy_all_toast);
        // Copying all finishes off the main thread, so the toast is polled up to 200 times at 10
        // ms (about two seconds), idling the looper each pass.
        for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The copy starts with the first record and also holds the Bedding id and the time of the
        // last photo, so photo records are copied too.
        assertTrue(clip().startsWith(joint.getRecordId()));
        assertTrue(clip().contains(bedding.getRecordId()) && clip().contains("2017/05/04 14:06:00"));
    }

    @Test
    public void deleteRecordRemovesItsLineAndTheListReloads() throws IOException {
        open();
        unlock();
        // Deleting row 1 first asks for confirmation; only the positive button goes on.
        list.onContextItemSelected(contextItem(R.id.dm_delete_record_ctx, 1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dm_delete_record_query), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The file is read back: the Bedding line is gone and the Joint line stays.
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertFalse(text.contains(bedding.toCsv()));
        assertTrue(text.contains(joint.toCsv()));
        // The list and its title both reload to three records.
        assertEquals(3, list.getListAdapter().getCount());
        assertEquals("3 " + context.getString(R.string.records), screen.getSupportActionBar().getTitle());
        assertEquals(context.getString(R.string.dm_delete_record_ok) + " " + log.getName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeTierCopyAndDeleteShowTheUpgradeDialog() throws IOException {
        open();
        // The file content is kept so the end of the test can show nothing was written.
        String before = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        list.onContextItemSelected(contextItem(R.id.dm_delete_record_ctx, 0));
        ShadowAlertDialog upgrade = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The upgrade dialog is titled with the id of the record whose item was chosen.
        assertEquals(joint.getRecordId(), upgrade.getTitle().toString());
        assertEquals(context.getString(R.string.dm_premium_feature_dialog_msg), upgrade.getMessage().toString());
        list.onContextItemSelected(contextItem(R.id.dm_copy_record_ctx, 1));
        assertEquals(bedding.getRecordId(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(clip());
        assertEquals(before, new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }

    @Test
    public void tappingAPhotoRecordOpensTheImage() {
        open();
        ListView rows = list.getListView();
        // Position 2 is the IMG_1 photo record, and tapping it views the image file from the log's
        // image folder.
        rows.performItemClick(null, 2, 2);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The URI is compared with the one FileUtility.getFileUri builds for the same file.
        assertEquals(FileUtility.getFileUri(context, new File(FileUtility.getImageDirectory(log, context), "IMG_1.jpg")),
                view.getData());
    }

    @Test
    public void emailLogAttachesTheLogItsPhotosAndStereonetScreenshots() throws IOException {
        open();
        // An empty screenshot file is placed in the image folder so it is picked up as an
        // attachment.
        new File(FileUtility.getImageDirectory(log, context), "stereonet_1.png").createNewFile();
        shadowOf(screen).clickMenuItem(2);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> attached = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, attached.size());
        // Four URIs are attached, and the log itself comes first.
        assertEquals(FileUtility.getFileUri(context, log), attached.get(0));
    }

    @Test
    public void continueLoggingStartsTheLoggerAndTheListReloadsOnReturn() throws IOException {
        open();
        // Option item id 3 starts the logger for a result, with the log's folder, file name and
        // traverse name read from the log.
        shadowOf(screen).clickMenuItem(3);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DipsLogger.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(log.getParent(), started.intent.getStringExtra("com.zaltaza.dips.directory"));
        assertEquals(log.getName(), started.intent.getStringExtra("com.zaltaza.dips.filename"));
        assertEquals("Traverse A", started.intent.getStringExtra("com.zaltaza.dips.traverse"));

        // A Vein line is appended straight to the file, as logging would, so the reload on return
        // has a fifth record to find.
        try (FileWriter w = new FileWriter(log, true)) {
            w.write(dip("15:00:00", "planar:Vein", 70f, 10f).toCsv() + "\n");
        }
        // A RESULT_OK return makes the list read the file again.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(5, list.getListAdapter().getCount());
        assertEquals("5 " + context.getString(R.string.records), screen.getSupportActionBar().getTitle());
    }

    @Test
    public void theShownLogIsOfferedForNfcPush() throws IOException {
        // NFC hardware and the system feature are both turned on before open, so the screen can
        // register its push callback.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The log's image folder is deleted before the screen opens.
        FileUtility.deleteRecursively(FileUtility.getImageDirectory(log, context));
        open();
        ShadowNfcAdapter nfc = Shadow.extract(NfcAdapter.getDefaultAdapter(screen));
        NdefMessage message = nfc.getNdefPushMessageCallback().createNdefMessage(null);
        // The first NDEF record's type is "com.zaltaza.dips:csv/" plus the lowercased file name,
        // and its payload is the whole log file.
        assertEquals("com.zaltaza.dips:csv/" + log.getName().toLowerCase(), new String(message.getRecords()[0].getType(), "UTF-8"));
        assertEquals(new String(Files.readAllBytes(log.toPath()), "UTF-8"), new String(message.getRecords()[0].getPayload(), "UTF-8"));
    }
}
