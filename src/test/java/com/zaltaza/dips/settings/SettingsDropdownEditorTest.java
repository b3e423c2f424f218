/*
 * Tests the dropdown paths of the custom-field add dialog and of DipsDropdownFieldEdit, reusing
 * SettingsCustomFieldsTest's helpers to open the paid list and read the index. The add dialog's
 * dropdown section has three option rows (enter items, paste and import); each test taps one by
 * position and checks the intent that follows. The editor is built from an intent carrying the
 * CustomFieldName, isNew and DipsDropdownValues extras. Tests then check renaming, copying to the
 * clipboard, and what pressing back saves, cancels or offers to delete.
 */
package com.zaltaza.dips.settings;

import static com.zaltaza.dips.settings.SettingsCustomFieldsTest.idle;
import static com.zaltaza.dips.settings.SettingsCustomFieldsTest.index;
import static com.zaltaza.dips.settings.SettingsCustomFieldsTest.nextEditor;
import static com.zaltaza.dips.settings.SettingsCustomFieldsTest.openAddDialog;
import static com.zaltaza.dips.settings.SettingsCustomFieldsTest.openPaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.DropdownField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DipsDropdownFieldEdit and the add dialog's dropdown options: enter, paste, import. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsDropdownEditorTest {

    /** Opens the add dialog on the dropdown type and taps one of its option rows. */
    static DipsCustomFieldList tapDropdownOption(String name, int option) {
        // Option positions are 0 for enter items, 1 for paste and 2 for import, as the tests below
        // use them.
        DipsCustomFieldList list = openPaid(new Intent()).get();
        AlertDialog dialog = openAddDialog(list);
        ((EditText) dialog.findViewById(R.id.cell_edittext)).setText(name);
        // Choosing the dropdown type shows the option rows; idling lets them lay out before the
        // tap.
        dialog.findViewById(R.id.new_plane_radioGroup).findViewWithTag("dropdown").performClick();
        idle();
        RecyclerView options = dialog.findViewById(R.id.container_dropdown);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        idle();
        return list;
    }

    static DipsDropdownFieldEdit editor(Intent intent) {
        return Robolectric.buildActivity(DipsDropdownFieldEdit.class, intent).setup().get();
    }

    /**
     * Builds an editor as the list would start it; a null name gives an untitled editor.
     */
    static DipsDropdownFieldEdit editor(String name, boolean isNew, String... values) {
        return editor(new Intent().putExtra("CustomFieldName", name).putExtra("isNew", isNew)
                .putStringArrayListExtra("DipsDropdownValues", new ArrayList<>(Arrays.asList(values))));
    }

    /**
     * Reads the options saved under a full label such as Rock (dropdown).
     */
    static List<String> saved(Context context, String label) {
        return new DropdownField(label).loadOptions(context);
    }

    @Test
    public void enterItemsOpensAnEditorNamedFromTheDialog() {
        DipsCustomFieldList list = tapDropdownOption("Lithology", 0);
        Intent intent = nextEditor(list).intent;
        assertEquals("Lithology (dropdown)", intent.getStringExtra("CustomFieldName"));
        // The enter-items path marks the field as new.
        assertTrue(intent.getBooleanExtra("isNew", false));
    }

    @Test
    public void pasteOpensTheClipboardLinesInTheEditor() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("Colour", "red\ngreen\n\nblue"));
        DipsCustomFieldList list = tapDropdownOption("Ignored", 1);
        ShadowActivity.IntentForResult started = nextEditor(list);
        assertEquals("Colour (dropdown)", started.intent.getStringExtra("CustomFieldName"));
        DipsDropdownFieldEdit editor = editor(started.intent);
        // Back on a new field with entries returns RESULT_OK, saves the options and adds the name
        // to the index.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(Arrays.asList("red", "green", "blue"), saved(editor, "Colour (dropdown)"));
        assertTrue(index(editor).contains("Colour (dropdown)"));
    }

    @Test
    public void importReadsTheChosenTextFile() throws Exception {
        // Written to external storage so the FileProvider authority below can hand out a content
        // URI for it.
        File file = new File(Environment.getExternalStorageDirectory(), "rock types.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("Granite\nBasalt\n");
        }
        DipsCustomFieldList list = tapDropdownOption("Ignored", 2);
        // The import row asks for any text document with ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("text/*", pick.intent.getType());
        Uri document = FileProvider.getUriForFile(list, "com.zaltaza.dips.provider", file);
        // The picked file's name without its extension becomes the field name, and each line
        // becomes an entry: rock types.txt gives rock types (dropdown) with Granite and Basalt.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        Intent intent = nextEditor(list).intent;
        assertEquals("rock types (dropdown)", intent.getStringExtra("CustomFieldName"));
        assertEquals(Arrays.asList("Granite", "Basalt"), intent.getStringArrayListExtra("DipsDropdownValues"));
    }

    @Test
    public void renamesCopiesAndSaves() {
        // Pre-registers Taken (dropdown) so the first rename hits the duplicate check.
        index(org.robolectric.RuntimeEnvironment.getApplication()).edit().putLong("Taken (dropdown)", 1L).commit();
        DipsDropdownFieldEdit editor = editor(null, true, "Granite", "Basalt");
        // An editor opened without a name is titled Untitled.
        assertEquals("Untitled", editor.getTitle().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_rename);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.cell_edittext);
        name.setText("Taken");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A duplicate name is refused with a toast, and the rename dialog stays open.
        assertEquals(editor.getString(R.string.custom_field_err_name_duplicate), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A comma in the name is replaced by a semicolon, so Rock, type becomes Rock; type, and
        // the dialog closes.
        name.setText("Rock, type");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Rock; type", editor.getTitle().toString());

        // Copy puts the entries on the clipboard, joined by newlines with no trailing one and
        // labelled with the field name.
        shadowOf(editor).clickMenuItem(R.id.menu_copy);
        idle();
        ClipData clip = ((ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Rock; type", clip.getDescription().getLabel().toString());
        assertEquals("Granite\nBasalt", clip.getItemAt(0).getText().toString());
        assertEquals(editor.getString(R.string.dm_copy_record_toast), ShadowToast.getTextOfLatestToast());

        // Back saves the options under the renamed label plus the type suffix.
        editor.onBackPressed();
        assertEquals(Arrays.asList("Granite", "Basalt"), saved(editor, "Rock; type (dropdown)"));
    }

    @Test
    public void backWithoutUsableEntriesSavesNothing() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // With no entries, back cancels and nothing is indexed.
        DipsDropdownFieldEdit empty = editor("Rock (dropdown)", true);
        empty.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertFalse(index(context).contains("Rock (dropdown)"));

        // A name taken while the editor was open is refused, and the editor leaves cancelled.
        DipsDropdownFieldEdit late = editor("Rock (dropdown)", true, "Granite");
        // The name is taken only after the editor opened, so the check fails at back; confirming
        // the refusal finishes the editor cancelled without saving.
        index(context).edit().putLong("Rock (dropdown)", 1L).commit();
        late.onBackPressed();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(late.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(late).getResultCode());
        assertTrue(saved(context, "Rock (dropdown)").isEmpty());

        // An existing field emptied in the editor is offered for deletion.
        new DropdownField("Rock (dropdown)").saveOptions(context, new ArrayList<>(Arrays.asList("Granite")));
        // Opened without isNew, the editor loads the saved options of the existing field.
        DipsDropdownFieldEdit existing = editor(new Intent().putExtra("CustomFieldName", "Rock (dropdown)"));
        RecyclerView rows = existing.findViewById(R.id.recyclerview);
        // Removing the only entry leaves the field empty, so back offers to delete it; confirming
        // clears both its index entry and its options.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_ButtonMinus).performClick();
        existing.onBackPressed();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(existing.isFinishing());
        assertFalse(index(context).contains("Rock (dropdown)"));
        assertTrue(saved(context, "Rock (dropdown)").isEmpty());
    }
}
