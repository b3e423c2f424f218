/*
 * File filter that accepts only regular files whose names end with the owning wrapper's tile
 * extension; directories never pass.
 */
package com.zaltaza.dips.map;

import java.io.File;
import java.io.FileFilter;

final class TileFileFilter implements FileFilter {
	final FileTileProviderWrapper owner;

	TileFileFilter(FileTileProviderWrapper owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File pathname) {
		return (pathname.isFile() && pathname.getName().endsWith(owner.fileExtension));
	}
}
