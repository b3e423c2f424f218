/*
 * Dialog click handler that asks the system for external storage permission on behalf of the
 * browser activity. It uses request code 101 so the activity's permission callback can match the
 * reply.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

final class StoragePermissionListener implements OnClickListener {
    final DipsBrowser browser;

    StoragePermissionListener(DipsBrowser browser) { this.browser = browser; }

    public final void onClick(DialogInterface dialog, int which) {
        int permsRequestCode = 101;
        // Use SDK to determine required perms
        String[] perms = Build.VERSION.SDK_INT>=16 ? new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"} :
        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        // API 16 and later ask for read access as well as write.
        ActivityCompat.requestPermissions(browser, perms, permsRequestCode);
    }
}
