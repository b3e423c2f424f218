/*
 * Keeps the app's launcher shortcuts (API 25) in step with per-log use counts stored in the
 * "loggerHistoryFile" SharedPreferences. reportLogUsed adds one to the count for a log under
 * "/Rocklogger" and reports that shortcut as used. refreshShortcuts first drops counts for files
 * that no longer exist, then passes the remaining counts to updateShortcuts. When unlocked,
 * updateShortcuts rebuilds dynamic shortcuts for the most-used logs; when locked, it leaves only
 * an upgrade shortcut. Shortcut ids and preference keys are the same strings: the log's absolute
 * path with the external storage root removed.
 */
package com.zaltaza.dips.export;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Environment;
import android.util.Log;

import com.zaltaza.dips.DipsBrowser;
import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;

import functional.collections.util.CollectionFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(25)
public final class ShortcutFactory {

  private Context context;

  private boolean unlocked;

  public ShortcutFactory(Context context, boolean unlocked) {
    this.context = context;
    this.unlocked = unlocked;
  }

  /**
   * Builds the whole dynamic shortcut set from logCounts, keyed by storage-relative log path and
   * holding use counts.
   */
  private void updateShortcuts(Map<String, Integer> logCounts) {
    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
    if (unlocked) {
      // Entries are sorted by path and then by descending count, so the most-used log comes first;
      // e.g. {/Rocklogger/b=3, /Rocklogger/a=5} gives [a, b].
      List<Map.Entry<String,Integer>> logEntries = CollectionFunctions.sortByDescending(
              CollectionFunctions.sortBy(logCounts.entrySet(), new EntryKeyFunction(this)),
              new EntryValueFunction(this));
      List<String> logNames = CollectionFunctions.map(logEntries, new EntryStringKeyFunction(this));

      // The upgrade shortcut from a locked state is always disabled here, along with log shortcuts
      // whose paths have no count left.
      List<String> shortcutsToRemove = CollectionFunctions.toList(new String[]{"upgrade"});

      List<ShortcutInfo> existingDynamicShortcuts = shortcutManager.getDynamicShortcuts();
      for(ShortcutInfo si : existingDynamicShortcuts) {
        // Only ids under /Rocklogger count as log shortcuts, so other ids are not caught by the
        // logNames check.
        if(si.getId().startsWith("/Rocklogger") && !logNames.contains(si.getId())) {
          shortcutsToRemove.add(si.getId());
        }
      }
      shortcutManager.disableShortcuts(shortcutsToRemove, context.getString(R.string.shortcut_disabled_deleted));

      String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

      // Room left for dynamic shortcuts after manifest ones; e.g. a limit of 5 with 1 manifest
      // shortcut leaves 4, so at most the 4 top-ranked logs get shortcuts.
      int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity() - shortcutManager.getManifestShortcuts().size();
      int shortcutsToApply = Math.min(logCounts.size(), maxShortcuts);

      List<ShortcutInfo> newDynamicShortcuts = new ArrayList<ShortcutInfo>();
      for(int i=0; i<shortcutsToApply; i++) {
        Map.Entry<String, Integer> logEntry = logEntries.get(i);
        String logPath = logEntry.getKey();
        // Strips the storage root if it is present, so the id matches the key that reportLogUsed
        // stored; the file is then resolved under the current root.
        String localizedLogPath = logPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        File logFile = new File(sdRoot, localizedLogPath);
        // The log header supplies the short label, and the file name is used as the long label.
        DipFile df = DipRecordFactory.readHeader(logFile);

        ShortcutInfo.Builder sCutBuilder = new ShortcutInfo.Builder(context, localizedLogPath);
        sCutBuilder.setShortLabel(df.getName());
        sCutBuilder.setLongLabel(logFile.getName());
        sCutBuilder.setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_log));
        // Rank follows the descending-count order, starting at 1 for the most-used log.
        sCutBuilder.setRank(i+1);

        Intent sIntent = new Intent(context, DipsBrowser.class);
        sIntent.setAction("com.zaltaza.dips.CONTINUE_WITH_LAST");
        sIntent.putExtra("logFileId", localizedLogPath);
        sCutBuilder.setIntent(sIntent);

        newDynamicShortcuts.add(sCutBuilder.build());
      }
      // setDynamicShortcuts replaces the entire dynamic set, so log shortcuts left out of this
      // list disappear.
      shortcutManager.setDynamicShortcuts(newDynamicShortcuts);
    } else {
      // Provide a shortcut to the unlocker if the application is locked.
      List<ShortcutInfo> newDynamicShortcuts = new ArrayList<ShortcutInfo>();
      ShortcutInfo.Builder sCutBuilder = new ShortcutInfo.Builder(context, "upgrade");
      sCutBuilder.setShortLabel(context.getString(R.string.shortcut_upgrade_title)).
      setLongLabel(context.getString(R.string.shortcut_upgrade_title)).
      setIcon(Icon.createWithResource(context, R.drawable.ic_unlocker));
      Intent sIntent = new Intent(context, DipsBrowser.class);
      sIntent.setAction("com.zaltaza.dips.SHOW_UPGRADE_FROM_SHORTCUTS");
      sCutBuilder.setIntent(sIntent);
      newDynamicShortcuts.add(sCutBuilder.build());
      // Leaves the upgrade shortcut as the only dynamic shortcut, which removes any log shortcuts.
      shortcutManager.setDynamicShortcuts(newDynamicShortcuts);
    }
  }

  /**
   * Public entry point: prunes stale counts, then rebuilds shortcuts from what remains.
   */
  public final void refreshShortcuts() {
    //Remove counts for logs that no longer exist
    SharedPreferences pref = context.getSharedPreferences("loggerHistoryFile", Context.MODE_PRIVATE);
    // Iterates over a copy of the stored paths, while removals go through the editor.
    ArrayList<String> logHistoryPaths = CollectionFunctions.copyToList(pref.getAll().keySet());
    SharedPreferences.Editor e = pref.edit();
    String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    for (String oldLogFile:logHistoryPaths) {
      // Stored paths are relative, so existence is checked against the current storage root.
      if (!new File(sdRoot, oldLogFile).exists()) {
        e.remove(oldLogFile);
      }
    }
    // apply updates the in-memory preferences at once, so the getAll below no longer holds the
    // removed paths.
    e.apply();

    //Update the shortcuts list to reflect the log counts and, if the app is locked, to provide a shortcut to the unlocker
    updateShortcuts((Map<String, Integer>)context.getSharedPreferences("loggerHistoryFile", Context.MODE_PRIVATE).getAll());
  }

  /**
   * Records one use of a log file and reports the matching shortcut as used.
   */
  public final void reportLogUsed(File file) {
    String logPathForwardSlash = file.getAbsolutePath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
    // Files outside /Rocklogger on external storage are only logged as errors and never counted.
    if (!logPathForwardSlash.startsWith("/Rocklogger")) {
      Log.e("ShortcutFactory", "Invalid log file path: " + file);
    } else {
      SharedPreferences pref = context.getSharedPreferences("loggerHistoryFile", Context.MODE_PRIVATE);
      // A missing count reads as 0, so the first use stores 1.
      pref.edit().putInt(logPathForwardSlash, pref.getInt(logPathForwardSlash, 0)+1).apply();
      // Uses the same relative path as the shortcut id that updateShortcuts assigns.
      context.getSystemService(ShortcutManager.class).reportShortcutUsed(logPathForwardSlash);
    }
  }
}
