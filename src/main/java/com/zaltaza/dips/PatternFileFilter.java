/*
 * Decides which entries FileBrowserAdapter lists: anything that is not a regular file passes,
 * while regular files must fully match the adapter's current pattern.
 */
package com.zaltaza.dips;

import java.io.File;
import java.io.FileFilter;

final class PatternFileFilter implements FileFilter {
  private final FileBrowserAdapter browser;

  PatternFileFilter(FileBrowserAdapter browser) {
    this.browser = browser;
  }

  @Override
  public final boolean accept(File pathname) {
    boolean show = true;
    if (pathname.isFile()
        && show
        && !this.browser.pattern.matcher(pathname.getName()).matches()) {
      show = false;
    }

    return show;
  }
}
