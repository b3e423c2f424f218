/*
 * Orders file-browser entries: directories before files, and two directories or two files by
 * lower-cased name.
 */
package com.zaltaza.dips;

import java.io.File;
import java.util.Comparator;

final class FileSortComparator implements Comparator {
  private final FilePickerActivity activity;

  FileSortComparator(FilePickerActivity activity) {
    this.activity = activity;
  }

  @Override
  public final int compare(Object a, Object b) {
    int result = -1;
    File fileA = (File) a;
    File fileB = (File) b;
    // For mixed pairs, a directory a gives -1, and a non-directory a gives 1 when b is a directory
    // or a is not a regular file.
    if ((!fileA.isDirectory() || !fileB.isDirectory()) && (!fileA.isFile() || !fileB.isFile())) {
      // directories sort before files
      if (!fileA.isDirectory() && (fileB.isDirectory() || !fileA.isFile())) {
        result = 1;
      }
    } else {
      result = fileA.getName().toLowerCase().compareTo(fileB.getName().toLowerCase());
    }

    return result;
  }
}
