/*
 * Backs a file-picker list by keeping the folder being shown and a list of File entries, which
 * navigateTo rebuilds on each move. Inside a folder, the first entry leads up: to "/" when the
 * folder is a storage volume, otherwise to its parent. The children accepted by PatternFileFilter
 * follow, ordered by FileSortComparator. At "/" or the system root directory, the list is the
 * storage volumes from FileUtility instead. After each move the adapter notifies the list and
 * reports the new path to the activity, and getView turns the up entry into a ".." row labelled
 * "Up".
 */
package com.zaltaza.dips;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

final class FileBrowserAdapter extends BaseAdapter {
  /**
   * Rows in display order; at the top level this list is replaced by the one getStorageVolumes
   * returns rather than cleared and refilled.
   */
  List entries = new ArrayList();
  File directory;
  /**
   * Read by PatternFileFilter during listing, so it must be set before navigateTo first runs; it
   * is matched against whole file names, ignoring case.
   */
  Pattern pattern;
  /**
   * True while the storage-volume list is shown; getView uses it to label the external storage
   * directory.
   */
  boolean atRoot;
  private FileFilter filter;
  private final FilePickerActivity activity;

  FileBrowserAdapter(FilePickerActivity activity, File directory, String filter) {
    this.activity = activity;
    // The filter keeps this adapter and reads pattern on every call, so it uses the pattern
    // compiled on the next line.
    this.filter = new PatternFileFilter(this);
    // A null or empty filter matches every name.
    this.pattern = Pattern.compile(TextUtils.isEmpty(filter) ? ".*" : filter, Pattern.CASE_INSENSITIVE);
    this.navigateTo(directory);
  }

  public final File getFileAt(int index) {
    return (File) this.entries.get(index);
  }

  final void navigateTo(File dir) {
    // A path that is not a directory is ignored: entries, directory and the activity's path stay
    // as they were.
    if (dir.isDirectory()) {
      this.directory = dir;
      this.entries.clear();
      if (!this.directory.getAbsolutePath().equals("/")
          && !this.directory.equals(Environment.getRootDirectory())) {
        List newEntries = null;
        this.atRoot = false;
        // Going up from a storage volume leads back to the volume list, reached through "/",
        // instead of the volume's real parent folder.
        if (FileUtility.getStorageVolumes().contains(dir)) {
          this.entries.add(new File("/"));
        } else {
          this.entries.add(this.directory.getParentFile());
        }

        // An unreadable folder lists as null, and shows only the up entry.
        File[] children = this.directory.listFiles(this.filter);
        newEntries = children != null ? Arrays.asList(children) : new ArrayList();
        // Only the children are sorted, so the up entry stays at index 0.
        Collections.sort(newEntries, new FileSortComparator(this.activity));
        this.entries.addAll(newEntries);
      } else {
        this.atRoot = true;
        this.entries = FileUtility.getStorageVolumes();
      }

      this.notifyDataSetChanged();
      FilePickerActivity.setCurrentPath(this.activity, this.directory);
    }
  }

  @Override
  public final int getCount() {
    return this.entries.size();
  }

  @Override
  public final Object getItem(int position) {
    return this.getFileAt(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = View.inflate(parent.getContext(), R.layout.cell_file_browser, null);
    }

    File theFile = this.getFileAt(position);
    TextView name = (TextView) convertView.findViewById(R.id.text1);
    TextView desc = (TextView) convertView.findViewById(R.id.text2);
    View icon = convertView.findViewById(R.id.icon);
    name.setText(theFile.getName());
    String descStr;
    // Row kinds are checked in order: external storage at the top level, then ordinary entries,
    // and last the parent or "/" entry, which becomes the ".." row.
    if (this.atRoot && theFile.equals(Environment.getExternalStorageDirectory())) {
      descStr = "Internal SD";
    } else if (!theFile.equals(this.directory.getParentFile()) && !theFile.equals(new File("/"))) {
      if (theFile.isDirectory()) {
        descStr = "Folder";
        // The folder icon shows only for directories.
        icon.setVisibility(View.VISIBLE);
      } else {
        descStr = "";
        icon.setVisibility(View.GONE);
        // Suffix checks are case-sensitive, so "A.ZIP" gets no description and its description
        // line is hidden.
        if (theFile.getName().endsWith(".zip")) {
          descStr = "Zip file";
        } else if (theFile.getName().endsWith(".png")) {
          descStr = "Image";
        }
      }
    } else {
      descStr = "Up";
      name.setText("..");
      icon.setVisibility(View.GONE);
    }

    desc.setText(descStr);
    // Hiding an empty description keeps rows for unknown file types to a single line.
    desc.setVisibility(TextUtils.isEmpty(descStr) ? View.GONE : View.VISIBLE);
    return convertView;
  }
}
