/*
 * Manages user-defined custom fields, which are the keys of the "CustomFieldsIndex" preferences.
 * Each onResume refreshes the license flag and calls loadFields, which orders the keys by their
 * stored long values, turns them into ParameterDefinition objects and gives them to a fresh
 * adapter. Text, number and slider fields are created or duplicated through the add dialog from
 * showFieldDialog. Dropdown fields go to DipsDropdownFieldEdit, filled from the clipboard, a
 * picked file or a document URI; an OK result from that screen closes the add dialog. Context-menu
 * actions work on selectedField, which must be set when the menu opens and is cleared when it
 * closes.
 */
package com.zaltaza.dips.settings;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltaza.dips.FilePickerActivity;
import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.DropdownField;
import com.zaltaza.dips.logging.NumberField;
import com.zaltaza.dips.logging.ParameterDefinition;
import com.zaltaza.dips.logging.SliderSettings;
import com.zaltaza.dips.logging.TextSettings;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.views.GridRadioGroup;

import functional.collections.util.CollectionFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@TargetApi(8)
public class DipsCustomFieldList extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which screen answered. IMPORTED_FILE is the legacy
     * file picker, which returns a path; PICKED_DOCUMENT is the system picker, which returns a
     * URI; DIPS_DROPDOWN_RESULT is the dropdown edit screen.
     */
    private static final int IMPORTED_FILE = 101;
    private static final int PICKED_DOCUMENT = 102;
    static final int DIPS_DROPDOWN_RESULT = 302;

    /**
     * Set when the add dialog first opens and never reset here. It stops loadFields from opening
     * the dialog again on every resume while the list is still empty.
     */
    private boolean dialogShown;
    /**
     * The open add dialog, if any. dismissDialog closes it and sets it to null.
     */
    AlertDialog dialog;
    static final NamedItem enterItemsOption = new NamedItem("Enter items");
    static final NamedItem pasteOption = new NamedItem("Paste from clipboard");
    static final NamedItem importOption = new NamedItem("Import from file");
    /**
     * State of the add dialog. fieldName is the base name without the type suffix, and fieldType
     * is the unit, which defaults to "text" for a new field. Both are read by getFieldLabel and
     * pasteFromClipboard.
     */
    String fieldName;
    /**
     * The field whose context menu is showing. It is cleared in onContextMenuClosed, so actions
     * that run later must copy it first.
     */
    ParameterDefinition selectedField;
    String fieldType;

    RecyclerView recyclerView;


    /**
     * Refreshed in every onResume and read by showLicenseDialogIfNeeded.
     */
    boolean customFieldsLicensed;

    /**
     * Remove a field from the custom fields index and clear its stored options.
     */
    static void deleteField(final Context context, ParameterDefinition field) {
        // remove from custom fields index
        SharedPreferences customFields = context.getSharedPreferences("CustomFieldsIndex", Context.MODE_PRIVATE);
        // The key is the full label; for example, getFieldLabel builds "Depth (number)" from the
        // name "Depth" and the type "number".
        SharedPreferences.Editor editor = customFields.edit();
        editor.remove(field.getLabel());

        // delete anything else
        switch (field.getUnit()) {
            // Text and number fields have no data beyond the index entry.
            case "text":
            case "number":
                break;
            case "dropdown":
                ((DropdownField) field).clearOptions(context);
                break;
            case "slider":
                ((SliderSettings) field).clearRange(context);
                break;
            // For a unit outside these four, the method returns before commit, so the removal from
            // the index is never applied.
            default:
                return;
        }
        editor.commit();


    }

    @TargetApi(8)
    private void showFieldDialog(ParameterDefinition selectedField) {
        // An existing field fills in its base name and type. Passing null starts a blank field of
        // type "text".
        if (selectedField != null) {
            fieldName = selectedField.getBaseLabel();
            fieldType = selectedField.getUnit();
        } else {
            fieldName = null;
            fieldType = "text";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.custom_field_add_title));
        View layout = View.inflate(this, R.layout.create_custom_field, null);
        final EditText nameText = (EditText) layout.findViewById(R.id.cell_edittext);
        GridRadioGroup typeGroup = (GridRadioGroup) layout.findViewById(R.id.new_plane_radioGroup);

        RecyclerView dropdown = (RecyclerView) layout.findViewById(R.id.container_dropdown);
        // Both option panes start hidden. RadioSelectListener shows the one that matches the
        // checked type.
        int[] ids = {R.id.container_dropdown, R.id.container_slider};
        // hide all option panes
        for (int id : ids) {
            layout.findViewById(id).setVisibility(View.GONE);
        }
        dropdown.setLayoutManager(new LinearLayoutManager(this));
        dropdown.setAdapter(new FieldOptionsAdapter(this));

        // The listener is attached before the check call below, so checking the initial type
        // already shows the right pane. Every unit passed in needs a radio button tagged with it;
        // otherwise findViewWithTag returns null and getId throws.
        typeGroup.setOnCheckedChangeListener(new RadioSelectListener(this, ids, layout, dropdown));
        // RadioButton tags are the field types
        typeGroup.check(typeGroup.findViewWithTag(fieldType).getId());
        nameText.setText(fieldName);
        // Only sliders have stored values to fill in, namely the min and max from loadRange.
        if (selectedField instanceof SliderSettings) {
            // fill existing range values
            int[] range = ((SliderSettings) selectedField).loadRange(this);
            ((EditText) layout.findViewById(R.id.edit_min)).setText("" + range[0]);
            ((EditText) layout.findViewById(R.id.edit_max)).setText("" + range[1]);
        }
        nameText.addTextChangedListener(new NameTextWatcher(this));
        builder.setView(layout);
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Both buttons get null listeners. The button handling is set up in OnShowAttachListener,
        // which gets the layout once the dialog is shown.
        builder.setPositiveButton(getString(R.string.ok), null);

        dialog = builder.create();

        dialog.setOnShowListener(new OnShowAttachListener(this, layout));
        dialog.show();
        // Recorded so that loadFields does not open the dialog a second time.
        dialogShown = true;
    }

    /**
     * Show the upgrade dialog if custom fields are not licensed.
     */
    static void showLicenseDialogIfNeeded(DipsCustomFieldList list) {
        // Uses the license state read at the last onResume.
        if (!list.customFieldsLicensed) {
            Platform.createLicenseChecker(list).createUpgradeDialog("customFields").show();
        }
    }

    /**
     * The label of the field being entered, or null if name or type is missing.
     */
    static String getFieldLabel(DipsCustomFieldList list) {
        // Example: fieldName "Depth" and fieldType "number" give "Depth (number)". A new field has
        // a null fieldName until one is set, so the result is null until then.
        return list.fieldName != null && list.fieldType != null ? String.format("%s (%s)", list.fieldName, list.fieldType) : null;
    }

    /***
     * Load the custom fields and show them.
     */
    final void loadFields() {
        // Each key is a field label, and its value is the long used for sorting.
        // DipsDropdownFieldEdit writes System.currentTimeMillis() there.
        SharedPreferences settings = getSharedPreferences("CustomFieldsIndex", Context.MODE_PRIVATE);
        // first get all the fields from prefs
        ArrayList<String> fieldNames = new ArrayList<>(settings.getAll().keySet());
        // The add dialog opens automatically only when three things hold: the index is empty, the
        // launching intent set "fromCreateScreen", and this instance has not shown the dialog yet.
        // In that branch no adapter is set.
        if (fieldNames.size() == 0 && getIntent().getBooleanExtra("fromCreateScreen", false) && !dialogShown) {
            // show input dialog. it will call loadFields again
            showFieldDialog(null);
        } else {

            // sort the fields by date of creation
            ArrayList<String> sortedKeys = CollectionFunctions.sortBy(fieldNames, new LongPrefFunction(this, settings));
            // construct the fields
            ArrayList<ParameterDefinition> customFields = CollectionFunctions.map(sortedKeys, new FieldNameConverter(this));
            //set up the recyclerview
            recyclerView.setAdapter(new CustomFieldAdapter(this, customFields));
        }
    }

    final void dismissDialog() {
        // Can be called when no dialog is open; setting the field to null makes a second call do
        // nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Let the user pick a text file with dropdown entries.
     */
    static void pickDropdownFile(DipsCustomFieldList list) {
        // On KitKat and later, the system picker returns a content URI to PICKED_DOCUMENT. Older
        // versions use FilePickerActivity, which returns a file path to IMPORTED_FILE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/*");
            list.startActivityForResult(intent, PICKED_DOCUMENT);
        } else {
            Intent intent = new Intent(list, FilePickerActivity.class);
            intent.putExtra("FilePickerActivity.PickDirectory", false);
            intent.putExtra("FilePickerActivity.Title", "Select text file with dropdown entries");
            // The filter needs at least one character before the extension: "joints.txt" matches,
            // but ".txt" does not.
            intent.putExtra("FilePickerActivity.FileFilterRegEx", ".+\\.csv|.+\\.txt");
            list.startActivityForResult(intent, IMPORTED_FILE);
        }
    }

    /**
     * Read dropdown entries from the clipboard and open them for editing.
     */
    static void pasteFromClipboard(DipsCustomFieldList list) {
        // error stays null if the clip has items but none of them can be read, and then nothing at
        // all is shown.
        String error;
        DropdownField field = null;
        // From Honeycomb on, the ClipData API allows URIs and coerced items. Older devices only
        // have the plain-text clipboard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ((ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            if (clip == null) {
                error = "Clipboard empty";
            } else {
                String label;
                // Without a clip label, StringUtils.defaultIfEmpty picks between the name being entered
                // and "Clipboard".
                if (clip.getDescription().getLabel() == null) {
                    label = StringUtils.defaultIfEmpty(list.fieldName, "Clipboard");
                } else {
                    label = clip.getDescription().getLabel().toString();
                }
                error = null;
                // use the first item that can be read
                for (int i = 0; i < clip.getItemCount(); i++) {
                    ClipData.Item item = clip.getItemAt(i);
                    try {
                        if (item.getText() != null) {
                            field = DipRecordFactory.createTextDropdown(label, item.getText().toString());
                            break;
                        }
                        if (item.getUri() != null) {
                            // A URI item is read by readDropdownFromUri, which does not receive
                            // the computed label.
                            field = DipRecordFactory.readDropdownFromUri(list, item.getUri());
                            break;
                        }
                        CharSequence text = item.coerceToText(list);
                        if (text != null) {
                            field = DipRecordFactory.createTextDropdown(label, text.toString());
                            break;
                        }
                    } catch (IOException e) {
                        Log.e("DipsCustomFieldList", "Clipboard read ", e);
                        error = e.getMessage();
                    }
                }
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
            if (!clipboard.hasText()) {
                error = "Clipboard empty";
            } else {
                try {
                    field = DipRecordFactory.createTextDropdown(StringUtils.defaultIfEmpty(list.fieldName, "Clipboard"),
                            clipboard.getText().toString());
                    error = null;
                } catch (IOException e) {
                    Log.e("DipsCustomFieldList", "Clipboard read ", e);
                    error = e.getMessage();
                }
            }
        }
        // The parsed entries are passed in the intent, and the field opens in
        // DipsDropdownFieldEdit as new. That screen picks a free name if the label is already
        // taken.
        if (field != null) {
            Intent intent = new Intent(list, DipsDropdownFieldEdit.class);
            intent.putExtra("CustomFieldName", field.getLabel());
            intent.putExtra("DipsDropdownValues", field.loadOptions(null));
            intent.putExtra("isNew", true);
            list.startActivityForResult(intent, DIPS_DROPDOWN_RESULT);
        } else if (error != null) {
            Toast.makeText(list, error, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results go straight to super, so the add dialog stays open after a cancelled
        // edit.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // if the dialog did something, close it
                case DIPS_DROPDOWN_RESULT:
                    // The edit screen saved the field, so the add dialog is no longer needed; the
                    // list reloads in onResume.
                    dismissDialog();
                    break;
                case IMPORTED_FILE:
                case PICKED_DOCUMENT:
                    DropdownField field = null;
                    if (requestCode == IMPORTED_FILE) {
                        // from file picker activity
                        File importedFile = new File(data.getStringExtra("FilePickerActivity.Selection"));
                        // Only an existing regular file is read. Any other selection leaves field
                        // null, and nothing happens.
                        if (importedFile.isFile() && importedFile.exists()) {
                            try {
                                field = DipRecordFactory.readDropdownFile(importedFile);
                            } catch (IOException e) {
                                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // from document picker
                        try {
                            // The content URI from the system picker is read through the
                            // ContentResolver-based helper, with the activity as context.
                            field = DipRecordFactory.readDropdownFromUri(this, data.getData());
                        } catch (IOException e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // let user review the entries in a DipsDropdownFieldEdit
                    if (field != null) {
                        Intent intent = new Intent(this, DipsDropdownFieldEdit.class);
                        intent.putExtra("CustomFieldName", field.getLabel());
                        intent.putExtra("DipsDropdownValues", field.loadOptions(null));
                        intent.putExtra("isNew", true);
                        startActivityForResult(intent, DIPS_DROPDOWN_RESULT);
                    }
                    break;
                default:

                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // With no selected field, every item goes to super.
        if (selectedField != null) {
            switch (item.getItemId()) {
                case R.id.menu_delete_ctx:
                    // The field is copied to a final local because selectedField is cleared when
                    // the menu closes, which is before the user answers this dialog.
                    final ParameterDefinition clickedField = selectedField;
                    // ask if the user is serious
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.delete_areyousure_format, clickedField.getBaseLabel()))
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, new DeleteFieldClickListener(this, clickedField))
                            .show();

                    return true;

                case R.id.menu_duplicate:
                    // Duplicating a dropdown opens the edit screen as new, with the original label
                    // and a copy of its stored options; that screen's onCreate finds a free
                    // numbered name. It is started without a result, so the add dialog is
                    // unaffected.
                    if ("dropdown".equals(selectedField.getUnit())) {
                        // edit screen handles duplication on save, launch immediately
                        Intent intent = new Intent(this, DipsDropdownFieldEdit.class);
                        intent.putExtra("CustomFieldName", selectedField.getLabel());
                        intent.putExtra("isNew", true);
                        intent.putStringArrayListExtra("DipsDropdownValues", ((DropdownField) selectedField).loadOptions(this));
                        startActivity(intent);
                        return true;
                    }

                    String newLabel;
                    // create a new field, finding the first name that is not in use
                    SharedPreferences prefs = getSharedPreferences("CustomFieldsIndex", Context.MODE_PRIVATE);
                    newLabel = selectedField.getLabel();
                    int iter = 1;
                    while (prefs.contains(newLabel)) {
                        newLabel = String.format("%s %d (%s)", selectedField.getBaseLabel(), iter, selectedField.getUnit());
                        iter++;
                    }

                    // For text, number and slider, the add dialog opens prefilled with the new
                    // name, and saving happens from there. Any other unit returns false.
                    switch (selectedField.getUnit()) {
                        case "text":
                            // will save new field
                            showFieldDialog(new TextSettings(newLabel));
                            return true;
                        case "number":
                            // will save new field
                            showFieldDialog(new NumberField(newLabel));
                            return true;
                        case "slider":
                            // load min and max values and add to callback

                            int[] range = ((SliderSettings) selectedField).loadRange(this);
                            showFieldDialog(new SliderSettings(newLabel, range[0], range[1]));
                            return true;
                    }
                    return false;

                case R.id.menu_edit_ctx:
                    // Only dropdowns can be edited here. isNew is false, so the edit screen
                    // requires the label to be in the index already.
                    if ("dropdown".equals(selectedField.getUnit())) {
                        // edit the existing DropdownField
                        Intent intent = new Intent(this, DipsDropdownFieldEdit.class);
                        intent.putExtra("CustomFieldName", selectedField.getLabel());
                        intent.putExtra("isNew", false);
                        startActivity(intent);
                        return true;
                    }
                    return false;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Clearing the selection makes the next context menu empty unless a field is selected
        // again.
        selectedField = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Long-presses on the list call onCreateContextMenu with v equal to recyclerView, which
        // that method checks.
        registerForContextMenu(recyclerView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A menu is built only for the list itself and only while a field is selected; otherwise
        // the selection is dropped and the menu stays empty.
        if (v != recyclerView || selectedField == null) {
            selectedField = null;
            return;
        }
        getMenuInflater().inflate(R.menu.custom_field_ctx, menu);
        // A one-element list membership test, which is the same as comparing the unit with
        // "dropdown".
        boolean isDropdown = CollectionFunctions.toList(new String[]{"dropdown"}).contains(selectedField.getUnit());
        menu.findItem(R.id.menu_duplicate).setVisible(true);
        // Edit is shown only for dropdowns, which matches onContextItemSelected returning false
        // for edit on other units.
        menu.findItem(R.id.menu_edit_ctx).setVisible(isDropdown);

        menu.setHeaderTitle(selectedField.getLabel());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.custom_field_list_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_add:
                showFieldDialog(null);
                handled = true;
                break;

        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The license is checked again on each resume, before loadFields, so a change made while
        // away applies when the user returns.
        customFieldsLicensed = Platform.createLicenseChecker(this).isLicensed("customFields");
        loadFields();

    }
}
