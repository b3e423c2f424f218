/*
 * Walks the create screen end to end. It offers a saved traverse, takes a new traverse, notes and
 * one custom field, and writes the log header. It then starts the logger on that file, which saves
 * a record into it. The storage folder and the dialog and button helpers come from LoggerTestBase.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.LoggingMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoggerCreateTest extends LoggerTestBase {

    @Test
    public void newLogWithCustomFieldOpensTheLoggerOnIt() {
        // Two custom fields in the index. The field picker lists "Depth (number)" first, which is
        // the item 0 chosen below.
        app.getSharedPreferences("CustomFieldsIndex", 0).edit()
                .putLong("Depth (number)", 100L).putLong("Colour (text)", 200L).commit();
        // A traverse saved earlier, expected as the first suggestion.
        app.getSharedPreferences("DipsTraverseFile", 0).edit().putLong("Old quarry", 5L).commit();
        // what DipsBrowser's "new" row sends
        DipsCreate create = Robolectric.buildActivity(DipsCreate.class, new Intent(app, DipsCreate.class)
                .putExtra("com.zaltaza.dips.directory", dir.getPath())).setup().get();
        AutoCompleteTextView traverse = (AutoCompleteTextView) create.findViewById(R.id.create_traverse);
        assertEquals("Old quarry", traverse.getAdapter().getItem(0));
        traverse.setText("North ridge");
        ((EditText) create.findViewById(R.id.create_description)).setText("Road cut,\nkm 12");

        // Opens the field picker. Choosing item 0 and confirming sets the summary text to that
        // field.
        create.findViewById(R.id.create_fields_button).performClick();
        AlertDialog fields = (AlertDialog) ShadowDialog.getLatestDialog();
        fields.getListView().performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Depth (number)", ((TextView) create.findViewById(R.id.create_fields_text)).getText().toString());

        // Go finishes the create screen and starts the logger with the folder and file name of the
        // new log.
        create.findViewById(R.id.create_go_button).performClick();
        assertTrue(create.isFinishing());
        Intent start = shadowOf(create).getNextStartedActivity();
        assertEquals(DipsLogger.class.getName(), start.getComponent().getClassName());
        File log = new File(start.getStringExtra("com.zaltaza.dips.directory"),
                start.getStringExtra("com.zaltaza.dips.filename"));
        DipFile header = DipRecordFactory.readHeader(log);
        // The typed comma and line break do not survive into the header: the notes are stored on
        // one line, as asserted.
        assertEquals("Road cut;  km 12", header.getNotes());
        assertEquals("Depth (number)", header.getFields().get(0).getLabel());
        // The new traverse is added to the saved list, so it is offered next time.
        assertTrue(app.getSharedPreferences("DipsTraverseFile", 0).contains("North ridge"));

        // The logger is built from the very intent that create sent, so it reads exactly those
        // extras.
        DipsLogger logger = Robolectric.buildActivity(DipsLogger.class, start).setup().get();
        assertEquals("North ridge", ((TextView) logger.findViewById(R.id.tv_traverse)).getText().toString());
        press(logger, R.id.save_no_dip);
        // A no-dip save is recorded as GPS_ONLY.
        assertEquals(LoggingMode.GPS_ONLY, DipRecordFactory.readRecords(log).get(0).getMode());
    }
}
