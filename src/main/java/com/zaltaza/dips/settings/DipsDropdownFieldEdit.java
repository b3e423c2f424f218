/*
 * Edits the entries of one dropdown custom field in an EditableListAdapter and saves them when
 * back is pressed. onCreate takes the field name from the saved state or the launching intent,
 * falling back to "Untitled (dropdown)". For a new field it picks the first numbered name not yet
 * in "CustomFieldsIndex". Entries come from the saved state or the intent; for an existing field
 * opened with none, they are loaded from its stored options. On back, if at least one valid entry
 * remains, the index key and the options are written; otherwise a new field is discarded and an
 * existing one is offered for deletion.
 */
package com.zaltaza.dips.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.DropdownField;
import com.zaltaza.dips.logging.ParameterDefinition;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.export.UiUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(8)
public class DipsDropdownFieldEdit extends AppCompatActivity {

    static final NamedLabel ADD_ENTRY_HINT = new NamedLabel("Add entry");
    static final NamedLabel TAP_BACK_HINT = new NamedLabel("Tap back to save");
    /**
     * The full label with its "(dropdown)" suffix. It can change in onCreate or through the rename
     * dialog, and it is kept across rotation by onSaveInstanceState.
     */
    String fieldName;
    /**
     * Read from the intent. It controls name de-duplication, whether rename is offered, and what
     * back does when no entries remain.
     */
    boolean isNew;
    private String originalName;
    private RecyclerView recyclerView;

