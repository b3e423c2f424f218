/*
 * Transformer that maps a map entry to its value, cast to Comparable so it can serve as a sort
 * key.
 */
package com.zaltaza.dips;

import java.util.Map;

import functional.collections.util.Transformer;

final class EntryValueMapper implements Transformer {
	final DipsCreate create;

	EntryValueMapper(DipsCreate create){ this.create = create; }

	@Override
	public final Object transform(Object o) {
		Map.Entry entry = (Map.Entry) o;
		return (Comparable) entry.getValue();
	}
}
