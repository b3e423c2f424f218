/*
 * Runs when the user confirms clearing rock type autotext in DipsSettings: it removes every key in
 * the DipsRockTypeFile preference file, then reports completion with a short toast.
 */
package com.zaltaza.dips.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zaltaza.dips.R;

final class ClearRockTypeListener implements DialogInterface.OnClickListener {

    ClearRockTypeListener(DipsSettings dipssettings) {
        settings = dipssettings;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = settings
                .getSharedPreferences("DipsRockTypeFile", Context.MODE_PRIVATE);
        // The dialog and button index are not used, so any button wired to this listener wipes the
        // whole file in one synchronous write.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        Toast.makeText(settings.getApplicationContext(),
                settings.getString(R.string.settings_rock_type_autotext_complete),
                Toast.LENGTH_SHORT).show();
    }

    final DipsSettings settings;
}
