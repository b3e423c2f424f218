/*
 * Drives DipsCustomFieldList and its dropdown editor as a user would. The static helpers open the
 * list with its licence flag forced on, fill and confirm the add dialog, tap row context menus and
 * read rows back, and SettingsDropdownEditorTest reuses them. Fields are stored as keys of the
 * CustomFieldsIndex preferences, each mapped to a long creation stamp; slider ranges and dropdown
 * options live in their own stores, read through SliderSettings and DropdownField. Tests add each
 * kind of field, check the messages for refused input and the free-tier upgrade dialog, and
 * duplicate and delete fields from the row menu. The tall screen qualifier lets every row be laid
 * out, since findViewHolderForAdapterPosition only finds bound rows.
 */
package com.zaltaza.dips.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.DropdownField;
import com.zaltaza.dips.logging.SliderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** DipsCustomFieldList: adding, duplicating and deleting fields, and the mistakes it refuses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsCustomFieldsTest {

    /** Runs pending work and lets the clock move on, so fields created later sort later. */
    static void idle() {
        // Advances the clock by 100 ms while running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static SharedPreferences index(Context context) {
        // Maps each full field name to its creation stamp; tests read it to see which fields
        // exist.
        return context.getSharedPreferences("CustomFieldsIndex", 0);
    }

    /** Opens the field list and passes its licence check, as a licensed user would. */
    static ActivityController<DipsCustomFieldList> openPaid(Intent intent) {
        ActivityController<DipsCustomFieldList> controller = Robolectric.buildActivity(DipsCustomFieldList.class, intent).setup();
        // Set after setup, then idled so posted work runs with the flag in place; the free-tier
        // test leaves it unset and gets the upgrade dialog instead.
        controller.get().customFieldsLicensed = true;
        idle();
        return controller;
    }

    /** Rows sort by creation stamp, and adds in a row can share a millisecond: stamps these apart, in the past. */
    static void createdInOrder(Context context, String... fields) {
        // Starts one second back so the stamps lie in the past and rise by 1 ms per field in
        // argument order; four fields get now-1000 to now-997.
        long created = System.currentTimeMillis() - 1000;
        SharedPreferences.Editor editor = index(context).edit();
        for (String field : fields) {
            editor.putLong(field, created++);
        }
        editor.commit();
    }

    static AlertDialog openAddDialog(DipsCustomFieldList list) {
        // The add dialog is the latest dialog once the menu click has been idled through.
        shadowOf(list).clickMenuItem(R.id.menu_add);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the add dialog and taps OK; returns the latest toast. */
    static String addField(DipsCustomFieldList list, String name, String type, String min, String max) {
        AlertDialog dialog = openAddDialog(list);
        ((EditText) dialog.findViewById(R.id.cell_edittext)).setText(name);
        // The field type's radio button is found by its view tag: number, text, slider or
        // dropdown.
        dialog.findViewById(R.id.new_plane_radioGroup).findViewWithTag(type).performClick();
        // Bounds are typed only for sliders; pass null to leave both fields empty.
        if (min != null) {
            ((EditText) dialog.findViewById(R.id.edit_min)).setText(min);
            ((EditText) dialog.findViewById(R.id.edit_max)).setText(max);
        }
        // Resetting first means the returned text comes from this OK tap, or is null if it showed
        // no toast.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String rowText(RecyclerView recycler, int position, int id) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and picks an entry of the context menu that opens. */
    static void contextAction(DipsCustomFieldList list, int position, int itemId) {
        // The tap opens a context-menu dialog whose list items are MenuItem objects; the entry
        // with the wanted id is clicked by its position.
        list.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static EditText entry(RecyclerView recycler, int position) {
        return (EditText) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edittext);
    }

    /**
     * Fails the test here if the tap started anything other than the dropdown editor for a result.
     */
    static ShadowActivity.IntentForResult nextEditor(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(DipsDropdownFieldEdit.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void addsAFieldOfEachKind() {
        ActivityController<DipsCustomFieldList> controller = openPaid(new Intent());
        DipsCustomFieldList list = controller.get();
        // A successful add toasts the name followed by the added string.
        assertEquals("Depth " + list.getString(R.string.added), addField(list, "Depth", "number", null, null));
        assertEquals("Note " + list.getString(R.string.added), addField(list, "Note", "text", null, null));
        addField(list, "Hardness", "slider", "-5", "10");
        // Stored names carry the type in parentheses, so Depth becomes Depth (number).
        assertTrue(index(list).contains("Depth (number)") && index(list).contains("Note (text)"));
        // The slider's typed bounds are stored as an int pair, here -5 and 10.
        assertTrue(Arrays.equals(new int[]{-5, 10}, new SliderSettings("Hardness (slider)").loadRange(list)));

        // A dropdown's entries are typed in the editor, which saves on back.
        addField(list, "Rock", "dropdown", null, null);
        // Adding a dropdown stores nothing yet; it starts the editor for a result with the full
        // name.
        ShadowActivity.IntentForResult started = nextEditor(list);
        assertEquals("Rock (dropdown)", started.intent.getStringExtra("CustomFieldName"));
        DipsDropdownFieldEdit editor = Robolectric.buildActivity(DipsDropdownFieldEdit.class, started.intent).setup().get();
        RecyclerView rows = editor.findViewById(R.id.recyclerview);
        // After these steps the rows read Granite, Basalt and Schist; the minus button on row 1
        // then removes Basalt, so two entries are saved.
        entry(rows, 0).setText("Granite");
        entry(rows, 0).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        entry(rows, 1).setText("Basalt");
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        entry(rows, 2).setText("Schist");
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cell_ButtonMinus).performClick();
        idle();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The editor's result is handed back to the list, which must then have cleared its add
        // dialog.
        shadowOf(list).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertNull(list.dialog);
        assertEquals(Arrays.asList("Granite", "Schist"), new DropdownField("Rock (dropdown)").loadOptions(list));

        // Restamped so the rows sort in add order even if two adds fell in the same millisecond;
        // the pause and resume reload the list.
        createdInOrder(list, "Depth (number)", "Note (text)", "Hardness (slider)", "Rock (dropdown)");
        controller.pause().resume();
        RecyclerView recycler = list.recyclerView;
        idle();
        assertEquals(4, recycler.getAdapter().getItemCount());
        assertEquals("Depth (number)", rowText(recycler, 0, R.id.text1));
        // A slider row's second line shows its range as min - max.
        assertEquals("-5 - 10", rowText(recycler, 2, R.id.text2));
        assertEquals("Rock (dropdown)", rowText(recycler, 3, R.id.text1));
        // A dropdown row's second line counts its entries.
        assertEquals("2 entries", rowText(recycler, 3, R.id.text2));
    }

    @Test
    public void harmlessMistakesAreRefusedWithTheirMessage() {
        DipsCustomFieldList list = openPaid(new Intent()).get();
        addField(list, "Depth", "number", null, null);
        // A name of spaces only counts as empty.
        assertEquals(list.getString(R.string.custom_field_err_name), addField(list, "  ", "text", null, null));
        // The same name and type as a stored field is a duplicate.
        assertEquals(list.getString(R.string.custom_field_err_name_duplicate), addField(list, "Depth", "number", null, null));
        // Bounds that are equal and a non-numeric min are both refused with the same literal
        // message.
        assertEquals("Invalid min/max values", addField(list, "Dip", "slider", "10", "10"));
        assertEquals("Invalid min/max values", addField(list, "Dip", "slider", "ten", "20"));
        // Refusals keep the dialog open, and only the first Depth was stored.
        assertTrue(list.dialog.isShowing());
        assertEquals(1, index(list).getAll().size());
    }

    @Test
    public void freeTierAddShowsTheUpgradeDialog() {
        // The licence flag is never set, so OK shows the premium dialog instead of storing the
        // field.
        DipsCustomFieldList list = Robolectric.buildActivity(DipsCustomFieldList.class).setup().get();
        addField(list, "Depth", "number", null, null);
        assertEquals(list.getString(R.string.dm_premium_feature_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(index(list).contains("Depth (number)"));
    }

    @Test
    public void duplicatesAndDeletesFromTheRowMenu() {
        ActivityController<DipsCustomFieldList> controller = openPaid(new Intent());
        DipsCustomFieldList list = controller.get();
        addField(list, "Depth", "number", null, null);
        addField(list, "Hardness", "slider", "1", "9");
        // The dropdown's options are written straight to their store, skipping the editor; with
        // the stamps below, loadFields rereads all three rows.
        new DropdownField("Rock (dropdown)").saveOptions(list, new ArrayList<>(Arrays.asList("Granite", "Basalt")));
        createdInOrder(list, "Depth (number)", "Hardness (slider)", "Rock (dropdown)");
        list.loadFields();
        idle();

        // Duplicating the slider in row 1 fills the add dialog with the name numbered 1 and the
        // same range.
        contextAction(list, 1, R.id.menu_duplicate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hardness 1", ((EditText) dialog.findViewById(R.id.cell_edittext)).getText().toString());
        assertEquals("9", ((EditText) dialog.findViewById(R.id.edit_max)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Arrays.equals(new int[]{1, 9}, new SliderSettings("Hardness 1 (slider)").loadRange(list)));

        // A dropdown is duplicated by its editor, which numbers the name.
        contextAction(list, 2, R.id.menu_duplicate);
        // The editor copies the options under the numbered name when back is pressed.
        Intent copy = shadowOf(list).getNextStartedActivity();
        DipsDropdownFieldEdit editor = Robolectric.buildActivity(DipsDropdownFieldEdit.class, copy).setup().get();
        assertEquals("Rock 1", editor.getTitle().toString());
        editor.onBackPressed();
        assertEquals(Arrays.asList("Granite", "Basalt"), new DropdownField("Rock 1 (dropdown)").loadOptions(list));

        controller.pause().resume();
        list.customFieldsLicensed = true;
        idle();
        // Five rows: the three originals, then Hardness 1 and Rock 1, which were created later.
        assertEquals(5, list.recyclerView.getAdapter().getItemCount());
        // In stamp order row 2 is Rock (dropdown); confirming the delete removes both its index
        // entry and its options.
        contextAction(list, 2, R.id.menu_delete_ctx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(index(list).contains("Rock (dropdown)"));
        assertTrue(new DropdownField("Rock (dropdown)").loadOptions(list).isEmpty());
        assertEquals(4, list.recyclerView.getAdapter().getItemCount());
        contextAction(list, 1, R.id.menu_delete_ctx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(index(list).contains("Hardness (slider)"));
        // Deleting a slider also clears its range store, named CustomSliderSettings_ plus the full
        // field name.
        assertFalse(list.getSharedPreferences("CustomSliderSettings_Hardness (slider)", 0).contains("max"));
    }
}