    final void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View layout = inflater.inflate(R.layout.dialog_add_dropdown_entry, null);
        final EditText input = (EditText) layout.findViewById(R.id.cell_edittext);
        // The text box starts with the first part of the parsed label.
        String[] fieldOptions = ParameterDefinition.parseParameter(fieldName);
        input.setText(fieldOptions[0]);
        builder.setTitle("Rename");
        builder.setView(layout).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        // The dialog starts with null button listeners; DropdownNameDialogListener gets the dialog
        // and the input once it is shown.
        dialog.setOnShowListener(new DropdownNameDialogListener(this, dialog, input));
        dialog.show();

    }


    /**
     * A cancelled result leaves DipsCustomFieldList's add dialog open, since that screen closes it
     * only on RESULT_OK.
     */
    final void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences("CustomFieldsIndex", Context.MODE_PRIVATE);
        // A new field may not take a name that is already in the index. The dialog's OK is handled
        // by CancelClickListener.
        if (settings.contains(fieldName) && isNew) {
            new AlertDialog.Builder(this)
                    .setTitle(fieldName)
                    .setMessage(R.string.custom_field_err_name_duplicate)
                    .setPositiveButton(R.string.ok, new CancelClickListener(this))
                    .show();
        } else {
            if (recyclerView.getAdapter() != null) {
                // Only the adapter's valid items count; if there are none, nothing is saved.
                ArrayList<String> opts = ((EditableListAdapter) recyclerView.getAdapter()).getValidItems();
                if (opts.size() > 0) {
                    // An existing field keeps its original timestamp, so its position in the
                    // sorted list does not change.
                    if (!settings.contains(fieldName)) {
                        // add to preferences of custom fields
                        settings.edit().putLong(fieldName, System.currentTimeMillis()).commit();
                    }
                    // this also creates the dropdown file
                    (new DropdownField(fieldName)).saveOptions(this, opts);
                    setResult(RESULT_OK);// Return to List view

                    Toast.makeText(this, "saved", Toast.LENGTH_SHORT).show();
                    this.finish();// Return to List view
                    return;
                }
            }
            // A new field with no entries is dropped without a prompt.
            if (isNew) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                // no entries left, offer to delete the field
                new AlertDialog.Builder(this)
                        .setTitle(fieldName)
                        .setMessage(R.string.custom_dropdown_err_no_entries)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DeleteDropdownListener(this))
                        .show();

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        isNew = getIntent().getBooleanExtra("isNew", false);
        originalName = getIntent().getStringExtra("CustomFieldName");
        // The saved state takes priority over the intent; onSaveInstanceState writes the same
        // keys, so rotation keeps the name and the entries.
        Bundle post = savedInstanceState != null ? savedInstanceState : getIntent().getExtras(); // handle orientation changes
        fieldName = post.getString("CustomFieldName");
        if (StringUtils.isEmpty(fieldName)) {
            // for a new field pass in something like "Untitled"
            fieldName = String.format("%s (%s)", "Untitled", "dropdown");

        }
        // The field type comes from the label. For anything that is not a dropdown, the screen
        // shows a toast and closes without setting an adapter.
        ParameterDefinition field = DipRecordFactory.createField(fieldName);
        if (!(field instanceof DropdownField)) {
            Toast.makeText(this, "Not a DropdownField: " + field, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            DropdownField selectedField = (DropdownField) field;
            SharedPreferences settings = getSharedPreferences("CustomFieldsIndex", Context.MODE_PRIVATE);
            // An existing field must already be in the index; otherwise onCreate throws.
            if (!isNew && !settings.contains(fieldName)) {
                throw new InvalidParameterException(fieldName + " does not exist, but was told it is not new");
            }
            // get the "base" label i.e. the field name without the type suffix
            String fieldBaseName = selectedField.getBaseLabel();
            if (isNew) {
                String oldName = fieldName;
                String newName = fieldName;
                int iter = 1;
                // A trailing number is removed from the base name before numbering. Example: if
                // "Faults 2 (dropdown)" is taken, the loop tries "Faults 1 (dropdown)"; if that is
                // also taken, it tries "Faults 2 (dropdown)" (taken) and then "Faults 3
                // (dropdown)". A free name never enters the loop and stays as it is.
                Pattern pattern = Pattern.compile("(.*) [0-9]+");
                Matcher matcher = pattern.matcher(fieldBaseName);
                if (matcher.matches()) {
                    fieldBaseName = matcher.group(1);
                }
                while (settings.contains(newName)) {
                    newName = String.format("%s %d (%s)", fieldBaseName, iter, "dropdown");
                    iter++;
                }
                if (!oldName.equals(newName)) {
                    // set the new fieldName
                    fieldName = newName;
                    // re-create
                    selectedField = (DropdownField) DipRecordFactory.createField(fieldName);
                }
            }

            setTitle(selectedField.getBaseLabel());


            ArrayList<String> itemsList = post.getStringArrayList("DipsDropdownValues");
            // Stored options are loaded only on the first creation of an existing field that
            // arrived with no entries. New fields start with the passed entries or with none.
            if (StringUtils.isEmpty(itemsList) && savedInstanceState == null && !isNew) {
                // fill blank items if null or empty on first time;
                // if user intentionally cleared fields
                // then they won't reappear
                itemsList = selectedField.loadOptions(this);
            }
            // The adapter always gets a non-null list.
            if (itemsList == null) {
                itemsList = new ArrayList<>();
            }
            // create a new EditableListAdapter that deals with the list of items
            recyclerView.setAdapter(new EditableListAdapter(this, itemsList));


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dropdown_field_edit_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                setResult(RESULT_CANCELED);// Return to List view

                this.finish();// Return to List view
                handled = true;
                break;
            case R.id.menu_copy:
                // copy fields to clipboard
                if (recyclerView != null) {
                    // Valid entries are joined with newlines, and the clip label is the name
                    // without its type suffix.
                    String header = StringUtils.join(((EditableListAdapter) recyclerView.getAdapter()).getValidItems(), "\n");
                    UiUtils.copyToClipboard(this, ParameterDefinition.parseParameter(fieldName)[0], header);
                    Toast.makeText(this, R.string.dm_copy_record_toast, Toast.LENGTH_SHORT).show();
                    handled = true;
                }
                break;
            case R.id.menu_rename:
                // only allow renaming for new fields, otherwise delete, duplicate and rename
                if (isNew) {
                    showRenameDialog();
                    handled = true;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_rename).setVisible(isNew);
        // Copy is enabled only when at least one valid entry exists.
        menu.findItem(R.id.menu_copy).setEnabled(recyclerView == null ? true : ((EditableListAdapter) recyclerView.getAdapter()).getValidItems().size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CustomFieldName", fieldName);
        // The adapter is null if onCreate closed the screen for a name that is not a dropdown.
        if (recyclerView.getAdapter() != null) {
            outState.putStringArrayList("DipsDropdownValues", ((EditableListAdapter) recyclerView.getAdapter()).getValidItems());
        }

    }
}
