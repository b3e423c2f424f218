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
    File a1 = (File) a;
    File b1 = (File) b;
    // Two directories or two files compare by lowercased name. Mixed pairs put directories first.
    // An entry that is neither a file nor a directory sorts after a file.
    if ((!a1.isDirectory() || !b1.isDirectory()) && (!a1.isFile() || !b1.isFile())) {
      // directories sort before files
      if (!a1.isDirectory() && (b1.isDirectory() || !a1.isFile())) {
        result = 1;
      }
    } else {
      result = a1.getName().toLowerCase().compareTo(b1.getName().toLowerCase());
    }

    return result;
  }
}
