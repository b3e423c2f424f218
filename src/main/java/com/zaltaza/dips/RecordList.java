/*
 * Holds table rows as string maps keyed elem0, elem1 and so on, plus a type entry; rows go at
 * either end, and sortByFirstElement orders them by elem0 in descending string order.
 */
package com.zaltaza.dips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecordList {
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public RecordList() {
	}

	public String getType(int i) {
		return rows.get(i).get("type");
	}

	public String getElement(int i, int j) {
		return rows.get(i).get("elem" + j);
	}

	public synchronized void sortByFirstElement() {
		KeyComparator comp = new KeyComparator("elem0");
		Collections.sort(rows, comp);
	}

	/**
	 * Example: {"a","b"} with type t gives {elem0=a, elem1=b, type=t}; atStart inserts it at index
	 * 0 instead of appending.
	 */
	public synchronized void addRow(String[] rowData, String type, boolean atStart) {
		Map<String, String> map = new HashMap<String, String>();
		int i = 0;
		for (String elem : rowData) {
			map.put("elem" + i, elem);
			i++;
		}
		map.put("type", type);
		if (atStart) {
			rows.add(0, map);
		} else {
			rows.add(map);
		}
	}

	public int size() {
		return rows.size();
	}

	public void clear() {
		rows.clear();
	}

	/**
	 * Hands out the list field itself, so changes through it alter this object's rows.
	 */
	public List<Map<String, String>> getRows() {
		return rows;
	}
}
