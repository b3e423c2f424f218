/*
 * Supplies the current log file to the NFC push callbacks on demand.
 */
package com.zaltaza.dips.export;

import com.zaltaza.dips.logging.DipFile;

public interface RecordProvider {
		DipFile getRecord();
}
