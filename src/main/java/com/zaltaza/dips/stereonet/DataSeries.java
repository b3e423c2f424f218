/*
 * Holds count plus one DataRow entries, indexes 0 through count, and toString joins each entry's
 * text with no separator.
 */
package com.zaltaza.dips.stereonet;

/**
 * A series of orientation data
 */
public final class DataSeries {

	int count;

	DataRow[] entries;

	public DataSeries(int count) {
		this.count=count;
		entries= new DataRow[this.count+1];
	}

	@Override
	public final String toString() {
		String s="";
		for (int i=0; i<=count; i++) {
			s += entries[i].toString();
		}
		return s;
	}


}
