package com.zaltaza.dips.map;

import java.io.File;
import java.io.FileFilter;

final class ZoomDirectoryFilter implements FileFilter {
	final FileTileProviderWrapper owner;

	ZoomDirectoryFilter(FileTileProviderWrapper owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File pathname) {
		// Only directories named with an integer of 0 or more pass. Negative and non-numeric names
		// are rejected.
		boolean ret = false;
		try {
			if (pathname.isDirectory()) {
				int lz = Integer.parseInt(pathname.getName());
				if (lz >= 0) {
					ret = true;
				}
			}
		} catch (NumberFormatException e) {};
		return ret;
	}
}
