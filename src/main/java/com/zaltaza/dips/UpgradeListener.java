/*
 * Runs one-time preference migrations after an app update, chosen by the previously installed
 * version held in browser.lastVersion. The migrations run only when browser.upgraded is set. Each
 * one covers a version range, so several can run in one pass, oldest first. Recording
 * currentVersion as lastVersion and calling markUpgradeDone happen whether or not anything was
 * migrated.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.widget.Toast;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.UrlTileProviderWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class UpgradeListener implements OnClickListener {
    final DipsBrowser browser;

    UpgradeListener(DipsBrowser browser) { this.browser = browser; }

    public final void onClick(DialogInterface dialog, int which) {
        // A list of upgrading instructions
        if (browser.upgraded) {
            // Any housekeeping would be done here
            if (browser.lastVersion == 11){
                // Provide additional plane types
                String tag = "DipsPlaneFile";
                // Plane types are stored as string values under the keys "0", "1" and so on. The
                // check for key "0" skips a file that was never written.
                SharedPreferences preferences = browser.getSharedPreferences(tag, Context.MODE_PRIVATE);
                List<Object> appendArray = new ArrayList<Object>();
                if (preferences.contains("0")){
                    // This requires re-indexing of the preference file
                    Map<String,?> existingArrayMap = preferences.getAll();
                    // Keys are expected to run from 0 to size-1. A gap would add null and leave a
                    // later entry beyond the loop's end.
                    for (int i = 0; i < existingArrayMap.size(); i++){
                        appendArray.add(existingArrayMap.get(String.valueOf(i)));
                    }
                    // Add on the new values
                    appendArray.add("Cleavage (S2)");
                    appendArray.add("Vein");
                    appendArray.add("Joint");
                    // Now update the preferences
                    SharedPreferences.Editor editor = preferences.edit();
                    // Clearing first means the file is rewritten with contiguous keys in a single
                    // commit.
                    editor.clear();
                    for (int i=0; i<appendArray.size(); i++) {
                        editor.putString(Integer.toString(i), (String) appendArray.get(i));
                    }
                    // Commit the edits!
                    editor.commit();
                }
            }
            // lastVersion 0 is excluded here and in the next block, so these two run only for a
            // known earlier version. The last range test has no lower bound, so it also runs for
            // 0.
            if (browser.lastVersion <= 20 && browser.lastVersion > 0){
                // Clear old calibration data
                SharedPreferences.Editor editor = browser.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE).edit();
                editor.remove("loggerPitchCalibration");
                editor.remove("loggerRollCalibration");
                editor.remove("loggerXCalibration");
                editor.remove("loggerYCalibration");
                editor.remove("loggerZCalibration");
                editor.commit();
                Toast.makeText(browser.getApplicationContext(), "Old orientation sensor calibration data cleared.", Toast.LENGTH_LONG).show();
            }
            if (browser.lastVersion <= 60 && browser.lastVersion > 0){
                // convert displayUTM to value in locationDisplayMode
                SharedPreferences preferences = browser.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Mode is 2 when the UTM display was on and 0 otherwise; the old boolean key is
                // left in place.
                int mode = preferences.getBoolean("loggerDisplayUTM", false) ? 2 : 0;
                editor.putInt("loggerLocationDisplayMode", mode);
                // BaseRecord is given the quadrant setting and the new mode straight away, not
                // only through the stored value.
                BaseRecord.configure(preferences.getBoolean("loggerRecordQuadrant", false),mode);
                editor.commit();
            }
            if (browser.lastVersion < 66 ){
                // Inject the default URL template tile providers
                TileProviderRegistry registry = new TileProviderRegistry(browser);
                Resources resources = browser.getResources();
                TypedArray urlTemplates = resources.obtainTypedArray(R.array.default_url_tileproviders);
                // Providers get string ids counting up from 1000 in array order, such as "1000"
                // and "1001". Entries with resource id 0 are skipped without using up an id.
                long i = 1000;
                for (int j = 0; j < urlTemplates.length(); j++) {
                    int id = urlTemplates.getResourceId(j, 0);
                    if( id > 0){
                        String[] item = resources.getStringArray(id);
                        registry.register(new UrlTileProviderWrapper("" + i++, item));
                    }
                }
                // A TypedArray must be recycled once it is no longer needed.
                urlTemplates.recycle();
            }
        }

        // Store current version as lastVersion
        SharedPreferences.Editor editor = browser.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE).edit();
        editor.putInt("lastVersion",browser.currentVersion);
        editor.commit();

        // Mark the upgrade as done
        browser.markUpgradeDone();
    }
}
