package com.zaltaza.dips;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaza.dips.export.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import functional.collections.util.CollectionFunctions;

/**
 * New log form, started with the folder in com.zaltaza.dips.directory: traverse name, description
 * and the custom fields of the new log. LogSaveClickListener starts the logger.
 */
public class DipsCreate extends AppCompatActivity {

    String directory;
    AutoCompleteTextView autoCompleteArea;
    EditText descriptionEdit;
    // Custom field ids as stored in CustomFieldsIndex, e.g. "Depth (number)"
    List<String> customFields = new ArrayList<String>();
    private TextView customFieldsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create);
        directory = getIntent().getStringExtra("com.zaltaza.dips.directory");
        autoCompleteArea = (AutoCompleteTextView) findViewById(R.id.create_traverse);
        descriptionEdit = (EditText) findViewById(R.id.create_description);
        customFieldsText = (TextView) findViewById(R.id.create_fields_text);

        // Traverse names used before, the most recent first
        SharedPreferences traverses = getSharedPreferences("DipsTraverseFile", MODE_PRIVATE);
        ArrayList<String> names = new ArrayList<String>();
        for (Object entry : CollectionFunctions.sortByDescending(traverses.getAll().entrySet(), new EntryValueMapper(this))) {
            names.add((String) ((Map.Entry) entry).getKey());
        }
        autoCompleteArea.setAdapter(new ArrayAdapter<String>(this, R.layout.autocomplete_list, names));
        autoCompleteArea.setOnEditorActionListener(new DoneActionListener(this));

        findViewById(R.id.create_fields_button).setOnClickListener(new CustomFieldsDialogListener(this));
        findViewById(R.id.create_go_button).setOnClickListener(new LogSaveClickListener(this));
    }

    // Remember the traverse name with the time it was last used
    void saveTraverse(String traverseName) {
        getSharedPreferences("DipsTraverseFile", MODE_PRIVATE).edit().putLong(traverseName, System.currentTimeMillis()).commit();
    }

    void showCustomFields() {
        customFieldsText.setText(StringUtils.join(customFields, ", "));
    }
}
