/*
 * Builds one JavaScript statement, "var records = [[...],[...]];", with one inner array per record
 * made from its CSV fields. It sends that statement to the page, then calls initializeMap().
 * JsBridge.ready posts it to the web view. Columns listed in WebMapFragment.NUMERIC_COLS are
 * written as numbers and every other column as a quoted string.
 */
package com.zaltaza.dips.fragment;

import com.zaltaza.dips.logging.BaseRecord;

import java.util.List;

/**
 * Passes the records to the page as a JS array and initializes the map.
 */
final class LoadMapRunnable implements Runnable {
	final JsBridge bridge;

	LoadMapRunnable(JsBridge jsBridge) {
		bridge = jsBridge;
	}

	@Override
	public final void run() {
		String recJs = "var records = [";
		for (int i = 0; i < bridge.records.size(); i++) {
			String csvRec = ((BaseRecord) bridge.records.get(i)).toCsv();
			// Each comma-separated field becomes one element of the inner array.
			String arr[] = csvRec.split(",");
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < arr.length; j++) {
				boolean isNumber = false;
				for (int num : WebMapFragment.NUMERIC_COLS) {
					if (j == num) {
						isNumber = true;
					}
				}
				if (isNumber) { // numeric columns are written unquoted
					appendNumber(sb, arr[j]);
				}
				else {
					appendQuoted(sb, arr[j]);
				}
				// Example: the CSV "a,b,3" gives the elements 'a','b',3.0, because column 2 is
				// numeric.
				if (j != arr.length - 1) {
					sb.append(',');
				}
			}
			recJs += "[" + sb.toString() + "]";
			if (i != bridge.records.size() - 1) {
				recJs += ",\n";
			}
		}
		recJs += "\n];";
		// javascript: URLs are percent-decoded, so a % in the records is escaped.
		bridge.fragment.webView.loadUrl("javascript:" + recJs.replace("%", "%25"));
		// Must follow the records statement so that initializeMap finds the records variable
		// already defined.
		bridge.fragment.webView.loadUrl("javascript:initializeMap()");
	}

	private static void appendNumber(StringBuilder sb, String field) {
		// A blank numeric field adds nothing between the commas, so the JS array gets an empty
		// slot.
		if (field.trim().length() == 0) {
			sb.append(field.trim());
			return;
		}
		try {
			// Appends the parsed double, so "7" is written as 7.0.
			sb.append(Double.parseDouble(field.trim()));
		}
		catch (NumberFormatException e) {
			// Text in a numeric column that is not a number is written as a quoted string instead.
			appendQuoted(sb, field);
		}
	}

	private static void appendQuoted(StringBuilder sb, String field) {
		// Backslashes are escaped first, so the backslashes added for quotes and newlines are not
		// doubled. Example: it's becomes 'it\'s'.
		sb.append("'" + field.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'");
	}
}
