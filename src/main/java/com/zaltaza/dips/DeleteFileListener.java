/*
 * Confirm handler that deletes one file or folder from the browser and then reloads the current
 * directory listing.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

final class DeleteFileListener implements OnClickListener {
	final DipsBrowser browser;
    final File file;

    DeleteFileListener(DipsBrowser browser, File file) { this.browser = browser; this.file = file; }

	public final void onClick(DialogInterface dialog, int which) {
		//Delete file or directory
        if (file.isFile()) file.delete();
        else if (file.isDirectory()){
			if (!file.delete()) Toast.makeText(browser.getApplicationContext(), browser.getString(R.string.dir_delete_fail), Toast.LENGTH_SHORT).show();
		}
		else Log.e("DipsBrowser","DeleteFile: "+file+" is not a file");
		// Update display
		browser.populateListWithFiles(browser.currentDir);
	}
}
