/*
 * Supplies the file URIs that Android Beam sends for the record given by RecordProvider. The log
 * file comes first, followed by each file its PhotoRecords resolve to, if that file exists on
 * disk. With no record, or a record without a file, an empty array is returned.
 */
package com.zaltaza.dips.export;

import android.content.Context;
import android.net.Uri;
import android.nfc.NfcEvent;

import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.PhotoRecord;

import java.io.File;
import java.util.ArrayList;

final class BeamUrisProvider implements android.nfc.NfcAdapter.CreateBeamUrisCallback {

	RecordProvider
	provider;
	Context
	context;
	BeamUrisProvider(RecordProvider p, Context c){
		provider = p;
		context = c;
	}

	@Override
	public final Uri[] createBeamUris(NfcEvent event) {
		final ArrayList returnValue = new ArrayList();
		DipFile dipFile = provider.getRecord();
		if (dipFile != null && dipFile.getFile() != null){
			returnValue.add(FileUtility.getFileUri(context, dipFile.getFile()));
			for (BaseRecord baseRecord : dipFile.getRecords()){
				if (baseRecord instanceof PhotoRecord){
					File f = FileUtility.resolveSymbolFile((PhotoRecord)baseRecord, dipFile.getFile(), context);
					// Photos missing from storage are skipped rather than sent.
					if (f.exists()){
						returnValue.add(FileUtility.getFileUri(context, f));
					}
				}
			}
		}
		return (Uri[]) returnValue.toArray(new Uri[returnValue.size()]);
	}
}
