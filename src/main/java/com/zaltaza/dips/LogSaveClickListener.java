package com.zaltaza.dips;

import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.Toast;

import com.zaltaza.dips.logging.BaseRecord;

import java.io.File;
import java.io.FileWriter;

final class LogSaveClickListener implements View.OnClickListener {

	final DipsCreate creator;
	
	LogSaveClickListener(DipsCreate creator) {
		this.creator = creator;
	}

	@Override
	public final void onClick(View v) {
        Intent intent = new Intent(creator.getApplicationContext(), DipsLogger.class);

    	// Newlines become double spaces and commas become semicolons, so the name stays on one
    	// line and holds no commas.
    	String traverseName = creator.autoCompleteArea.getText().toString().replace("\n", "  ").replace(",", ";").trim();
    	// A blank name falls back to the default name and is not saved as a traverse.
    	if (traverseName.length() == 0)
    		traverseName = creator.getString(R.string.default_traverse_name);
    	else
    		creator.saveTraverse(traverseName);
    	
        Time now = new Time(); 
        now.setToNow();
        // The name has the form "YYYY-MM-DD HH.MM.SS" followed by the suffix and extension, with
        // dots in the time part.
        String filename = now.format("%Y-%m-%d %H.%M.%S")+creator.getString(R.string.file_name_suffix)+creator.getString(R.string.file_extension);

        intent.putExtra("com.zaltaza.dips.directory", creator.directory);
        intent.putExtra("com.zaltaza.dips.filename", filename);
        intent.putExtra("com.zaltaza.dips.traverse", traverseName);
        intent.putExtra("com.zaltaza.dips.description", creator.descriptionEdit.getText().toString());
        
        // With custom fields, the log file is started here with its header lines
        if (creator.customFields.size() > 0) {
    		FileWriter writer = null;
    		// On a write error the user is told and stays on the form; the logger starts only on a
    		// file whose header was written.
    		try {
    			File file = new File(creator.directory, filename);
    			writer = new FileWriter(file, true);
    		    writer.append(traverseName);
    		    writer.append("\n");
    		    
    		    writer.append(now.format("%Y/%m/%d %H:%M:%S") + ": Logging started with custom fields");
    		    writer.append("\n");
    		    
    		    // Cleaned as DipsLogger cleans it, so the description stays on header line 3
    		    writer.append(creator.descriptionEdit.getText().toString().replace("\n", "  ").replace(",", ";").trim());
    		    writer.append("\n");
    		    
    		    // The format string comes first, then each cleaned custom field name after a
    		    // comma.
    		    String header = creator.getString(R.string.format);
    		    for (String field : creator.customFields)
    		    	header += "," + BaseRecord.cleanField(field);
    		    
    		    writer.append(header);
                writer.append("\n");
                // Flushed here, so a failed write reaches the catch rather than the quiet close below.
                writer.flush();

    		} catch (Exception e) {
    			Toast.makeText(creator, "Error writing to file " + new File(creator.directory, filename).getAbsolutePath() + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
    			return;
    		} finally {
    	        try { writer.flush(); writer.close(); } catch (Exception e) {}
    		}
        }
        
        creator.startActivity(intent);
        creator.finish();
	}
}
