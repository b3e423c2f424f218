/*
 * Handles the confirm button of the new-folder dialog. It checks the typed name, tries to create
 * the folder under the browser's current directory, refreshes the listing and reports the outcome
 * in a toast.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class CreateDirectoryListener implements OnClickListener {
	final DipsBrowser browser;
	final EditText text;
	
	CreateDirectoryListener(DipsBrowser browser, EditText text) { this.browser = browser; this.text = text;}

	public final void onClick(DialogInterface dialog, int which) {
		String entered = text.getText().toString();
        // A name with either kind of slash gets a toast and nothing else happens; an empty name is
        // ignored with no message.
        if (entered.contains("\\") || entered.contains("/")) {
            Toast.makeText(browser.getApplicationContext(), browser.getString(R.string.new_directory_invalid), Toast.LENGTH_SHORT).show();
        }
        else if (entered.length() > 0){
	    	 
			File newDir = new File(browser.currentDir.getAbsolutePath()+"/"+entered);
			
			// The checks run in order: storage not mounted, name already taken, then mkdirs. A
			// false result from mkdirs is reported as an invalid name.
			String message = "";
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				message = browser.getString(R.string.file_error_sd);
			}
			else if (newDir.exists()){
				message = browser.getString(R.string.new_directory_exists);
			}
			else if (newDir.mkdirs()){
				message = "/"+entered+" "+browser.getString(R.string.added);
			}
			else {
				message = browser.getString(R.string.new_directory_invalid);
			}
			// The list is refreshed even when creation failed.
			browser.populateListWithFiles(browser.currentDir);
			Toast.makeText(browser.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
